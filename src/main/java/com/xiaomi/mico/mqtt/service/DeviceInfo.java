/*
 * Answers device identity queries for the MQTT service by combining two sources reached through
 * the service. The identity manager supplies a fallback value, and the device service, when
 * present, supplies the value actually returned. Every getter reads the identity manager first, so
 * that call must succeed even when the device service exists. The serial, hardware, ROM version,
 * ROM channel and MAC getters turn any failure into an unchecked exception. The remaining getters
 * log the failure and return whatever value was last assigned.
 */
package com.xiaomi.mico.mqtt.service;

import com.xiaomi.mico.device.service.iface.IMicoDeviceServiceInterface;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo implements DeviceInfoInterface {

    private Logger logger = LoggerFactory.getLogger(DeviceInfo.class);

    private MqttService mqttService;

    @Inject
    public DeviceInfo(MqttService service) {
        mqttService = service;
    }

    @Override
    public String getSN() {
        String sn;
        try {
            // Taken first as the fallback. If the device service is null, this identity manager
            // value is returned unchanged; otherwise it is overwritten below.
            sn = mqttService.getIdentityManager().getSN();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            // A null device service is only logged, not treated as an error, so callers cannot
            // tell from the result which source supplied it.
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return sn;
            }
            sn = micoDeviceService.getSN();
        } catch (Exception t) {
            throw new RuntimeException("Hit an error!", t);
        }
        return sn;
    }

    @Override
    public String getHardware() {
        String hardware;
        try {
            hardware = mqttService.getIdentityManager().getHardware();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return hardware;
            }
            hardware = micoDeviceService.getHardware();
        } catch (Exception t) {
            throw new RuntimeException("Hit an error!", t);
        }
        return hardware;
    }

    @Override
    public String getROMVersion() {
        String romVersion;
        try {
            romVersion = mqttService.getIdentityManager().getROMVersion();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return romVersion;
            }
            romVersion = micoDeviceService.getROMVersion();
        } catch (Exception t) {
            throw new RuntimeException("Hit an error!", t);
        }
        return romVersion;
    }

    @Override
    public String getROMChannel() {
        String romChannel;
        try {
            romChannel = mqttService.getIdentityManager().getROMChannel();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return romChannel;
            }
            romChannel = micoDeviceService.getROMChannel();
        } catch (Exception t) {
            throw new RuntimeException("Hit an error!", t);
        }
        return romChannel;
    }

    @Override
    public String getMAC() {
        String mac;
        try {
            mac = mqttService.getIdentityManager().getMAC();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return mac;
            }
            mac = micoDeviceService.getMAC();
        } catch (Exception t) {
            throw new RuntimeException("Hit an error!", t);
        }
        return mac;
    }

    @Override
    public String getCountryCode() {
        // Fixed value; neither source is consulted.
        return "CN";
    }

    @Override
    public String getMiotDID() {
        // Starts as the empty string, so a failure in the first call returns "" rather than null.
        String miotDid = "";
        try {
            miotDid = mqttService.getIdentityManager().getMiotDID();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return miotDid;
            }
            miotDid = micoDeviceService.getMiotDID();
        } catch (Exception t) {
            logger.error("Hit an error!", t);
        }
        return miotDid;
    }

    @Override
    public String getLocale() {
        String locale = "";
        try {
            locale = mqttService.getIdentityManager().getLocale();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return locale;
            }
            locale = micoDeviceService.getLocale();
        } catch (Exception t) {
            logger.error("Hit an error!", t);
        }
        return locale;
    }

    @Override
    public String getBssid() {
        String bssid = "";
        try {
            bssid = mqttService.getIdentityManager().getBssid();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return bssid;
            }
            bssid = micoDeviceService.getBssid();
        } catch (Exception t) {
            logger.error("Hit an error!", t);
        }
        return bssid;
    }

    @Override
    public String getMIBrainLevel() {
        String miBrainLevel = "";
        try {
            miBrainLevel = mqttService.getIdentityManager().getMIBrainLevel();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return miBrainLevel;
            }
            miBrainLevel = micoDeviceService.getMIBrainLevel();
        } catch (Exception t) {
            logger.error("Hit an error!", t);
        }
        return miBrainLevel;
    }

    @Override
    public String getRegisterJsonExtras() {
        // Unlike the other lenient getters, this one starts from null, so a failure before any
        // assignment returns null.
        String extra = null;
        try {
            extra = mqttService.getIdentityManager().getRegisterJsonExtra();
            IMicoDeviceServiceInterface micoDeviceService = mqttService.getMicoDeviceService();
            if (micoDeviceService == null) {
                logger.error("micoDeviceService is null!");
                return extra;
            }
            extra = micoDeviceService.getRegisterJsonExtras();
            // Logged only when the device service supplied the value, not on the fallback path.
            logger.info("register json extras {}", extra);
        } catch (Exception t) {
            logger.error("Hit an error!", t);
        }
        return extra;
    }
}
