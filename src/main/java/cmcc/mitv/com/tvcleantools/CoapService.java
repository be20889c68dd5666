/*
 * Runs a CoAP server on the standard CoAP port that answers device searches and receives the
 * gateway's binding info. onCreate builds the server and its resources once, then a connectivity
 * receiver starts the server when the network connects and stops it when the network drops. A POST
 * to "netinfo" stores the gateway address and the device identity in the "setting" preferences and
 * starts CleanService, which reads them to report online.
 */
package cmcc.mitv.com.tvcleantools;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.californium.core.server.resources.CoapExchange;
import org.json.JSONException;
import org.json.JSONObject;

public class CoapService extends Service {
	private static final String TAG = "WLCoapService";
	private static final boolean DEBUG = true;
	private static final int HTTP_SERVER_PROXY_PORT = 5683;
	/**
	 * Taken from Californium's standard network configuration rather than fixed here.
	 */
	private static final int PORT = NetworkConfig.getStandard().getInt(
			NetworkConfig.Keys.COAP_PORT);
	
	private static CoapServer mCoapServer;
	private static CoapServer mCoapGateServer;
	private QueryResource mQueryResource;
	private QueryResource mSearchResource;
	private QueryResource mNetinfoResource;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initCoapResource();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectReceiver, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	private void initCoapResource() {
		// 服务器
		mCoapServer = new CoapServer(PORT);
		// Both fields name the same object, so the second start and stop calls below repeat the
		// first ones on that single server.
		mCoapGateServer = mCoapServer;
		mQueryResource = new QueryResource(getApplicationContext() , "qlink");
		mSearchResource = new QueryResource(getApplicationContext() , "searchdevice");
		mNetinfoResource = new QueryResource(getApplicationContext() , "netinfo");
		// One server on PORT serves qlink, searchdevice and the gateway's netinfo.
		mCoapServer.add(mQueryResource);
		mCoapServer.add(mSearchResource);
		
		mCoapGateServer.add(mQueryResource);
		mCoapGateServer.add(mNetinfoResource);
	}
	
	/**
	 * Stops repeated CONNECTED broadcasts from restarting a server that is already running.
	 */
	private boolean isConnected = false;

	private void startCoapServer() {
		try {
			// Stopping first means a start always begins from a stopped server; any exception from
			// start is only printed.
			stopCoapServer();
			mCoapServer.start();
			mCoapGateServer.start();
			Log.d(TAG, "CoapServer start");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopCoapServer() {
		// mCoapServer is set in onCreate before the receiver is registered, so a broadcast never
		// finds it null.
		if (mCoapServer != null) {
			mCoapServer.stop();
			mCoapGateServer.stop();
			Log.d(TAG, "CoapServer stop");
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(connectReceiver);
		// One server object serves all resources (initCoapResource); its socket and threads end here.
		mCoapServer.destroy();
		super.onDestroy();
	}
	
	private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state stays DISCONNECTED for any other action, when there is no active network,
			// and when the active network is not yet connected. Each of those cases stops the
			// server.
			NetworkInfo.State state = NetworkInfo.State.DISCONNECTED;
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//获取联网状态的NetworkInfo对象
				ConnectivityManager contectivityMananger = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = contectivityMananger.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					state = networkInfo.getState();
				}
			}
			
			if(state == NetworkInfo.State.CONNECTED && !isConnected) {
				isConnected = true;
				startCoapServer();
			} else if (state == NetworkInfo.State.DISCONNECTED) {
				isConnected = false;
				stopCoapServer();
			}
		}
	};

	/**
	 * One class serves all three names; mName decides what POST replies with.
	 */
	class QueryResource extends CoapResource {
		private String mName;
		private Context mContext;

		public QueryResource(Context context, String name) {
			super(name);
			mName = name;
			mContext = context;
		}

		@Override
		public void handleGET(CoapExchange exchange) {
			// GET ignores the request and the resource name and always answers the same "ok" JSON.
			String reqText = exchange.getRequestText();
			String reqQuery = exchange.getRequestOptions().getUriQueryString();
			exchange.respond(CoAP.ResponseCode.CONTENT,
					"{\"code\":200,\"msg\":\"ok\"}", MediaTypeRegistry.APPLICATION_JSON);

			super.handleGET(exchange);
		}

		@Override
		public void handlePOST(CoapExchange exchange) {
			String reqText = exchange.getRequestText();
			String reqQuery = exchange.getRequestOptions().getUriQueryString();
			// Only the query string is logged, not the request body.
			Log.d(TAG, "Name:" + mName + ",reqText:, reqQuery: " + reqQuery);
			doRespond(exchange);
			super.handlePOST(exchange);
		}

		private CoapExchange doRespond(final  CoapExchange exchange) {
			// The reply reports MainActivity.mDeviceType, which stays at its prior value until a
			// netinfo POST sets it. A POST to "qlink" matches neither branch and gets no reply
			// here.
			if("searchdevice".equals(mName)) {
				exchange.respond(CoAP.ResponseCode.CONTENT, "{\"searchAck\":\"ANDLINK-DEVICE\",\"andlinkVersion\":\"v3\",\"deviceType\":\"" + MainActivity.mDeviceType + "\"}",
						MediaTypeRegistry.APPLICATION_JSON);
			} else if("netinfo".equals(mName)) {
				// The info is saved before the ack. The ack is sent even when parsing fails,
				// because saveNetinfo catches its own errors.
				saveNetinfo(exchange.getRequestText());
				exchange.respond(CoAP.ResponseCode.CONTENT, "{\"respCode\":1,\"respCont\":\"ok\"}",MediaTypeRegistry.APPLICATION_JSON);
			}
			return exchange;
		}

		/** The gateway binds the TV: its address and the TV's id and type, then the gateway session. */
		private void saveNetinfo(String reqText) {
			try {
				JSONObject netinfo = new JSONObject(reqText);
				SharedPreferences.Editor editor = mContext.getSharedPreferences("setting", MODE_PRIVATE).edit();
				// All three keys are required. If, for example, device_type is missing, getString
				// throws on the third key, commit is skipped and the stored values stay as they
				// were.
				for (String key : new String[] {"mobile_gateway", "device_id", "device_type"}) {
					editor.putString(key, netinfo.getString(key));
				}
				editor.commit();
				// Keeps the static device type in step with what was stored, so later searchdevice
				// replies report it.
				MainActivity.mDeviceType = netinfo.getString("device_type");
				// A fresh CleanService reports online from its onCreate. If one already exists,
				// this intent has no action and matches no branch in onHandleIntent.
				mContext.startService(new Intent(mContext, CleanService.class));
			} catch (JSONException e) {
				Log.w(TAG, "netinfo: " + reqText, e);
			}
		}
	}
}
