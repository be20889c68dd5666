/*
 * Builds and starts an LwM2M client with Eclipse Leshan on Android. start reads the device
 * identifiers saved by SPUtil and joins them into an endpoint name. It encrypts that name with
 * AesCoder and passes fixed settings to startClient. startClient loads the object models, sets the
 * instances for each object, reads a CoAP network config from assets, then builds and starts the
 * client with a RegisterObserver attached. The built client sits in a static field that getClient
 * returns, so every caller shares it.
 */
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

import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.leshan.client.californium.LeshanClientBuilder;
import org.eclipse.leshan.client.object.Security;
import org.eclipse.leshan.client.object.Server;
import org.eclipse.leshan.client.resource.LwM2mInstanceEnabler;
import org.eclipse.leshan.client.resource.ObjectsInitializer;
import org.eclipse.leshan.core.model.LwM2mModel;
import org.eclipse.leshan.core.model.ObjectLoader;
import org.eclipse.leshan.core.model.ObjectModel;
import org.eclipse.leshan.core.request.BindingMode;

public class LeshanClient {


    private Context context;

    private static LeshanClient instance;

    /**
     * Written only by startClient and returned by getClient; null until startClient reaches build.
     */
    private static org.eclipse.leshan.client.californium.LeshanClient client = null;
    private static LocationInstance location;

    /**
     * Each name is opened under models/ in the app's assets and parsed as a DDF model; 3303 is the
     * object id that is later given a TemperatureSensor instance.
     */
    private static final String[] modelFiles = {"3303.xml"};

    private LeshanClient(Context context) {
        this.context = context;

    }

    /**
     * Synchronized so two threads cannot create two instances; the context from the first call is
     * kept and later contexts are ignored.
     */
    public final static synchronized LeshanClient getInstance(Context context) {
        if (null == instance) {
            instance = new LeshanClient(context);
        }
        return instance;
    }

