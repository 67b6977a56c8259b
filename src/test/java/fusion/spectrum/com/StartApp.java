package fusion.spectrum.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import fusion.spectrum.usb.UsbMachine;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sce.usblibrary.AAUSBService;

/**
 * Starts the app in its host, Robolectric, the way a device would: from the launcher (or, with
 * -Dstart.activity=Name, at a screen behind the licence check), then runs the steps of
 * -Dstart.steps, separated by ';': "type:id=text", "tap:id", "tap:id=n" (the view with that id in
 * the n-th list row that holds one), "select:id=position", "item:id=position" (a list's row),
 * "menu:id" (an options-menu item, android:home for Up), "back", "wait:seconds"; an id of
 * android's is written android:name. After the start and each step it prints the texts of the
 * screen, of an open dialog and of a new toast, and writes the screen to target/screen-N.png.
 * It does the host's part as the system does: the clock starts at this machine's time, a tap that
 * starts a screen carries on there and a finished screen gives way to the one under it, the USB
 * service is bound to its binder, services that the app starts run and alarms go off. With
 * -Dstart.usb.port=P the USB machine stand-in is plugged in (stubs/servers/machine_server.py --port P).
 * Run: mvn -q test-compile exec:exec -Dstart.activity=LoginActivity -Dstart.steps="type:txtPassword=admin123;tap:cmdLogin"
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {UsbMachine.Manager.class, UsbMachine.Connection.class, UsbMachine.Request.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    /** A screen of the run, and how the screen under it started it (null for the first). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult start;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult start) {
            this.controller = controller;
            this.start = start;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();
    private Activity activity;
    private ServiceController<AAUSBService> usb;
    private boolean usbCreated;
    private int shot;
    private int toasts;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The servers' stand-ins on this machine: -Dstart.licence.url=http://127.0.0.1:8090/activation.php
        // and -Dstart.base.url=http://127.0.0.1:8091/ (a successful activation alone would set BASE_URL).
        // As on a device: the clock shows today, alarms go off, the user allows what the app asks
        // for, and the device has an id.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        if (!System.getProperty("start.licence.url", "").isEmpty()) {
            Common.LicenceActivation_url = System.getProperty("start.licence.url");
        }
        if (!System.getProperty("start.base.url", "").isEmpty()) {
            PreferenceCommon.getInstance().setBASE_URL(System.getProperty("start.base.url"));
        }
        if (!System.getProperty("start.usb.port", "").isEmpty()) {
            UsbMachine.attach(context(), Integer.parseInt(System.getProperty("start.usb.port")));
        }
        usb = UsbMachine.serviceHost(RuntimeEnvironment.getApplication());
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            // A run that starts at a screen begins behind the licence check, as the tests do: the
            // licence and device id saved as an activation saves them and the launcher's part
            // done, the screen that it opens left aside.
            activatedLicence(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            PreferenceCommon.getInstance().setGUID_IMEI("host-device");
            shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivityForResult();
        }
        Intent intent = name.isEmpty()
                ? context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())
                : new Intent(context(), Class.forName("fusion.spectrum.com." + name));
        open(intent, null);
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

    private void run(String step) throws Exception {
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
            return;
        }
        String verb = step.substring(0, step.indexOf(':'));
        String target = step.substring(step.indexOf(':') + 1);
        String value = target.contains("=") ? target.substring(target.indexOf('=') + 1) : "";
        String id = target.contains("=") ? target.substring(0, target.indexOf('=')) : target;
        if (verb.equals("wait")) {
            settle(Integer.parseInt(target));
            return;
        }
        if (verb.equals("menu")) {
            shadowOf(activity).clickMenuItem(resourceId(id));
            return;
        }
        View view = verb.equals("tap") && !value.isEmpty() ? inRows(activity.getWindow().getDecorView(), resourceId(id), new ArrayList<>()).get(Integer.parseInt(value)) : find(id);
        if (verb.equals("type")) {
            view.requestFocus();
            // Robolectric's Activity keeps its own record of the focused view.
            shadowOf(activity).setCurrentFocus(view);
            ((EditText) view).setText(value);
        } else if (verb.equals("select")) {
            ((Spinner) view).setSelection(Integer.parseInt(value));
        } else if (verb.equals("item")) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(value);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /** The view with that id in the open dialog, else on the screen. */
    private View find(String id) {
        int resId = resourceId(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(resId) != null) {
            return dialog.findViewById(resId);
        }
        return activity.findViewById(resId);
    }

    /** The views with that id, as the rows of a list repeat them, in the order that they stand. */
    private static List<View> inRows(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            inRows(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    /** The id of the app's (name) or android's (android:name). */
    private int resourceId(String id) {
        return id.startsWith("android:") ? activity.getResources().getIdentifier(id.substring(8), "id", "android")
                : activity.getResources().getIdentifier(id, "id", activity.getPackageName());
    }

    /** Starts the screen over the one in front, which goes to the back, or away if it finished. */
    private void open(Intent intent, ShadowActivity.IntentForResult start) throws Exception {
        Screen under = screens.peek();
        if (under != null) {
            under.controller.pause();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (under != null && under.controller.get().isFinishing()) {
            screens.pop().controller.stop().destroy();
        } else if (under != null) {
            under.controller.stop();
        }
        screens.push(new Screen(controller, start));
        activity = controller.get();
    }

    /** The screen in front finished: the one under it gets its result and comes back. */
    private void close() {
        Screen done = screens.pop();
        done.controller.pause().stop().destroy();
        Screen under = screens.peek();
        activity = under.controller.get();
        under.controller.restart();
        if (done.start.requestCode >= 0) {
            shadowOf(activity).receiveResult(done.start.intent, shadowOf(done.controller.get()).getResultCode(),
                    shadowOf(done.controller.get()).getResultIntent());
        }
        under.controller.resume();
    }

    /** The system's part for a started service: the USB service's one instance, an IntentService's work. */
    private void runStartedService() throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null) {
            return;
        }
        if (started.getComponent().getClassName().equals(AAUSBService.class.getName())) {
            if (!usbCreated) {
                usb.create();
                usbCreated = true;
            }
            usb.withIntent(started).startCommand(0, 0);
        } else {
            // On the main thread, where its ResultReceiver's answers belong, as the tests run it.
            Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started)
                    .create().handleIntent().destroy();
        }
    }

    /** Runs the main looper for a while, following the screens and running the started services. */
    private void settle(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            runStartedService();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                open(next.intent, next);
            } else if (activity.isFinishing() && screens.size() > 1) {
                close();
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
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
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
        // A resource id, not one that the code gave the view.
        String id = view.getId() > 0x00ffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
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
