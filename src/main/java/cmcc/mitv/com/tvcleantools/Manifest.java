package cmcc.mitv.com.tvcleantools;

/**
 * Holds the MQTT permission name as a constant so code can refer to it by name.
 */
public final class Manifest {

    public static final class permission {
        public static final String USE_MQTT = "com.xiaomi.mico.mqtt.service.application.permission.USE_MQTT";
    }
}
