package com.mobile.voip.sdk.voipengine;

import android.content.Context;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.api.utils.ImsModuleUtils;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.NetworkConnectReceiver;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpGetTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpVoipClient;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPCommonTransactionCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceStateCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.callback.VoIPLiveStatusListener;
import com.mobile.voip.sdk.callback.VoIPMediaStaticsticCallBack;
import com.mobile.voip.sdk.callback.VoIPMessageCallBack;
import com.mobile.voip.sdk.callback.VoIPMsgCallBack;
import com.mobile.voip.sdk.callback.VoIPNetChangeCallBack;
import com.mobile.voip.sdk.callback.VoIPTraceCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.constants.VoIPConstant.AudioCodecType;
import com.mobile.voip.sdk.constants.VoIPConstant.CallType;
import com.mobile.voip.sdk.constants.VoIPConstant.ErrorCode;
import com.mobile.voip.sdk.constants.VoIPConstant.ImsPickUpType;
import com.mobile.voip.sdk.constants.VoIPConstant.TraceLevel;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.ImsAccout;
import com.mobile.voip.sdk.model.MediaMember;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.sysalia.videoengine.VideoCaptureAndroid;
import org.sysalia.videoengine.VideoConfig;
import org.sysalia.videoengine.VideoEncoderHW264;

/**
 * Implements the native engine's callback interfaces itself, so init registers this same object
 * for trace, signaling, codec, statistics and transaction callbacks, and dispose deregisters them
 * before the native engine is released.
 */
public class VoIPEngine implements VoIPNetChangeCallBack, VoIPTraceCallBack, CommonTransaction, MediaStatisticsObserver, SignalingObserver, VideoCodecObserver{
	private final static MyLogger LOG = MyLogger.getLogger("VoIPEngine");
	/**
	 * Raised only after the registration steps in init finish; every guarded method checks it
	 * together with a non-null nativeEngine, and dispose clears nativeEngine rather than this
	 * flag, so isInit turns false after dispose.
	 */
	private boolean initialized = false;
	/**
	 * Shared across all instances; sendKeyFrameTV asks this encoder for a key frame and does
	 * nothing while it is null.
	 */
	public static VideoEncoderHW264 videoEncoderHW264 = null;
	
	/**
	 * Taken from the provinceCode entry of the IMS audio settings; it keeps its previous value
	 * when that entry is empty and is packed into every log upload request.
	 */
	private int provinceCode;

	
	private static VoIPEngine instance=null;
	/**
	 * Creates the shared engine on first use and returns the same object afterwards.
	 */
	public static VoIPEngine getInstance(){
		if (instance == null) {
			// The second null check inside the class lock keeps two threads that both passed the
			// first check from each building an engine.
			synchronized (VoIPEngine.class) {
				if (instance == null) {
					instance = new VoIPEngine();
				}
			}
		}
		return instance;
	}
	/**
	 * Order matters: setCameraResolutionDefaultType sends the ordinal of the chosen value to the
	 * native engine, so Basic is 0 and Super is 3.
	 */
	public enum CamResolutionType {
		ResolutionTypeBasic,
		ResolutionTypeStandard,
		ResolutionTypeHigh,
		ResolutionTypeSuper
	}
	
	public enum RenderWindowType {
		RenderWindowTypeSurface,
		RenderWindowTypeOpenGL
	}
	
	/**
	 * Last requested resolution, defaulting to Standard; setCamResolutionType stores it without
	 * telling the native engine, while setCameraResolutionDefaultType stores it and applies it.
	 */
	private CamResolutionType resolutionType;
	/**
	 * Flipped on every successful switchCameraDevice and reset to true at the start of each
	 * callOut and pickup.
	 */
	private boolean frontCamera;
	private RenderWindowType renderWindowType;
	/**
	 * Set true in the constructor; while false, switchCameraDevice refuses with -2.
	 */
	private boolean cameraAvailable;
	
	/**
	 * Conference kind passed to the info callback; 2 by default and after
	 * removeConferenceInfoListener, and compareMember relaxes its change test when it is 3.
	 */
	private int conferenceType;
	private Context context;
	/**
	 * Local user's number without app key; ConferenceInfoTask uses it to spot the local member and
	 * to build the member parameter of its request, and requestConferenceInfo does nothing while
	 * it is empty.
	 */
	private String accountPhone;
	/**
	 * Last lock value reported to the info callback; -1 means none yet, so the first response
	 * whose lock differs from it triggers onResponseConferenceData.
	 */
	private int conferenceLockState;
	/**
	 * Single conference info listener, replaced by addConferenceInfoListener; while it is null the
	 * SSRC, login and message handlers skip member list refreshes.
	 */
	private VoIPConferenceInfoCallBack conferenceInfoCallBack;
	private VoIPMessageCallBack messageCallBack;
	/**
	 * Created lazily in init and set to null by dispose; methods without the initialized check
	 * call it directly and need init to have run first.
	 */
	private NativeEngineInterface nativeEngine;
	private ConferenceInfoTask conferenceTasks[];
	/**
	 * Observers kept by registerSignalingOberver and deregisterSignalingObserver, without
	 * duplicates.
	 */
	private List<SignalingObserver> signalingObservers;
	/**
	 * Receivers of every parsed message notice; addMessageListener refuses duplicates.
	 */
	private List<VoIPMsgCallBack> messageCallBacks;
	/**
	 * Guards conferenceStateCallBacks; handleMessageMsg takes it before sessionLock, so code
	 * needing both should take them in that order.
	 */
	private final ReentrantLock conferenceLock;
	private final List<VoIPConferenceStateCallBack> conferenceStateCallBacks;
	/**
	 * Login and connection listeners; add rejects null and duplicates, and every IMS login failure
	 * path reports to each of them with a sip flag of 1.
	 */
	private List<VoIPServerConnectListener> serverConnectListeners;
	/**
	 * Only ConnectionFail_AuthFail is used here, and its ordinal, 7, becomes the login error code
	 * whenever a failed login's reason text is not a number.
	 */
	public enum ConnectionFailReason {
		ConnectionFail_Unknown,
		ConnectionFail_GetLocalIP,
		ConnectionFail_RecvError,
		ConnectionFail_RecvLenZero,
		ConnectionFail_NewSocket,
		ConnectionFail_Connect,
		ConnectionFail_SendError,
		ConnectionFail_AuthFail
	}
	
	/**
	 * Ordinals index msgKeywords, so a new type needs its keyword at the same position in that
	 * array; onSignalingMsg scans backwards, so later entries win over earlier ones they contain.
	 */
	private enum MsgType {
		MSGTYPE_LOGIN, MSGTYPE_LOGOUT, MSGTYPE_INVITE, MSGTYPE_RING, MSGTYPE_ANSWER, MSGTYPE_GETCALLSESSION, 
		MSGTYPE_REINVITE, MSGTYPE_HANGUP, MSGTYPE_HEARTBEAT, MSGTYPE_SERVER_CONNECT, 
		MSGTYPE_MESSAGE, MSGTYPE_SSRC, MSGTYPE_CSRC, MSGTYPE_HANGUPACK, MSGTYPE_CAMERASTATUS, 
		MSGTYPE_ASSISTANT_LOGIN, MSGTYPE_ASSISTANT_GETBINDTOKEN, MSGTYPE_ASSISTANT_BINDSTDTOKEN,
		MSGTYPE_ASSISTANT_RECVBINDTOKEN, MSGTYPE_ASSISTANT_RECVUNBINDTOKEN, MSGTYPE_ASSISTANT_RECVSENDKEYVALUE,
		MSGTYPE_LIVE, MSGTYPE_CALL_FORWARD
	};
	private final int msgTypeCount = MsgType.values().length;
	// keywords indexed by MsgType ordinal
	private final String[] msgKeywords = {"login", "logout", "invite", "ring", "answer", "getcallsession", "reinvite", 
			"hangup", "heartbeat", "connect", "message", "ssrc", "csrc", "hangupACK", "camerastatus",
			"register", "get_bind_token", "bind_stb_token", "set_bind_stb", "un_bind_stb_token", 
			"send_key", "live", "callForwarding"};
	
	/**
	 * Single incoming call listener; while it is null, handleIncomingCall neither marks a call
	 * active nor rejects a second call.
	 */
	private VoIPInComingCallListener inComingCallListener = null;
	/**
	 * Told through onOpenCameraError whenever a camera status message carries a nonzero status.
	 */
	private VoIPCameraStatusCallBack cameraStatusCallBack = null;
	/**
	 * Call state listeners, deduplicated on add; notifyCallState, logout, call forward and audio
	 * data forwarding all walk this list.
	 */
	private List<VoIPCallStateCallBack> callStateCallBacks;
	/**
	 * Guards callSessions across the signaling handlers and public call methods; being reentrant,
	 * it lets a holder call getLocalCameraPreviewView or getRemoteRenderView, which lock it again,
	 * without deadlocking.
	 */
	private final ReentrantLock sessionLock;
	/**
	 * One entry per native session sequence number; invite, callOut, pickup and resumeSession
	 * remove an entry with the same number before adding a new one, and hangup handling removes
	 * the entry.
	 */
	private List<CallSession> callSessions;
	/**
	 * True from the constructor, so pickup hangs up every other session that is not released.
	 */
	private boolean autoHangupOthers;
	/**
	 * Mirrors the last server connect message: set on success, cleared on failure.
	 */
	private boolean serverConnected;
	/**
	 * Per-server login flags: ottLoggedIn and imsLoggedIn gate callOut by call type, and
	 * serverLoggedIn gates the network change handlers.
	 */
	private boolean ottLoggedIn;
	private boolean imsLoggedIn;
	private boolean serverLoggedIn;
	/**
	 * Set when an answer message matches a session and cleared on a hangup message; while set, the
	 * network change callbacks leave the native networking flag unchanged.
	 */
	private boolean callAnswered;
	/**
	 * One-call gate: set when a call alerts, answers or is placed, or an incoming call is offered;
	 * while set, a new incoming call is hung up, and it is cleared when the current session is
	 * released.
	 */
	private boolean callActive;
	/**
	 * Session the gate refers to; a released state clears callActive only when it is for this
	 * session.
	 */
	private int currentSession;
	/**
	 * Number of remote render channels, 6 by default; callOut, pickup and resumeSession bind this
	 * many windows for conference video, and new full sessions are built with it.
	 */
	private int remoteChannelCount;
	/**
	 * Last camera count from RefreshCameraInfo, reported by getCameraNum.
	 */
	private int cameraNum;
	
	/**
	 * Latest incoming frame size, rate and bitrate from the codec callbacks, shown by
	 * sendReceiveState regardless of session.
	 */
	private int incomingWidth;
	private int incomingHeight;
	
	private int incomingFps;
	private int outgoingFps;
	
	private int incomingBitrate;
	private int outgoingBitrate;
	
	/**
	 * Single video codec observer; the native codec callbacks forward to it only while it is set.
	 */
	private VoIPCodecObserver videoCodecObserver = null;
	
	/**
	 * Counters shared by all sessions; every fifth statistics report is logged.
	 */
	private int audioStatCount = 0;
	private int videoStatCount = 0;
	/**
	 * Single statistics listener fed from onAudioStatistics.
	 */
	private VoIPMediaStaticsticCallBack mediaStatisticsCallBack = null;
	
	/**
	 * Refreshed by SignalStrengthListener on each signal change; keeps its previous value if
	 * reading the connection info throws.
	 */
	private WifiInfo wifiInfo = null;
	private WifiManager wifiManager = null;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;
	private final int maxCallSessions = 5;
	
	/**
	 * Raw type of the last placed call, IMS variants included; zeroed at the start of callOut and
	 * pickup, and compared by handleHangupMsg to decide call forwarding.
	 */
	private int callOutType_;
	/**
	 * Raw type of the last picked-up call; GetPickUpType folds IMS types into plain ones.
	 */
	private int pickUpType;
	/**
	 * Session of the latest callOut or pickup, reset to 0 when that session is hung up; conference
	 * info requests, login handling and the decoder view lookup key on it.
	 */
	private int currentCallSeq;
	
	/**
	 * Answers the native engine's account check; CheckUserAccountEnable returns 0 while it is
	 * null.
	 */
	private VoIPCommonTransactionCallBack commonTransactionCallBack= null;
	/**
	 * Analytics record for the current call: sipFlag, call, called and inviteTime are filled when
	 * a call is placed or offered, pickupTime on answer, and hangupTime plus sipRes just before an
	 * IMS call's record is sent and cleared.
	 */
	private Map<String,String> callRecord= new HashMap<String,String>();
	/**
	 * Queue of resolved SBC addresses, consumed from the front by tryNextServer before any backup
	 * entry.
	 */
	private ArrayList<String> resolvedIps = new ArrayList<String>();
	/**
	 * Queue of backup servers in host:port form from the sbcBack field, tried after the resolved
	 * addresses run out.
	 */
	private ArrayList<String> backSbc= new ArrayList<String>();

	/**
	 * Error reported when every server has failed; starts as the HTTP error and becomes the parsed
	 * reason of each failed IMS login.
	 */
	private int loginErrorCode = ErrorCode.ERROR_HTTP_ERROR;

	/**
	 * Conference access code of the current meeting, empty when none; set from conference
	 * messages, cleared on meetclose and every hangup, and required by requestConferenceInfo.
	 */
	private String conferenceNum_ = "";
	/**
	 * Set by setCallForwardingFlag; together with a video call out it turns certain hangup reasons
	 * into a call forward event.
	 */
	private boolean callForwarding;
	/**
	 * Gates sendAudioData together with inputMuted; callOut and pickup reset both to false.
	 */
	private boolean audioCallbackEnabled;
	private boolean inputMuted;
	/**
	 * connectType from the IMS info response, logged and sent with log uploads.
	 */
	private String connectType = "";
	/**
	 * Pickup type requested through SetPickupType, -1 when none; pickup reads it once and resets
	 * it.
	 */
	private int requestedPickupType = -1;
	/**
	 * Auto upload switch from logAutoUpload.enabled; only the exact text "1" posts upload message
	 * 801.
	 */
	private String logUploadEnabled = "0";
	/**
	 * Runs log uploads for message 801 on the handler's thread and holds the engine only weakly,
	 * so a queued message does not keep the engine reachable; a cleared reference drops the
	 * message.
	 */
	private static class UploadLogHandler extends Handler
	{
		WeakReference<VoIPEngine> engineRef;
		public UploadLogHandler(VoIPEngine engine)
		{
			engineRef = new WeakReference<VoIPEngine>(engine);
		}
		@Override
		public void handleMessage(Message msg) {
		
			VoIPEngine engine = engineRef.get();
			if (null == engine)
			{
				return;
			}
			
			// 801 is the code every sender in this class puts on a log upload request; other codes
			// are ignored.
			if (msg.what == 801)
			{
				Bundle bundle = msg.getData();
				int provinceCode = bundle.getInt("provinceCode");
				String userName = bundle.getString("userName");
				String connectType = bundle.getString("connectType");
				// Province code, user name and connect type come from the bundle as they were when
				// the message was posted, while the host number is read from ImsAccout when the
				// message runs.
				ImsModuleUtils.upLoadLogger(provinceCode, userName, ImsAccout.hostNum, connectType);	
			}
		}
	};
	/**
	 * Built with the no-argument Handler constructor during field initialization, so the engine
	 * must be constructed on a thread with a Looper, and uploads run on that thread.
	 */
	UploadLogHandler m_Handler = new UploadLogHandler(this);


	/**
	 * IMS credentials from the last parseImsInfo response, reused for every server attempt and for
	 * log uploads.
	 */
	private String userName = "", authName = "", password = "";
	/**
	 * Server of the current registration attempt, sent in fault reports.
	 */
	private String currentServer = "";
	/**
	 * Port for registration; taken from the response and overwritten by a backup entry's port.
	 */
	private int port = 0;
	private String domain = "";
	/**
	 * Attempts made so far: parseImsInfo sets -1 and each tryNextServer adds one, so the first
	 * attempt counts 0; fault reports send 0 for any value up to 0.
	 */
	private int retryCount = -1;

