/*
 * Serves a fixed LwM2M location. read answers resources 0, 1 and 5 with latitude, longitude and a
 * timestamp taken at construction.
 */
package cn.evledex.mt.lwm2m;

import java.util.Date;
import java.util.Random;

import org.eclipse.leshan.client.resource.BaseInstanceEnabler;
import org.eclipse.leshan.core.response.ReadResponse;

public class LocationInstance extends BaseInstanceEnabler {
    private static final Random random = new Random();

    /**
     * Latitude is stored with an offset of +90 and longitude with +180, so both are non-negative;
     * the getters undo the offset.
     */
    private float latitude;
    private float longitude;
    private float accuracy;
    private Date timestamp;

    public LocationInstance() {
        this(null, null, 1.0f);
    }

    public LocationInstance(Float latitude, Float longitude, float scale) {

        // Example: latitude 30.5 is stored as 120.5 and read back as 30.5; null picks a random
        // integer 0..179, read back as -90..89.
        if (null != latitude)
            this.latitude = latitude + 90;
        else
            this.latitude = random.nextInt(180);

        // A null longitude picks 0..359, read back as -180..179.
        if (null != longitude)
            this.longitude = longitude + 180;
        else
            this.longitude = random.nextInt(360);

        this.accuracy = scale;
        this.timestamp = new Date();
    }

    @Override
    public ReadResponse read(int resourceId) {
        switch (resourceId) {
            case 0:
                return ReadResponse.success(resourceId, getLatitude());
            case 1:
                return ReadResponse.success(resourceId, getLongitude());

            case 5:
                return ReadResponse.success(resourceId, getTimestamp());
            default:
                return super.read(resourceId);
        }
    }

    public float getLatitude() {
        return latitude - 90;

    }

    public float getLongitude() {
        return longitude - 180;

    }

    public Date getTimestamp() {
        return timestamp;
    }
}