    /**
     * Throws IOException when a model asset or Californium.properties cannot be opened, and start
     * catches it. pskIdentity picks unsecured or PSK setup, and clientSupportBs picks a
     * bootstrap-only security entry or a direct security plus server pair.
     */
    public static void startClient(Context ctx, String endpoint, String localAddress, int localPort, String secureLocalAddress, int secureLocalPort,
                                   boolean clientSupportBs, String serverUri, byte[] pskIdentity, byte[] pskKey, Float latitude, Float longitude, float scale) throws IOException {
        location = new LocationInstance(latitude, longitude, scale);
        // Define model for this client:
        List<ObjectModel> objects = ObjectLoader.loadDefault();

        // Add the models from the model files (the app's assets)
        for (String modelFile : modelFiles) {
            // try-with-resources closes each asset stream even when parsing throws.
            try (InputStream model = ctx.getAssets().open("models/" + modelFile)) {
                objects.addAll(ObjectLoader.loadDdfFile(model, modelFile));
            }
        }
        ObjectsInitializer initializer = new ObjectsInitializer(new LwM2mModel(objects));

        // Create LWM2M enablers
        if (clientSupportBs) {
            // Bootstrap: only the security enabler for the bootstrap server is created
            LwM2mInstanceEnabler[] bootstrapEnabler;
            if (pskIdentity == null)
                bootstrapEnabler = new LwM2mInstanceEnabler[]{Security.noSecBootstap(serverUri)};
            else
                bootstrapEnabler = new LwM2mInstanceEnabler[]{Security.pskBootstrap(serverUri, pskIdentity, pskKey)};
            // Object 0 gets only the bootstrap security entry; in this branch no server instance
            // is set for object 1.
            initializer.setInstancesForObject(0, bootstrapEnabler);
        } else {
            // Create enablers for objects 0 and 1:
            LwM2mInstanceEnabler[] securityEnabler;
            LwM2mInstanceEnabler[] serverEnabler;

            if (pskIdentity == null) {
                // 123 goes to both the security and the server enabler, in both branches; keep the
                // values equal.
                securityEnabler = new LwM2mInstanceEnabler[]{Security.noSec(serverUri, 123)};
                // 24 * 60 * 60 * 1000 evaluates to 86,400,000, passed as the second Server
                // argument.
                serverEnabler = new LwM2mInstanceEnabler[]{new Server(123, 24 * 60 * 60 * 1000, BindingMode.U, false)};

            } else {
                securityEnabler = new LwM2mInstanceEnabler[]{Security.psk(serverUri, 123, pskIdentity, pskKey)};
                serverEnabler = new LwM2mInstanceEnabler[]{new Server(123, 24 * 60 * 60 * 1000, BindingMode.U, false)};

            }

            initializer.setInstancesForObject(0, securityEnabler);
            initializer.setInstancesForObject(1, serverEnabler);
        }

        initializer.setClassForObject(3, SecurityEnabler.class);
        initializer.setInstancesForObject(3303, new LwM2mInstanceEnabler[]{new TemperatureSensor()});
        // Instances are created for these four object ids, and the returned list becomes the
        // builder's objects.
        List enablers = initializer.create(new int[]{0, 1, 3, 3303});
        Log.i("LeshanSdk", "enablers: " + enablers.size());

        File configFile = new File("Californium.properties");


        // A missing asset makes open throw IOException to the caller. Only an empty asset takes
        // the first branch, which uses configFile, a path relative to the working directory.
        InputStream ins = ctx.getAssets().open("Californium.properties");

        NetworkConfig config;
        try {
            // An asset whose available() reports 0 counts as empty, so the default config is used
            // and written to configFile; otherwise the asset's properties are loaded.
            if (null == ins || ins.available() <= 0) {
                config = LeshanClientBuilder.createDefaultNetworkConfig();
                config.store(configFile);
            } else {
                config = new NetworkConfig();
                config.load(ins);
            }
        } finally {
            // Closes the asset stream on both branches, including when load or store throws.
            ins.close();
        }

        // Create client

        LeshanClientBuilder builderClient = new LeshanClientBuilder(endpoint);
        builderClient.setLocalAddress(localAddress, localPort);
        builderClient.setLocalSecureAddress(secureLocalAddress, secureLocalPort);
        builderClient.setObjects(enablers);
        builderClient.setCoapConfig(config);

        // With bootstrap on, neither call below is made. start always passes false and a null
        // pskIdentity, so it takes disableSecuredEndpoint().
        if (!clientSupportBs) {
            if (pskIdentity == null) {
                // With no PSK identity only the plain CoAP endpoint stays; with one only the
                // secured endpoint stays, matching the security instance chosen above.
                builderClient.disableSecuredEndpoint();
            } else {
                builderClient.disableUnsecuredEndpoint();
            }
        }

        client = builderClient.build();
        // Start the client
        RegisterObserver registerObserver = new RegisterObserver(ctx);
        // The observer is attached before start so it sees the first registration attempt.
        client.addObserver(registerObserver);
        client.start();
    }

    public org.eclipse.leshan.client.californium.LeshanClient getClient() {
        return client;
    }

    /**
     * Calls startClient with no PSK, no bootstrap and no fixed location, so LocationInstance falls
     * back to random coordinates. Any exception is logged and swallowed, so the caller gets no
     * signal that startup failed.
     */
    public void start(Context ctx) {
        MTLog.i("LeshanSdk", "leshanStart ");
        boolean isDebug = MTSdk.isDebugMode();
        boolean clientSupportBs = false;
        String imei = SPUtil.getImei(ctx);
        String imei2 = SPUtil.getImei2(ctx);
        String imsi = SPUtil.getImsi(ctx);

        String appId = "1.1.1";

        // Example: saved values 111, 222 and 333 give 111-222-333-1.1.1 before encryption.
        String endpoint = imei + "-" + imei2 + "-" + imsi + "-" + appId;
        String serverUri = isDebug ? "coap://test.iot-platform.example:5683" : "coap://iot-platform.example:5683";//注册服务器
        byte[] pskIdentity = null;
        byte[] pskKey = null;
        Float latitude = null;
        Float longitude = null;
        float scale = 1.0f;
        int localPort = 0;
        int secureLocalPort = 0;
        String localAddress = null;

        try {
            endpoint = AesCoder.getInstance().encrypt(endpoint);
            Log.i("LeshanSdk", "endpoint " + endpoint);

            startClient(ctx, endpoint, localAddress, localPort, null, secureLocalPort, clientSupportBs,
                    serverUri, pskIdentity, pskKey, latitude, longitude, scale);


        } catch (Exception e) {
            Log.i("LeshanSdk", "Exception " + e.getMessage());
        }
    }

}
