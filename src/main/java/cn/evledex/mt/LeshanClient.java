package cn.evledex.mt;

import android.content.Context;
import android.util.Log;

import cn.evledex.mt.lwm2m.LocationInstance;
import cn.evledex.mt.lwm2m.SecurityEnabler;
import cn.evledex.mt.lwm2m.TemperatureSensor;
import cn.evledex.mt.observer.RegisterObserver;
import cn.evledex.mt.util.AesCoder;
import cn.evledex.mt.util.MTLog;
import cn.evledex.mt.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.a.b.a.e.h;
import org.a.b.b.b.c;
import org.a.b.b.b.d;

public class LeshanClient {


    private Context context;

    private static LeshanClient instance;

    private static org.a.b.a.a.a_2 client = null;
    private static LocationInstance location;

    private static final String[] modelFiles = {"3303.xml"};

    private LeshanClient(Context context) {
        this.context = context;

    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public final static synchronized LeshanClient getInstance(Context context) {
        if (null == instance) {
            instance = new LeshanClient(context);
        }
        return instance;
    }

    public static void startClient(Context ctx, String endpoint, String pskIdentity, int pskPrivateFormat, String rpkPublicFormat, int rpkPublicIdFormat,
                                   boolean clientSupportBs, String bsUri, byte[] bsPublicKey, byte[] bsRpkPublicKey, Float latitude, Float longitude, float scale) throws IOException {
        // client and location are static, so each call replaces them for every instance.
        location = new LocationInstance(latitude, longitude, scale);
        // Define model for this client:
        List<d> objects = c.a(ctx);

        // Add the models from the model files
        objects.addAll(c.a(ctx, "/models", modelFiles));
        h initializer = new h(ctx, new org.a.b.b.b.b(objects));

        // Create LWM2M enablers
        if (clientSupportBs) {
            // Bootstrap: only the security enabler for the bootstrap server is created
            org.a.b.a.e.c[] nothing;
            if (bsPublicKey == null)
                nothing = new org.a.b.a.e.c[]{org.a.b.a.b.b.a(bsUri)};
            else
                nothing = new org.a.b.a.e.c[]{org.a.b.a.b.b.a(bsUri, bsPublicKey, bsRpkPublicKey)};
            initializer.a(0, nothing);
        } else {
            // Create enablers for objects 0 and 1:
            org.a.b.a.e.c[] securityEnabler;
            org.a.b.a.e.c[] commonenablers;

            if (bsPublicKey == null) {
                // 123 goes to both the security and the common enabler, in both branches; keep the
                // values equal.
                securityEnabler = new org.a.b.a.e.c[]{org.a.b.a.b.b.a(bsUri, 123)};
                // 24 * 60 * 60 * 1000 = 86,400,000 ms.
                commonenablers = new org.a.b.a.e.c[]{new org.a.b.a.b.c(123, 24 * 60 * 60 * 1000, org.a.b.b.e.b.U, false)};

            } else {
                securityEnabler = new org.a.b.a.e.c[]{org.a.b.a.b.b.a(bsUri, 123, bsPublicKey, bsRpkPublicKey)};
                commonenablers = new org.a.b.a.e.c[]{new org.a.b.a.b.c(123, 24 * 60 * 60 * 1000, org.a.b.b.e.b.U, false)};

            }

            initializer.a(0, securityEnabler);
            initializer.a(1, commonenablers);
        }

        initializer.a(3, SecurityEnabler.class);
        initializer.a(3303, new org.a.b.a.e.c[]{new TemperatureSensor()});
        // The id list must name every object registered above; 3303 matches the model file
        // 3303.xml and TemperatureSensor.
        List enablers = initializer.a(new int[]{0, 1, 3, 3303});
        Log.i("LeshanSdk", "enablers: " + enablers.size());

        File config_file_old = new File("Californium.properties");


        // A missing asset makes open throw IOException to the caller. Only an empty asset takes
        // the first branch, which uses config_file_old, a path relative to the working directory.
        InputStream ins = ctx.getAssets().open("Californium.properties");

        org.a.a.a.b.a.a_2 config;
        try {
            if (null == ins || ins.available() <= 0) {
                config = org.a.b.a.a.b.c();
                config.c(config_file_old);
            } else {
                config = new org.a.a.a.b.a.a_2();
                config.a(ins);
            }
        } finally {
            ins.close();
        }

        // Create client

        org.a.b.a.a.b builderClient = new org.a.b.a.a.b(endpoint);
        builderClient.a(pskIdentity, pskPrivateFormat);
        builderClient.b(rpkPublicFormat, rpkPublicIdFormat);
        builderClient.a(enablers);
        builderClient.a(config);

        // With bootstrap on, neither call below is made. start always passes false and a null
        // bsPublicKey, so it takes b().
        if (!clientSupportBs) {
            if (bsPublicKey == null) {
                builderClient.b();
            } else {
                builderClient.a();
            }
        }

        client = builderClient.a(ctx);
        // Start the client
        RegisterObserver registerObserver = new RegisterObserver(ctx);
        client.a(registerObserver);
        client.a();
    }

    public org.a.b.a.a.a_2 getClient() {
        return client;
    }

    public void start(Context ctx) {
        MTLog.i("LeshanSdk", "leshanStart ");
        boolean isDebug = MTSdk.isDebugMode();
        boolean clientSupportBs = false;
        String imei = SPUtil.getImei(ctx);
        String imei2 = SPUtil.getImei2(ctx);
        String imsi = SPUtil.getImsi(ctx);

        String appId = "1.1.1";

        // Four fields joined by dashes, e.g. A-****-****-1.1.1 when imei2 and imsi were missing at
        // init.
        String endpoint = imei + "-" + imei2 + "-" + imsi + "-" + appId;
        String bsUri = isDebug ? "coap://test.iot-platform.example:5683" : "coap://iot-platform.example:5683";//注册服务器
        byte[] bsPublicKey = null;
        byte[] bsRpkPublicKey = null;
        Float latitude = null;
        Float longitude = null;
        float scale = 1.0f;
        int pskIdentityFormat = 0;
        int rpkIdentityFormat = 0;
        String privateKey = null;

        try {
            endpoint = AesCoder.getInstance().encrypt(endpoint);
            Log.i("LeshanSdk", "endpoint " + endpoint);

            startClient(ctx, endpoint, privateKey, pskIdentityFormat, null, rpkIdentityFormat, clientSupportBs,
                    bsUri, bsPublicKey, bsRpkPublicKey, latitude, longitude, scale);


        } catch (Exception e) {
            // Any failure is only logged, so client keeps its previous value, which is null before
            // the first success.
            Log.i("LeshanSdk", "Exception " + e.getMessage());
        }
    }

}
