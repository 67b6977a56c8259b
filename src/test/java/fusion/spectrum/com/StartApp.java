package fusion.spectrum.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, the way a device would: from the launcher (or, with
 * -Dstart.activity=Name, at a screen behind the licence check), then runs the steps of
 * -Dstart.steps, separated by ';': "type:id=text", "tap:id", "select:id=position", "wait:seconds".
 * After the start and each step it prints the texts of the screen and of an open dialog, and
 * writes the screen to target/screen-N.png. A tap that starts a screen carries on there.
 * Run: mvn -q test-compile exec:exec -Dstart.activity=LoginActivity -Dstart.steps="type:txtPassword=admin;tap:cmdLogin"
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    private Activity activity;
    private int shot;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The servers' stand-ins on this machine: -Dstart.licence.url=http://127.0.0.1:8090/activation.php
        // and -Dstart.base.url=http://127.0.0.1:8091/ (a successful activation alone would set BASE_URL).
        // As on a device: the user allows what the app asks for, and the device has an id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        if (!System.getProperty("start.licence.url", "").isEmpty()) {
            Common.LicenceActivation_url = System.getProperty("start.licence.url");
        }
        if (!System.getProperty("start.base.url", "").isEmpty()) {
            PreferenceCommon.getInstance().setBASE_URL(System.getProperty("start.base.url"));
        }
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())
                : new Intent(context(), Class.forName("fusion.spectrum.com." + name));
        activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle(1);
        report("start");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            run(step.trim());
            settle(1);
            report(step.trim());
        }
    }

    private void run(String step) {
        String verb = step.substring(0, step.indexOf(':'));
        String target = step.substring(step.indexOf(':') + 1);
        String value = target.contains("=") ? target.substring(target.indexOf('=') + 1) : "";
        String id = target.contains("=") ? target.substring(0, target.indexOf('=')) : target;
        if (verb.equals("wait")) {
            settle(Integer.parseInt(target));
            return;
        }
        View view = find(id);
        if (verb.equals("type")) {
            view.requestFocus();
            // Robolectric's Activity keeps its own record of the focused view.
            shadowOf(activity).setCurrentFocus(view);
            ((EditText) view).setText(value);
        } else if (verb.equals("select")) {
            ((Spinner) view).setSelection(Integer.parseInt(value));
        } else {
            view.performClick();
        }
    }

    /** The view with that id in the open dialog, else on the screen. */
    private View find(String id) {
        int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(resId) != null) {
            return dialog.findViewById(resId);
        }
        return activity.findViewById(resId);
    }

    /** Runs the main looper for a while, following any screen that was started. */
    private void settle(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void report(String step) throws Exception {
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // The dialog's window over the screen's, centred, as the device shows it.
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        String file = "target/screen-" + (shot++) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen: " + file + ")");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty() || !id.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + shown.replace("\n", " / "));
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + "ImageView " + id + ": [" + view.getContentDescription() + "]");
        } else if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            System.out.println(indent + "Spinner " + id + ": " + (item == null ? "" : item));
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