	/**
	 * Handles live-stream status; returns false without parsing when the keyword is absent or no
	 * live listener is set, and true otherwise.
	 */
	private boolean handleLiveMsg(String msg) {
		if (msg.indexOf(msgKeywords[MsgType.MSGTYPE_LIVE.ordinal()])< 0)
		{
			return false;
		}

		if (null == liveStatusListener)
		{
			return false;
		}
		
		VoIPMsgLive live_msg = JSONObject.parseObject(msg, VoIPMsgLive.class);
		// Only messages whose type field is exactly live are acted on; disconnect and message are
		// named actions, and any other action is treated as a signal level report carrying result
		// and reason.
		if ("live".equals(live_msg.type))
		{
			if ("disconnect".equals(live_msg.action))
			{			
				liveStatusListener.onLiveDisconnect(live_msg.result, live_msg.reason);
			}
			else if ("message".equals(live_msg.action))
			{
				// decode Base64
				String sei = new String(Base64.decode(live_msg.result, Base64.NO_WRAP));
				liveStatusListener.onLiveSeiMessage(sei);
			}
			else
			{
				liveStatusListener.onLiveSignalLevel(live_msg.result, live_msg.reason);
			}
		}

		return true;
	}
	/**
	 * Parses the IMS account response, pushes the audio settings to the native engine and starts
	 * the login attempts. The queues and retry count are reset first so a new response starts a
	 * fresh series of attempts. Any exception while parsing is only printed and stops the method
	 * before the resolve thread starts, so no attempt and no failure callback follow it.
	 */
	private void parseImsInfo(String response) {
		try {
			resolvedIps.clear();
			backSbc.clear();
			retryCount = -1;
			org.json.JSONObject jsonObject = new org.json.JSONObject(response);
			// optString returns an empty string for missing keys, so absent fields leave these
			// values empty rather than null.
			connectType = jsonObject.optString("connectType");
			
			LOG.e("queryImsInfo connectType: " + connectType);
			domain = jsonObject.optString("domain");
			final String sbcHost = jsonObject.optString("sbc");
			
			// Host number and public IP go to static ImsAccout fields shared with the rest of the
			// SDK; applyProvinceCode just below hands hostNum to the native engine, so it has to
			// be set first.
			ImsAccout.hostNum = jsonObject.optString("imsNum");
			ImsAccout.devicePublicIp	= jsonObject.optString("devicePublicIp");
			// store audio info
			JSONObject audioInfo = JSON.parseObject(jsonObject.optString("audioInfo")); 
			// Province code first, then codec switches; an exception from either, such as a
			// non-numeric province code, ends the whole parse.
			if (audioInfo != null) 
			{
				applyProvinceCode(audioInfo);
				applyCodecSettings(audioInfo);
			}

			// A missing port keeps the previous value; a non-numeric one throws into the catch
			// below.
			if (!TextUtils.isEmpty(jsonObject.optString("port"))) {
				port = Integer.parseInt(jsonObject.optString("port"));
			}
			
			//get log upload conf
			if (jsonObject.has("logAutoUpload"))
			{
			  // When logAutoUpload is present it must be an object with an ftpList array,
			  // otherwise getJSONObject or getJSONArray throws and the parse ends.
			  org.json.JSONObject autoUpload = jsonObject.getJSONObject("logAutoUpload");
			  logUploadEnabled = autoUpload.optString("enabled");
			  JSONArray hosts = autoUpload.getJSONArray("ftpList");
			  List<String> list = new ArrayList<String>();
			  for (int i =  0; i < hosts.length(); i ++)
			  {
				  list.add(hosts.getString(i));
			  }
			  // The host list replaces the configured upload hosts, in response order.
			  VoIPConfig.setImsAutoLogHosts(list);
			}
			

			userName = jsonObject.optString("userName");
			authName = jsonObject.optString("authName");
			// authName is copied to ImsAccout for other SDK code.
			ImsAccout.authName = authName;
			password = jsonObject.optString("password");
			final String sbcBack = jsonObject.optString("sbcBack");
			// add the backup sbc and loop 
			if (!TextUtils.isEmpty(sbcBack)) {
				// Entries are split on commas only, so spaces stay in the host text; tryNextServer
				// later expects each entry to carry a colon before its port.
				backSbc = new ArrayList<String>(Arrays.asList(sbcBack.split(",")));
			}
			// Name lookup blocks on the network, so it runs on a new thread, and the first attempt
			// starts from that thread. For example, an sbc host resolving to addresses A and B
			// with sbcBack "b1:5070" gives attempts A, then B, then b1 on port 5070, then the
			// final failure report.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// resolve host
					try {
						InetAddress[] addresses = InetAddress.getAllByName(sbcHost);
						if (addresses != null && addresses.length > 0) 
						{
							for (int i = 0; i < addresses.length; i++) 
							{
								resolvedIps.add(addresses[i].getHostAddress());
							}
						}
						for (InetAddress addr : addresses) {
							LOG.e("get ip address success: " + addr.getHostAddress());
						}
						// try first address
						tryNextServer(loginErrorCode);
					} catch (UnknownHostException e) {
						LOG.e("get ip address failed");
						// A failed lookup leaves resolvedIps empty, so this call goes straight to
						// the backup list or to the failure report.
						tryNextServer(loginErrorCode);
						e.printStackTrace();
					}
				}
			}).start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends one session at the native level only, for pickup's hang-up of other calls; the
	 * CallSession stays in the list because pickup calls this while walking that list. It also
	 * clears conferenceNum_ and returns the native result, or -1 before init.
	 */
	private int hangupSession(CallSession callSession) {
		if (initialized&&null!=nativeEngine){
			conferenceNum_ = "";
			LOG.d("zzztty hangup -- 1 conferNum :"+conferenceNum_);
		return nativeEngine.Hangup(callSession.getCallSeq());
		}else{
			LOG.e("Hangup, not inited");
			return -1;
		}
	}
	
	/**
	 * Maps a conference member to a render view by SSRC and records the chosen channel on the
	 * member. "3456" and "34567" are the values resolveMemberSsrc gives the local user, so they
	 * map to the local preview with channel -1; any other SSRC needs an entry from handleSsrcMsg,
	 * and without one the member gets null and keeps its old channel.
	 */
	private SurfaceView findMemberView(CallSession callSession, int session, MediaMember member) {
		int channel = 0;
		if (member.getSsrc().equals("3456") || member.getSsrc().equals("34567")) {
			// use local surfaceview
			channel = -1;
			member.setChannel(channel);
			return getLocalCameraPreviewView(session);
		}else {
			if (callSession.getSsrcKey().containsKey(member.getSsrc()))
			{
				channel = callSession.getSsrcKey().get(member.getSsrc());
				member.setChannel(channel);
				return getRemoteRenderView(session, channel);
			}
		}
		return null;
	}
	
	/**
	 * Reports a state change to each call state listener and keeps the one-call gate in step. A
	 * released state for currentSession clears callActive before listeners run; alerting, early
	 * media and answered states mark the call active and make it current. A switch request is
	 * forwarded only when the new type is one-to-one video, and oldcallstate is only logged.
	 */
	private void notifyCallState(int session, int newcallstate, int oldcallstate, int result, String reason, int paramType) {
		LOG.d("onCallStateChanged, next state:" + newcallstate + " current:" +oldcallstate +" ,session:" +session +",mCallBackList.size:"+callStateCallBacks.size());
		if (VoIPConstant.CALL_STATE_RELEASED == newcallstate && currentSession == session) {
			callActive = false;
		}
		for (int i = 0; i< callStateCallBacks.size(); i++) {
			VoIPCallStateCallBack back = callStateCallBacks.get(i);
			if (null!=back) {
				switch (newcallstate) {
					case VoIPConstant.CALL_STATE_PROCEEDING:
						LOG.i("call out proceeding");
						back.onCallProceeding(session);
						break;
					case VoIPConstant.CALL_STATE_ALERTING:
						LOG.i("local ring-back tone");		
						callActive = true;
						currentSession = session;
						back.onCallAlerting(session);
						break;
					case VoIPConstant.CALL_STATE_EARLY_MEDIA:
						LOG.i("service ring-back tone");
						callActive = true;
						currentSession = session;
						back.onStopCallAlerting(session);
						break;
					case VoIPConstant.VOIP_STATE_CALL_FORWARD:
						back.onCallForward(session);
						break;
		
					case VoIPConstant.CALL_STATE_ANSWERED:
						LOG.i("answered call");
						callActive = true;
						currentSession = session;
						back.onCallAnswered(session, paramType);
						break;
					case VoIPConstant.CALL_STATE_SWITCH_RECEIVE:
						LOG.i("receive switch next calltype is : " + paramType);
						if (CallType.CALLTYPE_1V1_VIDEO == paramType) {
							back.onReceiveCallSwitch(session);
						}
						break;
					case VoIPConstant.CALL_STATE_SWITCH_RESULT:
						LOG.i("switch call result : " + result);
						back.onCallReBuildResult(session, paramType);
						break;
					case VoIPConstant.CALL_STATE_RELEASED:
						LOG.i("hangup call");
						back.onRecvHangup(session, result, reason);
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Offers a new call to the incoming call listener. When the number ends with the app key,
	 * every occurrence of the key is removed, and the number is zero-padded only for the listener.
	 * With a call already active the new session is hung up instead, which fires a released state
	 * for it without touching callActive; with no listener nothing happens and the session stays
	 * in the list.
	 */
	private void handleIncomingCall(int session, String incoming, int mediaType) {
		if (!TextUtils.isEmpty(incoming)) {
			if (incoming.endsWith(VoIPConfig.appkey)) {
				incoming = incoming.replace(VoIPConfig.appkey, "");
			}
		}
		LOG.i(AccountSave.account+ ", incoming:"+ incoming + ", type:" + mediaType);
		if (inComingCallListener!= null) {
			if(!callActive){
				callActive = true;
				currentSession = session;
				incoming = StringUtils.addZero2PhoneNo(incoming);
				LOG.i("after addZero2PhoneNo, incoming:"+ incoming);
				inComingCallListener.onInComingCall(incoming, mediaType, session);
			}else {
				LOG.i("hangUp the second call : session " + session);
				hangup(session);
			}
		}
	}
	
	/**
	 * Stores the province code from the audio settings and hands it, with ImsAccout.hostNum, to
	 * the native engine; an empty or missing entry keeps the previous code, and a non-numeric one
	 * throws into parseImsInfo's catch.
	 */
	private void applyProvinceCode(JSONObject audioInfo)
	{
		String province_code = audioInfo.getString("provinceCode");
		if (!TextUtils.isEmpty(province_code)) {
			provinceCode = Integer.valueOf(province_code).intValue();
		}
		nativeEngine.SetProvinceCodeAndImsAccount(provinceCode, ImsAccout.hostNum);

	}
	
	/**
	 * Starts an asynchronous member list fetch for the session, doing nothing unless both
	 * accountPhone and conferenceNum_ are set; the task reports to callBack when its response
	 * arrives.
	 */
	private void requestConferenceInfo(CallSession callSession, int session, VoIPConferenceInfoCallBack callBack) {
		LOG.e("getMeetingInfo, accountPhone "+accountPhone + " "+conferenceNum_+" "+conferenceType);
		if (!TextUtils.isEmpty(accountPhone)) {
			if (!TextUtils.isEmpty(conferenceNum_)) {
				ConferenceInfoTask conferInfoTask = new ConferenceInfoTask(callSession, session, accountPhone, conferenceNum_, callBack);
				conferInfoTask.execute("");
			}
		}
	}

	/**
	 * Fills in render views for active conference members and reports the list once if any view
	 * changed. A member qualifies when its status is "3" and either the local preview is being
	 * replaced and the member is the local user, or it has no view yet while its SSRC is known.
	 * For example, once handleSsrcMsg maps SSRC 6699 to channel 2, a viewless member with SSRC
	 * 6699 gets remote view 2 and change state 1, and every other member is marked 0.
	 */
	private void refreshMemberViews(CallSession callSession_, int session, boolean changePreview, VoIPConferenceInfoCallBack callBack_) {
		boolean isNeedCallBack = false;
		for (int i = 0; i < callSession_.getCurrentMembers().size(); i++) {
			MediaMember member = callSession_.getCurrentMembers().get(i);
			if (member.getCallStatus().equals("3")
					&& ((changePreview && member.getUserName().equals(accountPhone))
						|| (null == member.getVideoView() && callSession_.getSsrcKey().containsKey(member.getSsrc())))) {
				// change preview or find the missing surface view
				member.setVideoView(findMemberView(callSession_, session, member));
				LOG.e("----> isNeedCallBack "+member.getUserName());
				member.setChangeState(1);
				isNeedCallBack = true;
			}else {
				member.setChangeState(0);
			}
		}
		if (isNeedCallBack) {
			LOG.e("----> updateSurfaceView callback list");
			callBack_.onResponseMemberList(callSession_.getCurrentMembers());
		}
	}

	/**
	 * Turns each audio codec on or off from its own setting: a missing or empty entry leaves the
	 * codec as it is, "0" disables it and any other text enables it. The key spellings differ,
	 * some with hyphens and some with underscores, and each must match the server's field name
	 * exactly.
	 */
	private void applyCodecSettings(JSONObject audioInfo) {
		String ilbc = audioInfo.getString("ilbc");
		if (!TextUtils.isEmpty(ilbc)) {
			if ("0".equals(ilbc)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_ILBC, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_ILBC, true);
			}
		}
		String g711u = audioInfo.getString("g711-u");
		if (!TextUtils.isEmpty(g711u)) {
			if ("0".equals(g711u)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_G711_U, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_G711_U, true);
			}
		}
		String g711a = audioInfo.getString("g711_a");
		if (!TextUtils.isEmpty(g711a)) {
			if ("0".equals(g711a)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_G711_A, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_G711_A, true);
			}
		}
		String opus8000 = audioInfo.getString("opus_8000");
		if (!TextUtils.isEmpty(opus8000)) {
			if ("0".equals(opus8000)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_8000, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_8000, true);
			}
		}
		String opus12000 = audioInfo.getString("opus_12000");
		if (!TextUtils.isEmpty(opus12000)) {
			if ("0".equals(opus12000)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_12000, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_12000, true);
			}
		}
		String opus16000 = audioInfo.getString("opus_16000");
		if (!TextUtils.isEmpty(opus16000)) {
			if ("0".equals(opus16000)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_16000, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_16000, true);
			}
		}
		String opus24000 = audioInfo.getString("opus_24000");
		if (!TextUtils.isEmpty(opus24000)) {
			if ("0".equals(opus24000)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_24000, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_24000, true);
			}
		}
		String opus32000 = audioInfo.getString("opus_32000");
		if (!TextUtils.isEmpty(opus32000)) {
			if ("0".equals(opus32000)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_32000, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_32000, true);
			}
		}
		String opus48000 = audioInfo.getString("opus_48000");
		if (!TextUtils.isEmpty(opus48000)) {
			if ("0".equals(opus48000)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_48000, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_OPUS_48000, true);
			}
		}
		String amr = audioInfo.getString("amr");
		if (!TextUtils.isEmpty(amr)) {
			if ("0".equals(amr)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_AMR, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_AMR, true);
			}
		}
		String amrWb = audioInfo.getString("amr-wb");
		if (!TextUtils.isEmpty(amrWb)) {
			if ("0".equals(amrWb)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_AMR_WB, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_AMR_WB, true);
			}
		}
		String g729 = audioInfo.getString("g729");
		if (!TextUtils.isEmpty(g729)) {
			if ("0".equals(g729)) {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_G729, false);
			} else {
				nativeEngine.EnableAudioCodecType(AudioCodecType.AudioCodec_G729, true);
			}
		}
	}

	/**
	 * Starts the next registration attempt or, when no server is left, reports the failure.
	 * Resolved addresses go first, each with the port from the response; then backup entries,
	 * where "b1:5070" sets currentServer to b1 and port to 5070, and a non-numeric port keeps the
	 * previous one. With both queues empty it sends a fault report with errorCode and the retry
	 * count, tells each server listener onLoginFailed, and posts a log upload when enabled.
	 */
	private void tryNextServer(int errorCode) {
		retryCount++;
		String current = "";
		if (!resolvedIps.isEmpty()) 
		{
			currentServer = resolvedIps.get(0);
			resolvedIps.remove(0);
			registerBySip(domain, currentServer, port, userName, authName, password);
		} 
		else if (!backSbc.isEmpty() )
		{
			current = backSbc.get(0);

			currentServer = current.substring(0, current.indexOf(":"));
			try{
				port = Integer.parseInt(current.substring(current.indexOf(":") + 1,current.length()));
			}catch(Exception e1){
				e1.printStackTrace();
			}

			backSbc.remove(0);
			registerBySip(domain, currentServer, port, userName, authName, password);
		} 
		else {
			// report login failed to control center
			ConferenceUtil.sendImsFaultReport(authName, "" + errorCode, retryCount > 0 ? retryCount + ""
					: "0", currentServer, "", 0);
			if (serverConnectListeners != null) {
				for (int i = 0; i < serverConnectListeners.size(); i++) {
					serverConnectListeners.get(i).onLoginFailed(errorCode, 1);
				}
			}
			if(("1").equals(logUploadEnabled)){
				Message message = m_Handler.obtainMessage();
				message.what = 801;
				Bundle bundle = new Bundle();
				bundle.putInt("provinceCode", provinceCode);
				bundle.putString("userName", userName);
				bundle.putString("connectType", connectType);
				message.setData(bundle);
				m_Handler.sendMessage(message);
			}			
		}
		

	}

	/**
	 * Registers with one SBC over SIP after checking that domain, server, user name, auth name and
	 * password are all non-empty; a missing one is reported as an account error without any native
	 * call. A nonzero return from the native call is reported and ends this attempt, because only
	 * a failed login message reaching handleLoginMsg moves on to the next server.
	 */
	private void registerBySip(final String domain, final String sbc, final int port, final String userName, final String authName, final String password) {
		if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(sbc) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(authName) || TextUtils.isEmpty(password)) {
			ConferenceUtil.sendImsFaultReport(authName, "110004",
					retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
			if (serverConnectListeners != null) {
				for (int i = 0; i < serverConnectListeners.size(); i++) {
					serverConnectListeners.get(i).onLoginFailed(ErrorCode.ERROR_ACCOUNT_ERROR, 1);
				}
			}
			return;
		}
		LOG.i("registerUser2ServerBySip: " + domain + " " + sbc + " " + port + " " + userName + " " + authName);
		// userName is passed twice, as account number and display name, and the account number
		// also becomes callerNumber.
		int ret = registerUser2ServerBySip(domain, sbc, port, userName, userName, authName, password);
		if (ret != 0) {
			if (serverConnectListeners != null) {
				// report login failed
				ConferenceUtil.sendImsFaultReport(authName, "" + ret, retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
				for (int i = 0; i < serverConnectListeners.size(); i++) {
					serverConnectListeners.get(i).onLoginFailed(ret, 1);
				}
			
			if(("1").equals(logUploadEnabled)){
				Message message = m_Handler.obtainMessage();
				message.what = 801;
				Bundle bundle = new Bundle();
				bundle.putInt("provinceCode", provinceCode);
				bundle.putString("userName", userName);
				bundle.putString("connectType", connectType);
				message.setData(bundle);
				m_Handler.sendMessage(message);
			}
		}
	}
	}
	/**
	 * True only for the two IMS call types; callOut uses it to choose which login flag must be
	 * set.
	 */
	private boolean isImsCallType(int callType) {
		return callType == CallType.CALLTYPE_1V1_AUDIO_IMS || callType == CallType.CALLTYPE_1V1_VIDEO_IMS;
	}

	/**
	 * Sets defaults only; the native engine does not exist until init runs.
	 */
	public VoIPEngine() {
		this.conferenceLock = new ReentrantLock();
		this.messageCallBacks = new ArrayList<VoIPMsgCallBack>();
		this.conferenceStateCallBacks = new ArrayList<VoIPConferenceStateCallBack>();
		this.serverConnectListeners = new ArrayList<VoIPServerConnectListener>();
		this.callStateCallBacks = new ArrayList<VoIPCallStateCallBack>();
		this.sessionLock = new ReentrantLock();
		this.callSessions = new ArrayList<CallSession>();
		this.signalingObservers = new ArrayList<SignalingObserver>();
		this.conferenceTasks = new ConferenceInfoTask[3];
		this.resolutionType = CamResolutionType.ResolutionTypeStandard;
		this.frontCamera = true;
		this.renderWindowType = RenderWindowType.RenderWindowTypeSurface;
		this.cameraAvailable = true;
		this.conferenceType = 2;
		this.conferenceLockState = -1;
		this.conferenceInfoCallBack = null;
		this.autoHangupOthers = true;
		this.serverConnected = false;
		this.ottLoggedIn = false;
		this.imsLoggedIn = false;
		this.serverLoggedIn = false;
		this.callAnswered = false;
		this.callActive = false;
		this.currentSession = -1;
		this.remoteChannelCount = 6;
	}
	
	/**
	 * Handles login results for both servers, with sipFlag 0 for the regular server and 1 for IMS.
	 * A failed IMS login other than result 100 takes its error code from the reason text, 7 when
	 * not numeric, and tries the next server; for example reason "408" makes 408 the code. Result
	 * 100 on IMS reaches listeners as onImsLogging, and other failures as onLoginFailed. After any
	 * result, a member list fetch starts for the current call when a conference info listener
	 * exists.
	 */
	private boolean handleLoginMsg(String string) {
		if( string.indexOf(msgKeywords[MsgType.MSGTYPE_LOGIN.ordinal()]) < 0) {
			return false;
		}
		VoIPMsgLogin login = JSONObject.parseObject(string, VoIPMsgLogin.class);
		LOG.i("OnRecvSignalingMsg_Login,type="+login.type+",sipFlag:"+login.sipFlag
				+",result:"+login.result+",reason="+login.reason);
		if(0 != login.result){

			if (login.sipFlag == 1 && login.result != 100) {
				// if ims login failed, try next IMS server
				loginErrorCode = ConnectionFailReason.ConnectionFail_AuthFail.ordinal();
				try {
					loginErrorCode = Integer.parseInt(login.reason);
				} catch (Exception e) {
				}
				tryNextServer(loginErrorCode);
			}
			else
			{
				for (int i = 0; i < serverConnectListeners.size(); i++) {
					VoIPServerConnectListener listener = serverConnectListeners.get(i);
					if (login.sipFlag == 1 && login.result == 100) {
						listener.onImsLogging(login.result, login.sipFlag);
					} else {
						int reason = ConnectionFailReason.ConnectionFail_AuthFail.ordinal();
						try {
							reason = Integer.parseInt(login.reason);
						} catch (Exception e) {
						}
						listener.onLoginFailed(reason, login.sipFlag);
					}
				}
			}
			// Any nonzero result, including the in-progress 100, clears the login flag of the
			// server it concerns.
			if (login.sipFlag == 0) {
				ottLoggedIn = false;
			} else {
				imsLoggedIn = false;
			}
		}else{
			// report login succeeded
			ConferenceUtil.sendImsFaultReport(authName, "0", retryCount > 0 ? retryCount + ""
					: "0", currentServer, "", 0);
			for (int i = 0; i < serverConnectListeners.size(); i++) {
				serverConnectListeners.get(i).onLoginSucceed(login.sipFlag);
			}

			// A regular-server login sets both ottLoggedIn and serverLoggedIn; an IMS login sets
			// only imsLoggedIn.
			if (login.sipFlag == 0) {
				ottLoggedIn = true;
				serverLoggedIn = true;
			} else {
				imsLoggedIn = true;
			}

		}
		// Runs for every login message, so a call already in a conference gets a fresh member
		// list; requestConferenceInfo still needs accountPhone and conferenceNum_.
		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if ((modelSession.getCallSeq() == currentCallSeq)  && (null != conferenceInfoCallBack) ) {
				requestConferenceInfo(modelSession, currentCallSeq, conferenceInfoCallBack);
			}
		}
		sessionLock.unlock();
		return true;
	}

	/**
	 * Forwards a logout notice to each call state listener; the server login flag is cleared
	 * inside that loop.
	 */
	private boolean handleLogoutMsg(String str) {
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_LOGOUT.ordinal()]) < 0) {
			return false;
		}
		VoIPMsgLogout out = JSONObject.parseObject(str, VoIPMsgLogout.class);
		LOG.i("OnRecvSignalingMsg_Login,type="+out.type+",user:"+out.user);
		for (int i=0; i< callStateCallBacks.size(); i++) {
			VoIPCallStateCallBack back = callStateCallBacks.get(i);
			if (null != back) {
				back.onLogout();
				serverLoggedIn = false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the external storage root when mounted and an empty string otherwise.
	 */
	private String getExternalStoragePath()
	{
		String state = Environment.getExternalStorageState();
		String path = "";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return path;
	}
	
	/**
	 * Reports a call forward for a known session without changing its state; messages without a
	 * session field and sessions of 10 or more return false, while an unknown session is ignored
	 * but still returns true.
	 */
	private boolean handleCallForwardMsg(String str){
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_CALL_FORWARD.ordinal()]) < 0) {		
			return false;
		}

		if( str.indexOf("session") < 0) {
			return false;
		}

		VoIPMsgRing ring_ = JSONObject.parseObject(str, VoIPMsgRing.class);

		// Session numbers from 10 up are rejected by this and the other call handlers before any
		// lookup.
		if( ring_.session >= 10)
		{
			return false;
		}

		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == ring_.session) {
				for (int j=0; j<callStateCallBacks.size(); j++) {
					VoIPCallStateCallBack back = callStateCallBacks.get(j);
					if (null != back) {
						back.onCallForward(ring_.session);
					}
				}
				break;
			}
		}
		sessionLock.unlock();
		return true;
	}

	/**
	 * Second step of IMS login: fetches the account and server data with the same appKey and
	 * deviceId parameters, then hands a non-empty body to parseImsInfo.
	 */
	private void fetchImsInfo() {
		RequestParams params = new RequestParams();
		params.put("appKey", ImsAccout.authAppKey);
		params.put("deviceId", ImsAccout.deviceId);
		LOG.d("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false, VoIPConfig.getImsInfoUrl(), params));
		HttpVoipClient.get(VoIPConfig.getImsInfoUrl(), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				LOG.e("get Ims info onFailure: " + statusCode + " " + responseString);
				// An error body with an errorCode field supplies the code; one without that field
				// gives 0, since getIntValue returns 0 for a missing key.
				int errorCode = parseErrorMsg(responseString, ErrorCode.ERROR_HTTP_ERROR);
				// report login failed
				ConferenceUtil.sendImsFaultReport(authName, "110002",
						retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
				if (serverConnectListeners != null) {
					for (int i = 0; i < serverConnectListeners.size(); i++) {
						serverConnectListeners.get(i).onLoginFailed(errorCode, 1);
					}
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// the response carries account credentials, so its body is not logged
				LOG.i("get Ims info onSuccess: " + statusCode);
				// An empty success body counts as an HTTP failure, with the same fault code as a
				// failed request.
				if (TextUtils.isEmpty(responseString)) {
					// report login failed
					ConferenceUtil.sendImsFaultReport(authName, "110002",
							retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
					if (serverConnectListeners != null) {
						for (int i = 0; i < serverConnectListeners.size(); i++) {
							serverConnectListeners.get(i).onLoginFailed(ErrorCode.ERROR_HTTP_ERROR, 1);
					}
				}
				} else {
					parseImsInfo(responseString);
				}
			}
		});
	}
	
	/**
	 * Records a new incoming call and offers it. IMS types are folded to plain ones for the
	 * session, while sipFlag in the record is taken from the raw type, which the folding would
	 * lose. The record is written only when no call is active, so a second caller cannot overwrite
	 * the current call's record.
	 */
	private boolean handleInviteMsg(String str) {
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_INVITE.ordinal()]) < 0) {
			return false;
		}
		if( str.indexOf("session") < 0) {
			return false;
		}
		VoIPMsgInvite invite = JSONObject.parseObject(str, VoIPMsgInvite.class);
		
		int calltype = invite.callType;
		if ( CallType.CALLTYPE_1V1_AUDIO_IMS == invite.callType) {
			calltype = CallType.CALLTYPE_1V1_AUDIO;
		}else if (CallType.CALLTYPE_1V1_VIDEO_IMS == invite.callType) {
			calltype = CallType.CALLTYPE_1V1_VIDEO;
		}
		LOG.i("OnRecvSignalingMsg_Invite, type="+invite.type+",session:"+invite.session+",from="+invite.from+",display="+invite.display+",to="+invite.to+",callType="+calltype);
		
		sessionLock.lock();
		// Drops a stale session with the same number, left from an earlier call.
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if ((modelSession.getCallSeq() == invite.session) ) {
			 callSessions.remove(modelSession);			 
			}
		}
		
		if (!callActive) {
			callRecord.put("sipFlag", (invite.callType == CallType.CALLTYPE_1V1_VIDEO_IMS || invite.callType == CallType.CALLTYPE_1V1_AUDIO_IMS)?"1":"0");
			callRecord.put("call", invite.from);
			// called is this device's own registered number.
			callRecord.put("called", this.callerNumber);
			callRecord.put("inviteTime", String.valueOf(System.currentTimeMillis()));
			callRecord.put("pickupTime", "");
			callRecord.put("hangupTime", "");
		}
		

		// Built with the three-argument constructor, unlike callOut's sessions; pickup replaces it
		// with one built from context and remoteChannelCount before binding any window.
		CallSession modelSession = new CallSession(invite.session, calltype, invite.from);				

		callSessions.add(modelSession);
		// The lock is released before the listener runs, so a listener that calls back into the
		// engine, or the rejecting hangup, takes the lock fresh.
		sessionLock.unlock();

		handleIncomingCall(invite.session, invite.from, calltype);
		
		// The state is set after the listener has been told, on the object created above, even if
		// that session was hung up meanwhile.
		modelSession.setCallState(VoIPConstant.CALL_STATE_INCOMING);
		return true;

	}
	
	/**
	 * Starts listening for signal strength changes, which set the heartbeat period;
	 * register2Server calls it on phones only.
	 */
	private void registerPhoneStateListener() {
		LOG.e("registerPhoneStateListener...");
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		phoneStateListener = new SignalStrengthListener();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	/**
	 * Updates an outgoing call when the far end rings: media 0 means local ring-back and becomes
	 * ALERTING, anything else means the network plays the tone and becomes EARLY_MEDIA.
	 */
	private boolean handleRingMsg(String str) {
		int index = str.indexOf(msgKeywords[MsgType.MSGTYPE_RING.ordinal()]);
		if(index < 0) {
			return false;
		}
		
		LOG.i("OnRecvSignalingMsg_Ring,string:"+str);
		VoIPMsgRing ring_ = JSONObject.parseObject(str, VoIPMsgRing.class);
		LOG.i("OnRecvSignalingMsg_Ring,type="+ring_.type+",session:"+ring_.session+",from="+ring_.from+",display="+ring_.display+",to="+ring_.to+",media="+ring_.media);

		if( ring_.session >= 10)
		{
			return false;
		}

		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == ring_.session) {
				int nextState = 0;
				if (ring_.media == 0) {
					// local ring-back tone
					notifyCallState(ring_.session, VoIPConstant.CALL_STATE_ALERTING, modelSession.getCallState(), 0, "", -1);
					nextState = VoIPConstant.CALL_STATE_ALERTING;
				}
				else {
					// service ring-back tone
					notifyCallState(ring_.session, VoIPConstant.CALL_STATE_EARLY_MEDIA, modelSession.getCallState(), 0, "", -1);
					nextState = VoIPConstant.CALL_STATE_EARLY_MEDIA;
				}
				// Listeners are told before the state is stored, so they receive the previous
				// state as oldcallstate.
				modelSession.setCallState(nextState);
				break;
			}
		}
		sessionLock.unlock();
		return true;
	}
	
	/**
	 * Stops signal updates for the listener last registered; nothing to do when none was.
	 */
	private void unregisterPhoneStateListener()
	{
		if (null != phoneStateListener) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	/**
	 * Marks the call answered. During a switch started by switchToVideo, switchToAudio,
	 * agreeSwitchToVideo or an incoming video reinvite, the answer confirms the switch and is
	 * reported as SWITCH_RESULT with the folded type; either way the session's stored state
	 * becomes ANSWERED.
	 */
	private boolean handleAnswerMsg(String str) {
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_ANSWER.ordinal()]) < 0) {
			return false;
		}
		VoIPMsgAnswer answer = JSONObject.parseObject(str, VoIPMsgAnswer.class);
		int type = answer.callType;
		if ( CallType.CALLTYPE_1V1_AUDIO_IMS == answer.callType) {
			type = CallType.CALLTYPE_1V1_AUDIO;
		}else if (CallType.CALLTYPE_1V1_VIDEO_IMS == answer.callType) {
			type = CallType.CALLTYPE_1V1_VIDEO;
		}
		
		LOG.i("OnRecvSignalingMsg_Answer,type="+answer.type+",session:"+answer.session+",from="+answer.from+",display="+answer.display+",to="+answer.to+",callType="+type);
		if( answer.session >= 10)
		{
			return false;
		}

		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == answer.session) {
			callRecord.put("pickupTime", String.valueOf(System.currentTimeMillis()));
				int  nextType = VoIPConstant.CALL_STATE_ANSWERED;
				// an answer during a call switch reports the switch result
				if ( (VoIPConstant.CALL_STATE_SWITCH_CALLOUT == modelSession.getCallState()) 
						|| (VoIPConstant.CALL_STATE_SWITCH_RECEIVE == modelSession.getCallState())){
						nextType = VoIPConstant.CALL_STATE_SWITCH_RESULT;
				}
				notifyCallState(answer.session, nextType, modelSession.getCallState(), 0, "", type);
				modelSession.setCallState(VoIPConstant.CALL_STATE_ANSWERED);

				// callAnswered stays set until a hangup message, keeping the network callbacks
				// from toggling the native networking flag.
				callAnswered = true;
				break;
			}
		}
		sessionLock.unlock();
		return true;
	}
	
	/**
	 * Claims get-call-session messages without acting on them.
	 */
	private boolean handleGetCallSessionMsg(String str) {
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_GETCALLSESSION.ordinal()]) < 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Handles the far end's request to change media. A request for one-to-one video becomes
	 * SWITCH_RECEIVE, which listeners get as onReceiveCallSwitch; anything else, such as a change
	 * to audio, becomes SWITCH_RESULT, reported through onCallReBuildResult with the folded type.
	 * For example, an IMS video reinvite folds to one-to-one video and is offered as a switch.
	 */
	private boolean handleReinviteMsg(String str) {
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_REINVITE.ordinal()]) < 0) {
			return false;
		}
		if( str.indexOf("session") < 0) {
			return false;
		}
		VoIPMsgInvite invite = JSONObject.parseObject(str, VoIPMsgInvite.class);
		int calltype = invite.callType;
		if ( CallType.CALLTYPE_1V1_AUDIO_IMS == invite.callType) {
			calltype = CallType.CALLTYPE_1V1_AUDIO;
		}else if (CallType.CALLTYPE_1V1_VIDEO_IMS == invite.callType) {
			calltype = CallType.CALLTYPE_1V1_VIDEO;
		}
		
		LOG.i("onRecvSignalingMsg_Reinvite,type="+invite.type+",session:"+invite.session+",from="+invite.from+",display="+invite.display+",to="+invite.to+",callType="+calltype);
		
		int callstate = VoIPConstant.CALL_STATE_SWITCH_RESULT;
		if (CallType.CALLTYPE_1V1_VIDEO == calltype) {
			callstate = VoIPConstant.CALL_STATE_SWITCH_RECEIVE;
		}

		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == invite.session) {
				notifyCallState(invite.session, callstate, modelSession.getCallState(), 0, "", calltype);
				modelSession.setCallState(callstate);
				break;
			}
		}
		sessionLock.unlock();
		return true;
	}


	/**
	 * Reads errorCode from a JSON error body; an unparsable body, a null parse result or any
	 * exception gives defaultCode.
	 */
	public static int parseErrorMsg(String errorResponse, int defaultCode) {
		try {
			JSONObject errorObj = JSON.parseObject(errorResponse);
			if (errorObj != null) {
				return errorObj.getIntValue("errorCode");
			}
		} catch (Exception e) {
		}
		return defaultCode;
	}

	/**
	 * Ends a call from the far end. The session is removed and callAnswered cleared, and listeners
	 * get either a release or, under the forwarding rule, a call forward event. In the forwarding
	 * case callActive stays set, because notifyCallState clears it only for a released state.
	 */
	private boolean handleHangupMsg(String str){
		LOG.i("OnRecvSignalingMsg_Hangup,MSG:" + str);
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_HANGUP.ordinal()]) < 0) {
			return false;
		}

		if( str.indexOf("session") < 0) {
			return false;
		}

		VoIPMsgHangup hangup = JSONObject.parseObject(str, VoIPMsgHangup.class);
		LOG.i("OnRecvSignalingMsg_Hangup,type="+hangup.type+",session:"+hangup.session+",result="+hangup.result+",reason="+hangup.reason+",sipFlag="+hangup.sipFlag);
		if( hangup.session >= 10)
		{
			return false;
		}
		LOG.i("OnRecvSignalingMsg_Hangup,callOutType_="+this.callOutType_+",CallForwarding"+this.callForwarding);

		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == hangup.session) {
				
				int renewCall = 0;
				// The forwarding rule needs all three: the last call placed was one-to-one video
				// (a pickup zeroes callOutType_), forwarding is enabled, and the reason is 480,
				// 404 or 408.
				if(callOutType_ == CallType.CALLTYPE_1V1_VIDEO && callForwarding&&
				(hangup.reason.equals("480") || hangup.reason.equals("404") || hangup.reason.equals("408")) ){
					renewCall = 1;
				}
				
				if(renewCall == 1)
				notifyCallState(hangup.session, VoIPConstant.VOIP_STATE_CALL_FORWARD,  modelSession.getCallState(), hangup.result, hangup.reason,-1);
				else notifyCallState(hangup.session, VoIPConstant.CALL_STATE_RELEASED,  modelSession.getCallState(), hangup.result, hangup.reason,-1);
				

				modelSession.setCallState(VoIPConstant.CALL_STATE_RELEASED);
				callSessions.remove(modelSession);
				callAnswered = false; 
				// Only IMS hangups complete and send the analytics record, with the hangup result
				// as sipRes, and then post a log upload when enabled.
				if(hangup.sipFlag == 1){
				 	callRecord.put("hangupTime", String.valueOf(System.currentTimeMillis()));
					callRecord.put("sipRes", hangup.result+"");
			        ConferenceUtil.sendImsAnalyticsEvent(callRecord);
					callRecord.clear();
					if(("1").equals(logUploadEnabled)){
						Message message = m_Handler.obtainMessage();
						message.what = 801;
						Bundle bundle = new Bundle();
						bundle.putInt("provinceCode", provinceCode);
						bundle.putString("userName", userName);
						bundle.putString("connectType", connectType);
						message.setData(bundle);
						m_Handler.sendMessage(message);
					}
				}		
				break;
			}
		}
		sessionLock.unlock();
		return true;
	}
	
	/**
	 * Accepts a hangup acknowledgement, whose keyword contains the hangup keyword, and only logs
	 * it; no session state changes.
	 */
	private boolean handleHangupAckMsg(String str) {
		LOG.i("OnRecvSignalingMsg_Hangup,MSG:" + str);
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_HANGUP.ordinal()]) < 0) {
			return false;
		}

		if( str.indexOf("session") < 0) {
			return false;
		}
		
		final VoIPMsgHangup hangup = JSONObject.parseObject(str, VoIPMsgHangup.class);
		
		LOG.i("OnRecvSignalingMsg_HangupACK,type="+hangup.type+",session:"+hangup.session+",rsult="+hangup.result+",reason="+hangup.reason);
		if( hangup.session >= 10)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stores the reported camera id and status on the matching session, then reports any nonzero
	 * status to the camera status listener, even when no session matched.
	 */
	private boolean handleCameraStatusMsg(String str){
		LOG.i("onRecvSignalingMsg_CameraStatus,MSG:" + str);
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_CAMERASTATUS.ordinal()]) < 0) {
			return false;
		}

		if( str.indexOf("session") < 0) {
			return false;
		}
		
		final VoIPMsgCameraStatus cameraStatus = JSONObject.parseObject(str, VoIPMsgCameraStatus.class);
		
		LOG.i("OnRecvSignalingMsg_CameraStatus,type="+cameraStatus.type+",session:"+cameraStatus.session+",id="+cameraStatus.id+",status="+cameraStatus.status);

		if( cameraStatus.session >= 10)
		{
			return false;
		}
		
		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == cameraStatus.session) {
				modelSession.setCameraID(cameraStatus.id);
				modelSession.setCameraStatus(cameraStatus.status);
				break;
			}
		}
		
		if( cameraStatusCallBack != null && cameraStatus.status != 0 )
		{
			cameraStatusCallBack.onOpenCameraError();
		} 
		sessionLock.unlock();
		
		return true;
	}
	
	/**
	 * Replaces the encoder shared by every engine instance; passing null turns sendKeyFrameTV into
	 * a no-op.
	 */
	static public void setVideoEncoderHW264(VideoEncoderHW264 videoEncoderHW264_){
		if(videoEncoderHW264!= null){
			videoEncoderHW264 = null;
		}
		videoEncoderHW264 = videoEncoderHW264_;
	}
	
	
	/**
	 * Claims heartbeat messages without acting on them.
	 */
	private boolean handleHeartbeatMsg(String str) {
		return str.indexOf(msgKeywords[MsgType.MSGTYPE_HEARTBEAT.ordinal()]) >= 0;
	}
	
	/**
	 * Passes every message notice to the message listeners, then handles conference events carried
	 * in its content. Only content containing "&accessCode=" counts, and the text after that
	 * marker is the access code: "event=update&accessCode=8001" gives 8001. meetclose clears the
	 * access code and the session's SSRC map; kickout, mute and videoSwitch events leave the
	 * member list alone; any other event stores the code and refetches members. Returns false when
	 * the content has no access code.
	 */
	private boolean handleMessageMsg(String str){
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_MESSAGE.ordinal()]) < 0) {
			return false;
		}
		
		int i;
		
		final VoIPMsgMessage message = JSONObject.parseObject(str, VoIPMsgMessage.class);

		LOG.e("onRecvSignalingMsg_Message,type="+message.type+",session:"+message.session+",from="+message.from
				+",display="+message.display+", to="+message.to+", content:"+message.content);
		if( message.session >= 10)
		{
			return false;
		}
		for (i = 0; i < messageCallBacks.size(); i++) {
			VoIPMsgCallBack back = messageCallBacks.get(i);
			if (null != back) {				
				back.onEventCallBack(message);
			}
		}
		// split takes a regular expression, but the marker has no special characters, so it splits
		// on the literal text; parts[1] runs up to any second marker.
		String[] parts = message.content.split("&accessCode=");
		if(parts.length > 1){
			final String conferNum = parts[1];
			// conferenceLock is taken before sessionLock here; keep that order anywhere both are
			// needed.
			this.conferenceLock.lock();
			// Access code and member updates need an info listener; state listeners below are
			// notified either way.
			if (null != this.conferenceInfoCallBack) {
				if (message.content.contains("meetclose")) {
					this.conferenceNum_ = "";
					LOG.d("zzztty meetclose conferNum:"+this.conferenceNum_);

					this.sessionLock.lock();
					for (int ii=0; ii< this.callSessions.size(); ii++) {
						CallSession modelSession = this.callSessions.get(ii);
						if (modelSession.getCallSeq() == message.session) {						
							modelSession.getSsrcKey().clear();
						}
					}
					this.sessionLock.unlock();
				}else if(!message.content.contains("event=kickout") && !message.content.contains("mute=") && !message.content.contains("event=videoSwitch")){
					this.conferenceNum_ = conferNum;
					LOG.d("zzztty meetclose 1 == conferNum:"+this.conferenceNum_);
					this.sessionLock.lock();
					for (int ii=0; ii< this.callSessions.size(); ii++) {
						CallSession modelSession = this.callSessions.get(ii);
						if (modelSession.getCallSeq() == message.session) {
							requestConferenceInfo(modelSession, message.session,this.conferenceInfoCallBack );
							LOG.d("---->,MSG: update");
						}
					}
					this.sessionLock.unlock();
				}
			}
			// State listeners get one event per message: closed, kicked, muted, or updated with
			// the raw content; videoSwitch events reach none of them.
			for (i = 0; i < this.conferenceStateCallBacks.size(); i++) {
				VoIPConferenceStateCallBack back = this.conferenceStateCallBacks.get(i);
				if (null != back) {
					if (message.content.contains("meetclose")) {
						back.onConferenceClosed(conferNum);
					}else if(message.content.contains("event=kickout")){
						// The kicked number is cut from the raw message between tel= and &confid=,
						// with the app key removed.
						String tel = str.substring(str.indexOf("tel=")+4, str.indexOf("&confid=")).replace(VoIPConfig.appkey, "");
						back.onConferenceKicked(conferNum, tel);
					}else if(message.content.contains("mute=")){
						// mute=1 means muted; any other mute value reports unmuted.
						back.onConferenceMuted(conferNum, message.content.contains("mute=1"));
					}else if(!message.content.contains("event=videoSwitch")){
						back.onConferenceUpdated(message.content);
					}
				}
				
			}
			this.conferenceLock.unlock();
			return true;
		}
		return false;
	}
	
	/**
	 * Tracks the connection to the regular server. A failure tells listeners onDisConnected with
	 * the failure type and clears ottLoggedIn too, so regular calls are refused until the next
	 * successful login message; success reports onConnectSucceed but leaves the login flag to the
	 * login handler.
	 */
	private boolean handleServerConnectMsg(String str) {
		LOG.i("OnRecvSignalingMsg_ServerConnect,MSG:" + str);
		if( str.indexOf(msgKeywords[MsgType.MSGTYPE_SERVER_CONNECT.ordinal()]) < 0) {
			return false;
		}
		
		VoipMsgServerConnect voipMsgServerConnect = JSONObject.parseObject(str, VoipMsgServerConnect.class);
		
		LOG.i("OnRecvSignalingMsg_ServerConnect,type="+voipMsgServerConnect.type+",connect:"+voipMsgServerConnect.result+",reason="+voipMsgServerConnect.failedType);
		if (voipMsgServerConnect.result != 0) {
			if((null != serverConnectListeners) && (serverConnectListeners.size() > 0)){
				for (int i=0; i < serverConnectListeners.size(); i++) {
					serverConnectListeners.get(i).onDisConnected(voipMsgServerConnect.failedType);
				}
			}
			serverConnected = false;
			ottLoggedIn = false;
		}else {
			if((null != serverConnectListeners) && (serverConnectListeners.size() > 0)){
				for (int i=0; i < serverConnectListeners.size(); i++) {
					serverConnectListeners.get(i).onConnectSucceed();
				}
			}
			serverConnected = true;
		}
		return true;
	}
	
	/**
	 * Records which SSRC a remote channel carries, in both directions, then fills in any
	 * conference member views that were waiting for it. The session lock stays held while
	 * refreshMemberViews looks up views, which relock it.
	 */
	private boolean handleSsrcMsg(String string) {
		if( string.indexOf(msgKeywords[MsgType.MSGTYPE_SSRC.ordinal()]) < 0) {
			return false;
		}
		VoIPMsgSSRC ssrc = JSONObject.parseObject(string, VoIPMsgSSRC.class);
		LOG.i("OnRecvSignalingMsg_SSRC,type="+ssrc.type+",session:"+ssrc.session+",channel:"+ssrc.channel+",ssrc="+ssrc.ssrc);
		
		sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == ssrc.session) {
				modelSession.setRemoteSSRC(ssrc.channel, ssrc.ssrc);
				LOG.i("OnRecvSignalingMsg_SSRC, set call ssrc, channel:"+ssrc.channel+",ssrc:"+ssrc.ssrc);
				modelSession.setSsrcKey(ssrc.ssrc, ssrc.channel);
				if (null != conferenceInfoCallBack) {
					refreshMemberViews(modelSession, ssrc.session, false, conferenceInfoCallBack);
				}
				break;
			}
		}
		sessionLock.unlock();
		return true;
		
	}
	
	/**
	 * Logs a CSRC change without acting on it.
	 */
	private boolean handleCsrcMsg(String string) {
		if( string.indexOf(msgKeywords[MsgType.MSGTYPE_CSRC.ordinal()]) < 0) {
			return false;
		}

		VoIPMsgCSRC csrc = JSONObject.parseObject(string, VoIPMsgCSRC.class);
		LOG.i("OnRecvSignalingMsg_CSRC,type="+csrc.type+",channel:"+csrc.channel+",csrc:"+csrc.csrc+",added="+csrc.added);
		return true;
	}
	
	/**
	 * Answers the native engine's account check through the registered callback, or 0 when none is
	 * set.
	 */
	@Override
	public int CheckUserAccountEnable() {
		if (commonTransactionCallBack != null) {
			return commonTransactionCallBack.onCheckUserAccountEnable();
		}
		return 0;
	}
	
	/**
	 * Unlike the guarded methods, this and the other plain native pass-throughs below call
	 * nativeEngine without checking init, so they need init to have run and dispose not to have.
	 */
	public int CloseCamera(int session) {
		return nativeEngine.CloseCamera(session);
	}
	
	/**
	 * Clears the single codec observer; always returns 0.
	 */
	public int DeregisterVideoCodecObserver() {
		videoCodecObserver = null;
		return 0;
	}

	public int ExternalCapturedFrame(int session, byte[] buffer, int len, int width, int height, int rotation) {
		return nativeEngine.ExternalCapturedFrame(session, buffer, len, width, height, rotation);
	}
	
	/**
	 * Folds IMS types to their plain counterparts, for example CALLTYPE_1V1_VIDEO_IMS to
	 * CALLTYPE_1V1_VIDEO, and returns any other type unchanged.
	 */
	public int GetCallOutType() {
		int mediaType = callOutType_;
		switch (callOutType_) {
		case CallType.CALLTYPE_1V1_AUDIO_IMS:
					mediaType = CallType.CALLTYPE_1V1_AUDIO;
					break;
				case CallType.CALLTYPE_1V1_VIDEO_IMS:
					mediaType  = CallType.CALLTYPE_1V1_VIDEO;
					break;
				default:
					break;
			}
		
		return mediaType;
	}
		
	/**
	 * Same folding as GetCallOutType, applied to the type recorded by pickup.
	 */
	public int GetPickUpType() {
		int mediaType = pickUpType;
		switch (pickUpType) {
		case CallType.CALLTYPE_1V1_AUDIO_IMS:
					mediaType = CallType.CALLTYPE_1V1_AUDIO;
					break;
				case CallType.CALLTYPE_1V1_VIDEO_IMS:
					mediaType  = CallType.CALLTYPE_1V1_VIDEO;
					break;
				default:
					break;
			}
		
		return mediaType;
	}
	
	/**
	 * Empty string before init.
	 */
	public String GetVersion() {
		if (initialized&&null!=nativeEngine){
			return nativeEngine.GetVersion();
		}else{
			LOG.e("GetVersion, not inited");
			return "";
		}
	}
	
	/**
	 * Strips the app key from both parties before forwarding; dropped when no message callback is
	 * set.
	 */
	@Override
	public void OnRecvConferenceTextMessage(int session,String from,String to,String message,boolean bConferenceMsg) {
		if(null != messageCallBack)
		{
			from = StringUtils.getStringWithOutAppKey(from);
			to = StringUtils.getStringWithOutAppKey(to);
			messageCallBack.OnRecvConferenceTextMessage(session, from, to, message, bConferenceMsg);
		}
	}

	/**
	 * User-defined messages are ignored.
	 */
	@Override
	public void OnRecvUserDefineMessage(int session,String from,String msg)
	{
	}
	
	public int OpenCamera(int id) {
		return nativeEngine.OpenCamera(id);
	}
	
	public int PauseVideoRender(int session) {
		return nativeEngine.PauseVideoRender(session);
	}
	
	/**
	 * Caches the count for getCameraNum.
	 */
	public int RefreshCameraInfo(int session) {
		cameraNum = nativeEngine.RefreshCameraInfo(session);
		return cameraNum;
	}
	
	/**
	 * Replaces any previous observer; always returns 0.
	 */
	public int RegisterVideoCodecObserver(VoIPCodecObserver observer) {
		videoCodecObserver = observer;
		return 0;
	}
	
	public int ResumeVideoRender(int session, SurfaceView local, SurfaceView remote) {
		return nativeEngine.ResumeVideoRender(session, local, remote);
	}

	public int SendConferenceTextMessage(int session,String to,String text,boolean bConferenceMsg)
	{
		return nativeEngine.SendConferenceTextMessage(session, to, text, bConferenceMsg);
	}
	
	public int SendUserDefineBroadcastMessage(int session,String msg) {
		return nativeEngine.SendUserDefineBroadcastMessage(session, msg);
	}
	
	public int SendUserDefineMessage(String tel, String msg) {
		return nativeEngine.SendUserDefineMessage(tel, msg);
	}

	public void SetClientTypeAndroidPhone() {
		if (!(initialized&&null!=nativeEngine)) {
			LOG.e("SetClientTypeAndroidPhone, not inited");
			return;
		}
		try{
			nativeEngine.SetClientTypeAndroidPhone();
		}catch(Throwable e){
			e.printStackTrace();

		}
	}
	
	public void SetHeartBeatTimePeriold(int second){
		if (!(initialized&&null!=nativeEngine)) {
			LOG.e("SetHeartBeatTimePeriold, not inited");
			return;
		}
			try{
				nativeEngine.SetHeartBeatTimePeriold(second);
			}catch(Throwable e){
				e.printStackTrace();
			}
	}
	
	public void SetNetWorkingFlag(boolean isWorking) {
		if (!(initialized&&null!=nativeEngine)) {
			LOG.e("SetNetWorkingFlag, not inited");
			return;
		}
		nativeEngine.SetNetWorkingFlag(isWorking);
	}
	
	/**
	 * Remembers the requested type for the next pickup, which leaves an IMS video call without
	 * video windows when it is AUDIO, then forwards it to the native engine with 0 as first
	 * argument.
	 */
	public int SetPickupType(int type)
	{
		requestedPickupType = type;
		return nativeEngine.SetPickupType(0, type);
	}
	
	public int SetScreenRotationDegrees(int rotation) {
		return nativeEngine.SetScreenRotationDegrees(rotation);
	}
	
	/**
	 * Base64 without line breaks over the platform default charset; handleLiveMsg decodes received
	 * SEI text the same way.
	 */
	public int SetSeiFrame(int session,String msg) {
		String encSei = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
		return nativeEngine.SetSeiFrame(session, encSei);
	}

	/**
	 * Only writes the static capture setting; init is where it is passed to the native engine.
	 */
	public int SetVideoCaptureType(int type) {
		VideoConfig.VideoCaptureType = type;
		return 0;
	}
	
	/**
	 * Returns -1 before init and -2 for a type outside 0 to 3, otherwise the native result.
	 */
	public int SetVoiceChangeStatus(boolean isVoiceEnable, int type) {
		if (!(initialized&&null!=nativeEngine)) {
			LOG.e("SetVoiceChangeStatus, not inited");
			return -1;
		}
		
		if(type < 0 || type > 3){
			LOG.e("SetVoiceChangeStatus, mode param is invalid!");
			return -2;
		}
		return nativeEngine.SetVoiceChangeStatus(isVoiceEnable, type);
	}
	
	public int StartTVLocalVideoAndInfoRemote()
	{
		return nativeEngine.StartTVLocalVideoAndInfoRemote();
	}
	
	public int StopTVLocalVideoAndInfoRemote()
	{
		return nativeEngine.StopTVLocalVideoAndInfoRemote();
	}
	
	/**
	 * Sets the single conference info listener with the local number and conference type, then
	 * starts a member fetch for the current call right away. On TV devices the fetch is sent with
	 * an empty conference number. A null callback leaves everything unchanged.
	 */
	public void addConferenceInfoListener(String accountPhone, int conferenceType, VoIPConferenceInfoCallBack callBack) {
		if (null == callBack) {
			return ;
		}
		
		this.conferenceInfoCallBack = callBack;
		this.accountPhone = accountPhone;
		this.conferenceType = conferenceType;

		this.sessionLock.lock();
		for (int i=0; i< callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if ( modelSession.getCallSeq() == currentCallSeq) {
				LOG.d("zzztty addConferenceInfoListener conferNum :"+conferenceNum_);
				ConferenceInfoTask conferInfoTask = VoIPConstant.DEVICE_TYPE_TV? new ConferenceInfoTask(modelSession, currentCallSeq, this.accountPhone, "", callBack):new ConferenceInfoTask(modelSession, currentCallSeq, this.accountPhone, conferenceNum_, callBack);
				conferInfoTask.execute("");
			}
		}
		
		this.sessionLock.unlock();
	}
	
	/**
	 * Adds under conferenceLock so it cannot race handleMessageMsg's walk; there is no duplicate
	 * check, so a listener added twice is called twice.
	 */
	public int addConferenceStateListener(VoIPConferenceStateCallBack cb) {
		
		this.conferenceLock.lock();
		
		this.conferenceStateCallBacks.add(cb);

		this.conferenceLock.unlock();
		
		return 0;
	}
	
	/**
	 * Duplicates are ignored; always returns 0.
	 */
	public int addMessageListener(VoIPMsgCallBack cb) {
		
		if (messageCallBacks.contains(cb)) {
			return 0;
		}
		messageCallBacks.add(cb);
		return 0;
	}
	
	public void addServerConnectListener(VoIPServerConnectListener listener) {
		if (null == listener) {
			return;
		}
		if (!this.serverConnectListeners.contains(listener)) {
			this.serverConnectListeners.add(listener);
		}
	}
	
	public void addVoIPCallStateCallBack(VoIPCallStateCallBack callBack){
		if (null == callBack) {
			return ;
		}
		if (!this.callStateCallBacks.contains(callBack)) {
			this.callStateCallBacks.add(callBack);
		}
	}
	
	/**
	 * Accepts the far end's video request: the session becomes video, its windows are bound when
	 * present, and its state becomes SWITCH_RECEIVE so the following answer message is reported as
	 * SWITCH_RESULT. The native result is only logged, and 0 is returned whenever the engine is
	 * initialized.
	 */
	public int agreeSwitchToVideo(int session) {
		if (initialized&&null!=nativeEngine){
		LOG.d("agreeSwitchToVideo");
			
			this.sessionLock.lock();
			for (int i = 0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallSeq() == session) {
					modelSession.changeSessionCallType(CallType.CALLTYPE_1V1_VIDEO);
					
						if (null != modelSession.getLocalPreviewSurfaceView()) {
							nativeEngine.SetLocalCameraRendererWindow(session, modelSession.getLocalPreviewSurfaceView());
						}
						
						if (null != modelSession.getRemoteRenderSurfaceView(0)) {
							nativeEngine.SetRendererWindow(session, 0, modelSession.getRemoteRenderSurfaceView(0));
						}
					modelSession.setCallState(VoIPConstant.CALL_STATE_SWITCH_RECEIVE);
					break;
				}
			}
			this.sessionLock.unlock();

			int ret = nativeEngine.AgreeSwitchToVideo(session);
			if(ret != 0){
				LOG.e("failed to call native AgreeSwitchToVideo,ret:" + ret);
			}else{
				LOG.d("succeed to call native AgreeSwitchToVideo");
			}
		}else{
			LOG.e("agreeSwitchToVideo, not inited");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Places a call or starts a live session and returns its session number, or an error: -101
	 * before init, -102 for a non-IMS call without regular login, -103 for an IMS call without IMS
	 * login, otherwise the native result when it is nonzero.
	 */
	public int callOut(String userId, int mediaType) {
		LOG.d("CallOut, number:"+userId+",type:"+mediaType);

		if (!(initialized&&null!=nativeEngine)) {
			LOG.e("CallOut, not inited");
			return -101;
		}
		
		if (!ottLoggedIn && !isImsCallType(mediaType)) {
			LOG.e("CallOut, Ott not login");
			return -102;
		}
		
		if( !imsLoggedIn && isImsCallType(mediaType) ){
			LOG.e("CallOut, Ims not login");
			return -103;
		}
		
		// Per-call state starts fresh: audio forwarding off, not muted, types cleared.
		audioCallbackEnabled = false;
		inputMuted = false;
		callOutType_ = 0;
		pickUpType = 0;
		CallSession modelSession = null;
		
		nativeEngine.SetVideoCallType(mediaType);
		// With YUV format 22 a conference video call passes 22 - 3 = 19 and no semi-planar flag;
		// every other case passes the configured values.
		if (CallType.CALLTYPE_CONFERENCE_VIDEO == mediaType && VideoConfig.YUVFormat == 22)
		{
			nativeEngine.SetAndroidHW264Param(VideoConfig.YUVFormat-3,
					VideoConfig.UVFormat, 
					VoIPConstant.HW264_ENCODE_SURFACE,
					false);
		}
		else
		{
			nativeEngine.SetAndroidHW264Param(VideoConfig.YUVFormat,
					VideoConfig.UVFormat,
					VoIPConstant.HW264_ENCODE_SURFACE,
					VoIPConstant.HW264_ENCODE_SEMIYUV);
		}
		callOutType_ = mediaType;
		LOG.i("callOut callout type:" + getInstance().GetCallOutType() + ", pickup type:" + getInstance().GetPickUpType());
		
		frontCamera = true;
		int session = 0;
		// The session number is allocated under the lock, so the stale-entry removal and the new
		// entry see the same list.
		this.sessionLock.lock();
		// live host (8) and live view (9) take their sessions from the live pool
		if( (mediaType == CallType.CALLTYPE_LIVE_HOSTER) ||
			(mediaType == CallType.CALLTYPE_LIVE_VIEWER ) )
			  session = nativeEngine.GetLiveAvailableSessionSeq();
		else  session = nativeEngine.GetAvailableSessionSeq();
		// currentCallSeq points at the new session even when the native call fails later.
		currentCallSeq = session;
		LOG.i("callout GetAvailableSessionSeq "+session);
		for (int i = 0; i< this.callSessions.size(); i++) {
			CallSession modeSession = this.callSessions.get(i);
			if (modeSession.getCallSeq() == session) {
				this.callSessions.remove(modeSession);
			}
		}
		
		// Built with context and channel count, unlike the placeholder sessions made for incoming
		// calls.
		modelSession = new CallSession(session, mediaType, userId, this.context, this.remoteChannelCount);
		modelSession.setCallState(VoIPConstant.CALL_STATE_PROCEEDING);
		this.callSessions.add(modelSession);
		
		// One-to-one video binds the local preview and remote channel 0; conference video binds
		// all remoteChannelCount remote channels; live host binds only the local preview and live
		// viewer only remote channel 0.
		if ((CallType.CALLTYPE_1V1_VIDEO == mediaType)
				|| (CallType.CALLTYPE_1V1_VIDEO_IMS == mediaType)) {
			nativeEngine.SetLocalCameraRendererWindow(session, modelSession.getLocalPreviewSurfaceView());
			
			// On TV the capture also draws into the preview surface holder.
			if (VoIPConstant.DEVICE_TYPE_TV) 
				VideoCaptureAndroid.setLocalPreview(modelSession.getLocalPreviewSurfaceView().getHolder());
			
			LOG.i("callOut,local:" + modelSession.getLocalPreviewSurfaceView().toString());
			nativeEngine.SetRendererWindow(session, 0, modelSession.getRemoteRenderSurfaceView(0));
			LOG.i("callOut,remote:"+modelSession.getRemoteRenderSurfaceView(0));		
		}else if (CallType.CALLTYPE_CONFERENCE_VIDEO == mediaType){
			nativeEngine.SetLocalCameraRendererWindow(session, modelSession.getLocalPreviewSurfaceView());
			LOG.i("callOut,local:"+modelSession.getLocalPreviewSurfaceView().toString());
			for (int i = 0; i < remoteChannelCount; i++) {
				nativeEngine.SetRendererWindow(session, i, modelSession.getRemoteRenderSurfaceView(i));
				LOG.i("callOut,remote:"+i+",sv:"+modelSession.getLocalPreviewSurfaceView().toString());
			}
		}
		else if (CallType.CALLTYPE_LIVE_HOSTER == mediaType) {
			nativeEngine.SetLiveLocalCameraRendererWindow(session, modelSession.getLocalPreviewSurfaceView());
			if(VoIPConstant.DEVICE_TYPE_TV) {
				VideoCaptureAndroid.setLocalPreview(modelSession.getLocalPreviewSurfaceView().getHolder());
			}
		}
		else if (CallType.CALLTYPE_LIVE_VIEWER == mediaType ) {
			nativeEngine.SetLiveRendererWindow(session, 0, modelSession.getRemoteRenderSurfaceView(0));
		}
		// Released before the native start call, so handlers waiting on the lock are not held up
		// by it.
		this.sessionLock.unlock();
		
		int ret = 0;
		if (CallType.CALLTYPE_LIVE_HOSTER == mediaType ){
				// For live sessions userId is the stream server URL; only the start call's result
				// decides success, the URL result is just logged.
				ret = nativeEngine.SetLiveServerUrl(userId);
				if(0 != ret) LOG.e("live hoster, failed to set live server");
				ret = nativeEngine.StartLiveHost(session, true);
				if(0!=ret) LOG.e("live hoster, failed to start publisher");
		}
		else if ( CallType.CALLTYPE_LIVE_VIEWER == mediaType )
		{
			ret = nativeEngine.SetLiveServerUrl(userId);
			if(0 != ret) LOG.e("live viewer, failed to set live server");
			ret = nativeEngine.StartLiveView(session);
			if(0 != ret) LOG.e("live viewer, failed to set live server");
		}
		else ret =  nativeEngine.Callout(session, userId, mediaType);
		
		// Success marks the call active and current and starts a fresh analytics record, with this
		// device's number as caller.
		if ( 0 == ret ) {
			callActive = true;
			currentSession = session;
			callRecord.put("sipFlag", (mediaType == CallType.CALLTYPE_1V1_VIDEO_IMS || mediaType == CallType.CALLTYPE_1V1_AUDIO_IMS)?"1":"0");
			callRecord.put("call", this.callerNumber);
			callRecord.put("called", userId);
			callRecord.put("inviteTime", String.valueOf(System.currentTimeMillis()));
			callRecord.put("pickupTime", "");
			callRecord.put("hangupTime", "");
		}

		return ret == 0 ? session : ret;
	}
	
	public void deregisterCommonTransactionCallback() 
	{
		commonTransactionCallBack = null;
	}
	
	public void deregisterMediaStaitcsticCallback() 
	{
		mediaStatisticsCallBack = null;
	}
	
	public boolean deregisterSignalingObserver(SignalingObserver observer) {
		
		return signalingObservers.remove(observer);
	}

	/**
	 * Asks the native engine to deregister and clears imsLoggedIn at once, without waiting for a
	 * result.
	 */
	public boolean deregisterUserFromIms() {
		if (initialized&&null!=nativeEngine){
			nativeEngine.DeregisterUserFromIms();
			imsLoggedIn = false;		
			return true;
		}else{
			LOG.e("deregisterUserFromIms, not inited");
			return false;
		}
	}
	
	/**
	 * Asks the native engine to deregister and clears serverLoggedIn at once, without waiting for
	 * a result.
	 */
	public boolean deregisterUserFromServer() {
		if (initialized&&null!=nativeEngine){
			nativeEngine.DeregisterUserFromServer();
			serverLoggedIn = false;
			return true;
		}else{
			LOG.e("deregisterUserFromServer, not inited");
			return false;
		}
	}
	
	/**
	 * Releases the native engine: observers are deregistered first, then the engine is disposed
	 * and the reference dropped, which makes isInit false so a later init builds a new native
	 * engine. The phone state listener and the network receiver are removed as well.
	 */
	public void dispose() {
		LOG.e("dispose");
		if (null != nativeEngine) {
			nativeEngine.DeregisterSignalingObserver();
			nativeEngine.DeregisterVideoCodecObserver();
			nativeEngine.DeregisterMediaStatisticsObserver();
			nativeEngine.DeregisterCommonTransactionCallback();
			nativeEngine.DeregisterTraceCallback();
			nativeEngine.Dispose();
			nativeEngine = null;
		}
		
		unregisterPhoneStateListener();

		if (null != context) {
			NetworkConnectReceiver.unregisterNetReceiver(context);
		}
	}	
	
	public boolean frontCameraIsSet() {
		return this.frontCamera;
	}
	
	/**
	 * Camera id stored by the last camera status message for the session, or -1 when the session
	 * is unknown.
	 */
	public int getCamearaID(int session)
	{
		int id = -1;
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				id = modelSession.getCameraId();
				break;
			}
		}
		this.sessionLock.unlock();
		LOG.e("test getCamearaID, id:"+id);
		return id;
	}
	
	/**
	 * Camera status stored by the last camera status message for the session, or -1 when the
	 * session is unknown.
	 */
	public int getCamearaStatus(int session)
	{
		int status = -1;
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				status = modelSession.getCameraStatus();
				break;
			}
		}
		this.sessionLock.unlock();
		LOG.e("test getCameraStatus, status:"+status);
		return status;
	}
	
	public int getCameraNum()
	{
		LOG.i("getCameraNum : " + cameraNum);
		return cameraNum;
	}
	
	public String getLibraryVersion() {
		if (initialized&&null!=nativeEngine){
			return nativeEngine.GetVersion();
		}else{
			LOG.e("getLibrayVersion, not inited");
			return "";
		}
	}
	
	/**
	 * Returns the session's local preview view, or null for an unknown session; the lock is
	 * released on each return path.
	 */
	public SurfaceView getLocalCameraPreviewView(int session) {
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				LOG.i("test getLocalCameraPreviewView, session:"+session+", sv:"+modelSession.getLocalPreviewSurfaceView());
				this.sessionLock.unlock();
				return  modelSession.getLocalPreviewSurfaceView();
			}
		}
		this.sessionLock.unlock();
		LOG.e("test getLocalCameraPreviewView, session:"+session+", can't get sv");
		return null;
	}
	
	/**
	 * Three outcomes let a caller tell cases apart: the channel's SSRC, null for a channel outside
	 * 0 to the session's receive channel count, and an empty string for an unknown session.
	 */
	public String getRemoteRenderSSRC(int session, int channel) 
	{
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				if ((channel >= 0) && (channel < modelSession.getVideoRecvChnlNum())) 
				{
					LOG.i("test getRemoteRenderSSRC, session:"+session+", channel:"+channel+", ssrc:"+modelSession.getRemoteSSRC(channel));
					this.sessionLock.unlock();
					return modelSession.getRemoteSSRC(channel);
				}else {
					LOG.e("test getRemoteRenderSSRC, session:"+session+", error channel:"+channel);
					this.sessionLock.unlock();
					return null;
				}
			}
		}
		this.sessionLock.unlock();
		LOG.e("test getRemoteRenderSSRC, session:"+session+", channel:"+channel+", can't get sv");
		return "";
	}
	
	/**
	 * Returns the remote view for a channel of the session; a bad channel or an unknown session
	 * gives null.
	 */
	public SurfaceView getRemoteRenderView(int session, int channel){
		
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			LOG.e("test getRemoteRenderView, session:"+modelSession.getCallSeq());
			if (modelSession.getCallSeq() == session) {
				if ((channel >= 0) && (channel < modelSession.getVideoRecvChnlNum())) {
					LOG.i("test getRemoteRenderView, session:"+session+", channel:"+channel+", sv:"+modelSession.getRemoteRenderSurfaceView(channel));
					this.sessionLock.unlock();
					return  modelSession.getRemoteRenderSurfaceView(channel);
				}else {
					LOG.e("test getRemoteRenderView, session:"+session+", error channel:"+channel);
					this.sessionLock.unlock();
					return null;
				}
			}
		}
		this.sessionLock.unlock();
		LOG.e("test getRemoteRenderView, session:"+session+", channel:"+channel+", can't get sv");
		return null;
	}
	
	/**
	 * Same lookup as getRemoteRenderView for the session in currentCallSeq, for decoder code that
	 * has no session number.
	 */
	public SurfaceView getRemoteRenderViewDecoder(int channel){
		
		int session = this.currentCallSeq;
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			LOG.e("getRemoteRenderViewDecoder, session:"+modelSession.getCallSeq());
			if (modelSession.getCallSeq() == session) {
				if ((channel >= 0) && (channel < modelSession.getVideoRecvChnlNum())) {
					LOG.i("getRemoteRenderViewDecoder, session:"+session+", channel:"+channel+", sv:"+modelSession.getRemoteRenderSurfaceView(channel));
					this.sessionLock.unlock();
					return  modelSession.getRemoteRenderSurfaceView(channel);
				}else {
					LOG.e("getRemoteRenderViewDecoder, session:"+session+", error channel:"+channel);
					this.sessionLock.unlock();
					return null;
				}
			}
		}
		this.sessionLock.unlock();
		LOG.e("getRemoteRenderViewDecoder, session:"+session+", channel:"+channel+", can't get sv");
		return null;
	}
	
	public CamResolutionType getResolutionType() {
		return resolutionType;
	}
	
	/**
	 * Empty before init; ConferenceInfoTask sends this as its token.
	 */
	public String getUserPasswordEncrypted() {
		if (initialized&&null!=nativeEngine){
			return nativeEngine.GetUserPasswordEncrypted();
		}else{
			LOG.e("getUserPasswordEncrypted, not inited");
			return "";
		}
	}
	
	/**
	 * Ends a session from this side. Listeners get RELEASED with reason "unknow" and the entry is
	 * removed before the native stop. An unknown session has type -1 and still gets a native
	 * Hangup. Live sessions are stopped with their own calls, and the method then returns -1, the
	 * starting value of ret.
	 */
	public int hangup(int session) {	
		if (initialized&&null!=nativeEngine){
			int ret = -1;
	
			this.sessionLock.lock();
			int mediaType = -1;
			for (int i=0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallSeq() == session) {
					mediaType = modelSession.getCallType();
					notifyCallState(session, VoIPConstant.CALL_STATE_RELEASED, modelSession.getCallState(), 0, "unknow", -1);
					modelSession.setCallState(VoIPConstant.CALL_STATE_RELEASED);
					this.callSessions.remove(modelSession);
					

					// The IMS analytics record belongs to currentSession, so it is sent, with
					// sipRes 0, only when that session ends here and its record is marked sipFlag
					// 1.
					if((modelSession.getCallSeq() == this.currentSession) && this.callRecord.containsKey("sipFlag") && this.callRecord.get("sipFlag").equals("1")){
					 	this.callRecord.put("hangupTime", String.valueOf(System.currentTimeMillis()));
						this.callRecord.put("sipRes", "0");
						ConferenceUtil.sendImsAnalyticsEvent(this.callRecord);
						this.callRecord.clear();
						if(("1").equals(logUploadEnabled)){
							Message message = m_Handler.obtainMessage();
							message.what = 801;
							Bundle bundle = new Bundle();
							bundle.putInt("provinceCode", provinceCode);
							bundle.putString("userName", userName);
							bundle.putString("connectType", connectType);
							message.setData(bundle);
							m_Handler.sendMessage(message);
						}
					}		
					break;
				}
			}
			this.sessionLock.unlock();
			
			if (CallType.CALLTYPE_LIVE_HOSTER == mediaType ){
				 nativeEngine.StopLiveHost(session);
			}
			else if ( CallType.CALLTYPE_LIVE_VIEWER == mediaType)
			{
				 nativeEngine.StopLiveView(session);
			}
			else {
				 ret = nativeEngine.Hangup(session);
			}
			
			// Clearing currentCallSeq stops conference info and decoder lookups from targeting the
			// ended call.
			if (session == currentCallSeq) {
				currentCallSeq = 0;
			}
			this.conferenceNum_ = "";
			LOG.d("zzztty hangup -- 2 conferNum :"+this.conferenceNum_);
			
			return ret;
		}else{
			LOG.e("Hangup, not inited");
			return -1;
		}
	}
	
	/**
	 * Asks the camera framework directly, independent of init.
	 */
	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	/**
	 * Keeps the latest incoming size for sendReceiveState, forwards the change to the codec
	 * observer and records it on the session; this walk runs without sessionLock.
	 */
	@Override
	public void incomingCodecChanged(int session,int channel,int width,int height) {
		incomingWidth = width;
		incomingHeight = height;

		LOG.i("incomingCodecChanged, size:"+width+"X"+height + " channel: " + channel);
		if (null != videoCodecObserver) {
			videoCodecObserver.incomingCodecChanged(session,channel,width,height);
		}
		
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				modelSession.updateIncomingVideoSize(channel, width, height);
				break;
			}
		}
	}

	/**
	 * Keeps the latest incoming rate for sendReceiveState and forwards it like
	 * incomingCodecChanged.
	 */
	@Override
	public void incomingRate(int session,int channel,int framerate,int bitrate) {
		incomingFps = framerate;
		incomingBitrate = bitrate;

		if (null != videoCodecObserver) {
			videoCodecObserver.incomingRate(session,channel,framerate,bitrate);
		}
		
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				modelSession.updateVideoStaticstics(channel, framerate, bitrate);
				break;
			}
		}
	}

	/**
	 * Creates the native engine, registers this object for its callbacks and applies default video
	 * settings. Returns true at once when already initialized and false only when native creation
	 * fails; an exception during the later setup is printed and still returns true, though
	 * initialized stays false if the throw came before it was set.
	 */
	public boolean init(Context context) {
		
		if (isInit()) {
			LOG.i("voip engine, is init, go back");
			return true;
		}
		initialized = false;
		LOG.i("voip engine, init");
		this.context = context;
			
		int result = -1;
		{
			if(null==this.nativeEngine){
				this.nativeEngine= new NativeEngineInterface();
			}
			result = this.nativeEngine.Create(context);
	        if(result != 0){
				LOG.e("VoiceEngine, init, nativeEngine faild to create");
				return false;
			}
		}

		try {
			this.nativeEngine.SetVideoCaptureType(VideoConfig.VideoCaptureType); 
			if(VoIPConstant.DEVICE_TYPE_TV) {
				// On TV the camera count is read at init, with currentCallSeq as the session.
				cameraNum = this.RefreshCameraInfo(currentCallSeq);
				LOG.i("init RefreshCameraInfo : " + cameraNum);
			}
			// Trace output goes to trace.txt at the external storage root.
			String tracePath = Environment.getExternalStorageDirectory() + "/trace.txt";

			this.nativeEngine.SetTraceFile(tracePath, false);
			this.nativeEngine.RegisterTraceCallback(this);
			this.nativeEngine.SetTraceFilter(TraceLevel.kTraceDefault);
			this.nativeEngine.RegisterSignalingObserver(this);
			this.nativeEngine.RegisterVideoCodecObserver(this);
			this.nativeEngine.RegisterMediaStatisticsObserver(this);

			this.nativeEngine.RegisterCommonTransactionCallback(this);	
			initialized = true;	
			
			// TV builds with a preset VideoConfig use setSDKVideoConfig; all others use resolution
			// type 0 at level 3 and encoder type 0 with decoder type 1.
			if(VoIPConstant.DEVICE_TYPE_TV) {
			 if(VideoConfig.isSetVideoConfig) {
				 setSDKVideoConfig();
			 }
			 else{
				this.nativeEngine.SetVideoResolutionDefaultType(0, 3);
				this.nativeEngine.SetVideoCodecH264Type(0, 1);
			 }
			}
			else{
				this.nativeEngine.SetVideoResolutionDefaultType(0, 3);
				this.nativeEngine.SetVideoCodecH264Type(0, 1);
			}
			this.nativeEngine.SetVideoResolutionRatio(16, 9);
			// Network changes arrive through onNetConnect and onNetDisconnect once this receiver
			// is registered.
			NetworkConnectReceiver.setNetworkListener(this);
			NetworkConnectReceiver.registerNetReceiver(context);
			LOG.e("init SDK done version: " + this.GetVersion());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result == 0 ? true : false;
	}
	
	public boolean isImsLogin() {
		return imsLoggedIn;
	}
	
	public boolean isInit() {
		if (initialized&&null!=nativeEngine){
			return true;
		}else{
			LOG.e("isInit, not inited");
			return false;
		}
	}
	
	/**
	 * Updates the session's audio statistics and passes a snapshot to the statistics listener,
	 * plus member statistics for conference video. The snapshot mixes this report's bitrate and
	 * loudness with session figures and the last outgoing rates from outgoingRate. The walk runs
	 * without sessionLock.
	 */
	@Override
	public void onAudioStatistics(int session,int rtt, int lostpackets, int lostRate,  int delay, int jitter, int bitrate,
			int sent, int recv, int recvPackets, int loud) {
		for (int i = 0; i < callSessions.size(); i++) {
			CallSession callSession = callSessions.get(i);
			if (callSession.getCallSeq() == session) {
				callSession.updateAudioStaticstics(delay, lostpackets, lostRate, jitter, rtt, sent, bitrate, recv, recvPackets);
				int audiolostrate = callSession.getAudioLostrate();
				int videolostrate = callSession.getVideoLostrate();
				if (this.mediaStatisticsCallBack != null)
				{
					mediaStatisticsCallBack.onUpdateStaticstic(session,
							callSession.getVideoFramerate(),
							callSession.getAudioBitrate(),
							loud,
							outgoingBitrate,
							outgoingFps,
							bitrate,
							loud,
							callSession.getVideoBitrate(),
							outgoingBitrate);
					if (CallType.CALLTYPE_CONFERENCE_VIDEO == callSession.getCallType()) {
						mediaStatisticsCallBack.onUpdateConferenceStaticstic(callSession.getCurrentMembers());
					}
				}
				// With the counter at 5, 10, 15 and so on a log line is written, with video
				// figures added for non-conference calls.
				audioStatCount ++;
				if ((audioStatCount % 5) == 0) {
					if (CallType.CALLTYPE_CONFERENCE_VIDEO == callSession.getCallType()) {
						LOG.i("MediaStatics,audio rtt(ms):"+callSession.getAudioRTTMS()
								+",lostpackets:"+callSession.getAudioLostpacktes()
								+",lostrate:"+audiolostrate
								+",jitter:"+callSession.getAudioJitterSamples()
								+",bitrate:"+callSession.getAudioBitrate()
								+",Sent:"+callSession.getAudioBytesSent()
								+",recv:"+callSession.getAudioBytesRecved()
								);
					}else {
						LOG.i("MediaStatics,audio rtt(ms):"+callSession.getAudioRTTMS()
								+",lostpackets:"+callSession.getAudioLostpacktes()
								+",lostrate:"+audiolostrate
								+",jitter:"+callSession.getAudioJitterSamples()
								+",bitrate:"+callSession.getAudioBitrate()
								+",Sent:"+callSession.getAudioBytesSent()
								+",recv:"+callSession.getAudioBytesRecved()
								+",video, rtt(ms):"+callSession.getVideoRTTMS()
								+",lostpackets:"+callSession.getVideoLostpackets()
								+",lostrate:"+videolostrate
								+",framerate:"+callSession.getVideoFramerate()
								+",bitrate:"+callSession.getVideoBitrate()
								+",Sent:"+callSession.getVideoBytesSent()
								+",recv:"+callSession.getVideoBytesRecved());
					}
					
				}
				break;
			}
		}
	}
	
	//for external capture
	public int onExternalCaptureData(int session, int videotype, ByteBuffer videoBuffer, int width, int height, int rotation) {
		if (initialized&&null!=nativeEngine){
			return nativeEngine.OnExternalCaptureData(session, videotype,videoBuffer, width, height, rotation);
		}else{
			LOG.e("onExternalCaptureData, not inited");
			return -1;
		}
	}
	
	/**
	 * Tells the native engine the network is back, but only while logged in to the regular server,
	 * with a registered number, and with no answered call.
	 */
	@Override
	public void onNetConnect() {
		if(serverLoggedIn && !TextUtils.isEmpty(callerNumber) && !callAnswered){
			LOG.d("connect SetNetWorkingFlag true");
			SetNetWorkingFlag(true);
		}
	}
	
	/**
	 * Tells the native engine the network is gone under the same login and no-answered-call
	 * conditions, without needing a registered number.
	 */
	@Override
	public void onNetDisconnect() {
		if(serverLoggedIn && !callAnswered){
			LOG.e("disconnect SetNetWorkingFlag false");
			SetNetWorkingFlag(false);
		}			
	}	
	
	@Override
	public void onPrint(int level, String msg) {
		LOG.i("level:"+level+",trace:"+msg);
	}

	/**
	 * Routes one signaling message by keyword. The scan runs from the last keyword to the first
	 * and takes the first hit, so keywords containing earlier ones win: "hangupACK" beats
	 * "hangup", "reinvite" beats "invite", and a live disconnect matches "live" before "connect".
	 * A message with no keyword is logged and dropped, and the assistant types fall to the default
	 * case.
	 */
	@Override
	public void onSignalingMsg(String string) {
		LOG.d("OnSignalingMsg," + string);
		
		MsgType msgType = null;
		for (int i=msgKeywords.length-1; i >=0; i--) {
			int ret = string.indexOf(msgKeywords[i], 0);
			if (ret  > 0) {
				msgType = MsgType.values()[i];
				break;
			}
		}
		
		if (null == msgType) {
			LOG.e("OnSignalingMsg,can't find the right type of "+string);
			return;
		}
		
		switch (msgType) {
		case MSGTYPE_LOGIN:
			{
				handleLoginMsg(string);
			}
			break;
		case MSGTYPE_LOGOUT:
			{
				handleLogoutMsg(string);
			}
			break;
		case MSGTYPE_INVITE:
			{
				handleInviteMsg(string);
			}
			break;
		case MSGTYPE_GETCALLSESSION:
			{
				handleGetCallSessionMsg(string);
			}
			break;
		case MSGTYPE_RING:
			{
				handleRingMsg(string);
			}
			break;
		
		case MSGTYPE_ANSWER:
			{
				handleAnswerMsg(string);
			}
			break;
	
		case MSGTYPE_REINVITE:
			{
				handleReinviteMsg(string);
			}
			break;
		case MSGTYPE_HANGUP:
			{
				handleHangupMsg(string);
			}
			break;
		case MSGTYPE_HANGUPACK:
			{
				handleHangupAckMsg(string);
			}
			break;			
		case MSGTYPE_CAMERASTATUS:
			{
				handleCameraStatusMsg(string);
			}
		case MSGTYPE_HEARTBEAT:
			{
				handleHeartbeatMsg(string);
			}
			break;
		case MSGTYPE_SERVER_CONNECT:
			{
				handleServerConnectMsg(string);
			}
			break;
		case MSGTYPE_MESSAGE:
			{
				handleMessageMsg(string);
			}
			break;
		case MSGTYPE_SSRC:
			{
				handleSsrcMsg(string);
			}
			break;
		case MSGTYPE_CSRC:
			{
				handleCsrcMsg(string);
			}
			break;
			
		case MSGTYPE_LIVE:
		{
				handleLiveMsg(string);
		}
			break;
		case MSGTYPE_CALL_FORWARD:
		{
			handleCallForwardMsg(string);
		}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Updates per-channel video statistics on the session and logs every fifth report for
	 * conference calls; the counter is shared across sessions.
	 */
	@Override
	public void onVideoStatistics(
			int session,
			int channel, 
			int rtt,
			int lostpackets, 
			int lostrate,
			int delay, 
			int jitter, 
			int framerate,
			int bitrate,
			int sent, 
			int recv){
		for (int i = 0; i < callSessions.size(); i++) {
			CallSession callSession = callSessions.get(i);
			if (callSession.getCallSeq() == session) {
				callSession.updateVideoStaticstics(channel, delay, lostpackets, lostrate, jitter, rtt, sent, framerate, recv, recv);
				
				videoStatCount ++;
				if (CallType.CALLTYPE_CONFERENCE_VIDEO == callSession.getCallType()) {
					if ((videoStatCount % 5) == 0) {
						LOG.i("MediaStatics,video, rtt(ms):"+callSession.getVideoRTTMS()
								+",channel: "+channel
								+",lostpackets: "+callSession.getVideoLostpackets()
								+",lostrate:"+callSession.getVideoLostrate(channel)
								+",framerate: "+callSession.getVideoFramerate(channel)
								+",bitrate:"+callSession.getVideoBitrate(channel)
								+",Sent:"+callSession.getVideoBytesSent(channel)
								+",recv:"+callSession.getVideoBytesRecved(channel));
					}
				}
				break;
			}
		}
	}

	
	/**
	 * Forwards outgoing size changes to the codec observer without storing them.
	 */
	@Override
	public void outgoingCodecChanged(int session,int channel,int width,int height) {
		LOG.i("outgoingCodecChanged, size:"+width+"X"+height);
		if (null != videoCodecObserver) {
			videoCodecObserver.outgoingCodecChanged(session,channel,width,height);
		}
	}

	/**
	 * Keeps the last outgoing rate, which both the statistics snapshot and sendReceiveState
	 * report.
	 */
	@Override
	public void outgoingRate(int session,int channel,int framerate,int bitrate) {
		outgoingFps = framerate;
		outgoingBitrate = bitrate;

		if (null != videoCodecObserver) {
			videoCodecObserver.outgoingRate(session,channel,framerate,bitrate);
		}
	}

	
	/**
	 * Answers an incoming session. Other unreleased sessions are hung up first when
	 * autoHangupOthers is set, then the placeholder session from the invite is swapped for a full
	 * one, and render windows are bound by type before the native Pickup. An unknown session still
	 * reaches the native Pickup.
	 */
	public int pickup(int session) {
		if (initialized&&null!=nativeEngine){
			audioCallbackEnabled = false;
			inputMuted = false;
			callOutType_ = 0;
			pickUpType = 0;
			frontCamera = true;
			// hang up every other active session
			if(autoHangupOthers){
				sessionLock.lock();
				for (int i=0; i< callSessions.size(); i++) {
					CallSession modelSession = callSessions.get(i);
					// hangupSession leaves the list unchanged, so this walk over it stays valid.
					if (modelSession.getCallSeq() != session && modelSession.getCallState() != VoIPConstant.CALL_STATE_RELEASED) {
						hangupSession(modelSession);
					}
				}
				sessionLock.unlock();
			}
			
			
			this.sessionLock.lock();
			for (int i=0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallSeq() == session) {
					
					// The break right after the swap keeps the loop from reaching the appended
					// entry.
					this.callSessions.remove(modelSession);

					// The replacement keeps sequence, type and callee and uses the same
					// constructor as callOut, with context and channel count.
					CallSession realSession = new CallSession(modelSession.getCallSeq(), modelSession.getCallType(), modelSession.getCalleeNumber(), this.context, this.remoteChannelCount);
					this.callSessions.add(realSession);
					
					pickUpType = realSession.getCallType();
					LOG.i("pickup callout type:" + getInstance().GetCallOutType() + ", pickup type:" + getInstance().GetPickUpType());
					
					// Same encoder setup as callOut: format 22 conference video passes 19 and no
					// semi-planar flag.
					if ((CallType.CALLTYPE_CONFERENCE_VIDEO == realSession.getCallType())
							&&(VideoConfig.YUVFormat == 22))
					{
						nativeEngine.SetAndroidHW264Param(VideoConfig.YUVFormat-3,
								VideoConfig.UVFormat, 
								VoIPConstant.HW264_ENCODE_SURFACE,
								false);
					}
					else
					{
						nativeEngine.SetAndroidHW264Param(VideoConfig.YUVFormat,
								VideoConfig.UVFormat,
								VoIPConstant.HW264_ENCODE_SURFACE,
								VoIPConstant.HW264_ENCODE_SEMIYUV);
					}

					
					// Plain one-to-one video always binds windows; IMS video does unless
					// SetPickupType asked for AUDIO.
					if ((CallType.CALLTYPE_1V1_VIDEO == realSession.getCallType())
						|| ((CallType.CALLTYPE_1V1_VIDEO_IMS == realSession.getCallType()) && (ImsPickUpType.AUDIO != requestedPickupType)) ) 
					{
						nativeEngine.SetLocalCameraRendererWindow(session, realSession.getLocalPreviewSurfaceView());
						if (VoIPConstant.DEVICE_TYPE_TV) 
							VideoCaptureAndroid.setLocalPreview(realSession.getLocalPreviewSurfaceView().getHolder());
						
						nativeEngine.SetRendererWindow(session, 0, realSession.getRemoteRenderSurfaceView(0));
					} 		
					else if (CallType.CALLTYPE_CONFERENCE_VIDEO == realSession.getCallType()){
						nativeEngine.SetLocalCameraRendererWindow(session, realSession.getLocalPreviewSurfaceView());
						LOG.i("pickup,local:"+realSession.getLocalPreviewSurfaceView().toString());
						for (int j = 0; j < remoteChannelCount; j++) {
							nativeEngine.SetRendererWindow(session, j, realSession.getRemoteRenderSurfaceView(j));
							LOG.i("pickup,remote:"+j+",sv:"+realSession.getLocalPreviewSurfaceView().toString());
						}
					}
										
					break;
				}
			}
			this.sessionLock.unlock();
			frontCamera = true;
			// currentCallSeq is set after the swap so conference info fetches target the answered
			// call, and requestedPickupType is cleared so the request applies to one pickup only.
			this.currentCallSeq = session;
			requestedPickupType = -1;
			return nativeEngine.Pickup(session);
		}else{
			LOG.e("Pickup, not inited");
			return -1;
		}
	}
	
	
	/**
	 * Declines the far end's video request; returns 0 whenever initialized, with the native result
	 * only logged.
	 */
	public int refuseSwitchToVideo(int session) {
		if (initialized&&null!=nativeEngine){
			LOG.d("refuseSwitchToVideo");
			int ret = nativeEngine.RefuseSwitchToVideo(session);
			if(ret != 0){
				LOG.e("failed to call native RefuseSwitchToVideo, session:" + session + ",ret:" + ret);
			}else{
				LOG.d("succeed to to call native RefuseSwitchToVideo, session:" + session);
			}
			return 0;
		}else{
			LOG.e("switchToVideo, not inited");
			return -1;
		}
	}
	
	/**
	 * Registers with the regular server; the password is masked in the log.
	 */
	public int register2Server(String address, int port, String username, String password) {
		LOG.d("Register2Server, server:"+address+",port:"+port+",user:"+username+",pword:***");
		if (initialized&&null!=nativeEngine){
			return nativeEngine.RegisterUserToServer(address, port, username, password);
		}else{
			LOG.e("Register2Server, not inited");
			return -1;
		}
	}
	
	private String sipServer = "";
	private int sipPort;
	private String callerNumber = "";
	private String sipPassword = "";
	private String sipExtra = "";
	/**
	 * Registers with the regular server and keeps the credentials; callerNumber is what
	 * onNetConnect checks and what call records use as this device's number. On phones it also
	 * starts signal monitoring for heartbeat tuning, whatever the registration result.
	 */
	public int register2Server(String server, int port ,String account, String password, String extra) {
		if (initialized&&null!=nativeEngine){ 
			sipServer = server; 
			sipPort = port; 
			callerNumber = account;
			sipPassword = password; 
			sipExtra = extra;

			int result = nativeEngine.RegisterUserToServer2(server, port, account, password, extra);
			if (!VoIPConstant.DEVICE_TYPE_TV) {
					registerPhoneStateListener();
			}
			return result; 
		} else { 
			LOG.e("Register2Server, not inited"); 
			return -1; 
		} 
	}
		
	public void registerCommonTransactionCallback(VoIPCommonTransactionCallBack callBack_) 
	{
		commonTransactionCallBack = callBack_;
	}
	
	public void registerMediaStaitcsticCallback(VoIPMediaStaticsticCallBack callBack_) {
		mediaStatisticsCallBack = callBack_;
	}
	
	/**
	 * Returns true when the observer is already present, otherwise the result of adding it.
	 */
	public boolean registerSignalingOberver(SignalingObserver observer){
		if (signalingObservers.contains(observer)) {
			return true;
		}
		
		return signalingObservers.add(observer);
	}


	/**
	 * callerNumber is set before the native call, so it changes even when registration fails.
	 */
	public int registerUser2ServerBySip(String domain_, String sbc, int port, String accountPhone, String displayName, String username, String password){
		if (initialized&&null!=nativeEngine){
			callerNumber = accountPhone;
			return nativeEngine.RegisterUser2ServerBySip(domain_, sbc, port, accountPhone, displayName, username, password);
		}else{
			LOG.e("Register2Server, not inited");
			return -1;
		}
	}

	public void registerVoIPCameraStatusCallBack(VoIPCameraStatusCallBack callBack) {
		LOG.d("set registerVoIPCameraStatusCallBack");
		cameraStatusCallBack = callBack;
	}	
	
	/**
	 * Single live status listener; a null argument is ignored, so unregisterVoIPLiveStatusListener
	 * is the way to clear it.
	 */
	private VoIPLiveStatusListener liveStatusListener = null;
	public void registerVoIPLiveStatusListener(VoIPLiveStatusListener listener)
	{
		if (null == listener)
		{
			return;
		}
		
		liveStatusListener = listener;
	}
	
	public void removeCallStateListener(VoIPCallStateCallBack callBack){
		if (null == callBack) {
			return ;
		}

		this.callStateCallBacks.remove(callBack);
	}
	
	/**
	 * Returns conference fields to their defaults and empties the member list of the current call.
	 * With the list empty, the next fetch finds a size mismatch in compareMember and reports all
	 * members, and the reset lock state makes the next response report conference data again.
	 */
	public void removeConferenceInfoListener() {
		this.conferenceInfoCallBack = null;
		this.accountPhone = "";
		this.conferenceLockState = -1;
		this.conferenceType = 2;
		
		this.sessionLock.lock();
		for (int i=0; i< this.callSessions.size(); i++) {
			CallSession modelSession = this.callSessions.get(i);
			if ( modelSession.getCallSeq() == currentCallSeq) {
				modelSession.getCurrentMembers().clear();
			}
		}
		
		this.sessionLock.unlock();
	}


	/**
	 * Removes under conferenceLock so it cannot race handleMessageMsg's walk; always returns 0.
	 */
	public int removeConferenceStateListener(VoIPConferenceStateCallBack cb)
	{
		this.conferenceLock.lock();
		
		this.conferenceStateCallBacks.remove(cb);
		
		this.conferenceLock.unlock();
		
		return 0;
	}
	
	public int removeMessageListener(VoIPMsgCallBack cb) {
		messageCallBacks.remove(cb);
		
		return 0;
	}
	
	public void removeServerConnectListener(VoIPServerConnectListener listener) {
		this.serverConnectListeners.remove(listener);
	}

	/**
	 * First step of IMS login: checks that appKey and deviceId are set, fetches the adapter
	 * settings, stores the business and log servers and then calls fetchImsInfo. Every failure is
	 * reported with a fault code and onLoginFailed, except a success body without a settings
	 * object, which is only printed.
	 */
	public void requestImsInfo() {
		if(initialized&&null!=nativeEngine)
		{
			if(TextUtils.isEmpty(ImsAccout.authAppKey)){
				LOG.e("requestImsInfo authAppKey: null");
		
				// report login failed
				ConferenceUtil.sendImsFaultReport(authName, "110000",
						retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
				if (serverConnectListeners != null) {
					for (int i = 0; i < serverConnectListeners.size(); i++) {
						serverConnectListeners.get(i).onLoginFailed(ErrorCode.ERROR_PARMA_ERROR, 1);
					}
				}
				return;
			}
			
			if(TextUtils.isEmpty(ImsAccout.deviceId)){
				LOG.e("requestImsInfo deviceId: null");
				// report login failed
				ConferenceUtil.sendImsFaultReport(authName, "110001",
						retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
				if (serverConnectListeners != null) {
					for (int i = 0; i < serverConnectListeners.size(); i++) {
						serverConnectListeners.get(i).onLoginFailed(ErrorCode.ERROR_PARMA_ERROR, 1);
					}
				}
				return;
			}
			RequestParams params = new RequestParams();
			params.put("appKey", ImsAccout.authAppKey);
			params.put("deviceId", ImsAccout.deviceId);
			LOG.i("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false, VoIPConfig.getImsAdapterUrl(), params));
			HttpVoipClient.get(VoIPConfig.getImsAdapterUrl(), params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LOG.e("get Ims adapter onFailure: " + statusCode + " " + responseString);
					int errorCode = parseErrorMsg(responseString, ErrorCode.ERROR_HTTP_ERROR);
					// report login failed
					ConferenceUtil.sendImsFaultReport(authName, "110002",
							retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
					if (serverConnectListeners != null) {
						for (int i = 0; i < serverConnectListeners.size(); i++) {
							serverConnectListeners.get(i).onLoginFailed(errorCode, 1);
						}
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					LOG.i("get Ims adapter onSuccess: " + statusCode + " " + responseString);
					if (!TextUtils.isEmpty(responseString)) {
						try {
							// store the servers, then query the IMS account
							org.json.JSONObject settings = new org.json.JSONObject(responseString).getJSONObject("settings");
							VoIPSharedPreferences.putString("cmcc-ims-host", settings.optString("bizServer"));
							VoIPSharedPreferences.putString("cmcc-ims-log", settings.optString("logServer"));
							fetchImsInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// report login failed
						ConferenceUtil.sendImsFaultReport(authName, "110002",
								retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
						if (serverConnectListeners != null) {
							for (int i = 0; i < serverConnectListeners.size(); i++) {
								serverConnectListeners.get(i).onLoginFailed(ErrorCode.ERROR_HTTP_ERROR, 1);
						}
					}
					}
				}
			});
		}else{
			LOG.e("requestImsInfo, not inited");
			// report login failed
			ConferenceUtil.sendImsFaultReport(authName, "110000",
					retryCount > 0 ? retryCount + "" : "0", currentServer, "", 0);
			if (serverConnectListeners != null) {
				for (int i = 0; i < serverConnectListeners.size(); i++) {
					serverConnectListeners.get(i).onLoginFailed(ErrorCode.ERROR_NOT_INIT, 1);
				}
			}
		}
	}
	
	/**
	 * Forwards the native request for a key frame to the codec observer.
	 */
	@Override
	public void requestNewKeyFrame(int session,int channel)
	{
		if (null != videoCodecObserver) {
			videoCodecObserver.requestNewKeyFrame(session,channel);
		}
	}
	
	/**
	 * Replaces a session's CallSession with a new one of the same type, callee, channel count and
	 * state, then binds the new one's windows; conference sessions also carry their remote SSRCs
	 * across per channel. Returns 0 when the session exists and -1 otherwise.
	 */
	public int resumeSession(int session){
		
		LOG.e("test resumeSession, session:"+session);
		
		int result = -1;
		this.sessionLock.lock();
		for (int i=0; i < callSessions.size(); i++) {
			CallSession modelSession = callSessions.get(i);
			if (modelSession.getCallSeq() == session) {
				LOG.e("test resumeSession, find the right session:"+session);
				result = 0;
				CallSession realSession = new CallSession(session, modelSession.getCallType(), modelSession.getCalleeNumber(), context, modelSession.getVideoRecvChnlNum()); 			
				this.callSessions.remove(modelSession);
				this.callSessions.add(realSession);
				realSession.setCallState(modelSession.getCallState());
				
				if (CallType.CALLTYPE_1V1_VIDEO == realSession.getCallType()) {
					nativeEngine.SetLocalCameraRendererWindow(session, realSession.getLocalPreviewSurfaceView());
					if (VoIPConstant.DEVICE_TYPE_TV) 
						VideoCaptureAndroid.setLocalPreview(realSession.getLocalPreviewSurfaceView().getHolder());
					
					nativeEngine.SetRendererWindow(session, 0, realSession.getRemoteRenderSurfaceView(0));
				} 		
				else if (CallType.CALLTYPE_CONFERENCE_VIDEO == realSession.getCallType())		
				{
					nativeEngine.SetLocalCameraRendererWindow(session, realSession.getLocalPreviewSurfaceView());
					for (int i1 = 0; i1 < remoteChannelCount; i1++) {
						nativeEngine.SetRendererWindow(session, i1, realSession.getRemoteRenderSurfaceView(i1));
						if ( ""!= modelSession.getRemoteSSRC(i1))
								realSession.setRemoteSSRC(i1, modelSession.getRemoteSSRC(i1));	
					}
				}
				break;
			} 			
		}
		
		this.sessionLock.unlock();
		return result;
	}
	
	/**
	 * Forwards captured audio to the call state listeners only after startAudioCallBack and while
	 * setInputMute(boolean) is not muting; callOut and pickup switch forwarding off again.
	 */
	public void sendAudioData(byte[] data, int length){ 
		if( audioCallbackEnabled && !inputMuted )
		{
			for (int i = 0; i < callStateCallBacks.size(); i++) {
				VoIPCallStateCallBack back = callStateCallBacks.get(i);
				if (null != back) {
					back.onReceiveAudioData(data, length);
				}
			}
		}	
	}
	
	/**
	 * Sends one DTMF code on the session; -1 before init.
	 */
	public int sendDTMF(int session,int code) {
		if ( initialized && null!=nativeEngine) {
			LOG.d("sendDTMF, session:"+session+",code:"+code);
			return nativeEngine.SendDtmf(session, code);
		} else {
			LOG.e("sendDTMF, not inited");
			return -1;
		}
	}
	
	/**
	 * Ignores the session and asks the shared hardware encoder for a key frame.
	 */
	@Override
	public void sendKeyFrameTV(int session) {
		if(videoEncoderHW264!= null){
			videoEncoderHW264.SendKeyFrame();
		}
	}
	
	/**
	 * Builds a four-line summary from the last codec callbacks, with bitrates divided by 1024 in
	 * integer arithmetic and loss fixed at 0. For example, 15 and 25 fps with bitrates 524288 and
	 * 262144 and a 1280x720 stream give fps in/out: 15/25, kBps in/out: 512/ 256, resolution:
	 * 1280x720, loss: 0%.
	 */
	public String sendReceiveState() {
		String str = "";
		int loss = 0;
		
		str += "fps in/out: " + incomingFps + "/" + outgoingFps;
		str += "\nkBps in/out: " + incomingBitrate/1024 + "/ " + outgoingBitrate/1024;
		str += "\nresolution: " + incomingWidth+"x"+incomingHeight;
		str += "\nloss: " + loss+"%";
		
		return str;
	}
	
	/**
	 * Passes the app name to the native engine; false before init.
	 */
	public boolean setAppName(String appName) {
		if (initialized&&null!=nativeEngine){
			nativeEngine.SetAppName(appName);
			return true;
		}else{
			LOG.e("setAppName, not inited");
			return false;
		}
	}
	
	/**
	 * Stores the flag for handleHangupMsg's forwarding rule and passes it to the native engine.
	 */
	public int setCallForwardingFlag(boolean onflag){
		if (initialized&&null!=nativeEngine){ 
		 callForwarding = onflag;
		 return nativeEngine.SetCallForwardingFlag(onflag);
		} else { 
			LOG.e("Register2Server, not inited"); 
			return -1; 
		} 
	}
	
	/**
	 * Stores the type only; the native engine is not told.
	 */
	public void setCamResolutionType(CamResolutionType type) {
		resolutionType = type;
		LOG.i("setCamResolutionType:" + type);
	}
	
	/**
	 * Stores the type and sends its ordinal, for example 2 for ResolutionTypeHigh, together with
	 * level.
	 */
	public int setCameraResolutionDefaultType(CamResolutionType type, int level) {
		if (initialized&&null!=nativeEngine){
			LOG.d("SetCameraResolutionDefaultType");
			resolutionType = type;
			return nativeEngine.SetVideoResolutionDefaultType(type.ordinal(), level);
		}else{
			LOG.e("setCameraResolutionDefaultType, not inited");
			return -1;
		}
	}
	
	/**
	 * Returns 0 whenever initialized; the native result is not checked.
	 */
	public int setFaceEnhanceParams(int session, boolean enable, float strength) {
		if (initialized&&null!=nativeEngine){
			nativeEngine.SetFaceEnhanceParams(session, enable, strength);
			return 0;
		}else{
			LOG.e("setFaceEnhanceParams, not inited");
			return -1;
		}
	}
	
	/**
	 * Returns 0 whenever initialized; the native result is not checked.
	 */
	public int setFacialSpecialEffectsMode(int session, int mode) {
		if (initialized&&null!=nativeEngine){
			nativeEngine.SetFacialSpecialEffectsMode(session, mode);
			return 0;
		}else{
			LOG.e("setFacialSpecialEffectsMode, not inited");
			return -1;
		}
	}
	
	/**
	 * Mutes one session's microphone and records it on the session; inputMuted and audio
	 * forwarding are left as they are.
	 */
	public void setInputMute(int session,boolean enable){
		if (initialized&&null!=nativeEngine){
			this.sessionLock.lock();
			for (int i=0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallSeq() == session) {
					int ret = nativeEngine.SetInputMute(modelSession.getCallSeq(),enable);
					LOG.d("SetInputMute, session:"+modelSession.getCallSeq()+",enable:"+enable+",ret:"+ret);
					
					modelSession.setInputMute(enable);
					break;
					}
				}
			this.sessionLock.unlock();
			}else{
			LOG.e("setInputMute, not inited");
		}
	}
	
	/**
	 * Mutes every session not yet released and sets inputMuted, which also stops sendAudioData
	 * forwarding.
	 */
	public void setInputMute(boolean enable){
		if ((initialized&&null!=nativeEngine)){
			inputMuted = enable;
			this.sessionLock.lock();
			for (int i=0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallState() != VoIPConstant.CALL_STATE_RELEASED) {
					int ret = nativeEngine.SetInputMute(modelSession.getCallSeq(),enable);
					LOG.d("SetInputMute, session:"+modelSession.getCallSeq()+",enable:"+enable+"ret:"+ret);
					
					modelSession.setInputMute(enable);
				}
			}
			this.sessionLock.unlock();
		}else{
			LOG.e("setInputMute, not inited");
		}
	}
	
	/**
	 * Per-session playback mute, recorded on the session; no engine-wide flag is kept.
	 */
	public void setOutputMute(int session,boolean enable){
		if (initialized&&null!=nativeEngine){
			this.sessionLock.lock();
			for (int i=0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallSeq() == session) {
					int ret= nativeEngine.SetOutputMute(session,enable);
					LOG.d("SetOutputMute, session:"+session+",enable:"+enable+"ret:"+ret);
					
					modelSession.setOutputMute(enable);
					break;
					}
				}
			this.sessionLock.unlock();		
		}else{
			LOG.e("setOutputMute, not inited");
			}
	}
	
	/**
	 * Mutes playback on every session not yet released; no engine-wide flag is kept.
	 */
	public void setOutputMute(boolean enable){
		if (initialized&&null!=nativeEngine){
			
			this.sessionLock.lock();
			for (int i=0; i< this.callSessions.size(); i++) {
				CallSession modelSession = this.callSessions.get(i);
				if (modelSession.getCallState() != VoIPConstant.CALL_STATE_RELEASED) {
					int ret= nativeEngine.SetOutputMute(modelSession.getCallSeq(),enable);
					LOG.d("SetOutputMute, session:"+modelSession.getCallSeq()+",enable:"+enable+"ret:"+ret);
					modelSession.setOutputMute(enable);
				}
			}
			this.sessionLock.unlock();
		}else{
			LOG.e("setOutputMute, not inited");
		}
	}
	
	/**
	 * Single text message callback, used by OnRecvConferenceTextMessage.
	 */
	public void setRecvConferenceTextMessage(VoIPMessageCallBack callBack){
		this.messageCallBack = callBack;
	}

 	/**
 	 * Applies VideoConfig settings on TV devices and does nothing elsewhere. It copies the
 	 * hardware encoder flags into VoIPConstant, which callOut and pickup read later, and forces
 	 * semi-planar input when YUV format 22 is used without surface encoding. It calls nativeEngine
 	 * directly, so it needs the native engine created, as it is when init calls it.
 	 */
 	public void setSDKVideoConfig() {
		if(VoIPConstant.DEVICE_TYPE_TV)
		{
			this.nativeEngine.SetDefaultCameraDevice(0);
			this.nativeEngine.SetVideoResolutionDefaultType(VideoConfig.VideoResolutionType1V1, 1);
			this.nativeEngine.SetVideoResolutionDefaultType(VideoConfig.VideoResolutionTypeConference, 3); 

			VoIPConstant.HW264_ENCODE_SURFACE = VideoConfig.HW264_ENCODE_SURFACE;
			VoIPConstant.HW264_ENCODE_SEMIYUV = VideoConfig.HW264_ENCODE_SEMIYUV;

			this.nativeEngine.SetVideoCodecH264Type(VideoConfig.VideoEncoderType, VideoConfig.VideoDecoderType);
			this.nativeEngine.SetClientTypeAndroidTV();

			if(VideoConfig.YUVFormat == 22 
					&& !VoIPConstant.HW264_ENCODE_SURFACE)
					{
					VoIPConstant.HW264_ENCODE_SEMIYUV = true;
					}
		}
	}

	public void setTrace(boolean bTrace) {
		if (bTrace) {
			String str = this.getExternalStoragePath();
			if (!"".equals(str)) {
				str += File.separator + "trace.txt";
			}
		}
	}
		
	public int setVideoRotationLandscape(boolean value){
		if (initialized&&null!=nativeEngine){
			return nativeEngine.SetVideoRotationLandscape(value);
		}else{
			LOG.e("setVideoRotationLandscape, not inited");
			return -1;
		}
	}
	
	public void setVoIPReceiveCallCallBack(VoIPInComingCallListener callBack) {
		LOG.d("set setVoIPReceiveCallCallBack");
		inComingCallListener = callBack;
	}
	
	/**
	 * Turns audio forwarding on; callOut and pickup turn it off again.
	 */
	public void startAudioCallBack()
	{
		audioCallbackEnabled = true;
	}
	
	public void stopAudioCallBack()
	{
		audioCallbackEnabled = false;
	}
	
	/**
	 * A suspend value of 1 reaches the observer as true and any other value as false.
	 */
	@Override
	public void suspendChange(int session,int channel,int suspend) {
		if (null != videoCodecObserver) {
			videoCodecObserver.suspendChange(session,channel, (suspend == 1)?true:false);
		}
	}
		
	/**
	 * Switches the camera for a session and rebinds its preview. Returns -1 before init or with a
	 * single camera, -2 when the camera is marked unavailable and -3 for an index other than 0 or
	 * 1. Sending is paused around the switch, and conference member views are refreshed with
	 * changePreview set so the local member gets the new view.
	 */
	public int switchCameraDevice(int session, int cameraIndex) {
		if (initialized&&null!=nativeEngine){
			LOG.d("----------->切换摄像头方法:"+cameraIndex+",front:"+frontCamera+",available:"+cameraAvailable);
			if (!this.cameraAvailable) {
				return -2;
			}
			
			if (!((cameraIndex == 1) || (cameraIndex == 0)))
			{
				return -3;
			}
			
			LOG.e("switchCameraDevice,cameraIndex："+cameraIndex);
			int nums = Camera.getNumberOfCameras();
			LOG.w("switchCameraDevice ,nums:"+nums);
			if (nums == 1) {
				return -1;
			}
			else {
				// frontCamera flips on every switch, whichever index was asked for.
				frontCamera = !frontCamera;
				nativeEngine.PauseVideoSend(session);
				nativeEngine.SwitchCameraDevice(session, cameraIndex);
				this.sessionLock.lock();
				for (int i=0; i< this.callSessions.size(); i++) {
					CallSession modelSession = this.callSessions.get(i);
					if (modelSession.getCallSeq() == session) {					
						// The session gets a new preview view, which is bound in place of the old
						// one.
						SurfaceView sv = modelSession.renewLocalPreviewSurfaceview();
						LOG.i("switchCameraDevice, sv:"+sv.toString());
						nativeEngine.SetLocalCameraRendererWindow(session, sv);
					
						if (null != conferenceInfoCallBack) {
							refreshMemberViews(modelSession, session, true, conferenceInfoCallBack);
						}
						break;
					}
				}
				
				this.sessionLock.unlock();
				nativeEngine.ResumeVideoSend(session);
				
			}
			return 0;
		}else{
			LOG.e("switchCameraDevice, not inited");
			return -1;
		}
			
	}
			
	/**
	 * Asks the native engine to drop video and, only if that succeeds, marks the session
	 * SWITCH_CALLOUT so the answer that follows is reported as SWITCH_RESULT.
	 */
	public int switchToAudio(int session) {
		if (initialized&&null!=nativeEngine){
			LOG.i("switchToAudio-to setVisibility(View.GONE)");
			int result = nativeEngine.SwitchToAudio(session);
			if(result ==0)
			{
				this.sessionLock.lock();
				for (int i=0; i< this.callSessions.size(); i++) {
					CallSession modelSession = this.callSessions.get(i);
					
					if ( modelSession.getCallSeq() == session) {
						modelSession.setCallState(VoIPConstant.CALL_STATE_SWITCH_CALLOUT);
					
						break;						
					}
				}
				this.sessionLock.unlock();
			}else{
				LOG.e("failed to call native switchToAudio");
			}
	
			return result;
		}else{
			LOG.e("switchToAudio, not inited");
			return -1;
		}
	}
	
	/**
	 * Asks the native engine to add video and, only if that succeeds, makes the session video,
	 * binds its windows and marks it SWITCH_CALLOUT for the same answer handling as switchToAudio.
	 */
	public int switchToVideo(int session){
		if (initialized&&null!=nativeEngine){
			LOG.d("switchToVideo");
			int ret = nativeEngine.SwitchToVideo(session);
			if(ret != 0){
				LOG.e("failed to call native Switch2Video");
			}else{
				this.sessionLock.lock();
				for (int i = 0; i< this.callSessions.size(); i++) {
					CallSession modelSession = this.callSessions.get(i);
					if (modelSession.getCallSeq() == session) {
						modelSession.changeSessionCallType(CallType.CALLTYPE_1V1_VIDEO);
						
							if (null != modelSession.getLocalPreviewSurfaceView()) {
								nativeEngine.SetLocalCameraRendererWindow(session, modelSession.getLocalPreviewSurfaceView());
							}
							
							if (null != modelSession.getRemoteRenderSurfaceView(0)) {
								nativeEngine.SetRendererWindow(session, 0, modelSession.getRemoteRenderSurfaceView(0));
							}
						modelSession.setCallState(VoIPConstant.CALL_STATE_SWITCH_CALLOUT);
						break;
					}
				}
				this.sessionLock.unlock();
			}
			
			return ret;
		}else{
			LOG.e("switchToVideo, not inited");
			return -1;
		}
	}
	
	/**
	 * Restarts local video with surface encoding off, tells the codec observer the flag is now
	 * false, then turns the global surface flag back on and reconfigures, so the flag ends true.
	 * The color format argument is 21 for two device models and 19 otherwise. It works on
	 * currentCallSeq and calls nativeEngine without the init check, so it needs an initialized
	 * engine. Always returns 0.
	 */
	public int switchVideoEncodeMode() {
		LOG.e("switchVideoEncodeMode");
		VoIPConstant.HW264_ENCODE_SURFACE = false;
		if( Build.MODEL.equals("dolphin") || Build.MODEL.contains("iS-X3") )
		{
			nativeEngine.SetAndroidHW264Param(21, 1,
					VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);			
		}
		else
		{
			nativeEngine.SetAndroidHW264Param(19, 1,
					VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
		}

		nativeEngine.PauseVideoSend(currentCallSeq);							
		nativeEngine.SetLocalCameraRendererWindow(currentCallSeq, getLocalCameraPreviewView(currentCallSeq));
		nativeEngine.ResumeVideoSend(currentCallSeq);							
		
		if (null != videoCodecObserver) {
			videoCodecObserver.videoEncodeModeChanged(currentCallSeq, VoIPConstant.HW264_ENCODE_SURFACE);
		}	
		VoIPConstant.HW264_ENCODE_SURFACE = true;

		if( Build.MODEL.equals("dolphin") || Build.MODEL.contains("iS-X3") ) {
			nativeEngine.SetAndroidHW264Param(21, 1,
					VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
		}
	    else {
	    	nativeEngine.SetAndroidHW264Param(19, 1,
					VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);	
		}
		
		return 0;
	}

	/**
	 * Passes open straight to CloseLiveCamera as its flag; returns 0 whenever initialized.
	 */
	public int toggleLiveCamera(int session,boolean open) {
		if (initialized&&null!=nativeEngine){
			if (open == true) {
				LOG.e("live open Camera");
				nativeEngine.CloseLiveCamera(session, true);
			}
			else {
				LOG.e("live close Camera");
				nativeEngine.CloseLiveCamera(session, false);
		    }
			return 0;
		} else{
			LOG.e("toggleLiveCamera, not inited");
			return -1;
		}
	}


	public void unregisterVoIPCameraStatusCallBack() {
		LOG.d("unregisterVoIPCameraStatusCallBack");
		cameraStatusCallBack = null;
	}

	public void unregisterVoIPLiveStatusListener()
	{
		liveStatusListener = null;
	}

	/**
	 * One conference member fetch: builds the request URL in the background, then parses members,
	 * matches each to a render view and reports changes. membersChanged collects results across
	 * members, and cachedSsrc carries the creator's SSRC from one member to the next within this
	 * response, starting at "4567" until one is seen.
	 */
	private class ConferenceInfoTask extends HttpGetTask {
		private String cachedSsrc = "4567";
		private String ssrcValue = "1234";
		private boolean membersChanged = false;
		private CallSession callSession;
		private int sessionSeq;
		private String accountPhone;
		private VoIPConferenceInfoCallBack infoCallBack;
		private String conferenceNum;

		private ConferenceInfoTask(CallSession callSession, int sessionSeq, String accountPhone, String number,
				VoIPConferenceInfoCallBack callBack) {
			this.callSession = callSession;
			this.sessionSeq = sessionSeq;
			this.accountPhone = accountPhone;
			this.infoCallBack = callBack;
			this.conferenceNum = number;
		}
		
		/**
		 * Compares a new member with the one at the same index in the session's previous list. A
		 * different list size marks the list changed without touching the member's state. An exact
		 * match on name, status, mute, CS status, SSRC and view leaves the member at state 0. For
		 * conference type 3, a member with status "3" on both sides, the same mute value and an
		 * unchanged or still missing view also counts as unchanged; anything else sets state 1 and
		 * marks the list changed.
		 */
		private void compareMember(CallSession callSession, int index, MediaMember member, int size) {
			if (callSession.getCurrentMembers().size() != size) {
				membersChanged = true;
				return;
			}

			MediaMember current = callSession.getCurrentMembers().get(index);
			if (current.getUserName().equals(member.getUserName())
					&& current.getCallStatus().equals(member.getCallStatus())
					&& current.getMute() == member.getMute()
					&& current.getCsStatus() == member.getCsStatus()
					&& current.getSsrc().equals(member.getSsrc())
					&& ((null == current.getVideoView() && null == member.getVideoView())
						|| (current.getVideoView() != null && member.getVideoView() != null
							&& current.getVideoView() == member.getVideoView()))) {
				member.setChangeState(0);
				return;
			}

			LOG.d("---->compare: type " + conferenceType
					+ " current_status: " + current.getCallStatus()
					+ " member_status: " + member.getCallStatus()
					+ " cur_ssrc : " + current.getSsrc()
					+ " member_ssrc: " + member.getSsrc());
			// video conference: an active member with unchanged view counts as unchanged
			if (conferenceType == 3
					&& current.getCallStatus().equals(member.getCallStatus())
					&& member.getCallStatus().equals("3")
					&& current.getMute() == member.getMute()
					&& (null == member.getVideoView()
						|| (null != current.getVideoView() && null != member.getVideoView()
							&& current.getVideoView() == member.getVideoView()))) {
				member.setChangeState(0);
			}else {
				membersChanged = true;
				member.setChangeState(1);
			}
		}

		// pick the ssrc for a member: fixed keys for the local user, otherwise the reported video ssrc
		private void resolveMemberSsrc(String phone, String creator, String videoSsrc) {
			// The local user gets "3456", or "34567" when it created the conference, which is also
			// cached. Another member's hex videossrc is parsed base 16 into decimal text, so
			// "0x1A2B" becomes "6699"; an empty one gives "1234" for ordinary members and the
			// cached value for the creator, whose parsed SSRC is cached too. The result is left in
			// ssrcValue for the caller.
			String member = StringUtils.getStringWithOutAppKey(phone);
			String owner = StringUtils.getStringWithOutAppKey(creator);
			String ssrc;
			if (member.equals(accountPhone)) {
				if (!member.equals(owner)) {
					ssrc = "3456";
				} else {
					ssrc = "34567";
					cachedSsrc = ssrc;
				}
			} else if (!member.equals(owner)) {
				if (TextUtils.isEmpty(videoSsrc)) {
					ssrc = "1234";
				} else {
					ssrc = String.valueOf(Long.parseLong(videoSsrc.replace("0x", ""), 16));
				}
			} else if (TextUtils.isEmpty(videoSsrc)) {
				ssrc = cachedSsrc;
			} else {
				ssrc = String.valueOf(Long.parseLong(videoSsrc.replace("0x", ""), 16));
				cachedSsrc = ssrc;
			}
			ssrcValue = ssrc;
		}

		/**
		 * Builds the member info URL: the access code and the member number with app key are
		 * Base64 encoded without line breaks, and the engine's encrypted password is the token.
		 */
		private String getUrl() {
			String accessCode = Base64.encodeToString(conferenceNum.getBytes(), Base64.NO_WRAP);
			String memberParam = Base64.encodeToString(StringUtils.getStringWithAppkey(accountPhone).getBytes(), Base64.NO_WRAP);
			String addressConfer = VoIPConfig.getAddressConfer();
			String path = "/conference/api/getMeetInfo.action?member=" + memberParam + "&accessCode=" + accessCode + "&token="
					+ VoIPEngine.getInstance().getUserPasswordEncrypted();
			return "https://" + addressConfer + path;
		}

		/**
		 * Replaces the first argument with the real URL, which is why callers pass one placeholder
		 * string to execute.
		 */
		@Override
		protected String doInBackground(String... params) {
			params[0] = getUrl();
			return super.doInBackground(params);
		}

		/**
		 * Reports a missing body and non-zero codes as errors. On code 0 it decodes the access
		 * code and creator, builds each member with an SSRC, a view and a change state, and
		 * reports conference data only when the lock value differs from the last one seen. The
		 * member list is reported when something changed or it is empty.
		 */
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (TextUtils.isEmpty(response)) {
				infoCallBack.onResponseError("\u4f1a\u8bae\u8be6\u60c5\u83b7\u53d6\u5931\u8d25\uff0c\u65e0\u8fd4\u56de\u503c");
				return;
			}
			LOG.d("\u4f1a\u573a\u8fd4\u56de\u6570\u636e:" + response);
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(response);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// accessCode, creator and each member's phone arrive Base64 encoded and are
					// decoded with the platform default charset.
					String accessCode = new String(Base64.decode(jsonObject.optString("accessCode"), Base64.DEFAULT));
					String creator = new String(Base64.decode(jsonObject.optString("creator"), Base64.DEFAULT));
					String subject = jsonObject.optString("subject");
					int lock = jsonObject.optInt("lock");
					String startTime = jsonObject.optString("startTime");
					JSONArray members = jsonObject.getJSONArray("members");
					List<MediaMember> list = new ArrayList<MediaMember>();
					for (int i = 0; i < members.length(); i++) {
						org.json.JSONObject item = members.getJSONObject(i);
						String status = item.optString("status");
						int mute = item.optInt("mute");
						int csCall = item.optInt("cs_call");
						String videoSsrc = item.optString("videossrc");
						String phone = new String(Base64.decode(item.optString("phone"), Base64.DEFAULT));
						resolveMemberSsrc(phone, creator, videoSsrc);
						MediaMember member = new MediaMember(StringUtils.getStringWithOutAppKey(phone), status, mute,
								csCall, ssrcValue, phone);
						member.setVideoView(VoIPEngine.this.findMemberView(callSession, sessionSeq, member));
						compareMember(callSession, i, member, members.length());
						list.add(member);
					}
					// conferenceLockState is the engine's field, so it persists across tasks until
					// removeConferenceInfoListener resets it.
					if (conferenceLockState != lock) {
						infoCallBack.onResponseConferenceData(accessCode, "", creator, conferenceType, list.size(), subject);
						conferenceLockState = lock;
					}
					if (membersChanged || list.isEmpty()) {
						infoCallBack.onResponseMemberList(list);
					}
					// Stored even when nothing was reported, so the next response compares against
					// this one.
					callSession.setCurrentMembers(list);
				} else {
					infoCallBack.onResponseError("error code: " + code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				infoCallBack.onResponseError("parser exception : " + e);
			}
		}
	}
	/**
	 * Sets the heartbeat period from signal quality on each strength change. With Wi-Fi connected,
	 * a level of at least 3 on the 0 to 4 scale counts as good; otherwise the LTE level, read by
	 * reflection and 0 if that fails, must be at least 3. Weak signal gives 10 and good signal 180
	 * as the seconds argument.
	 */
	private class SignalStrengthListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if( wifiManager != null )
			{
				try {
					wifiInfo = wifiManager.getConnectionInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// 1 = weak signal, 0 = good signal
			int weakSignal = 1;
			// A non-empty BSSID is taken as the sign that Wi-Fi is connected.
			if (wifiInfo != null 
					&& ! TextUtils.isEmpty(wifiInfo.getBSSID())) {
				int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
				wifiInfo.getLinkSpeed();
				if (level >= 3) {
					weakSignal = 0;
				}
			}else {
				int lteLevel;
				try {
					lteLevel = (Integer) signalStrength.getClass().getMethod("getLteLevel").invoke(signalStrength);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					lteLevel = 0;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					lteLevel = 0;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					lteLevel = 0;
				}
				if (lteLevel >= 3) {
					weakSignal = 0;
				}
			}
			// weak signal uses a shorter heartbeat period
			SetHeartBeatTimePeriold(weakSignal != 0 ? 10 : 180);
		}
	}
	
}
