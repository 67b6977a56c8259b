package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MachineJobsTest extends AppTest {

    private StandInServer machine;

    @Before
    public void startMachine() throws Exception {
        machine = new StandInServer("machine_server.py");
        // The setup as Machine Setup saves it for a machine on Wi-Fi.
        Common.getSetup(context());
        Common.SETUP_DETAILS.setIsWifi(1);
        Common.SETUP_DETAILS.setWiFiIPAddress("127.0.0.1");
        Common.SETUP_DETAILS.setWifiPort(machine.port);
        db().SaveSetUp(Common.SETUP_DETAILS);
        PreferenceCommon.getInstance().setIsWifi(1);
        Common.getSetup(context());
    }

    @After
    public void stopMachine() {
        machine.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chipVersionIsShown() throws Exception {
        Activity chip = Robolectric.buildActivity(ChipVersion.class).setup().get();
        pumpUntil(() -> "true".equals(PreferenceCommon.getInstance().getWifiConnection()));
        chip.findViewById(R.id.btnchipversion).performClick();
        pumpUntil(() -> text(chip, R.id.textChipversion).length() > 0);
        assertEquals("4.0.12", text(chip, R.id.textChipversion));
    }
}
