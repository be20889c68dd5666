package cn.evledex.mt.lwm2m;

import android.os.Build;

import org.eclipse.leshan.client.resource.BaseInstanceEnabler;
import org.eclipse.leshan.core.response.ReadResponse;

/**
 * Object 3 (Device) of the TV: manufacturer, model, firmware version and the supported binding.
 * The client creates it from its class, so it keeps a public no-argument constructor.
 */
public class SecurityEnabler extends BaseInstanceEnabler {

    public SecurityEnabler() {
    }

    @Override
    public ReadResponse read(int resourceId) {
        switch (resourceId) {
            // Manufacturer
            case 0:
                return ReadResponse.success(resourceId, Build.MANUFACTURER);
            // Model Number
            case 1:
                return ReadResponse.success(resourceId, Build.MODEL);
            // Firmware Version
            case 3:
                return ReadResponse.success(resourceId, Build.VERSION.RELEASE);
            // Supported Binding and Modes: UDP, as the server object says
            case 16:
                return ReadResponse.success(resourceId, "U");
            default:
                return super.read(resourceId);
        }
    }
}
