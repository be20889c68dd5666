package cmcc.mitv.com.tvcleantools;

/**
 * Holds the app's permission names as constants so code can refer to them by name.
 */
public final class Manifest {

    public static final class permission {
        public static final String USE_MQTT = "com.xiaomi.mico.mqtt.service.application.permission.USE_MQTT";
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "cmcc.mitv.com.tvcleantools.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }
}
