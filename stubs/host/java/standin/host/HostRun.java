package standin.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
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
import org.robolectric.shadows.ShadowLog;
import standin.StandIns;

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
 * </pre>
 * Extras: --es KEY STRING, --ei KEY INT, --ez KEY true|false. The start ends when standard input ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HostRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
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
            default:
                System.out.println("host: unknown command " + cmd
                        + " (start, startservice, stopservice, broadcast, screenshot, sleep)");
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

    private static String describe(Activity a) {
        return a == null ? "none" : a.getClass().getSimpleName();
    }
}
