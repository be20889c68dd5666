package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;

/**
 * Stand-in for what Android itself does for the app under Robolectric, which records startActivity,
 * startService and bindService but runs none of them: it creates the components the app starts, binds
 * the services the app binds (creating them on first use, as the system does), keeps one instance per
 * service, runs the activity stack's lifecycle, fires alarms when they are due, sends the minute's
 * TIME_TICK and moves the clock. It grants the app the permissions its manifest asks for, as the TV does
 * for this system app.
 * The start (HostRun) and the tests that need a running app use it.
 */
public final class AndroidSystem {
    private static final String TAG = "AndroidSystem";

    private final Application app;
    private final ShadowApplication shadowApp;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** Each service's latest start: stopSelf(startId) stops a service only for that one, as on Android. */
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int startId;
    private long nextTick = System.nanoTime() + 60_000_000_000L;

    public AndroidSystem(Application app) {
        this.app = app;
        this.shadowApp = shadowOf(app);
        ShadowAlarmManager.setAutoSchedule(true);
        // the app plays only its short raw sounds (about a second each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowApp.grantPermissions(info.requestedPermissions);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (ServiceInfo s : info.services) {
            ComponentName cn = new ComponentName(app.getPackageName(), s.name);
            // per intent: the ComponentName-only form sets one binder for every bind
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, new LazyBinder(cn));
        }
    }

    /** The service's instance, created (onCreate) if the system holds none yet. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        if (c == null) {
            c = Robolectric.buildService(cls, new Intent(app, cls)).create();
            services.put(cls.getName(), c);
        }
        return (T) c.get();
    }

    public Activity topActivity() {
        ActivityController<? extends Activity> top = activities.peek();
        return top == null ? null : top.get();
    }

    /** Runs the main looper for the given real time, handing on whatever the app started meanwhile. */
    public void run(Duration time) {
        long end = System.nanoTime() + time.toNanos();
        long last = System.nanoTime();
        while (true) { // the main looper's clock moves as much as the real time slept since the last turn
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            if (now - nextTick >= 0) {
                nextTick += 60_000_000_000L;
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
            dispatch();
            if (now - end >= 0) {
                return;
            }
            try {
                Thread.sleep(Math.max(1, Math.min(20, (end - now) / 1_000_000)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Hands on every activity and service start the app asked for since the last call. */
    public void dispatch() {
        boolean more = true;
        while (more) {
            more = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowApp.getNextStartedService()) != null) {
                startService(i);
                more = true;
            }
            while ((i = shadowApp.getNextStoppedService()) != null) {
                stopService(i);
                more = true;
            }
            while ((i = shadowApp.getNextStartedActivity()) != null) {
                startActivity(i);
                more = true;
            }
            for (ServiceController<? extends Service> c : services.values().toArray(new ServiceController<?>[0])) {
                ShadowService s = shadowOf(c.get());
                Integer last = lastStartIds.get(c.get().getClass().getName());
                if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 && s.getStopSelfResultId() == 0
                        || last == null || s.getStopSelfId() == last || s.getStopSelfResultId() == last)) {
                    services.remove(c.get().getClass().getName());
                    c.destroy();
                    more = true;
                }
            }
            ActivityController<?>[] stack = activities.toArray(new ActivityController<?>[0]);
            for (int k = stack.length - 1; k >= 0; k--) { // bottom first: the top's successor is resumed last
                ActivityController<? extends Activity> c = stack[k];
                if (!c.get().isFinishing()) {
                    continue;
                }
                boolean top = c == activities.peek();
                activities.remove(c);
                if (top) {
                    c.pause();
                    ActivityController<? extends Activity> under = activities.peek();
                    if (under != null) {
                        under.restart().resume();
                    }
                    c.stop();
                }
                c.destroy(); // one under the top is stopped already
                more = true;
            }
        }
    }

    public void startService(Intent intent) {
        Class<?> cls = componentClass(intent, false);
        if (cls == null) {
            return;
        }
        service(cls.asSubclass(Service.class));
        ServiceController<? extends Service> c = services.get(cls.getName());
        lastStartIds.put(cls.getName(), ++startId);
        c.withIntent(intent).startCommand(0, startId);
    }

    public void stopService(Intent intent) {
        Class<?> cls = componentClass(intent, false);
        ServiceController<? extends Service> c = cls == null ? null : services.remove(cls.getName());
        if (c != null) {
            c.destroy();
        }
    }

    public Activity startActivity(Intent intent) {
        Class<?> cls = componentClass(intent, true);
        if (cls == null) {
            return null;
        }
        ActivityController<? extends Activity> below = activities.peek();
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).create();
        if (c.get().isFinishing()) { // finished in onCreate: Android destroys it without starting it
            c.destroy();
            if (below != null && !below.get().isFinishing()) {
                below.resume();
            }
            return c.get();
        }
        c.start().postCreate(null).resume().visible().topActivityResumed(true);
        activities.push(c);
        if (below != null) {
            below.stop();
        }
        return c.get();
    }

    /** The app's class that an intent names or resolves to; null (logged) for another app's component. */
    private Class<?> componentClass(Intent intent, boolean activity) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            PackageManager pm = app.getPackageManager();
            ResolveInfo ri = activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
            if (ri != null) {
                cn = activity ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
                        : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
                intent.setComponent(cn);
            }
        }
        if (cn == null || !app.getPackageName().equals(cn.getPackageName())) {
            Log.i(TAG, "not on this TV: " + intent);
            return null;
        }
        try {
            return Class.forName(cn.getClassName(), true, app.getClassLoader());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no class for " + intent);
            return null;
        }
    }

    /** The binder bindService hands over: the service is created and bound when the app first uses it. */
    private final class LazyBinder extends Binder {
        private final ComponentName component;
        private IBinder bound;

        LazyBinder(ComponentName component) {
            this.component = component;
        }

        private IBinder bound() {
            if (bound == null) {
                try {
                    Class<? extends Service> cls = Class.forName(component.getClassName(), true,
                            app.getClassLoader()).asSubclass(Service.class);
                    bound = service(cls).onBind(new Intent().setComponent(component));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return bound;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return bound().queryLocalInterface(descriptor);
        }

        @Override
        public String getInterfaceDescriptor() {
            try {
                return bound().getInterfaceDescriptor();
            } catch (android.os.RemoteException e) {
                return null;
            }
        }
    }
}
