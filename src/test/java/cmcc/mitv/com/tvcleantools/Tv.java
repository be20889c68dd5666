package cmcc.mitv.com.tvcleantools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import standin.gateway.Gateway;
import standin.host.AndroidSystem;

/** What the app shell's tests share: the TV bound to the gateway, and waiting while the app runs. */
final class Tv {
    static final String DEVICE_ID = "CMCC-TV-0001";

    private Tv() {}

    /** The binding the gateway's /netinfo leaves in the "setting" prefs. */
    static void bind(Context app) {
        app.getSharedPreferences("setting", 0).edit().putString("mobile_gateway", Gateway.URL)
                .putString("device_id", DEVICE_ID).putString("device_type", "500001").commit();
    }

    static String setting(Context app, String key) {
        return app.getSharedPreferences("setting", 0).getString(key, null);
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void await(String what, BooleanSupplier condition) {
        await(null, what, condition);
    }

    /** The same, with the system also handing on what the app starts. */
    static void await(AndroidSystem system, String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            if (system == null) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                system.run(Duration.ofMillis(10));
            }
        }
    }
}
