/*
 * Simulates a temperature sensor. A background thread shifts the value every 2 seconds, tracks the
 * lowest and highest values seen, and fires change notices for the resources that changed. read
 * returns the current, min and max values rounded to two decimals, and execute on 5605 resets min
 * and max to the current value. The update task and the request methods are synchronized on the
 * instance, so they never interleave on the shared fields.
 */
package cn.evledex.mt.lwm2m;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.leshan.client.resource.BaseInstanceEnabler;
import org.eclipse.leshan.core.response.ExecuteResponse;
import org.eclipse.leshan.core.response.ReadResponse;
import org.eclipse.leshan.util.NamedThreadFactory;

public class TemperatureSensor extends BaseInstanceEnabler {

    private final Random random = new Random();
    private double temperature = 20;
    /**
     * Both start at 20, so the first update below 20 sets a new minimum and the first one above 20
     * sets a new maximum.
     */
    private double minTemperature = temperature;
    private double maxTemperature = temperature;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("Temperature Sensor"));

    public TemperatureSensor() {
        // Change the temperature every 2 seconds.
        scheduler.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                updateTemperature();
            }
        }, 2, 2, TimeUnit.SECONDS);
    }

    private double round(double value) {
        BigDecimal bd = BigDecimal.valueOf(value);
        // Example: 20.345 becomes 20.35 under HALF_UP; valueOf uses the double's decimal string,
        // so the digits as shown are what gets rounded.
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    private synchronized void updateTemperature() {
        // a temperature change of +/- 1 °C
        float delta = ((float) random.nextInt(20) - 10) / 10;
        temperature = temperature + delta;
        // Example: 20 with delta -0.3 gives 19.7, below the minimum, so both 5700 and 5601 are
        // fired.
        Integer changedResource = findChangeResource(temperature);
        if (changedResource != null) {
            fireResourcesChange(new int[]{5700, changedResource});
        } else {
            fireResourcesChange(new int[]{5700});
        }
    }

    private Integer findChangeResource(double value) {
        // Only one extreme can change per update, and the max check comes first.
        if (value > maxTemperature) {
            maxTemperature = value;
            return 5602; // fire max temperature
        } else if (value < minTemperature) {
            minTemperature = value;
            return 5601; // fire min temperature
        }
        return null;
    }

    private void resetMinMax() {
        minTemperature = temperature;
        maxTemperature = temperature;
    }

    @Override
    public synchronized ExecuteResponse execute(int resourceId, String params) {
        switch (resourceId) {
            case 5605:
                resetMinMax();
                return ExecuteResponse.success();
            default:
                return super.execute(resourceId, params);
        }
    }

    @Override
    public synchronized ReadResponse read(int resourceId) {

        switch (resourceId) {
            // Temperature Sensor Value
            case 5700:
                return ReadResponse.success(resourceId, round(temperature));
            // Units
            case 5701:
                return ReadResponse.success(resourceId, "cel");
            // Min Measured Values (optional resourceId)
            case 5601:
                return ReadResponse.success(resourceId, round(minTemperature));
            // Max Measured Values (optional resourceId)
            case 5602:
                return ReadResponse.success(resourceId, round(maxTemperature));

            default:
                return super.read(resourceId);
        }
    }
}
