package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import com.mobile.voip.sdk.api.CMImsManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import standin.StandIns;
import standin.lwm2m.Lwm2mServer;

/**
 * Stand-in for the TV's launcher and shell (not a test: surefire runs only *Test classes). Started by
 * {@link Host}: starts the stand-in servers, brings the app up as the TV would (its Application, then the
 * launcher activity), keeps the main looper running, prints the app's log, and reads lines like Android's
 * am on standard input:
 * <pre>
 *   start -n cmcc.mitv.com.tvcleantools/.CallReadyActivity --es phonelist '[...]'
 *   startservice -n cmcc.mitv.com.tvcleantools/.MobileService -a mitv.action.CMCC_VOIP_CONTROL --es action PLAY
 *   stopservice -n cmcc.mitv.com.tvcleantools/.CoapService
 *   broadcast -a CMCC_DEVICE_UNBIND
 *   screenshot target/screen.png
 *   sleep 5
 *   input keyevent KEYCODE_DPAD_DOWN      (the remote's key to the window on top)
 *   click 拨打                             (the view on top with that id name or text)
 *   network off                           (and on)
 *   lwm2m read /3303/0                    (observe, execute: the LwM2M platform's request)
 * </pre>
 * Extras: --es KEY STRING, --ei KEY INT, --ez KEY true|false. The start ends when standard input ends.
 * -Dstandin.model=NAME is the TV's model (Build.MODEL), set before the app is created.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostRun {
    /** The network that was up when `network off` took it down. */
    private static NetworkInfo network;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String model = System.getProperty("standin.model", "");
        if (!model.isEmpty()) {
            ShadowBuild.setModel(model);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The app hands the IMS SDK its device id enciphered with its app secret, a placeholder that is no
        // AES key, so the SDK gets none from the app; the start gives it the id the IMS stand-in holds an
        // account for, in the place of the cipher text a real secret would give (README).
        String imsDeviceId = System.getProperty("standin.ims.deviceId", "tv-0001");
        if (!imsDeviceId.isEmpty()) {
            CMImsManager.getInstance().setDeviceId(imsDeviceId);
        }
        StandIns.start();
        AndroidSystem system = new AndroidSystem(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher != null) {
            system.startActivity(launcher);
        }
        system.dispatch();
        System.out.println("host: started " + app.getClass().getName()
                + ", top activity " + describe(system.topActivity()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("\u0004");
        }, "host-stdin");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                system.run(Duration.ofMillis(20));
                continue;
            }
            if (line.equals("\u0004")) {
                break;
            }
            try {
                handle(app, system, line.trim());
            } catch (Exception e) {
                System.out.println("host: " + line + " -> " + e);
            }
            system.dispatch();
        }
        System.out.println("host: standard input closed, stopping");
        StandIns.stop();
    }

    private static void handle(Application app, AndroidSystem system, String line) throws Exception {
        List<String> args = tokens(line);
        if (args.isEmpty() || args.get(0).startsWith("#")) {
            return;
        }
        String cmd = args.get(0);
        switch (cmd) {
            case "sleep":
                system.run(Duration.ofMillis((long) (Double.parseDouble(args.get(1)) * 1000)));
                break;
            case "screenshot":
                screenshot(system.topActivity(), new File(args.get(1)));
                break;
            case "start":
                system.startActivity(intent(args).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "startservice":
                system.startService(intent(args));
                break;
            case "stopservice":
                system.stopService(intent(args));
                break;
            case "broadcast":
                app.sendBroadcast(intent(args));
                break;
            case "input": // input keyevent KEY
                key(system.topActivity(), keyCode(args.get(2)));
                break;
            case "click":
                click(system.topActivity(), args.get(1));
                break;
            case "network":
                network(app, "on".equals(args.get(1)));
                break;
            case "lwm2m":
                Lwm2mServer.request(String.join(" ", args.subList(1, args.size())));
                break;
            default:
                System.out.println("host: unknown command " + cmd + " (start, startservice, stopservice,"
                        + " broadcast, input keyevent, click, network, lwm2m, screenshot, sleep)");
                return;
        }
        System.out.println("host: " + line + " -> top activity " + describe(system.topActivity()));
    }

    private static Intent intent(List<String> args) {
        Intent intent = new Intent();
        for (int i = 1; i < args.size(); i++) {
            String a = args.get(i);
            switch (a) {
                case "-n":
                    intent.setComponent(ComponentName.unflattenFromString(args.get(++i)));
                    break;
                case "-a":
                    intent.setAction(args.get(++i));
                    break;
                case "-p":
                    intent.setPackage(args.get(++i));
                    break;
                case "--es":
                    intent.putExtra(args.get(++i), args.get(++i));
                    break;
                case "--ei":
                    intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i)));
                    break;
                case "--ez":
                    intent.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i)));
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + a);
            }
        }
        return intent;
    }

    /** Splits a line as a shell would: spaces separate, '...' and "..." keep spaces. */
    static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        char quote = 0;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    cur.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                cur = cur == null ? new StringBuilder() : cur;
            } else if (Character.isWhitespace(c)) {
                if (cur != null) {
                    out.add(cur.toString());
                    cur = null;
                }
            } else {
                cur = cur == null ? new StringBuilder() : cur;
                cur.append(c);
            }
        }
        if (cur != null) {
            out.add(cur.toString());
        }
        return out;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        if (activity == null) {
            throw new IllegalStateException("no activity on screen");
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: wrote " + file + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    /** A KEYCODE_* name (KEYCODE_ may be left out) or its number. */
    private static int keyCode(String key) throws Exception {
        if (key.matches("\\d+")) {
            return Integer.parseInt(key);
        }
        return KeyEvent.class.getField(key.startsWith("KEYCODE_") ? key : "KEYCODE_" + key).getInt(null);
    }

    /** The window on top: the dialog the activity shows, else the activity's. */
    private static Window topWindow(Activity activity) {
        if (activity == null) {
            throw new IllegalStateException("no activity on screen");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Context c = dialog.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == activity) {
                return dialog.getWindow();
            }
        }
        return activity.getWindow();
    }

    /**
     * The remote's key, down then up, to the window on top. A direction key that no view takes moves the focus, as
     * the window's root does on the TV; the focused view takes DPAD_CENTER and ENTER, the activity BACK.
     */
    private static void key(Activity activity, int code) {
        Window window = topWindow(activity);
        Window.Callback target = window.getCallback(); // the dialog or the activity
        ViewGroup root = (ViewGroup) window.getDecorView();
        if (root.isInTouchMode()) { // the TV has no touch mode: its window focuses its first view
            root.requestFocusFromTouch();
        }
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!target.dispatchKeyEvent(down) && direction != 0) {
            View next = FocusFinder.getInstance().findNextFocus(root, root.findFocus(), direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        target.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        View focused = root.findFocus();
        System.out.println("host: focus on " + (focused == null ? "nothing" : name(focused)));
    }

    /** Presses the shown view on top whose id name or text is what; an unknown one lists what there is. */
    private static void click(Activity activity, String what) {
        View root = topWindow(activity).getDecorView();
        List<View> views = new ArrayList<>();
        shown(root, views);
        for (View v : views) {
            if (what.equals(idName(v)) || v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
                v.requestFocusFromTouch();
                v.performClick();
                return;
            }
        }
        List<String> names = new ArrayList<>();
        for (View v : views) {
            if (v.isClickable()) {
                names.add(name(v));
            }
        }
        System.out.println("host: nothing to click named " + what + "; on screen: " + String.join(", ", names));
    }

    private static void shown(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shown(group.getChildAt(i), out);
            }
        }
    }

    /** "btn_mute" for the app's ids, "android:id/button1" for the platform's. */
    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            String pkg = v.getResources().getResourcePackageName(v.getId());
            String entry = v.getResources().getResourceEntryName(v.getId());
            return "android".equals(pkg) ? "android:id/" + entry : entry;
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    private static String name(View v) {
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        return id == null ? text : text.isEmpty() ? id : id + " (" + text + ")";
    }

    /**
     * Takes the app's active network down (none is active) or brings the one it had back, and broadcasts the
     * change as Android does.
     */
    private static void network(Application app, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && cm.getActiveNetworkInfo() != null) {
            network = cm.getActiveNetworkInfo();
        }
        if (!on || network != null) {
            shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        }
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
    }

    private static String describe(Activity a) {
        return a == null ? "none" : a.getClass().getSimpleName();
    }
}
