/*
 * Checks TemperatureSensor's change cycle against a real clock. A listener records each notified
 * resource-id set and its time since just before construction. The test holds the sensor's monitor
 * while it waits for two changes, so the readings stay fixed, then checks value, min and max and
 * that executing 5605 resets both bounds to the current value.
 */
package cn.evledex.mt.lwm2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.eclipse.leshan.core.node.LwM2mSingleResource;
import org.junit.Test;

/** Object 3303: the sensor's random walk, its min and max, and their reset (5605). */
public class TemperatureSensorTest {

    /**
     * Unwraps a single resource and assumes its value is a Double; any other type fails the cast.
     */
    private static double read(TemperatureSensor sensor, int resourceId) {
        return (Double) ((LwM2mSingleResource) sensor.read(resourceId).getContent()).getValue();
    }

    @Test
    public void minAndMaxFollowTheTemperatureAndResetToIt() throws Exception {
        long made = System.nanoTime();
        TemperatureSensor sensor = new TemperatureSensor();
        List<int[]> fired = new CopyOnWriteArrayList<>();
        List<Long> firedAt = new CopyOnWriteArrayList<>();
        sensor.addResourceChangedListener(ids -> {
            fired.add(ids);
            firedAt.add(System.nanoTime() - made);
        });

        // the sensor changes under its lock (the listener too): held, it stays at the second change
        synchronized (sensor) {
            // wait(10) releases the monitor while it sleeps, so the sensor can change. At most
            // 2000 rounds bound the wait to about 20 s.
            for (int i = 0; i < 2000 && fired.size() < 2; i++) {
                sensor.wait(10);
            }
            double value = read(sensor, 5700);
            double min = read(sensor, 5601);
            double max = read(sensor, 5602);
            // After two changes, 20 must still lie between min and max.
            assertTrue(min + " <= 20 <= " + max, min <= 20 && 20 <= max);
            assertTrue(min + " <= " + value + " <= " + max, min <= value && value <= max);
            assertEquals(2, fired.size());
            // Times are measured from just before construction: the first notice comes no earlier
            // than 2 s and the second no earlier than 4 s.
            assertTrue(firedAt.get(0) >= TimeUnit.SECONDS.toNanos(2) && firedAt.get(1) >= TimeUnit.SECONDS.toNanos(4));
            for (int[] ids : fired) {
                assertEquals(5700, ids[0]);
                // Each notice leads with 5700. A second id, when present, is either the min or the
                // max.
                assertTrue(ids.length == 1 || ids[1] == 5601 || ids[1] == 5602);
            }

            // The lock is still held, so the value cannot move between the reads above and this
            // reset check.
            assertTrue(sensor.execute(5605, null).isSuccess());
            assertEquals(value, read(sensor, 5601), 0);
            assertEquals(value, read(sensor, 5602), 0);
        }
    }
}
