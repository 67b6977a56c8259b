package fusion.spectrum.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import fusion.spectrum.usb.UsbMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import sce.usblibrary.AAUSBService;

@Config(shadows = {UsbMachine.Manager.class, UsbMachine.Connection.class, UsbMachine.Request.class})
public class UsbTest extends AppTest {

    private StandInServer machine;
    private ServiceController<AAUSBService> usb;

    @Before
    public void plugInTheMachine() throws Exception {
        machine = new StandInServer("machine_server.py");
        // attach has to run before the service is created, because each connection shadow takes
        // the machine linked last when it is constructed.
        UsbMachine.attach(context(), machine.port);
        // Registers the binder for bindService but does not create the service; each test calls
        // create() itself.
        usb = UsbMachine.serviceHost(RuntimeEnvironment.getApplication());
        loggedInAsAdmin();
        Common.getSetup(context());
    }

    @After
    public void unplug() {
        machine.close();
    }

    @Test
    public void testScreenSendsOverUsbAndShowsTheMachinesAnswer() throws Exception {
        Activity test = Robolectric.buildActivity(TestUSB.class).setup().get();
        usb.create();
        // The service reports readiness only as a toast, so the test waits for that text before it
        // sends anything.
        pumpUntil(() -> "USB Ready".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("USB Ready", ShadowToast.getTextOfLatestToast());
        ((EditText) test.findViewById(R.id.edtSend)).setText("25");
        test.findViewById(R.id.btnSend).performClick();
        pumpUntil(() -> ((TextView) test.findViewById(R.id.txtReceived)).getText().toString().contains("254012"));
        assertEquals("254012", ((TextView) test.findViewById(R.id.txtReceived)).getText().toString());
        assertTrue(machine.got("25"));
        test.findViewById(R.id.btnStop).performClick();
        // The Stop button must stop AAUSBService, which the application shadow records as a
        // stopped service.
        assertEquals(AAUSBService.class.getName(),
                org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void chipVersionAndCalibrationDispenseGoOverUsb() throws Exception {
        Activity chip = Robolectric.buildActivity(ChipVersion.class).setup().get();
        usb.create();
        // Waits until the service reports a connection, so the click is not sent before the device
        // is open.
        pumpUntil(() -> usb.get().IsConnected());
        chip.findViewById(R.id.btnchipversion).performClick();
        pumpUntil(() -> ((TextView) chip.findViewById(R.id.textChipversion)).getText().length() > 0);
        assertEquals("4.0.12", ((TextView) chip.findViewById(R.id.textChipversion)).getText().toString());

        int id = seedCalibration();
        // The saved calibration row id goes into the screen's start intent.
        Activity check = Robolectric.buildActivity(CheckCalibrationActivity.class, calibrationRow(CheckCalibrationActivity.class, id)).setup().get();
        pumpFor(200);
        check.findViewById(R.id.btnDispense).performClick();
        pumpUntil(() -> "Colourant Dispensed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Colourant Dispensed", ShadowToast.getTextOfLatestToast());
        // The dispense for that row must reach the machine as exactly this command text.
        assertTrue(machine.got("22 10" + "0002;<" + "40"));
    }

    @Test
    public void dispensingModeSwitchSendsItsModeOverUsb() throws Exception {
        Activity mode = Robolectric.buildActivity(SetDispenseType.class).setup().get();
        usb.create();
        pumpUntil(() -> usb.get().IsConnected());
        mode.findViewById(R.id.rdoSolvent).performClick();
        mode.findViewById(R.id.btnSubmit).performClick();
        pumpUntil(() -> "Dispense Mode setup Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(machine.got("28 02"));
        // Choosing solvent mode sends "28 02" and stores product type 2 in the preferences.
        assertEquals(2, PreferenceCommon.getInstance().getProduct_type());
    }
}
