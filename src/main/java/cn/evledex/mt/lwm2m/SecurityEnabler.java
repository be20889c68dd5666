package cn.evledex.mt.lwm2m;

import android.os.Build;

import org.a.b.b.f.m;

/**
 * Object 3 (Device) of the TV: manufacturer, model, firmware version and the supported binding.
 * The client creates it from its class, so it keeps a public no-argument constructor.
 */
public class SecurityEnabler extends org.a.b.a.e.a_2 {

    public SecurityEnabler() {
    }

    @Override
    public m a(int resourceId) {
        switch (resourceId) {
            // Manufacturer
            case 0:
                return m.a(resourceId, Build.MANUFACTURER);
            // Model Number
            case 1:
                return m.a(resourceId, Build.MODEL);
            // Firmware Version
            case 3:
                return m.a(resourceId, Build.VERSION.RELEASE);
            // Supported Binding and Modes: UDP, as the server object says
            case 16:
                return m.a(resourceId, "U");
            default:
                return super.a(resourceId);
        }
    }
}
