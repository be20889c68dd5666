/*
 * Runs as a sticky Android service that keeps one MQTT connection for the device and sends device
 * reports over it. Identity, channel secret, broker address, bound user and token all live in the
 * identity manager from the Dagger component; each method reads them fresh and then creates,
 * replaces or stops the single MqttConnectionClient. A shared static Timer runs periodic broker
 * refresh, token refresh and rebinding of the companion device service. Once that service
 * connects, device-info and presence reports are added to the timer. Bind, unbind and identify
 * calls report back through a callback, and a successful bind or identify then fetches the broker
 * list, which opens the connection.
 */
package com.xiaomi.mico.mqtt.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.common.base.Function;
import com.xiaomi.mico.androidmqtt.codec.OpCode;
import com.xiaomi.mico.androidmqtt.codec.ProtocolVersion;
import com.xiaomi.mico.androidmqtt.codec.XQCodec;
import com.xiaomi.mico.device.service.iface.IMicoDeviceServiceInterface;
import com.xiaomi.mico.mqtt.service.api.MicoAPIUtils;
import com.xiaomi.mico.mqtt.service.api.RegisterDeviceAPI;
import com.xiaomi.mico.mqtt.service.task.BindMicoDeviceServiceTask;
import com.xiaomi.mico.mqtt.service.task.SendDeviceInfoTask;
import com.xiaomi.mico.mqtt.service.task.SendPresenceTask;
import com.xiaomi.mico.mqtt.service.task.UpdateAIServiceTokenTask;
import com.xiaomi.mico.mqtt.service.task.UpdateBrokerTask;
import com.xiaomi.mico.mqtt.service.utils.NetStateUtils;
import com.xiaomi.mico.mqtt.service.utils.SecurityUtils;
import com.xiaomi.mico.mqtt.service.utils.XQUuidUtils;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.fusesource.hawtbuf.DataByteArrayOutputStream;
import org.fusesource.mqtt.client.QoS;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MqttService extends Service {
    /**
     * Both report kinds publish to this same topic string, which sendResponse passes on as the
     * MQTT topic.
     */
    private static final String sDeviceInfoChannel = "xqac";
    private static final String sPresenceChannel = "xqac";
    /**
     * Static, so one Timer and its thread are shared by every instance; onDestroy cancels it and
     * sets it to null, and both schedule methods create a new one when they find null.
     */
    private static java.util.Timer timer = new Timer();
    /**
     * Static flag written by setUploadStatus; while it is true, sendDeviceInfo returns without
     * sending.
     */
    private static boolean uploadStatus = false;
    /**
     * Static guard so the device-info and presence tasks go onto the timer once. Every
     * reconnection of the companion service calls schedulePresenceReporterTask, and onDestroy
     * clears this flag together with the timer.
     */
    private static boolean schedulePresenceReporterTask = false;

    /**
     * Package and class of the companion service that bindMicoDeviceService binds to by explicit
     * component name.
     */
    public static String micoDeviceServicePackageName = "com.xiaomi.mico.device.service";
    public static String micoDeviceServiceClassName = "com.xiaomi.mico.device.service.MicoDeviceService";
    /**
     * The one live MQTT connection; null means none. updateBrokerList and reConnectMqttClient stop
     * the current client before a new one is assigned here.
     */
    private MqttConnectionClient mqttConnectionClient;
    /**
     * Remote interface to the companion service; it is set in onServiceConnected and cleared again
     * on disconnect or binding death.
     */
    private IMicoDeviceServiceInterface micoDeviceService;
    /**
     * Keeps micoDeviceService and micoDeviceServiceConnectStatus in step: 2 on connect, and 0 on
     * disconnect or a dead binding, so getMicoDeviceService and bindMicoDeviceService may bind
     * again.
     */
    protected ServiceConnection micoDeviceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            micoDeviceService = IMicoDeviceServiceInterface.Stub.asInterface(service);
            micoDeviceServiceConnectStatus = 2;
            logger.debug("micoDeviceServiceConnection onServiceConnected, set micoDeviceServiceConnectStatus:{},result:{}",
                    2,micoDeviceServiceConnectStatus);
            // Device-info reports read from micoDeviceService, so reporting is scheduled only once
            // the binding exists; the static guard keeps a reconnection from scheduling the tasks
            // twice.
            schedulePresenceReporterTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.debug("bindMicoDeviceService onServiceDisconnected,set micoDeviceServiceConnectStatus:{}",0);
            micoDeviceService = null;
            micoDeviceServiceConnectStatus = 0;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            logger.debug("bindMicoDeviceService onBindingDied,set micoDeviceServiceConnectStatus:{}",0);
            micoDeviceService = null;
            micoDeviceServiceConnectStatus = 0;
        }
    };
    /**
     * Set from the registerDevice callback; once it is true, registerDevice does nothing for the
     * life of this instance.
     */
    private boolean registerDeviceSuccess = false;
    /**
     * Listens for connectivity changes from onCreate until onDestroy. It and the timer tasks below
     * hold only a weak reference to this service, so holding them does not by itself keep the
     * service reachable.
     */
    private NetworkChangedReceiver netBroadcastReceiver = new NetworkChangedReceiver(new WeakReference<MqttService>(this), true);
    private UpdateBrokerTask updateBrokerTask = new UpdateBrokerTask(new WeakReference<MqttService>(this));
    private UpdateAIServiceTokenTask updateAIServiceTokenTask = new UpdateAIServiceTokenTask(new WeakReference<MqttService>(this));
    private SendDeviceInfoTask sendDeviceInfoTask = new SendDeviceInfoTask(new WeakReference<MqttService>(this));
    private BindMicoDeviceServiceTask bindMicoDeviceServiceTask = new BindMicoDeviceServiceTask(new WeakReference<MqttService>(this));
    private SendPresenceTask sendPresenceTask = new SendPresenceTask(new WeakReference<MqttService>(this));
    /**
     * Binding state of the companion service: 0 unbound, 1 bind requested, 2 connected.
     */
    private int micoDeviceServiceConnectStatus = 0;
    private MqttComponent mqttComponent;
    private Logger logger =  LoggerFactory.getLogger(MqttService.class);

    /**
     * Builds the component in the constructor, before onCreate, so mqttComponent is ready for
     * every lifecycle method; the module is given this service.
     */
    public MqttService(){
        mqttComponent= DaggerMqttComponent.builder()
                .mqttServiceModule(new MqttServiceModule(this))
                .build();
        mqttComponent.inject(this);
    }

    @Override
    public void onCreate() {
        logger.info("Enter onCreate()");
        // Binding starts first so the companion service can be connecting while the rest of setup
        // runs.
        bindMicoDeviceService();
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(netBroadcastReceiver, filter);
        // The base URL for the HTTP APIs follows the level reported by the identity manager. It is
        // set before the broker fetch below, which uses those APIs.
        MicoAPIUtils.resetMicoApiUrl(identityManager.getMIBrainLevel());
        // Wire a timer to update Broker and AIServiceToken once a while
        scheduleTimedTasks();
        // Without an id and channel secret the device has not been identified, so no connection is
        // made here, although the timer tasks are already scheduled.
        Pair<String,String> pair = identityManager.getDeviceIDAndChannelSecret();
        if(pair == null){
            logger.info("DeviceIDAndChannelSecret is null!");
            return;
        }
        Pair<String,String> brokerPair = identityManager.getBrokerHostAndPort();

        // With no stored broker, the list is fetched first and updateBrokerList opens the
        // connection; otherwise the stored broker is used directly.
        if(brokerPair == null){
            updateBrokerList();
        }else {
            connectMqttClient();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        logger.warn("Enter onTrimMemory ... level:"+ level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.warn("Enter onLowMemory ... ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("Enter onStartCommand()");
        // START_STICKY asks Android to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.info("Enter onDestroy()");
        if (mqttConnectionClient != null) {
            mqttConnectionClient.stop();
            mqttConnectionClient = null;
        }
        mqttComponent = null;
        // Cancelling drops every task on the shared timer. Clearing the flag and the static
        // reference lets a later instance build a new timer and schedule reports again.
        if(timer != null) {
            timer.cancel();
            schedulePresenceReporterTask = false;
            timer = null;
        }
        unregisterReceiver(netBroadcastReceiver);
        unbindService(micoDeviceServiceConnection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.info("Enter onBind()");
        // Clients receive the binder supplied by the component, not one created here.
        return mqttComponent.mqttServiceBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        logger.info("Enter onRebind()");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.info("Enter onUnbind()");
        // Returning true makes Android call onRebind rather than onBind when clients bind again
        // after all of them have unbound.
        return true;
    }

    /**
     * Disconnects now and stores a disallow flag. updateBrokerList, updateAIServiceToken,
     * connectMqttClient, sendDeviceInfo and sendPresence check that flag and return early, so the
     * device stays offline until allowDeviceOnline.
     */
    public void forceDeviceOffline(){
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        if (mqttConnectionClient != null) {
            mqttConnectionClient.stop();
            mqttConnectionClient = null;
        }
        identityManager.setIsAllowOnline(false);
    }

    /**
     * Recover connection with broker.
     */
    public void allowDeviceOnline(){
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        Pair<String,String> pair = identityManager.getDeviceIDAndChannelSecret();
        if(pair == null){
            logger.error("No exist deviceId!");
            return;
        }
        // The flag is set before connecting because connectMqttClient and updateBrokerList both
        // return without connecting while it is false.
        identityManager.setIsAllowOnline(true);
        Pair<String,String> brokerPair = identityManager.getBrokerHostAndPort();

        if(brokerPair == null){
            updateBrokerList();
        }else {
            reConnectMqttClient();
        }
    }

    /**
     * Identifies the device, then asks the server to bind it to userID with the given alias. Each
     * failure path clears the stored identity and calls back with false and a message, so a failed
     * bind keeps no partial identity.
     */
    public void bindDevice(final long userID, final String alias, final Function<Pair<Boolean,String>,Void> callback){
        final MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        identityManager.identifyDevice(new Function<String, Void>() {
            @Override
            public Void apply(final String payload) {
                // A blank payload means identification failed.
                if (StringUtils.isBlank(payload)) {
                    callback.apply(Pair.create(false,"identify device failed"));
                    logger.error("identify device failed, clearIdentity!");
                    identityManager.clearIdentity();
                } else {
                    RegisterDeviceAPI api = MicoAPIUtils.registerDeviceAPI();
                    // enqueue returns at once; the outcome arrives later in onResponse or
                    // onFailure.
                    Call<String> call = api.bind(userID, payload, alias);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            logger.info("bindDevice: {}", response);
                            try {
                                int statusCode = response.code();
                                // Any status other than 200, for example 500, calls back with
                                // "HTTP status 500" and clears the identity.
                                if (statusCode != 200) {
                                    callback.apply(Pair.create(false,"HTTP status " + statusCode));
                                    identityManager.clearIdentity();
                                    return;
                                }
                                String body = response.body();
                                logger.info("MQTT client bind result#{}", response.body());
                                JSONObject jsonObject = new JSONObject(body);
                                // A missing code gives null, which does not equal "0", so it takes
                                // the failure branch.
                                String code = jsonObject.optString("code", null);
                                if (StringUtils.equals("0", code)) {
                                    logger.info("Device bindUser {} successful. deviceId: {}", userID, jsonObject.optString("data", ""));
                                    // The super admin must be stored before updateBrokerList runs,
                                    // because that method returns early while getSuperAdmin is
                                    // null or -1.
                                    identityManager.setSuperAdmin(userID);
                                    updateBrokerList();
                                    callback.apply(Pair.create(true, response.body()));
                                    logger.info("callback true, message:{}",response.body());
                                } else {
                                    identityManager.clearIdentity();
                                    callback.apply(Pair.create(false,response.body()));
                                    logger.info("callback false, message:{}",response.body());
                                }
                            }  catch (Exception e){
                                logger.error("Device bindUser Hit an error!", e);
                                logger.info("bind Exception, message:{}", ExceptionUtils.getMessage(e));
                                identityManager.clearIdentity();
                                callback.apply(Pair.create(false,ExceptionUtils.getMessage(e)));
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            logger.error("Hit an error!", t);
                            logger.info("bind onFailure, message:{}", ExceptionUtils.getMessage(t));
                            identityManager.clearIdentity();
                            callback.apply(Pair.create(false,ExceptionUtils.getMessage(t)));
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * Unbinds using the stored id and secret as request credentials. A missing or blank id fails
     * at once, without any request.
     */
    public void unbindDevice(final Function<Pair<Boolean,String>,Void> callback){
        final MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        final Pair<String, String> deviceIDAndChannelSecret = identityManager.getDeviceIDAndChannelSecret();
        if(deviceIDAndChannelSecret==null || StringUtils.isBlank(deviceIDAndChannelSecret.first)) {
            logger.error("deviceId not exist!", deviceIDAndChannelSecret);
            callback.apply(Pair.create(false,"deviceId not exist"));
        }else {
            logger.info("unbindDevice, deviceId:{}", deviceIDAndChannelSecret.first);
            RegisterDeviceAPI api = MicoAPIUtils.deviceAPIwithCookie(deviceIDAndChannelSecret.first, deviceIDAndChannelSecret.second);
            Call<String> call = api.unbind();
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    logger.info("unbindDevice: {}", response);
                    int statusCode = response.code();
                    if (statusCode != 200) {
                        callback.apply(Pair.create(false, "HTTP status " + statusCode));
                    } else {
                        logger.info("MQTT client unbind result#{}", response.body());
                        try {
                            // getInt throws JSONException when "code" is missing or not numeric;
                            // that lands in the catch and reports failure with the body.
                            int code = new JSONObject(response.body()).getInt("code");
                            if (code != 0) {
                                logger.error("unbindDevice return error,response:{}", response);
                                callback.apply(Pair.create(false, response.body()));
                                return;
                            }
                            // On success the connection is dropped and the super admin is set to
                            // -1. updateBrokerList and updateAIServiceToken treat -1 as unbound,
                            // so the periodic tasks stop reconnecting.
                            if (mqttConnectionClient != null) {
                                mqttConnectionClient.stop();
                                mqttConnectionClient = null;
                            }
                            identityManager.setSuperAdmin(-1L);
                        } catch (JSONException e) {
                            logger.error("Hit an error! body: {}", response.body(), e);
                            callback.apply(Pair.create(false, response.body()));
                            return;
                        }
                        // Reached only with HTTP 200 and code 0.
                        callback.apply(Pair.create(true, response.body()));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    logger.error("unbind hit an error!", t);
                    logger.info("unBind onFailure, message:{}", ExceptionUtils.getMessage(t));
                    callback.apply(Pair.create(false, ExceptionUtils.getMessage(t)));
                }
            });
        }
    }

    /**
     * Unlike bindDevice, a failed identification here does not clear the stored identity.
     * updateBrokerList connects only if a bound user is already stored.
     */
    public void identifyDevice(final Function<Pair<Boolean,String>,Void> callback){
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        identityManager.identifyDevice(new Function<String, Void>() {
            @Override
            public Void apply(String payload) {
                if (StringUtils.isBlank(payload)) {
                    callback.apply(Pair.create(false,"identify device failed"));
                } else {
                    updateBrokerList();
                    callback.apply(Pair.create(true,payload));
                }
                return null;
            }
        });
    }

    public IMicoDeviceServiceInterface getMicoDeviceService() {
        // A new bind starts only in state 0. While a bind is pending (state 1) this still returns
        // null, so callers must cope with null.
        if(micoDeviceService == null && micoDeviceServiceConnectStatus == 0){
            bindMicoDeviceService();
        }
        return micoDeviceService;
    }

    //get broker & update MQTT broker address by xqDeviceId
    public void updateBrokerList(){
        // Fetches the broker list and picks one entry by hashing the device id, so the same id
        // maps to the same broker while the list is unchanged. It needs permission to be online, a
        // device id and a bound user.
        final MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        if(!identityManager.getIsAllowOnline()){
            logger.debug("The device does not allowed online!");
            return;
        }
        final Pair<String,String> pair = identityManager.getDeviceIDAndChannelSecret();
        Long userId = identityManager.getSuperAdmin();
        // A userId of null or -1 means no user is bound.
        if(pair == null || TextUtils.isEmpty(pair.first) || userId == null || userId == -1L){
            logger.debug("The device has not initialized ,no need updateBrokerList!");
            return;
        }
        BrokerService.getBrokerList(new android.arch.core.util.Function<List, Void>() {
            @Override
            public Void apply(List brokerList) {
                if(!brokerList.isEmpty()){
                    // The id is read again inside the callback because the identity may have
                    // changed while the list was being fetched.
                    Pair<String,String> pair = identityManager.getDeviceIDAndChannelSecret();
                    if(pair == null || TextUtils.isEmpty(pair.first)){
                        return null;
                    }
                    // Example: a hash of 7 with three brokers gives index 7 % 3 = 1.
                    int index = (int)(XQUuidUtils.uuidHash(pair.first) % brokerList.size());
                    // Entries take the form host:port; "broker:1883" splits into host "broker" and
                    // port "1883", and an entry without a colon is ignored.
                    String[] broker = ((String) brokerList.get(index)).split(":");
                    if (broker.length < 2) {
                        return null;
                    }
                    Pair<String,String> brokerPair = identityManager.getBrokerHostAndPort();
                    Boolean isBrokerPairChange = false;
                    // The stored broker is rewritten only when the host or the port differs.
                    if(brokerPair == null || !StringUtils.equals(brokerPair.first,broker[0]) || !StringUtils.equals(brokerPair.second,broker[1])){
                        identityManager.setBrokerHostAndPort(broker[0],broker[1]);
                        isBrokerPairChange = true;
                    }
                    // The old client is stopped before the field is replaced, so the previous
                    // connection is not left running.
                    if(mqttConnectionClient != null && isBrokerPairChange){
                        mqttConnectionClient.stop();
                    }
                    // A client is created when the broker changed or none exists. With the same
                    // broker and a live client nothing happens, so the periodic broker task does
                    // not reconnect each time.
                    if(isBrokerPairChange || mqttConnectionClient == null){
                        logger.info("MQTT new an mqttConnectionClient");
                        try {
                            mqttConnectionClient = new MqttConnectionClient(MqttService.this, pair.first, pair.second, broker[0], Integer.parseInt(broker[1]),getApplicationContext());
                            mqttConnectionClient.start();
                        } catch (URISyntaxException e) {
                            logger.error("Hit an error!", e);
                        }
                    }
                }else {
                    logger.info("MQTT client getBrokerList is null");
                }
                return null;
            }
        });
    }

    //update AIServiceToken by userId & xqDeviceId
    public void updateAIServiceToken(){
        // The token is refreshed only when the device may be online, has a bound user, and the
        // token is missing or past half its lifetime.
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        if(!identityManager.getIsAllowOnline()){
            logger.debug("The device does not allowed online!");
            return;
        }
        if(identityManager.getSuperAdmin() == null || identityManager.getSuperAdmin() == -1L){
            logger.debug("The device does not bindUser, no need updateAIServiceToken!");
            return;
        }
        Triple<String, Long, Long> aiServiceToken = identityManager.getAIServiceToken();
        // The middle value is an issue time and the right value a lifetime, both in seconds.
        // Example: issued at 1000 with lifetime 3600; at 2000, 1000 seconds have passed, which is
        // under 1800, so the token is kept and refreshTime = 1000 + 1800 - 2000 = 800. At 2800 the
        // elapsed time equals 1800 and a refresh is forced.
        if(aiServiceToken!=null && ((System.currentTimeMillis() / 1000) - aiServiceToken.getMiddle()) < (aiServiceToken.getRight()/2)) {
            Long refreshTime = aiServiceToken.getMiddle() + aiServiceToken.getRight()/2 - System.currentTimeMillis() / 1000;
            logger.debug("updateAIServiceToken aiServiceToken is valid,after {}s will refresh!", refreshTime);
            return;
        }

        // The callback ignores the token it receives and returns null.
        identityManager.forceRefreshAiServiceToken(new Function<String, String>() {
            @Override
            public String apply(String token) {
                return null;
            }
        });
    }

    /**
     * A delay of 0 runs each task at once; after that they run every 300000, 360000 and 420000 ms,
     * that is every 5, 6 and 7 minutes.
     */
    private void scheduleTimedTasks(){
        logger.info("scheduleTimedTasks begin!");
        if(timer == null) {
            timer = new Timer();
        }
        timer.schedule(updateBrokerTask, 0, 300000);
        timer.schedule(updateAIServiceTokenTask, 0, 360000);
        timer.schedule(bindMicoDeviceServiceTask, 0, 420000);
    }

    /**
     * Called when the companion service connects. Device info then runs every 60000 ms and
     * presence every 120000 ms, both starting at once.
     */
    private void schedulePresenceReporterTask(){
        if(schedulePresenceReporterTask){
            logger.info("schedulePresenceReporterTask already scheduled or cancelled");
            return;
        }
        logger.info("scheduleSendDeviceInfoTask begin!");
        if(timer == null) {
            timer = new Timer();
        }

        timer.schedule(sendDeviceInfoTask, 0, 60000);
        timer.schedule(sendPresenceTask, 0, 120000);
        schedulePresenceReporterTask = true;
    }

    public MqttModule.XQMessageProcessorInterface getMessageProcessor() {
        return mqttComponent.messageProcessor();
    }

    public MqttModule.DeviceIdentityManagerInterface getIdentityManager() {
        return mqttComponent.deviceIdentityManager();
    }

    /**
     * The old client is stopped, but it is replaced only when connectMqttClient finds a stored
     * broker.
     */
    public void reConnectMqttClient() {
        if (mqttConnectionClient != null) {
            logger.info("MQTT client #{} thread stop", mqttConnectionClient.clientID);
            mqttConnectionClient.stop();
        }
        connectMqttClient();
    }

    /**
     * Messages are dropped without notice when there is no client.
     */
    public void sendResponse(String topic,byte[] msg,QoS qos){
        if(mqttConnectionClient != null) {
            mqttConnectionClient.send(topic,msg, qos);
        }
    }

    /**
     * Splits the Base64-decoded channel secret into two 16-byte keys: bytes 0 to 15 for AES and
     * bytes 16 to 31 for HMAC. Bytes past 32 are ignored, and fewer than 32 bytes return null.
     */
    public Pair<byte[],byte[]> getAesKeyAndHmacKey(){
        MqttModule.DeviceIdentityManagerInterface dim = mqttComponent.deviceIdentityManager();
        Pair<String,String> pair = dim.getDeviceIDAndChannelSecret();
        if(pair == null || TextUtils.isEmpty(pair.second)){
            logger.error("ChannelSecret not exist!");
            return null;
        }

        String base64Key = pair.second;
        byte[] decodedByte = Base64.decode(base64Key, Base64.DEFAULT);
        if(decodedByte == null || decodedByte.length < 32){
            logger.error("Base64 decodedString invalid, length:{}", decodedByte == null ? 0 : decodedByte.length);
            return null;
        }
        byte[] aesKey = new byte[16];
        byte[] hmacKey = new byte[16];
        System.arraycopy(decodedByte,0,aesKey,0,16);
        System.arraycopy(decodedByte,16,hmacKey,0,16);

        return Pair.create(aesKey,hmacKey);
    }

    public String getXqDeviceId(){
        MqttModule.DeviceIdentityManagerInterface dim = mqttComponent.deviceIdentityManager();
        Pair<String,String> pair = dim.getDeviceIDAndChannelSecret();
        if(pair == null){
            return null;
        }
        return pair.first;
    }

    /**
     * Writes the static flag, so the value applies to every instance.
     */
    public void setUploadStatus(boolean status){
        uploadStatus = status;
    }

    /**
     * Connects only when an identity exists and going online is allowed. With no stored broker it
     * hands over to updateBrokerList, which creates the client once the list arrives.
     */
    private void connectMqttClient() {
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        Pair<String,String> pair = identityManager.getDeviceIDAndChannelSecret();
        Pair<String,String> brokerPair = identityManager.getBrokerHostAndPort();
        if(pair == null){
            logger.info("DeviceIDAndChannelSecret is null, no need connectMqttClient!");
            return;
        }
        if(!identityManager.getIsAllowOnline()){
            logger.debug("The device does not allowed online!");
            return;
        }
        if(brokerPair == null){
            updateBrokerList();
        }else {
            try {
                mqttConnectionClient = new MqttConnectionClient(this, pair.first, pair.second, brokerPair.first, Integer.parseInt(brokerPair.second), getApplicationContext());
                mqttConnectionClient.start();
            } catch (URISyntaxException e) {
                logger.error("Hit an error!", e);
            }
        }
    }

    /**
     * State 1 is set before bindService, so later calls return early until a connection callback
     * sets 2 or 0.
     */
    public void bindMicoDeviceService(){
        if(micoDeviceServiceConnectStatus != 0){
            logger.debug("bindMicoDeviceService is connected or connecting!");
            return;
        }
        logger.debug("bindMicoDeviceService begin,set micoDeviceServiceConnectStatus:{}",1);
        micoDeviceServiceConnectStatus = 1;
        Intent it = new Intent();
        it.setComponent(new ComponentName(micoDeviceServicePackageName,micoDeviceServiceClassName));
        bindService(it, micoDeviceServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Registration can succeed at most once. It needs a device id and a network connection, and a
     * false result leaves the flag false so the next call tries again.
     */
    public void registerDevice(){
        if(registerDeviceSuccess){
            logger.info("No need registerDevice!");
            return;
        }
        if(StringUtils.isNotEmpty(getXqDeviceId()) && NetStateUtils.isNetworkConnected(getApplicationContext())){
            logger.info("micoDeviceServiceConnection,registerDevice.");
            MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
            identityManager.registerDevice(new Function<Boolean, Void>() {
                @Override
                public Void apply(Boolean success) {
                    logger.info("registerDevice,result:{}",success);
                    registerDeviceSuccess = success;
                    return null;
                }
            });
        }else {
            logger.warn("NO registerDevice, deviceId:{}, isNetworkConnected:{}", getXqDeviceId(), NetStateUtils.isNetworkConnected(getApplicationContext()));
        }
    }

    /**
     * Skipped when going online is not allowed, when no device id is stored, or while uploadStatus
     * is set.
     */
    public void sendDeviceInfo(){
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        if(!identityManager.getIsAllowOnline()){
            logger.debug("The device does not allowed online, no need sendDeviceInfo!");
            return;
        }
        Pair<String, String> pair = identityManager.getDeviceIDAndChannelSecret();
        if (pair == null || TextUtils.isEmpty(pair.first)) {
            logger.debug("The device has not initialized ,no need sendDeviceInfo!");
            return;
        }
        if(uploadStatus){
            logger.info("No need sendDeviceInfo!");
            return;
        }
        logger.info("sendDeviceInfo!");
        try {
            byte[] encryptDeviceMessage = encryptDeviceMessage(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value);
            // null means micoDeviceService is not bound yet; the periodic task tries again on its
            // next run.
            if(encryptDeviceMessage == null){
                return;
            }
            sendResponse(sDeviceInfoChannel, encryptDeviceMessage, QoS.AT_MOST_ONCE);
        } catch (Exception e){
            logger.error("SendDeviceInfo hit an error!",e);
        }
    }

    /**
     * Builds a frame in this order: one protocol-version byte, a 16-byte random IV, the device id
     * string (server variant only), the aesEncrypt output as a byte array, and finally the
     * hmacSha1 result over everything before it. The plaintext is the DeviceInfo type and version
     * bytes followed by the JSON text.
     */
    private byte[] encryptDeviceMessage(int  protocolVersion) throws Exception {
        if (micoDeviceService == null){
            logger.warn("micoDeviceService is null,sendDeviceInfo failed.");
            return null;
        }
        // These firmware component fields are always sent as "0.0.0".
        String uboot = "0.0.0";
        String linux = "0.0.0";
        String ramfs = "0.0.0";
        String sqafs = "0.0.0";
        String rootfs="0.0.0";
        // Only the two channel-secret protocol versions are accepted; any other value throws
        // before a key is read.
        if( protocolVersion != ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_DEVICE.value &&
                protocolVersion != ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value ){
            logger.error("Unknow protocol version:{}",protocolVersion);
            throw new Exception("no valid protocol_version");
        }
        Pair<byte[],byte[]> aesKeyAndHmacKey = getAesKeyAndHmacKey();
        if(aesKeyAndHmacKey == null){
            logger.error("AesKeyAndHmacKey not exist!");
            throw new Exception("AesKeyAndHmacKey not exist");
        }
        String deviceId = getXqDeviceId();
        MqttModule.DeviceIdentityManagerInterface identityManager = getIdentityManager();
        JSONObject deviceMessage = new JSONObject();
        deviceMessage.put("id", deviceId);
        // rom, channel and hardwareCode are remote calls on the bound companion service.
        deviceMessage.put("rom", micoDeviceService.getROMVersion());
        deviceMessage.put("channel", micoDeviceService.getROMChannel());
        deviceMessage.put("cfe", uboot);
        deviceMessage.put("linux", linux);
        deviceMessage.put("ramfs", ramfs);
        deviceMessage.put("sqafs", sqafs);
        deviceMessage.put("rootfs", rootfs);
        // 上报国家码
        deviceMessage.put("countryCode", identityManager.getCountryCode());
        deviceMessage.put("hardwareCode",micoDeviceService.getHardware());

        //encrypt deviceMessage
        byte[] aesKey = aesKeyAndHmacKey.first;
        byte[] hmacKey = aesKeyAndHmacKey.second;
        // Each message gets a fresh random IV. It is written unencrypted after the version byte so
        // the receiver can decrypt.
        byte[] iv = RandomUtils.nextBytes(16);
        DataByteArrayOutputStream payloadOs = new DataByteArrayOutputStream(500);
        XQCodec.encodeByte(payloadOs, OpCode.DeviceInfo.getType());
        XQCodec.encodeByte(payloadOs, OpCode.DeviceInfo.getVersion());
        XQCodec.encodeString(payloadOs, deviceMessage.toString());

        byte[] encrypted_data = SecurityUtils.aesEncrypt(payloadOs.toBuffer().toByteArray(), aesKey, iv);
        DataByteArrayOutputStream os  = new DataByteArrayOutputStream(500);
        XQCodec.encodeByte(os, protocolVersion);
        os.write(iv);
        // Only the server-bound variant carries the device id unencrypted, ahead of the encrypted
        // data.
        if(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value == protocolVersion) {
            XQCodec.encodeString(os, deviceId);
        }
        XQCodec.encodeByteArray(os,encrypted_data);
        // The tag covers the version, IV, optional id and ciphertext and is appended after them,
        // so the receiver can check every header field.
        byte[] hmacSha1 = SecurityUtils.hmacSha1(os.toBuffer().toByteArray(), hmacKey);
        os.write(hmacSha1);

        return os.toBuffer().toByteArray();
    }

    /**
     * Same guards as sendDeviceInfo except uploadStatus, and it does not need micoDeviceService.
     */
    public void sendPresence(){
        MqttModule.DeviceIdentityManagerInterface identityManager = mqttComponent.deviceIdentityManager();
        if(!identityManager.getIsAllowOnline()){
            logger.debug("The device does not allowed online, no need sendPresence!");
            return;
        }
        Pair<String, String> pair = identityManager.getDeviceIDAndChannelSecret();
        if (pair == null || TextUtils.isEmpty(pair.first)) {
            logger.debug("The device has not initialized ,no need sendPresence!");
            return;
        }
        logger.info("sendPresence!");
        try {
            // encryptPresenceMessage throws on failure rather than returning null; the catch below
            // logs it.
            byte[] encryptPresenceMessage = encryptPresenceMessage(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value);
            sendResponse(sPresenceChannel, encryptPresenceMessage, QoS.AT_MOST_ONCE);
        } catch (Exception e){
            logger.error("sendPresence hit an error!",e);
        }
    }

    /**
     * Same frame layout as encryptDeviceMessage, but the plaintext holds the Presence type and
     * version bytes, then the ROM version and hardware strings from the identity manager, so it
     * does not depend on the companion service binding.
     */
    private byte[] encryptPresenceMessage(int  protocolVersion) throws Exception {
        if( protocolVersion != ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_DEVICE.value &&
                protocolVersion != ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value ){
            logger.error("Unknow protocol version:{}",protocolVersion);
            throw new Exception("no valid protocol_version");
        }
        Pair<byte[],byte[]> aesKeyAndHmacKey = getAesKeyAndHmacKey();
        if(aesKeyAndHmacKey == null){
            logger.error("AesKeyAndHmacKey not exist!");
            throw new Exception("AesKeyAndHmacKey not exist");
        }
        String deviceId = getXqDeviceId();
        MqttModule.DeviceIdentityManagerInterface identityManager = getIdentityManager();
        //encrypt presence message
        byte[] aesKey = aesKeyAndHmacKey.first;
        byte[] hmacKey = aesKeyAndHmacKey.second;
        byte[] iv = RandomUtils.nextBytes(16);
        DataByteArrayOutputStream payloadOs = new DataByteArrayOutputStream(500);
        XQCodec.encodeByte(payloadOs, OpCode.Presence.getType());
        XQCodec.encodeByte(payloadOs, OpCode.Presence.getVersion());
        XQCodec.encodeString(payloadOs, identityManager.getROMVersion());
        XQCodec.encodeString(payloadOs, identityManager.getHardware());

        byte[] encrypted_data = SecurityUtils.aesEncrypt(payloadOs.toBuffer().toByteArray(), aesKey, iv);
        DataByteArrayOutputStream os  = new DataByteArrayOutputStream(500);
        XQCodec.encodeByte(os, protocolVersion);
        os.write(iv);
        if(ProtocolVersion.CHANNEL_SECRET_ENCRYPTION_FOR_SERVER.value == protocolVersion) {
            XQCodec.encodeString(os, deviceId);
        }
        XQCodec.encodeByteArray(os,encrypted_data);
        byte[] hmacSha1 = SecurityUtils.hmacSha1(os.toBuffer().toByteArray(), hmacKey);
        os.write(hmacSha1);

        return os.toBuffer().toByteArray();
    }
}
