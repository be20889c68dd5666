package cn.evledex.mt.lwm2m;

import java.util.HashMap;
import java.util.Map;

public class SensorTypes {

    private static Map<String, Integer> sensorIds;

    /**
     * Built on first call and then reused; an emptied map is rebuilt. The same mutable map goes to
     * every caller, so their changes persist. Values equal the android.hardware.Sensor TYPE_
     * constants of the same names.
     */
    public static Map<String, Integer> getSensorIds() {
        if (null != sensorIds && sensorIds.size() > 0)
            return sensorIds;

        sensorIds = new HashMap<String, Integer>();

        sensorIds.put("ACCELEROMETER", 1);
        sensorIds.put("ORIENTATION", 3);
        sensorIds.put("GYROSCOPE", 4);
        sensorIds.put("LIGHT", 5);
        sensorIds.put("PRESSURE", 6);
        sensorIds.put("TEMPERATURE", 7);
        sensorIds.put("PROXIMITY", 8);
        sensorIds.put("GRAVITY", 9);
        sensorIds.put("LINEAR_ACCELERATION", 10);
        sensorIds.put("ROTATION_VECTOR", 11);
        sensorIds.put("RELATIVE_HUMIDITY", 12);
        sensorIds.put("AMBIENT_TEMPERATURE", 13);
        sensorIds.put("MAGNETIC_FIELD_UNCALIBRATED", 14);
        sensorIds.put("GAME_ROTATION_VECTOR", 15);
        sensorIds.put("GYROSCOPE_UNCALIBRATED", 16);
        sensorIds.put("SIGNIFICANT_MOTION", 17);
        sensorIds.put("STEP_DETECTOR", 18);
        sensorIds.put("STEP_COUNTER", 19);
        sensorIds.put("GEOMAGNETIC_ROTATION_VECTOR", 20);
        return sensorIds;
    }
}
