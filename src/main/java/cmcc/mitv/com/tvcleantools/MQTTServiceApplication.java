/*
 * Sets up the process at start: it points the MQTT library at this package's MicoDeviceService,
 * installs a crash handler for uncaught exceptions and configures logging.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Application;

import com.xiaomi.mico.mqtt.service.LogConfigurator;
import com.xiaomi.mico.mqtt.service.MqttService;
import com.xiaomi.mico.mqtt.service.common.crash.AppCrashHandler;

public class MQTTServiceApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // These are static fields, so they must be set here, before the MQTT service uses them.
        MqttService.micoDeviceServicePackageName = "cmcc.mitv.com.tvcleantools";
        MqttService.micoDeviceServiceClassName = "cmcc.mitv.com.tvcleantools.MicoDeviceService";

        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(getApplicationContext()));

        LogConfigurator.configure(getApplicationContext());
    }
}
