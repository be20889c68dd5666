/*
 * Maps sensor type names to Android Sensor type constants, building the map lazily on the first
 * call.
 */
package cn.evledex.mt.lwm2m;

import android.hardware.Sensor;

import java.util.HashMap;
import java.util.Map;

public class SensorTypes {

    /**
     * Shared by all callers: getSensorIds returns this same instance, so changes one caller makes
     * to it are seen by later callers.
     */
    private static Map<String, Integer> sensorIds;

    public static Map<String, Integer> getSensorIds() {
        if (null != sensorIds && sensorIds.size() > 0)
            return sensorIds;

        // Reached when the map is null or empty; a new map replaces the field and gets all 19
        // entries, each keyed by the constant's name without its TYPE_ prefix.
        sensorIds = new HashMap<String, Integer>();

        sensorIds.put("ACCELEROMETER", Sensor.TYPE_ACCELEROMETER);
        sensorIds.put("ORIENTATION", Sensor.TYPE_ORIENTATION);
        sensorIds.put("GYROSCOPE", Sensor.TYPE_GYROSCOPE);
        sensorIds.put("LIGHT", Sensor.TYPE_LIGHT);
        sensorIds.put("PRESSURE", Sensor.TYPE_PRESSURE);
        sensorIds.put("TEMPERATURE", Sensor.TYPE_TEMPERATURE);
        sensorIds.put("PROXIMITY", Sensor.TYPE_PROXIMITY);
        sensorIds.put("GRAVITY", Sensor.TYPE_GRAVITY);
        sensorIds.put("LINEAR_ACCELERATION", Sensor.TYPE_LINEAR_ACCELERATION);
        sensorIds.put("ROTATION_VECTOR", Sensor.TYPE_ROTATION_VECTOR);
        sensorIds.put("RELATIVE_HUMIDITY", Sensor.TYPE_RELATIVE_HUMIDITY);
        sensorIds.put("AMBIENT_TEMPERATURE", Sensor.TYPE_AMBIENT_TEMPERATURE);
        sensorIds.put("MAGNETIC_FIELD_UNCALIBRATED", Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        sensorIds.put("GAME_ROTATION_VECTOR", Sensor.TYPE_GAME_ROTATION_VECTOR);
        sensorIds.put("GYROSCOPE_UNCALIBRATED", Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        sensorIds.put("SIGNIFICANT_MOTION", Sensor.TYPE_SIGNIFICANT_MOTION);
        sensorIds.put("STEP_DETECTOR", Sensor.TYPE_STEP_DETECTOR);
        sensorIds.put("STEP_COUNTER", Sensor.TYPE_STEP_COUNTER);
        sensorIds.put("GEOMAGNETIC_ROTATION_VECTOR", Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        return sensorIds;
    }
}
