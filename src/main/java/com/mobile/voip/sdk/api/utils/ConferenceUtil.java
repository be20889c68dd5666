/*
 * Static helpers that call a conference server and several account services over HTTP, then report
 * each outcome through a caller-supplied callback interface. Each public entry point checks its
 * inputs and reads the logged-in account from AccountSave and the encrypted token from VoIPEngine.
 * It Base64-encodes account and access-code values, fills a URL template or form from VoIPConfig,
 * and starts a private AsyncTask subclass or an AsyncHttpClient response handler. Those tasks
 * parse the JSON reply on completion, treat code 0 as success and turn other codes into callback
 * failures. Other members zip a log folder and upload it, send encrypted and MD5-signed fault and
 * analytics reports, and map dial-pad key codes to digits or ASCII codes.
 */
package com.mobile.voip.sdk.api.utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.CMImsManager;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpGetTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpPostJsonTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpPostTask;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpVoipClient;
import com.mobile.voip.sdk.callback.QueryConferenceStatusBack;
import com.mobile.voip.sdk.callback.QueryContactCallBack;
import com.mobile.voip.sdk.callback.QueryTopUpStatusCallBack;
import com.mobile.voip.sdk.callback.QueryUserInfoCallBack;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataListCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceMemberStatusCallBack2;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.constants.VoIPConstant.CallType;
import com.mobile.voip.sdk.constants.VoIPConstant.ErrorCode;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.ConferenceData;
import com.mobile.voip.sdk.model.ImsAccout;
import com.mobile.voip.sdk.model.ImsBillData;
import com.mobile.voip.sdk.model.MediaMember;
import com.mobile.voip.sdk.model.Member;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. Per-request state lives only in the task or handler instance that a
 * public method creates, so one call never sees another call's callback or parsed data.
 */
public class ConferenceUtil
{
    
    /**
     * Shared tag for most tasks and helpers below. The member-invite and member-kick tasks keep
     * their own loggers instead.
     */
    private static final MyLogger logger = MyLogger.getLogger("ConferenceUtil");
    
    /**
     * Parses the reply to a lock or unlock request. The reply must be JSON with an integer "code".
     * An empty reply reports 100. A body that fails to parse, or has no numeric "code", reports -2
     * through the JSONException branch.
     */
    private static class LockConferenceTask extends HttpGetTask
    {
        /**
         * Never null here, because lockConference throws NullPointerException before it constructs
         * the task.
         */
        private VoIP.CallBack callBack;
        
        public LockConferenceTask(VoIP.CallBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (!TextUtils.isEmpty(result))
                {
                    logger.d("LockMeetingTask result:" + result);
                    JSONObject obj = new JSONObject(result);
                    // getInt throws JSONException when "code" is absent or not numeric. Control
                    // then goes to the catch below, so that case reports -2 rather than a server
                    // code.
                    int code = obj.getInt("code");
                    if (code == 0)
                    {
                        callBack.onSuccess();
                    }
                    else
                    {
                        // Any non-zero code is passed through unchanged, so the caller sees the
                        // server's own value together with a generic message.
                        callBack.onFailed(code, "error");
                    }
                }
                else
                {
                    callBack.onFailed(100, "会议锁定失败，无返回值");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onFailed(-2, "error");
            }
        }
    }
    
    /**
     * Parses the reply to the high-resolution switch request that changeHighResolution sends. Its
     * outcomes are the same as the lock task: 0 means success, another code is passed through, an
     * empty body gives 100 and a parse failure gives -2.
     */
    private static class ChangeResolutionTask extends HttpGetTask
    {
        private VoIP.CallBack callBack;
        
        public ChangeResolutionTask(VoIP.CallBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            
            // Logged before the empty check, so a null or empty reply also appears in the log.
            logger.d("ChangeToHighResolutionTask 返回数据:" + result);
            try
            {
                if (!TextUtils.isEmpty(result))
                {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        callBack.onSuccess();
                    }
                    else
                    {
                        callBack.onFailed(code, "切换高分辨率失败");
                    }
                }
                else
                {
                    callBack.onFailed(100, "切换高分辨率失败，无返回值");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onFailed(-2, "error");
            }
        }
    }
    
    /**
     * 结束会议
     */
    private static class CloseConferenceTask extends HttpGetTask
    {
        /**
         * Callback for the reply to closeConference. The task follows the same code scheme as the
         * lock task: 0 means success, an empty body gives 100 and unparsable JSON gives -2.
         */
        private VoIP.CallBack callBack;
        
        public CloseConferenceTask(VoIP.CallBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (!TextUtils.isEmpty(result))
                {
                    logger.d("CloseMeetingTask 返回数据:" + result);
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0)
                    {
                        callBack.onSuccess();
                    }
                    else
                    {
                        callBack.onFailed(code, "error");
                    }
                }
                else
                {
                    callBack.onFailed(100, "会议结束失败，无返回值");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onFailed(-2, "error");
            }
        }
    }
    
    /**
     * 邀请成员
     */
    private static class AddMembersTask extends HttpGetTask
    {
        
        /**
         * Separate logger tag, so invite results can be filtered apart from the shared class
         * logger.
         */
        private static final MyLogger taskLogger = MyLogger.getLogger("ConferenceMembersAddTask");
        
        /**
         * Set once by the constructor. inviteMembersToConference throws before construction if the
         * callback is null.
         */
        private VoIP.CallBack callBack = null;
        
        public AddMembersTask(VoIP.CallBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            taskLogger.w("ConferenceMembersAddTask  result:" + result);
            try
            {
                // An empty reply is reported with the same constant the server uses for a download
                // failure. The caller tells the two cases apart only by the message.
                if (TextUtils.isEmpty(result))
                {
                    callBack.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE, "邀请会议成员失败，无返回值");
                }
                else
                {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        callBack.onSuccess();
                    }
                    else
                    {
                        // For each known server code the reported code equals the server code, so
                        // only the message text differs between branches. For example, a server
                        // code equal to ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE yields that same
                        // code and the member-limit message. Unknown codes fall through to the
                        // generic message.
                        if (code == ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE)
                        {
                            callBack.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE, "邀请会议成员失败，下载失败");
                        }
                        else if (code == ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE)
                        {
                            callBack.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE, "邀请会议成员失败，参数校检失败");
                        }
                        else if (code == ErrorCode.ERROR_INVITE_MEMBER_FAILED_CONFERENCE_NOT_EXIST)
                        {
                            callBack.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_CONFERENCE_NOT_EXIST, "邀请会议成员失败,指定的会议不存在 ");
                        }
                        else if (code == ErrorCode.ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE)
                        {
                            callBack.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE, "邀请会议成员失败,会议成员人数达到最大值 ");
                        }
                        else
                        {
                            callBack.onFailed(code, "邀请会议成员失败");
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                callBack.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE, "解析出错");
            }
            
        }
    }
    
    /**
     * 剔除会议成员
     */
    private static class KickMemberTask extends HttpGetTask
    {
        
        /**
         * Own tag for kick results. Note that onPostExecute below never writes to it.
         */
        private static final MyLogger taskLogger = MyLogger.getLogger("ConferenceMembersKickTask");
        
        private VoIP.CallBack callBack = null;
        
        public KickMemberTask(VoIP.CallBack callback)
        {
            this.callBack = callback;
            
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (TextUtils.isEmpty(result))
                {
                    callBack.onFailed(ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE, "剔除会议成员失败，无返回值");
                    // The early return keeps an empty reply from reaching the JSONObject
                    // constructor, which would otherwise throw on null or empty text.
                    return;
                }
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                if (code == 0)
                {
                    callBack.onSuccess();
                }
                else
                {
                    // Known kick failure codes map to the identical constant with a specific
                    // message. The no-permission code tells the caller that only the creator may
                    // remove members.
                    if (code == ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE)
                    {
                        callBack.onFailed(ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE, "剔除会议成员失败，下载失败");
                    }
                    else if (code == ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE)
                    {
                        callBack.onFailed(ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "剔除会议成员失败，参数校检失败");
                    }
                    else if (code == ErrorCode.ERROR_KICK_MEMBER_FAILED_NO_PERMISSION)
                    {
                        callBack.onFailed(ErrorCode.ERROR_KICK_MEMBER_FAILED_NO_PERMISSION, "剔除会议成员失败，只有会议创建者才有权限");
                    }
                    else
                    {
                        callBack.onFailed(code, "剔除会议成员失败");
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                callBack.onFailed(ErrorCode.ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE, "解析出错");
            }
            
        }
    }
    
    /**
     * Fetches details for one conference. It builds its own request URL inside doInBackground from
     * the host account and access code held in its fields, and ignores the URL argument given to
     * execute.
     */
    private static class GetMeetingInfoTask extends HttpGetTask
    {
        private VoIPConferenceDataCallBack callBack;
        
        private String hostAccount;
        
        private String accessCode;
        
        private GetMeetingInfoTask(String hostAccount, String accessCode, VoIPConferenceDataCallBack callback)
        {
            this.hostAccount = hostAccount;
            this.callBack = callback;
            this.accessCode = accessCode;
        }
        
        /**
         * @return 会议详情请求地址
         */
        private String getUrl()
        {
            // The access code is Base64-encoded as given. The host account is first passed through
            // StringUtils.getStringWithAppkey and then encoded. NO_WRAP keeps line breaks out of
            // the query string.
            String meetingNumber = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
            String creator = Base64.encodeToString(
                StringUtils.getStringWithAppkey(hostAccount).getBytes(), Base64.NO_WRAP);
            String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
            StringBuilder urlStr = new StringBuilder("https://");
            urlStr.append(VoIPConfig.getAddressConfer());
            urlStr.append("/conference/api/getMeetInfo.action?member=" + creator + "&accessCode="
                + meetingNumber + "&token=" + token);
            // maskToken swaps every occurrence of the token for asterisks, so the log line never
            // contains it while the returned URL still does.
            logger.i("GetMeetingInfoTask, " + maskToken(urlStr.toString(), token));
            return urlStr.toString();
            
        }
        
        @Override
        protected String doInBackground(String... params)
        {
            // Overwrites the first vararg with the real URL before the base class runs. The caller
            // must therefore pass at least one argument to execute, which getMeetingInfo does with
            // an empty string; calling execute with no arguments would throw
            // ArrayIndexOutOfBoundsException here.
            params[0] = getUrl();
            return super.doInBackground(params);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (TextUtils.isEmpty(result))
            {
                callBack.onFailed(100, "会议详情获取失败，无返回值");
            }
            else
            {
                try
                {
                    // A code-0 reply must carry a "members" array. The accessCode, creator and
                    // each member's phone are Base64 text and are decoded. Subject, lock and
                    // startTime are read as plain values, and lock defaults to 0 when absent.
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.getInt("code");
                    if (code == 0)
                    {
                        String accessCode = new String(
                            Base64.decode(jsonObj.optString("accessCode"), Base64.DEFAULT));
                        String creator = new String(
                            Base64.decode(jsonObj.optString("creator"), Base64.DEFAULT));
                        String subject = jsonObj.optString("subject");
                        int lock = jsonObj.optInt("lock");
                        String startTime = jsonObj.optString("startTime");
                        JSONArray memberArray = jsonObj.getJSONArray("members");
                        List<MediaMember> list = new ArrayList<MediaMember>();
                        for (int i = 0; i < memberArray.length(); i++)
                        {
                            JSONObject obj = memberArray.getJSONObject(i);
                            String status = obj.optString("status");
                            int mute = obj.optInt("mute");
                            int csCall = obj.optInt("cs_call");
                            obj.optString("videossrc");
                            String userName = new String(
                                Base64.decode(obj.optString("phone"), Base64.DEFAULT));
                            // The first MediaMember argument is the decoded phone with the app key
                            // part removed by StringUtils. The last argument keeps the full
                            // decoded name, so both forms reach the model.
                            list.add(new MediaMember(StringUtils.getStringWithOutAppKey(userName),
                                status, mute, csCall, "", userName));
                        }
                        
                        // Lock is converted from int to string (0 becomes "0"), and the last
                        // argument is always the string "3" regardless of the reply.
                        ConferenceData conferenceData = new ConferenceData(accessCode, subject,
                            creator, startTime, lock + "", 3 + "");
                        conferenceData.setMediaMembers(list);
                        callBack.onSuccess(conferenceData);
                    }
                    else
                    {
                        callBack.onFailed(code, "会议详情获取失败");
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    
                }
            }
        }
        
    }
    
    /**
     * Looks up a conference by creator and member and hands back only the first entry the server
     * lists. An empty list is reported the same way as server code -1002.
     */
    private static class GetConferenceDataTask extends HttpGetTask
    {
        private VoIPConferenceDataCallBack callBack;
        
        /**
         * Filled during onPostExecute. An AsyncTask instance runs only once, so the list starts
         * empty for every request.
         */
        private List<ConferenceData> conferenceList = new ArrayList<>();
        
        public GetConferenceDataTask(VoIPConferenceDataCallBack callback)
        {
            this.callBack = callback;
        }
        
        /**
         * Decodes the Base64 accessCode and creator. A missing field becomes an empty string after
         * decoding. Lock defaults to "0" and video to "1" when the reply omits them.
         */
        private ConferenceData parseConference(JSONObject jsonObject)
        {
            String meetingNumber = new String(
                Base64.decode(jsonObject.optString("accessCode"), Base64.DEFAULT));
            String creatorAccount = new String(
                Base64.decode(jsonObject.optString("creator"), Base64.DEFAULT));
            String subject = jsonObject.optString("subject");
            String startTime = jsonObject.optString("startTime");
            String lock = jsonObject.optString("lock", "0");
            String video = jsonObject.optString("video", "1");
            return new ConferenceData(meetingNumber, subject, creatorAccount,
                startTime, lock, video);
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            if (TextUtils.isEmpty(result))
            {
                callBack.onFailed(100, "查询无返回值");
            }
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reading the code as a string makes a numeric 0 and a quoted "0" both compare
                    // equal to "0".
                    String resultCode = jsonObject.optString("code");
                    if ("0".equals(resultCode))
                    {
                        // optString returns the array's JSON text when "content" is a real array,
                        // and the text itself when it is a quoted string, so both shapes parse
                        // here. A missing "content" gives an empty string, which makes the
                        // JSONArray constructor throw into the catch below (-2).
                        JSONArray jsonArray = new JSONArray(jsonObject.optString("content"));
                        JSONObject jObject;
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // Each element must be a JSON object. Any other element type throws
                            // ClassCastException, which the catch-all below reports as -2.
                            jObject = (JSONObject)jsonArray.get(i);
                            ConferenceData conferenceData = parseConference(jObject);
                            conferenceList.add(conferenceData);
                        }
                        if (conferenceList.size() > 0)
                        {
                            callBack.onSuccess(conferenceList.get(0));
                        }
                        else
                        {
                            callBack.onFailed(-1002, "此会议不存在");
                        }
                    }
                    else if ("-1002".equals(resultCode))
                    {
                        callBack.onFailed(-1002,
                            "此会议不存在");
                    }
                    else
                    {
                        // optInt parses numeric strings, so a code of "-5" arrives as -5. A
                        // non-numeric code arrives as 0.
                        callBack.onFailed(jsonObject.optInt("code"), "error");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
            }
        }
    }
    
    /**
     * Parses the list of conferences the user created. Server code -1002 is treated as an empty
     * success, not a failure, so callers receive an empty list rather than an error when nothing
     * exists.
     */
    private static class GetConferenceListTask extends HttpGetTask
    {
        
        private VoIPConferenceDataListCallBack callBack = null;
        
        public GetConferenceListTask(VoIPConferenceDataListCallBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Created before the empty check so that both the code-0 path and the -1002 path
                // can hand back the same, possibly empty, list.
                List<ConferenceData> list = new ArrayList<ConferenceData>();
                if (!TextUtils.isEmpty(result))
                {
                    logger.d("GetMySelfMeetingsTask result:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        JSONArray jsons = json.getJSONArray("content");
                        
                        for (int i = 0; i < jsons.length(); i++)
                        {
                            JSONObject jObject = (JSONObject)jsons.get(i);
                            String meetingNumber = new String(
                                Base64.decode(jObject.optString("accessCode"), Base64.DEFAULT));
                            // Entries whose accessCode is missing or decodes to an empty string
                            // are skipped. For example, a three-entry content array with one blank
                            // accessCode yields a list of two.
                            if (!TextUtils.isEmpty(meetingNumber))
                            {
                                String creatorAccount = new String(
                                    Base64.decode(jObject.optString("creator"), Base64.DEFAULT));
                                String subject = jObject.optString("subject");
                                String startTime = jObject.optString("startTime");
                                // optInt defaults to 0, so a missing lock or video field becomes
                                // "0" in the model, unlike the string defaults used by
                                // parseConference above.
                                String lock = jObject.optInt("lock") + "";
                                String meetingType = jObject.optInt("video") + "";
                                ConferenceData conferenceData = new ConferenceData(meetingNumber,
                                    subject, creatorAccount, startTime, lock, meetingType);
                                list.add(conferenceData);
                            }
                        }
                        callBack.onSuccess(list);
                    }
                    else if (code == -1002)
                    {
                        callBack.onSuccess(list);
                    }
                    else
                    {
                        callBack.onFailed(code, "error");
                    }
                    
                }
                else
                {
                    callBack.onFailed(100, "获取会议列表失败，无返回值");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onFailed(-2, "error");
            }
        }
    }
    
    /**
     * Handles the reply to an instant-conference creation. On success it dials the new conference
     * straight away and reports success only when the dial call itself succeeds.
     */
    private static class InstantCreateTask extends HttpPostTask
    {
        private int type;
        
        /**
         * The call type forwarded to CMVoIPManager.callOut, chosen by the caller of
         * createConference.
         */
        private int callType;
        
        private VoIPInstantConferenceCallBack callBack = null;
        
        InstantCreateTask(VoIPInstantConferenceCallBack callback, int callType, int type)
        {
            this.callBack = callback;
            this.type = type;
            this.callType = callType;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                if (TextUtils.isEmpty(result))
                {
                    callBack.onError("会议创建失败，无返回值");
                }
                else
                {
                    logger.e("返回数据:" + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        // getInt throws JSONException when cs_time is missing. A code-0 reply
                        // without it is therefore reported as a parse error, and no call is
                        // placed.
                        int csTime = json.getInt("cs_time");
                        
                        String accessCode = new String(
                            Base64.decode(json.optString("accessCode"), Base64.DEFAULT));
                        // The decoded access code is used as the number to dial. A non-negative
                        // result counts as success and is handed to the callback together with the
                        // access code, confId and cs_time.
                        int calloutResult = CMVoIPManager.getInstance().callOut(accessCode, callType, null);
                        logger.e("calloutResult:" + calloutResult);
                        if (calloutResult >= 0)
                        {
                            callBack.onSuccess(calloutResult, accessCode, json.optString("confId"),
                                csTime);
                        }
                        else if (calloutResult == -2)
                        {
                            callBack.onError("会议创建失败,非空闲状态(-2)");
                        }
                        else if (calloutResult == -3)
                        {
                            callBack.onError("会议创建失败,未连接成功(-3)");
                        }
                        else if (calloutResult == -5)
                        {
                            callBack.onError("会议创建失败,未初始化(-5)");
                        }
                        else
                        {
                            callBack.onError("会议创建失败,接口调用失败");
                        }
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY)
                    {
                        callBack.onError("会议创建失败，预约的开始时间早于当前网络时间");
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR)
                    {
                        callBack.onError("会议创建失败，会议主题出错");
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY)
                    {
                        callBack.onError("会议创建失败，没有创建者");
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_STARTIME_FORMAT_ERROR)
                    {
                        callBack.onError("会议创建失败,会议开始的时间格式不对");
                    }
                    else if (code == ErrorCode.ERROR_CONRERENCE_CREATE_FAILED_NOFREE_CHANNEL)
                    {
                        callBack.onError("无空闲接入号");
                    }
                    else
                    {
                        callBack.onError("会议创建失败，return code :" + code);
                    }
                }
            }
            catch (JSONException e)
            {
                callBack.onError("会议创建失败，字符串解析出错");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Handles the reply to a reservation (scheduled) conference creation. Nothing is dialled here;
     * the callback only receives the reserved access code and conference id.
     */
    private static class ReservationCreateTask extends HttpPostTask
    {
        
        private int type;
        
        private VoIPReservationConferenceCallBack callBack = null;
        
        public ReservationCreateTask(VoIPReservationConferenceCallBack callback, int type)
        {
            this.callBack = callback;
            this.type = type;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                if (TextUtils.isEmpty(result))
                {
                    callBack.onError("会议创建失败，无返回值");
                }
                else
                {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0)
                    {
                        logger.d("result:" + result);
                        // accessCode is read with optInt and is not Base64-decoded, unlike the
                        // instant path. It becomes 0 if absent or not numeric.
                        callBack.onSuccess(json.optInt("accessCode"), json.optString("confId"));
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY)
                    {
                        callBack.onError("会议创建失败，预约的开始时间早于当前网络时间");
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR)
                    {
                        callBack.onError("会议创建失败，会议主题出错");
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY)
                    {
                        callBack.onError("会议创建失败，没有创建者");
                    }
                    else if (code == ErrorCode.ERROR_CONFERENCE_CREATE_FAILED_STARTIME_FORMAT_ERROR)
                    {
                        callBack.onError("会议创建失败,会议开始的时间格式不对");
                    }
                    else if (code == ErrorCode.ERROR_CONRERENCE_CREATE_FAILED_NOFREE_CHANNEL)
                    {
                        callBack.onError("无空闲接入号");
                    }
                    else
                    {
                        callBack.onError("会议创建失败，return code :" + code);
                    }
                }
            }
            catch (JSONException e)
            {
                callBack.onError("会议创建失败，字符串解析出错");
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * Passes the raw reply of the member-status request, which may be null or empty, straight to
     * onResult. Parsing is left to the callback.
     */
    private static class GetMemberStatusTask extends HttpPostTask
    {
        
        private VoIPConferenceCallBack callBack = null;
        
        public GetMemberStatusTask(VoIPConferenceCallBack callback)
        {
            this.callBack = callback;
            
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            
            callBack.onResult(result);
        }
    }
    
    /**
     * 查询会议成员状态
     */
    private static class QueryMemberStatusTask extends HttpPostTask
    {
        
        /**
         * Receives either a member list or one integer failure code. Exactly one of onSuccess or
         * onFail runs per reply, unless a runtime exception occurs while parsing members.
         */
        private QueryConferenceStatusBack callBack = null;
        
        public QueryMemberStatusTask(QueryConferenceStatusBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            // Built up across the loop and handed to onSuccess only after the whole members array
            // has been read.
            List<Member> mUserList = new ArrayList<Member>();
            if (!TextUtils.isEmpty(result))
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(result);
                    int code = jsonObj.getInt("code");
                    if (code == 0)
                    {
                        JSONArray members = jsonObj.getJSONArray("members");
                        for (int i = 0; i < members.length(); i++)
                        {
                            // opt returns null for a JSON null element, and such elements are
                            // skipped. Entries with an empty phone are skipped as well.
                            JSONObject jObject = (JSONObject)members.opt(i);
                            if (jObject != null)
                            {
                                String phone = jObject.getString("phone");
                                if (!TextUtils.isEmpty(phone))
                                {
                                    String status = jObject.getString("status");
                                    Member member = new Member();
                                    member.setUserName(phone);
                                    // Only a status that parses to 1 marks the member as joined;
                                    // any other number, such as 0 or 2, marks it not joined. A
                                    // non-numeric status throws NumberFormatException, which this
                                    // catch block does not handle.
                                    if (Integer.parseInt(status) == 1)
                                    {
                                        member.setJoined(true);
                                    }
                                    else
                                    {
                                        member.setJoined(false);
                                    }
                                    mUserList.add(member);
                                }
                            }
                        }
                    }
                    else
                    {
                        // The return stops the code after the try block from also calling
                        // onSuccess for a failed reply.
                        callBack.onFail(code);
                        return;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    callBack.onFail(-2);
                    return;
                }
                // Reached only on code 0. A code-0 reply with an empty members array still gives
                // onSuccess with an empty list.
                callBack.onSuccess(mUserList);
            }
            else
            {
                // An empty reply is the only case reported as -1007 in this task.
                callBack.onFail(-1007);
            }
        }
    }
    
    /**
     * Parses the reply to a mute or unmute request. It uses the same scheme as the lock task: 0
     * means success, another code is passed through, an empty body gives 100 and unparsable JSON
     * gives -2.
     */
    private static class SetMemberMuteTask extends HttpGetTask
    {
        private VoIP.CallBack callBack;
        
        public SetMemberMuteTask(VoIP.CallBack callback)
        {
            this.callBack = callback;
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                if (!TextUtils.isEmpty(result))
                {
                    logger.d("SetMemberMuteTask 返回数据:" + result);
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0)
                    {
                        callBack.onSuccess();
                    }
                    else
                    {
                        callBack.onFailed(code, "禁言失败");
                    }
                }
                else
                {
                    callBack.onFailed(100, "禁言失败");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                callBack.onFailed(-2, "禁言失败");
            }
        }
    }
    
    // 经转换后 KEYCODE_0到KEYCODE_9对应0到9，#键KEYCODE_POUND对应11，*键KEYCODE_STAR对应10
    public static int converToNum(int keyCode)
    {
        // Any key code not listed below also returns 0, so KEYCODE_0 and an unmapped key give the
        // same result. For example, KEYCODE_7 gives 7 and KEYCODE_STAR gives 10.
        int num = 0;
        
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_0:
                num = 0;
                break;
            case KeyEvent.KEYCODE_1:
                num = 1;
                break;
            case KeyEvent.KEYCODE_2:
                num = 2;
                break;
            case KeyEvent.KEYCODE_3:
                num = 3;
                break;
            case KeyEvent.KEYCODE_4:
                num = 4;
                break;
            case KeyEvent.KEYCODE_5:
                num = 5;
                break;
            case KeyEvent.KEYCODE_6:
                num = 6;
                break;
            case KeyEvent.KEYCODE_7:
                num = 7;
                break;
            case KeyEvent.KEYCODE_8:
                num = 8;
                break;
            case KeyEvent.KEYCODE_9:
                num = 9;
                break;
            case KeyEvent.KEYCODE_STAR:
                num = 10;
                break;
            case KeyEvent.KEYCODE_POUND:
                num = 11;
                break;
        }
        return num;
    }
    
    public static int converToAscii(int num)
    {
        // The argument is matched against KeyEvent key codes, not digit values. Each match yields
        // the ASCII code of the key's character: KEYCODE_5 gives 53 for '5', KEYCODE_STAR gives 42
        // for '*', KEYCODE_POUND gives 35 for '#'. Anything else gives 0.
        int ASCII = 0;
        
        switch (num)
        {
            case KeyEvent.KEYCODE_0:
                ASCII = 48;
                break;
            case KeyEvent.KEYCODE_1:
                ASCII = 49;
                break;
            case KeyEvent.KEYCODE_2:
                ASCII = 50;
                break;
            case KeyEvent.KEYCODE_3:
                ASCII = 51;
                break;
            case KeyEvent.KEYCODE_4:
                ASCII = 52;
                break;
            case KeyEvent.KEYCODE_5:
                ASCII = 53;
                break;
            case KeyEvent.KEYCODE_6:
                ASCII = 54;
                break;
            case KeyEvent.KEYCODE_7:
                ASCII = 55;
                break;
            case KeyEvent.KEYCODE_8:
                ASCII = 56;
                break;
            case KeyEvent.KEYCODE_9:
                ASCII = 57;
                break;
            case KeyEvent.KEYCODE_STAR:
                ASCII = 42;
                break;
            case KeyEvent.KEYCODE_POUND:
                ASCII = 35;
                break;
        }
        return ASCII;
    }
    
    /**
     * 创建立即会议
     */
    public static void createConference(final VoIPInstantConferenceCallBack callBack, int callType,
        int type, final String subject, final List<String> mUserList, final String startTime,
        final String password)
    {
        // A null callback throws at once instead of being ignored, because the validation and
        // network results below have no other way to be reported.
        if (callBack == null)
        {
            throw new NullPointerException();
        }
        // The creator is always the account stored in AccountSave, not a parameter. It is checked
        // here and again inside checkCreateParams.
        final String userName = AccountSave.account;
        
        if (!StringUtils.checkUserName(userName))
        {
            callBack.onError("创建会议人输入有误");
            return;
        }
        
        StringBuilder builder = new StringBuilder();
        // checkCreateParams fills builder with the "|"-separated member list, leaving out the
        // creator, and returns an error message or null. It can also throw
        // IllegalArgumentException or NullPointerException for a bad member name or a null
        // subject.
        String checkResult = checkCreateParams(subject, mUserList, startTime, password, builder);
        if (checkResult != null)
        {
            callBack.onError(checkResult);
            return;
        }
        
        InstantCreateTask task = new InstantCreateTask(callBack, callType, type);
        // Sent as form fields: creator with the app key part added by StringUtils and
        // Base64-encoded, the subject as plain text, and the member string Base64-encoded as one
        // value.
        task.addNameValuePair("creator",
            Base64.encodeToString(StringUtils.getStringWithAppkey(userName).getBytes(), Base64.NO_WRAP));
        task.addNameValuePair("subject", subject);
        task.addNameValuePair("member",
            Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP));
        task.addNameValuePair("type", type + "");
        task.addNameValuePair("startTime", startTime);
        // The pin field is omitted entirely when no password is given. A non-empty password has
        // already been confirmed as six digits by checkCreateParams.
        if (!TextUtils.isEmpty(password))
        {
            task.addNameValuePair("pin", password);
        }
        
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        // Only asterisks or an empty string are logged, so the log reveals whether a token exists
        // but never its value.
        logger.w("拉起会议的token:" + (TextUtils.isEmpty(token) ? "" : "******"));
        // token and version are sent together, and only when a token exists. Without a token,
        // checkCreateParams also rejects a member list that contains only the creator.
        if (!TextUtils.isEmpty(token))
        {
            task.addNameValuePair("token", token);
            task.addNameValuePair("version", "1.1");
        }
        // 3 为多媒体会议
        if (CallType.CALLTYPE_CONFERENCE_VIDEO == callType)
        {
            // Any call type other than CALLTYPE_CONFERENCE_VIDEO omits the video field.
            task.addNameValuePair("video", "1");
        }
        logger.w("拉起会议的url：" + VoIPConfig.getConferenceCreateUrl());
        // The reply goes to InstantCreateTask, which dials the new access code with the callType
        // given here.
        task.execute(VoIPConfig.getConferenceCreateUrl());
    }
    
    /**
     * 创建预约会议
     * 
     * @param subject 会议主题
     * @param mUserList 会议成员账号列表
     * @param startTime 会议开始时间
     * @param minute 会议时长，单位为分，至少1分钟，最大5小时
     * @param password 会议密码
     */
    public static void createConference(final VoIPReservationConferenceCallBack callBack,
        int callType, int type, final String subject, final List<String> mUserList,
        String startTime, int minute, final String password)
    {
        // Same validation order as the instant variant: a null callback throws, then the creator
        // account is checked, then checkCreateParams runs, then the length limit is checked.
        if (callBack == null)
        {
            throw new NullPointerException();
        }
        
        final String userName = AccountSave.account;
        if (!StringUtils.checkUserName(userName))
        {
            callBack.onError("创建会议人输入有误");
            return;
        }
        
        StringBuilder memberList = new StringBuilder();
        String checkResult = checkCreateParams(subject, mUserList, startTime, password, memberList);
        if (checkResult != null)
        {
            callBack.onError(checkResult);
            return;
        }
        
        // Valid durations are 1 to 300 minutes inclusive. For example, 300 is accepted, while 0
        // and 301 throw. The check runs after checkCreateParams, so member, subject and password
        // problems reach the callback before a bad duration throws.
        if (minute > 300 || minute <= 0)
        {
            throw new IllegalArgumentException("minute=" + minute + ",会议时长至少1分钟,最大5小时");
        }
        
        ReservationCreateTask task = new ReservationCreateTask(callBack, type);
        
        task.addNameValuePair("creator",
            Base64.encodeToString(StringUtils.getStringWithAppkey(userName).getBytes(), Base64.DEFAULT));
        
        task.addNameValuePair("subject", subject);
        task.addNameValuePair("member",
            Base64.encodeToString(memberList.toString().getBytes(), Base64.DEFAULT));
        
        // Duration in minutes, sent as the timeout field.
        task.addNameValuePair("timeout", minute + "");
        task.addNameValuePair("type", type + "");
        task.addNameValuePair("startTime", startTime);
        if (!TextUtils.isEmpty(password))
        {
            task.addNameValuePair("pin", password);
        }
        if (CallType.CALLTYPE_CONFERENCE_VIDEO == callType)
        {
            task.addNameValuePair("video", "1");
        }
        logger.w("url：" + VoIPConfig.getConferenceCreateUrl());
        task.execute(VoIPConfig.getConferenceCreateUrl());
    }
    
    /**
     * 获取会议成员状态
     * 
     * @param confId 会议id
     */
    public static void getConferenceMemberStatus(VoIPConferenceCallBack callBack, String confId)
    {
        // Unlike most entry points here, a null callback returns silently instead of throwing.
        if (callBack == null)
        {
            return;
        }
        // An empty confId produces onResult(null) without any network request, matching what
        // GetMemberStatusTask passes on for an empty reply.
        if (TextUtils.isEmpty(confId))
        {
            callBack.onResult(null);
            return;
        }
        GetMemberStatusTask task = new GetMemberStatusTask(callBack);
        task.addNameValuePair("confId", confId);
        task.execute(VoIPConfig.getConferenceMemberStatusUrl());
    }
    
    /**
     * 获取会议成员
     * 
     * @param accessCode 会议接入号
     */
    public static void queryConferenceStatus(QueryConferenceStatusBack callBack, String accessCode)
    {
        // No input checks are made. The stored account and the access code are sent as plain form
        // values, with no Base64 or app key step, and the reply is parsed by
        // QueryMemberStatusTask.
        QueryMemberStatusTask task = new QueryMemberStatusTask(callBack);
        task.addNameValuePair("member", AccountSave.account);
        task.addNameValuePair("accessCode", accessCode);
        task.execute(VoIPConfig.getQueryConferenceStatusUrl());
    }
    
    /**
     * 设置成员禁言状态
     */
    public static void setMemberMute(String member, String accessCode, String account,
        String status, VoIP.CallBack callBack)
    {
        if (callBack == null)
        {
            throw new NullPointerException();
        }
        // Checks run in a fixed order (access code, member, creator, then token) and only the
        // first failure is reported.
        if (TextUtils.isEmpty(accessCode))
        {
            callBack.onFailed(ErrorCode.ERROR_ACCESS_CODE_EMPTY, "会议号为空");
            return;
        }
        else if (TextUtils.isEmpty(member))
        {
            callBack.onFailed(ErrorCode.ERROR_MEMBER_ID_EMPTY, "成员id为空");
            return;
        }
        
        else if (TextUtils.isEmpty(account))
        {
            callBack.onFailed(ErrorCode.ERROR_CREATOR_ID_EMPTY, "创建者id为空");
            return;
        }
        
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token))
        {
            callBack.onFailed(ErrorCode.ERROR_TOKEN_EMPTY, "token为空");
            return;
        }
        
        // The template from VoIPConfig is filled positionally by String.format. It must hold five
        // placeholders in this order: access code, member, sender, status, token. Fewer
        // placeholders than arguments silently drops the extras. More placeholders throws
        // MissingFormatArgumentException.
        String urlStr = VoIPConfig.getMemberMuteUrl();
        String accessCodeStr = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
        String senderAccountStr = Base64.encodeToString(account.getBytes(), Base64.NO_WRAP);
        String memberAccountStr = Base64.encodeToString(member.getBytes(), Base64.NO_WRAP);
        // Status and token are inserted as given. The three account and code values are Base64
        // NO_WRAP text, so no line breaks enter the URL.
        String urlFormat = String.format(urlStr, accessCodeStr, memberAccountStr, senderAccountStr,
            status, token);
        SetMemberMuteTask task = new SetMemberMuteTask(callBack);
        task.execute(urlFormat);
    }
    
    /**
     * 锁定会议
     */
    public static void lockConference(String account, String accessCode, String lockStatus,
        VoIP.CallBack callBack)
    {
        if (callBack == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(accessCode))
        {
            callBack.onFailed(ErrorCode.ERROR_ACCESS_CODE_EMPTY, "会议号为空");
            return;
        }
        else if (TextUtils.isEmpty(account))
        {
            callBack.onFailed(ErrorCode.ERROR_CREATOR_ID_EMPTY, "创建者id为空");
            return;
        }
        
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token))
        {
            callBack.onFailed(ErrorCode.ERROR_TOKEN_EMPTY, "token为空");
            return;
        }
        
        // The template is filled in the order access code, sender account, lock status, token.
        // lockStatus is forwarded unchanged, so its meaning is set by the server.
        String urlStr = VoIPConfig.getLockConferenceUrl();
        String accessCodeStr = Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP);
        String senderAccountStr = Base64.encodeToString(account.getBytes(), Base64.NO_WRAP);
        String urlFormat = String.format(urlStr, accessCodeStr, senderAccountStr, lockStatus, token);
        LockConferenceTask task = new LockConferenceTask(callBack);
        task.execute(urlFormat);
    }
    
    /**
     * 获取我创建的会议列表
     * 
     * @param account 用户账号
     * @throws NullPointerException
     */
    public static void getMyConferenceList(String account, VoIPConferenceDataListCallBack callBack)
    {
        // A null callback throws. An empty account or a missing token is reported through the
        // callback before any request is made.
        if (callBack == null)
        {
            throw new NullPointerException();
        }

        if (TextUtils.isEmpty(account))
        {
            callBack.onFailed(ErrorCode.ERROR_USER_ID_EMPTY, "用户id为空");
            return;
        }
        
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token))
        {
            callBack.onFailed(ErrorCode.ERROR_TOKEN_EMPTY, "token为空");
            return;
        }
        // The template takes two values: the Base64 account and then the token.
        String urlStr = VoIPConfig.getMyConferenceListUrl();
        String senderAccountStr = Base64.encodeToString(account.getBytes(), Base64.NO_WRAP);
        String urlFormat = String.format(urlStr, senderAccountStr, token);
        GetConferenceListTask task = new GetConferenceListTask(callBack);
        task.execute(urlFormat);
    }
    
    /**
     * 查询会议ID的会议信息
     * 
     * @param account 用户账号
     * @param creator 创建者账号
     * @throws NullPointerException
     */
    public static void searchOtherConferenceInfo(String account, String creator,
        VoIPConferenceDataCallBack callBack)
    {
        if (callBack == null)
        {
            throw new NullPointerException();
        }
        // The creator is checked before the account, so when both are empty only the creator error
        // is reported.
        if (TextUtils.isEmpty(creator))
        {
            callBack.onFailed(ErrorCode.ERROR_CREATOR_ID_EMPTY, "创建者id为空");
            return;
        }
        else if (TextUtils.isEmpty(account))
        {
            callBack.onFailed(ErrorCode.ERROR_USER_ID_EMPTY, "用户id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token))
        {
            callBack.onFailed(ErrorCode.ERROR_TOKEN_EMPTY, "token为空");
            return;
        }
        String urlStr = VoIPConfig.getSearchOtherConferenceInfoUrl();
        // The account goes into the first placeholder and the creator into the second, followed by
        // the token.
        String senderAccountStr = Base64.encodeToString(creator.getBytes(), Base64.NO_WRAP);
        String memberAccountStr = Base64.encodeToString(account.getBytes(), Base64.NO_WRAP);
        String urlFormat = String.format(urlStr, memberAccountStr, senderAccountStr, token);
        GetConferenceDataTask task = new GetConferenceDataTask(callBack);
        task.execute(urlFormat);
    }

    /**
     * 获取会议详情
     * 
     * @param hostAccount 创建者账号
     * @param accessCode 会议号
     * @param callBack
     */
    public static void getMeetingInfo(String hostAccount, String accessCode,
        VoIPConferenceDataCallBack callBack)
    {
        // No argument is checked here. A null callback or access code surfaces later as a
        // NullPointerException inside the task. The empty string only fills the slot that
        // doInBackground replaces with the real URL.
        GetMeetingInfoTask task = new GetMeetingInfoTask(hostAccount, accessCode, callBack);
        task.execute("");
        return;
    }
    
    public static void getConferenceEvent(VoIPConferenceMemberStatusCallBack2 callBack, String id,
        int waitTime)
    {
        
    }
    
    /**
     * 邀请会议成员
     * 
     * @param accessCode 会议号
     * @param members 被邀请的成员账号列表
     */
    public static void inviteMembersToConference(String accessCode, List<String> members,
        VoIP.CallBack callback)
    {
        // A null callback throws before the member list is checked.
        if (callback == null)
        {
            throw new NullPointerException();
        }
        
        StringBuffer memberList = new StringBuffer();
        // Returns an error message for an empty list or a list that contains only the current
        // user. It throws IllegalArgumentException for any member name that fails
        // StringUtils.checkUserName.
        String checkMemberResult = appendMembers(members, memberList);
        if (checkMemberResult != null)
        {
            callback.onFailed(ErrorCode.ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE, checkMemberResult);
            return;
        }

        AddMembersTask task = new AddMembersTask(callback);
        String memberListStr = Base64.encodeToString(memberList.toString().getBytes(),
            Base64.NO_WRAP);
        // The sender is the stored account with the app key part added, Base64-encoded.
        String sendAccount = Base64.encodeToString(
            StringUtils.getStringWithAppkey(AccountSave.account).getBytes(), Base64.NO_WRAP);
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        // The template is filled in the order members, access code, sender, token. The access code
        // goes in as given, without Base64 encoding.
        String url = String.format(VoIPConfig.getAddConferenceMembersUrl(), memberListStr,
            accessCode, sendAccount, token);
        // The full URL carries the token, so only the masked form is logged.
        logger.w("url:" + maskToken(url, token));
        task.execute(url);
    }
    
    /**
     * 剔除一个会议成员
     * 
     * @param accessCode 会议号
     * @param memberName 需要剔除的成员账号
     * @param callback
     */
    public static void kickMemberFromConference(String accessCode, String memberName,
        VoIP.CallBack callback)
    {
        if (callback == null)
        {
            throw new NullPointerException();
        }
        // An empty name is reported through the callback. A non-empty but malformed name throws
        // instead, so callers must be ready for both outcomes.
        if(TextUtils.isEmpty(memberName))
        {
            callback.onFailed(ErrorCode.ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE, "请输入要剔除会议成员的用户名");
            return;
        }
        if (!StringUtils.checkUserName(memberName))
        {
            throw new IllegalArgumentException("剔除的会议成员用户名不合法");
        }        
        String urlStr = VoIPConfig.getKickMembersFromConferenceUrl();
        KickMemberTask task = new KickMemberTask(callback);
        // The kicked member name is Base64-encoded as given, without the app key step applied to
        // the sender.
        String memberListStr = Base64.encodeToString(memberName.getBytes(), Base64.NO_WRAP);
        String sendAccount = Base64.encodeToString(
            StringUtils.getStringWithAppkey(AccountSave.account).getBytes(), Base64.NO_WRAP);


        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        // String.valueOf turns a null access code into the text "null" before encoding.
        // Placeholder order is member, access code, sender, token.
        String url = String.format(urlStr, memberListStr, Base64.encodeToString(
            String.valueOf(accessCode).getBytes(), Base64.NO_WRAP), sendAccount,
            token);
        
        logger.w("url:" + maskToken(url, token));
        task.execute(url);
    }
    
    /**
     * 结束会议
     * 
     * @param account
     * @param accessCode
     * @param callback
     */
    public static void closeConference(String account, String accessCode, VoIP.CallBack callback)
    {
        if (callback == null)
        {
            throw new NullPointerException();
        }

        if (TextUtils.isEmpty(accessCode))
        {
            callback.onFailed(ErrorCode.ERROR_ACCESS_CODE_EMPTY, "会议号为空");
            return;
        }
        else if (TextUtils.isEmpty(account))
        {
            callback.onFailed(ErrorCode.ERROR_CREATOR_ID_EMPTY, "创建者id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token))
        {
            callback.onFailed(ErrorCode.ERROR_TOKEN_EMPTY, "token为空");
            return;
        }
        String urlStr = VoIPConfig.getCloseConferenceUrl();
        CloseConferenceTask task = new CloseConferenceTask(callback);
        // Placeholder order is the Base64 access code, then the Base64 account, then the token.
        String urlFormat = String.format(urlStr, Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP),
            Base64.encodeToString(account.getBytes(), Base64.NO_WRAP), token);
        task.execute(urlFormat);
        
    }
    
    /**
     * 切换高分辨率
     * 
     * @param callback
     */
    public static void changeHighResolution(String account, String accessCode, String memberName,
        VoIP.CallBack callback)
    {
        if (callback == null)
        {
            throw new NullPointerException();
        }
        if (TextUtils.isEmpty(accessCode))
        {
            callback.onFailed(ErrorCode.ERROR_ACCESS_CODE_EMPTY, "会议号为空");
            return;
        }
        else if (TextUtils.isEmpty(account))
        {
            callback.onFailed(ErrorCode.ERROR_USER_ID_EMPTY, "用户id为空");
            return;
        }
        else if (TextUtils.isEmpty(memberName))
        {
            callback.onFailed(ErrorCode.ERROR_MEMBER_ID_EMPTY, "成员id为空");
            return;
        }
        String token = VoIPEngine.getInstance().getUserPasswordEncrypted();
        if (TextUtils.isEmpty(token))
        {
            callback.onFailed(ErrorCode.ERROR_TOKEN_EMPTY, "token为空");
            return;
        }
        String urlStr = VoIPConfig.getChangeHighResolutionUrl();
        ChangeResolutionTask task = new ChangeResolutionTask(callback);
        // Placeholder order differs from the other templates: account, token, access code, the
        // literal "1", then member name. The template must follow this same order.
        String urlFormat = String.format(urlStr,
            Base64.encodeToString(account.getBytes(), Base64.NO_WRAP),
            token, Base64.encodeToString(accessCode.getBytes(), Base64.NO_WRAP), "1",
            Base64.encodeToString(memberName.getBytes(), Base64.NO_WRAP));
        task.execute(urlFormat);
    }
    
    /**
     * Second step of a log upload. It posts the stored link together with the app key, device id,
     * appType 4 and the SDK version. The success or failure of this post is the final result the
     * caller of uploadLog receives.
     */
    private static void uploadFileLink(String fileName, final VoIP.CallBack callBack)
    {
        RequestParams params = new RequestParams();
        params.put("appkey", ImsAccout.authAppKey);
        params.put("deviceId", ImsAccout.deviceId);
        params.put("appType", 4);
        params.put("log", fileName);
        params.put("version", VoIPConstant.VOIP_SDK_VERSION);
        
        logger.d("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false,
            VoIPConfig.getLogLinkAddress(), params));
        
        HttpVoipClient.post(VoIPConfig.getLogLinkAddress(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, Header[] headers, String response)
            {

                logger.d("uploadFileLink onSuccess");

                callBack.onSuccess();

            }
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable throwable)
            {

                logger.w("uploadFileLink onFailure code: " + code + " " + response);
                // parseErrorMsg takes the error code from the response body and falls back to
                // ERROR_HTTP_ERROR when it cannot.
                int errorCode = VoIPEngine.parseErrorMsg(response, ErrorCode.ERROR_HTTP_ERROR);
                callBack.onFailed(errorCode, "文件链接上传失败");
                
            }
        });
    }
    
    private static void uploadFile(final File file, final VoIP.CallBack callBack)
    {
        RequestParams params = new RequestParams();
        // The server-side file name is the current time in milliseconds plus ".zip". For example,
        // 1234567890123 gives "1234567890123.zip".
        String fileName = System.currentTimeMillis() + ".zip";
        params.put("fileName", fileName);
        try
        {
            params.put("file", file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        // A fresh client with a 10-second timeout is used for the file itself. The link post goes
        // through HttpVoipClient instead.
        client.setTimeout(10 * 1000);
        client.post(VoIPConfig.getUploadFileUrl(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable throwable)
            {

                logger.w("uploadLog onFailure code: " + code + " " + response);
                // The local zip is deleted in both outcomes, so any retry must rebuild it with
                // uploadLog.
                file.delete();
                callBack.onFailed(ErrorCode.ERROR_HTTP_ERROR, "文件上传失败");
            }
            
            @Override
            public void onSuccess(int code, Header[] headers, String response)
            {
                logger.d("uploadLog onSuccess : " + response);
                // Deletion happens before the link is forwarded. The link step only needs the
                // returned URL text, not the local file.
                file.delete();
                if (!TextUtils.isEmpty(response))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        if (TextUtils.isEmpty(jsonObject.optString("original_link")))
                        {
                            return;
                        }
                        // Only a reply that carries a non-empty original_link moves on to
                        // uploadFileLink, which then reports the final result. An empty body or
                        // unparsable JSON falls through to the failure call below.
                        uploadFileLink(jsonObject.optString("original_link"), callBack);
                        return;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    
                }
                callBack.onFailed(ErrorCode.ERROR_HTTP_ERROR, "文件上传失败");
            }
        });
    }
    
    /**
     * Adds the file or folder found at folderString + fileString to the archive, recursing into
     * folders. Each entry is named with the fileString passed in, not the full path. For a folder
     * logs holding a.txt and sub/b.txt, the entries are named "a.txt" and "b.txt". putNextEntry
     * throws ZipException if two files anywhere in the tree share a name.
     */
    private static void addToZip(String folderString, String fileString,
        ZipOutputStream zipOutputSteam) throws IOException
    {
        logger.i("folderString: " + folderString + "\nfileString: " + fileString
            + "\n==========================");
        // A null stream is ignored silently, so nothing is written and no exception is raised.
        if (zipOutputSteam == null)
        {
            return;
        }
        File file = new File(folderString + fileString);
        if (file.isFile())
        {
            ZipEntry zipEntry = new ZipEntry(fileString);
            // The input stream is closed in the finally block, even when writing the entry fails
            // partway.
            FileInputStream inputStream = new FileInputStream(file);
            try
            {
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];
                
                while ((len = inputStream.read(buffer)) != -1)
                {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            }
            finally
            {
                inputStream.close();
            }
        }
        else
        {
            String fileList[] = file.list();
            // 若文件夹为空，则只需在目的地zip文件中写入一个目录进入点
            if (fileList.length <= 0)
            {
                // The trailing separator marks the entry as a directory in the archive.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            // 如果文件夹非空，则进行递归遍历
            int i = 0;
            while (i < fileList.length)
            {
                // The child's parent path is built with "/", while the root call in ZipFolder uses
                // File.separator. Both are the same on Android.
                addToZip(folderString + fileString + "/", fileList[i], zipOutputSteam);
                i++;
            }
        }
    }
    
    /**
     * @param folder 要压缩的文件或文件夹
     * @param outZipFileString 输出的zip文件路径
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public static void ZipFolder(File folder, String outZipFileString) throws IOException
    {
        // 创建Zip包
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outZipFileString));
        // folder.getParent() is null for a bare relative name, and the root path would then become
        // "null/". uploadLog rejects such paths before calling.
        logger.i("----> " + folder.getParent() + " === " + folder.getAbsolutePath());
        // 压缩文件
        addToZip(folder.getParent() + File.separator, folder.getName(), outZip);
        // 完成和关闭
        outZip.finish();
        // finish writes the archive's central directory, and close releases the file stream. Both
        // must run for the archive to be readable.
        outZip.close();
        logger.i("zip finished");
    }
    
    public static void uploadLog(String path, VoIP.CallBack callBack)
    {
        // An empty path and the external storage root itself are both rejected, so the whole
        // storage root is never zipped.
        if (TextUtils.isEmpty(path))
        {
            logger.w("uploadLog path: null");
            callBack.onFailed(ErrorCode.ERROR_PARMA_ERROR, "参数异常");
            return;
        }
        if (path.equals(Environment.getExternalStorageDirectory().getPath()))
        {
            logger.w("uploadLog path: " + Environment.getExternalStorageDirectory().getPath());
            callBack.onFailed(ErrorCode.ERROR_PARMA_ERROR, "参数异常");
            return;
        }
        // Always the same file name at the storage root. Any existing copy is deleted and
        // recreated, so concurrent uploads would overwrite each other's archive.
        File zipFile = new File(Environment.getExternalStorageDirectory() + File.separator
            + "imslog.zip");
        try
        {
            if (zipFile.exists())
            {
                zipFile.delete();
            }
            zipFile.createNewFile();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String zipFilePath = zipFile.getAbsolutePath();
        try
        {
            File srcFile = new File(path);
            // A path with no parent, such as "logs", is refused. ZipFolder needs a parent
            // directory to build entry paths.
            if (srcFile.getParent() == null && callBack != null)
            {
                callBack.onFailed(ErrorCode.ERROR_PARMA_ERROR, "参数异常");
                return;
            }
            // Zipping must finish before the upload starts. uploadFile deletes the zip once the
            // server responds.
            ZipFolder(srcFile, zipFilePath);
            uploadFile(zipFile, callBack);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Result handler for the fault report. The reply is only logged, and no caller is notified.
     */
    private static class FaultReportTask extends HttpPostJsonTask
    {
        @Override
        protected void onPostExecute(String result)
        {
            logger.i("SendImsFaultReportTask: " + result);
        }
    }
    
    public static void sendImsFaultReport(String authName, String sipRes, String retryCount,
        String sbc, String desc, int loginResult)
    {
        logger.i("sendImsFaultReport!");
        // One timestamp string is used three times: as loginTime inside the encrypted content, as
        // the outer timestamp, and inside the signed text. The server can then check all three
        // against each other.
        String timeStamp = System.currentTimeMillis() + "";
        JSONObject item = new JSONObject();
        try
        {
            item.put("loginTime", timeStamp);
            item.put("hostNum", ImsAccout.hostNum);
            item.put("firmwareVersion", ImsAccout.vendorVersion);
            item.put("sdkVersion", CMImsManager.getInstance().getVersion());
            item.put("authName", authName);
            item.put("sipRes", sipRes);
            item.put("retryCount", retryCount);
            item.put("sbc", sbc);
            item.put("desc", desc);
            item.put("type", loginResult);
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String content;
        try
        {
            logger.i("SendImsFaultReportTask: " + item.toString());
            // The JSON is encrypted by StringUtils.enCiper with the key constant. If that throws,
            // content falls back to an empty string and the report is still signed and sent.
            content = StringUtils.enCiper("YOUR_SECRET_KEY_", item.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            content = "";
        }
        // The signed text is "content" + content + "timestamp" + timestamp followed by the key.
        // For example, content "X" and timestamp "123" give "contentXtimestamp123" plus the key.
        // Its MD5 becomes the sign field.
        String signText = String.format("content%1$stimestamp%2$s%3$s", content, timeStamp,
            "YOUR_SECRET_KEY_");
        String sign = MD5.getMD5(signText);
        FaultReportTask task = new FaultReportTask();
        JSONObject postData = new JSONObject();
        try
        {
            postData.put("timestamp", timeStamp);
            postData.put("deviceID", ImsAccout.deviceId);
            postData.put("sign", sign);
            postData.put("content", content);
            postData.put("appkey", ImsAccout.authAppKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The first argument is the URL and the second is the JSON body that HttpPostJsonTask
        // posts.
        task.execute(VoIPConfig.getImsFaultReportUrl(), postData.toString());
    }

    /**
     * Requests a phone top-up order. The type argument is sent as the money field and cardType as
     * payType. Every callback call is guarded, so a null callback is allowed.
     */
    public static void topUpPhone(String phone, int cardType, String type, final QueryTopUpStatusCallBack callBack)
    {
        // Fails with 110000 before initialization and with 110006 for an empty phone. No request
        // is sent in either case.
        if(!VoIPEngine.getInstance().isInit())
        {
            logger.e("topUpPhone, not inited");
            if(callBack != null)
            {
                callBack.onQueryFailed(110000, "未初始化");
            }
            return;
        }
        
        if(TextUtils.isEmpty(phone))
        {
            if(callBack != null)
            {
                callBack.onQueryFailed(110006, "无效号码");
            }
            logger.e("topUpPhone: phone error， " + phone);
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("money", type);
        params.put("payType", cardType);
        params.put("appKey", ImsAccout.authAppKey);
        params.put("deviceId", ImsAccout.deviceId);
        logger.d("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false,
                VoIPConfig.getTopUpPhoneUrl(), params));
        
        HttpVoipClient.post(VoIPConfig.getTopUpPhoneUrl(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, Header[] arg1, String response)
            {

                logger.d("topUpPhone onSuccess: " + response);
                
                if(!TextUtils.isEmpty(response))
                {
                    try
                    {
                        if(callBack != null)
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only retCode "0" counts as success and supplies the fee, payId and
                            // codeUrl. Any other retCode is reported as 110012 with the server's
                            // retMsg.
                            if("0".equals(jsonObject.optString("retCode")))
                            {
                                callBack.onQuerySucceed(jsonObject.optInt("fee"),jsonObject.optString("payId") ,jsonObject.optString("codeUrl"), jsonObject.optString("retCode"), jsonObject.optString("retMsg"));
                            }
                            else
                            {
                                callBack.onQueryFailed(110012, jsonObject.optString("retMsg"));
                            }
                            
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(callBack != null)
                {
                    callBack.onQueryFailed(110002, "请求异常");
                }
                
            }
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable arg3)
            {

                logger.e("topUpPhone onFailure: " + code + " " + response);
                // The fallback code 110002 is used when parseErrorMsg finds no code in the failure
                // body. The raw body is passed on as the message.
                int errorCode = VoIPEngine.parseErrorMsg(response, 110002);
                if(callBack != null)
                {
                    callBack.onQueryFailed(errorCode, response);
                }
                
            }
        });
    }

    public static void queryTopUpStatus(String payId, final QueryTopUpStatusCallBack callBack)
    {
        // An empty order id fails with 110013 and sends nothing.
        if(TextUtils.isEmpty(payId))
        {
            if(callBack != null)
            {
                callBack.onQueryFailed(110013, "无效订单号");
            }
            logger.e("queryTopUpStatus: payId error， " + payId);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("payId", payId);
        logger.d("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false,
                VoIPConfig.getTopUpStatusUrl(), params));
        
        HttpVoipClient.post(VoIPConfig.getTopUpStatusUrl(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, Header[] arg1, String response)
            {

                logger.d("queryTopUpStatus onSuccess: " + response);
                
                if(!TextUtils.isEmpty(response))
                {
                    try
                    {
                        if(callBack != null)
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any parseable reply goes to onQuerySucceed with a zero fee and empty
                            // payId and codeUrl. The caller must read retCode and retMsg to learn
                            // the actual order status.
                            callBack.onQuerySucceed(0, "", "", jsonObject.optString("retCode"), jsonObject.optString("retMsg"));
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(callBack != null)
                {
                    callBack.onQueryFailed(110002, "请求异常");
                }
                
            }
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable arg3)
            {

                logger.e("queryTopUpStatus onFailure: " + code + " " + response);
                int errorCode = VoIPEngine.parseErrorMsg(response, 110002);
                if(callBack != null)
                {
                    callBack.onQueryFailed(errorCode, response);
                }
                
            }
        });        
        
    }
    
    /**
     * @param imsNum
     * @param bizType 1：流量查询 2：话费查询 3：账单查询
     * @param month
     * @param callBack
     */

    public static void queryUserInfo(String imsNum, int bizType, String month, final QueryUserInfoCallBack callBack)
    {
        // Three guards run in order: initialized (110000), IMS host present (110005), then a
        // non-empty number (110006).
        if(!VoIPEngine.getInstance().isInit())
        {
            logger.e("queryUserInfo, not inited");
            if(callBack != null)
            {
                callBack.onQueryFailed(110000, "未初始化");
            }
            return;
        }
        
        if(TextUtils.isEmpty(VoIPConfig.getImsHost()))
        {
            logger.e("queryUserInfo, not login, no host");
            if(callBack != null)
            {
                callBack.onQueryFailed(110005, "和家固话未登录");                
            }
            return;
        }
        
        if(TextUtils.isEmpty(imsNum))
        {
            if(callBack != null)
            {
                callBack.onQueryFailed(110006, "号码异常，为空或者非数字");
            }
            logger.e("queryUserInfo: phone error， " + imsNum);
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("bizType", bizType);
        params.put("imsNum", imsNum);
        // month is sent only when non-empty, so queries that do not need a month can leave it out.
        if(!TextUtils.isEmpty(month))
        {
            params.put("month", month);
        }
        logger.d("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false,
                VoIPConfig.getQueryUserInfoUrl(), params));
        
        HttpVoipClient.get(VoIPConfig.getQueryUserInfoUrl(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, Header[] arg1, String response)
            {

                logger.d("queryUserInfo onSuccess: " + response);
                
                if(!TextUtils.isEmpty(response))
                {
                    try
                    {
                        if(callBack != null)
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // resultCode "0" is required. Otherwise the failure code is 110011 and
                            // the message is resultData read as text.
                            if("0".equals(jsonObject.optString("resultCode")))
                            {
                                JSONObject jObject;
                                // For types 1 and 2, resultData must be an object; for type 3 it
                                // must be an array. A mismatch throws JSONException, which is only
                                // logged. A bizType outside 1 to 3 calls nothing back.
                                switch(bizType)
                                {
                                case 1:
                                    jObject = jsonObject.getJSONObject("resultData");
                                    callBack.onQueryCellularDataSucceed(jsonObject.optString("phone"), jObject.optString("SUMNUM"), jObject.optString("LEFTNUM"));
                                    break;
                                case 2:
                                    jObject = jsonObject.getJSONObject("resultData");
                                    callBack.onQueryBalanceSucceed(jsonObject.optString("phone"), jObject.optString("BALANCE"), jObject.optString("CUSTBRAND"));
                                    break;
                                case 3:
                                    JSONArray jsonArray = jsonObject.getJSONArray("resultData");
                                    List<ImsBillData> list = new ArrayList<ImsBillData>();
                                    // Each bill row maps BILLCYCLE to date, ACCTSINGLENAME to
                                    // description and FEE to cost, all kept as strings.
                                    for(int i = 0; i < jsonArray.length(); i++)
                                    {
                                        jObject = jsonArray.getJSONObject(i);
                                        ImsBillData imsBillData = new ImsBillData();
                                        imsBillData.setDate(jObject.optString("BILLCYCLE"));
                                        imsBillData.setDescription(jObject.optString("ACCTSINGLENAME"));
                                        imsBillData.setCost(jObject.optString("FEE"));
                                        list.add(imsBillData);
                                    }
                                    callBack.onQueryBillSucceed(jsonObject.optString("phone"), list);
                                    break;
                                default:
                                    break;
                                }
                            }
                            else
                            {
                                callBack.onQueryFailed(110011, jsonObject.optString("resultData"));
                            }
                            
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(callBack != null)
                {
                    callBack.onQueryFailed(110002, "请求异常");
                }
                
            }
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable arg3)
            {

                logger.e("queryUserInfo onFailure: " + code + " " + response);
                int errorCode = VoIPEngine.parseErrorMsg(response, 110002);
                if(callBack != null)
                {
                    callBack.onQueryFailed(errorCode, response);
                }
                
            }
        });
        
    }
    
    public static void queryContact(String phone, final QueryContactCallBack callBack)
    {
        // The guards match queryUserInfo, but they report ErrorCode constants through a
        // single-argument failure callback.
        if(!VoIPEngine.getInstance().isInit())
        {
            logger.e("queryContact, not inited");
            if(callBack != null)
            {
                callBack.onQueryFailed(ErrorCode.ERROR_NOT_INIT);
            }
            return;
        }
        
        if(TextUtils.isEmpty(VoIPConfig.getImsHost()))
        {
            logger.e("queryContact, not login, no host");
            if(callBack != null)
            {
                callBack.onQueryFailed(ErrorCode.ERROR_NOT_LOGIN);
            }
            return;
        }
        
        if(TextUtils.isEmpty(phone))
        {
            if(callBack != null)
            {
                callBack.onQueryFailed(ErrorCode.ERROR_NUMBER_ERROR);
            }
            logger.e("voip queryContact: phone error， " + phone);
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("appKey", ImsAccout.authAppKey);
        params.put("deviceId", ImsAccout.deviceId);
        params.put("phone", phone);
        logger.d("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false,
                VoIPConfig.getContactNameUrl(), params));
        
        HttpVoipClient.get(VoIPConfig.getContactNameUrl(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, Header[] headers, String response)
            {

                logger.e("queryContact onSuccess: " + response);
                
                if(!TextUtils.isEmpty(response))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without callName still counts as success, and the callback then
                        // receives an empty string.
                        String callName = jsonObject.optString("callName");
                        if(callBack != null)
                        {
                            callBack.onQuerySuccess(callName);
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(callBack != null)
                {
                    callBack.onQueryFailed(ErrorCode.ERROR_HTTP_ERROR);
                }
                
            }
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable throwable)
            {

                logger.e("queryContact onFailure: " + code + " " + response);
                int errorCode = VoIPEngine.parseErrorMsg(response, ErrorCode.ERROR_HTTP_ERROR);
                if(callBack != null)
                {
                    callBack.onQueryFailed(errorCode);
                }
                
            }
        });
    }
    
    public static void getTelById(String contactId, String number, int type, final VoIPDialCallBack dialCallBack)
    {
        if(!VoIPEngine.getInstance().isInit())
        {
            logger.e("getTelById, not inited");
            if(dialCallBack != null)
            {
                dialCallBack.onHandleDialError(ErrorCode.ERROR_NOT_INIT);
            }
            return;
        }
        
        if(TextUtils.isEmpty(VoIPConfig.getImsHost()))
        {
            logger.e("getTelById, not login, no host");
            if(dialCallBack != null)
            {
                dialCallBack.onHandleDialError(ErrorCode.ERROR_NOT_LOGIN);
            }
            return;
        }
        
        // At least one of number or contactId must be non-empty. Both are sent even when one of
        // them is empty.
        if(TextUtils.isEmpty(number) && TextUtils.isEmpty(contactId))
        {
            if(dialCallBack != null)
            {
                dialCallBack.onHandleDialError(ErrorCode.ERROR_PARMA_ERROR);
            }
            logger.e("voip getTelById: param error， is null" );
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("appKey", ImsAccout.authAppKey);
        params.put("deviceId", ImsAccout.deviceId);
        params.put("contactId", contactId);
        params.put("phone", number);
        logger.i("httpClient url: " + AsyncHttpClient.getUrlWithQueryString(false,
                VoIPConfig.getTelByIdUrl(), params));
        
        HttpVoipClient.get(VoIPConfig.getTelByIdUrl(), params, new TextHttpResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, Header[] headers, String response)
            {

                logger.e("getTelById onSuccess: " + response);
                
                if(!TextUtils.isEmpty(response))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        String tel = jsonObject.optString("phone");
                        String phone;
                        // IMS 1v1 audio and video calls dial the number with the app key part
                        // removed. Every other call type dials it with the app key part added.
                        if(type != CallType.CALLTYPE_1V1_AUDIO_IMS && type != CallType.CALLTYPE_1V1_VIDEO_IMS){
                            phone = StringUtils.getStringWithAppkey(tel);
                        }else{
                            phone = StringUtils.getStringWithOutAppKey(tel);
                        }
                        logger.e("voip call:" + phone + "," + "type:" + type);
                        // The dial happens right after the lookup reply. Non-negative results are
                        // success, and the listed negative results are mapped to ErrorCode values.
                        int result = VoIPEngine.getInstance().callOut(phone, type);
                        if(result >= 0 && dialCallBack != null)
                        {
                            dialCallBack.onHandleDialSuccess(result);
                        }
                        else
                        {
                            logger.w("call failed:" + phone + ",reason:" + result);
                            if(dialCallBack != null)
                            {
                                if(result == -101)
                                {
                                    dialCallBack.onHandleDialError(ErrorCode.ERROR_NOT_INIT);
                                }
                                else if(result == -103)
                                {
                                    dialCallBack.onHandleDialError(ErrorCode.ERROR_NOT_LOGIN);
                                }
                                else if(result == -2)
                                {
                                    dialCallBack.onHandleDialError(ErrorCode.ERROR_CALL_NOTINIT);
                                }
                                else if(result == -3)
                                {
                                    dialCallBack.onHandleDialError(ErrorCode.ERROR_CALL_NOTFIND);
                                }
                                else if(result == -4)
                                {
                                    dialCallBack.onHandleDialError(ErrorCode.ERROR_CALL_PORTERROR);
                                }
                                else
                                {
                                    // Negative results with no mapping are passed to the callback
                                    // unchanged.
                                    dialCallBack.onHandleDialError(result);
                                }
                            }
                        }
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(dialCallBack != null)
                {
                    dialCallBack.onHandleDialError(ErrorCode.ERROR_HTTP_ERROR);
                }
                
            }
            
            @Override
            public void onFailure(int code, Header[] headers, String response, Throwable throwable)
            {

                int errorCode = VoIPEngine.parseErrorMsg(response, ErrorCode.ERROR_HTTP_ERROR);
                if(dialCallBack != null)
                {
                    dialCallBack.onHandleDialError(errorCode);
                }
                logger.e("getTelById onFailure: " + code + " " + response);
                
            }
        });
    }
    
    /**
     * Posts a JSON body with HttpURLConnection. params[0] is the URL and params[1] the body. It
     * returns the response text on HTTP 200 and an empty string on any other status or on any
     * exception.
     */
    private static class AnalyticsPostTask extends AsyncTask<String, Object, String>
    {
        /**
         * Kept as a field so the finally block can disconnect even when an exception is thrown
         * after the connection opens.
         */
        private HttpURLConnection httpURLConnection;
        
        @Override
        protected String doInBackground(String... params)
        {
            String response = "";
            try
            {
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection)url.openConnection();
                // Only the connect timeout is set, 20 seconds. Reading the response uses the
                // default read timeout.
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setRequestMethod("POST");
                // 设置是否向HttpURLConnection输出，因为这个是post请求，参数要放在
                // http正文内，因此需要设为true
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-type", "application/json");
                // Post请求不能使用缓存
                httpURLConnection.setUseCaches(false);
                httpURLConnection.connect();
                
                String jsonData = params[1];
                
                logger.e(params[1] + " param: " + jsonData);
                
                // 获取URLConnection对象对应的输出流
                OutputStream outputStream = httpURLConnection.getOutputStream();
                // 构建一个上转型对象进行写入, 并指定字符集
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The body is written as UTF-8. Closing the writer flushes the last bytes before
                // getResponseCode sends the request and waits for the reply.
                writer.write(jsonData);
                writer.flush();
                writer.close();
                outputStream.close();
                int httpCode = httpURLConnection.getResponseCode();
                if(httpCode == HttpURLConnection.HTTP_OK)
                {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    response = StringUtils.converStreamToString(inputStream);
                    inputStream.close();
                }
                else
                {
                    logger.e(params[0] + " responseCode: " + httpCode);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                logger.e(params[0] + " Exception: " + e.toString());
            }
            finally
            {
                if(httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            return response;
        }
        
        @Override
        protected void onPostExecute(String response)
        {
            // Only logged, because analytics events have no caller callback.
            MyLogger.getLogger("AnalyticsTask").i("result: " + response);
        }
    }
    
    private static TextHttpResponseHandler analyticsHandler = new TextHttpResponseHandler()
    {
        @Override
        public void onSuccess(int code, Header[] headers, String response)
        {

            logger.e("sendImsAnalyticsEvent onSuccess: " + code + " " + response);
        }
        
        @Override
        public void onFailure(int code, Header[] headers, String response, Throwable throwable)
        {

            logger.e("sendImsAnalyticsEvent onFailure: " + code + " " + response);
        }
    };
    
    static ExecutorService executor = Executors.newFixedThreadPool(1);
    
    public static void sendImsAnalyticsEvent(Map<String, String> map)
    {
        // Events are dropped silently before initialization, or when the map lacks a non-empty
        // "called" value.
        if(!VoIPEngine.getInstance().isInit())
        {
            logger.e("sendImsAnalyticsEvent, not inited");
            return;
        }
        
        if(map == null || map.get("called") == null || map.get("called").isEmpty()){
            return;
        }
        
        String sdkVersion = CMImsManager.getInstance().getVersion();
        String timeStamp = System.currentTimeMillis() + "";
        
        JSONObject contentJson = new JSONObject();
        try
        {
            // Keys missing from the map give null values. org.json's put removes a name mapped to
            // null, so such fields are simply left out of the content.
            contentJson.put("call", map.get("call"));
            contentJson.put("called", map.get("called"));
            contentJson.put("inviteTime", map.get("inviteTime"));
            contentJson.put("pickupTime", map.get("pickupTime"));
            contentJson.put("hangupTime", map.get("hangupTime"));
            contentJson.put("sdkVersion", sdkVersion);
            contentJson.put("firmwareVersion", ImsAccout.vendorVersion);
            contentJson.put("hostNum", ImsAccout.hostNum);
            contentJson.put("ip", ImsAccout.devicePublicIp);
            contentJson.put("sipRes", map.get("sipRes"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String content = "";
        try
        {
            // If encryption throws, content stays an empty string and the event is still signed
            // and sent.
            content = StringUtils.enCiper("YOUR_SECRET_KEY_", contentJson.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Same signing scheme as the fault report: MD5 of "content", the content, "timestamp", the
        // timestamp and then the key.
        String signText = String.format("content%1$stimestamp%2$s%3$s", content, timeStamp,
            "YOUR_SECRET_KEY_");
        String sign = MD5.getMD5(signText);
        
        JSONObject postData = new JSONObject();
        try
        {
            postData.put("appkey", ImsAccout.authAppKey);
            postData.put("deviceID", ImsAccout.deviceId);
            postData.put("timestamp", timeStamp);
            postData.put("sign", sign);
            postData.put("content", content);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // A new task is created for each event, because an AsyncTask instance can run only once.
        new AnalyticsPostTask().execute(VoIPConfig.getImsAnalyticsUrl(), postData.toString());
    }
    
    private static String maskToken(String url, String token)
    {
        // A null URL is returned as null, and an empty token leaves the URL unchanged, so an empty
        // token is never replaced throughout the string.
        if (url == null || TextUtils.isEmpty(token))
        {
            return url;
        }
        // replace swaps every occurrence, so "a?token=abc&x=abc" with token "abc" becomes
        // "a?token=******&x=******".
        return url.replace(token, "******");
    }
    
    private static boolean isSixDigitPassword(String password)
    {
        String regex = "[0-9]{6}$";
        // String.matches must match the whole string, so this accepts exactly six ASCII digits.
        // For example, "123456" is true, while "12345" and "1234567" are false. A null password
        // would throw, so callers check for empty text first.
        return password.matches(regex);
    }

    /**
     * 检查创建会议时的参数是否合法，并把成员列表写入memberList
     * 
     * @return null：合法，否则为错误信息
     */
    private static String checkCreateParams(final String subject, final List<String> mUserList,
        final String startTime, final String password, StringBuilder memberList)
    {
        String errorStr = null;
        final String userName = AccountSave.account;
        // Invalid creator input throws here, while the public callers report the same case through
        // their callbacks before reaching this point.
        if (!StringUtils.checkUserName(userName))
        {
            throw new IllegalArgumentException("创建会议人输入有误");
        }
        
        // A null subject throws, but an empty subject returns a message further down.
        if (subject == null)
        {
            throw new NullPointerException("会议主题必填");
        }
        
        if (mUserList != null && !mUserList.isEmpty())
        {
            // The LinkedHashSet removes duplicates while keeping first-seen order. For example,
            // ["b","a","b"] becomes ["b","a"].
            LinkedHashSet<String> set = new LinkedHashSet<String>(mUserList);
            List<String> mList = new ArrayList<String>(set);
            // A list holding only the creator is rejected only when no token exists. With a token,
            // the creator-only list passes and the member string stays empty.
            if (TextUtils.isEmpty(VoIPEngine.getInstance().getUserPasswordEncrypted()) && mList.size() == 1
                && mList.contains(userName))
            {
                errorStr = "会议参会人仅有自己，创建失败";
                return errorStr;
            }
            // The password is checked before any member name. A bad password therefore returns its
            // message even when a member name is also invalid.
            if (!TextUtils.isEmpty(password) && !isSixDigitPassword(password))
            {
                errorStr = "会议密码为6位数字";
                return errorStr;
            }
            
            for (String member : mList)
            {
                // Any invalid member name throws at once, even after earlier names were appended
                // to memberList.
                if (!StringUtils.checkUserName(member))
                {
                    throw new IllegalArgumentException(member + ",会议参与人输入有误");
                }
                // 跳过创建者本人
                if (member.equals(userName))
                {
                    continue;
                }
                // Each member is lowercased and given the app key part, then followed by "|". Two
                // other members A and B give "a…|b…|", with a trailing separator.
                memberList.append(StringUtils.getStringWithAppkey(member.toLowerCase()));
                memberList.append("|");
            }
            // Subject checks come after the members are appended, so memberList may already hold
            // text when an error is returned. Callers ignore the builder in that case.
            if (subject.isEmpty())
            {
                errorStr = "请填写会议主题，长度不超过40个字";
                return errorStr;
            }
            
            // length counts UTF-16 units, so 40 Chinese characters pass and 41 fail.
            if (subject.length() > 40)
            {
                errorStr = "会议主题长度不超过40个字";
                return errorStr;
            }
        }
        else
        {
            errorStr = "会议参会人为空，创建失败";
            return errorStr;
        }
        return errorStr;
    }

    /**
     * 检查成员列表并写入memberList
     * 
     * @param mUserList 成员账号列表
     * @param memberList 以"|"分隔的成员账号
     * @return null：合法，否则为错误信息
     */
    private static String appendMembers(final List<String> mUserList, StringBuffer memberList)
    {
        // The same member rules as checkCreateParams, minus the subject and password checks,
        // writing into a StringBuffer instead.
        String error = null;
        final String userName = AccountSave.account;
        if (mUserList != null && (!mUserList.isEmpty()))
        {
            LinkedHashSet<String> set = new LinkedHashSet<String>(mUserList);
            List<String> mList = new ArrayList<String>(set);
            // Unlike checkCreateParams, a list holding only the current user is rejected whether
            // or not a token exists.
            if (mList.size() == 1 && mList.contains(userName))
            {
                error = "会议成员为除本人以外的其他人";
                return error;
            }
            
            for (String member : mList)
            {
                if (!StringUtils.checkUserName(member))
                {
                    throw new IllegalArgumentException(member + ",会议参与人输入有误");
                }
                // 跳过本人
                if (member.equals(userName))
                {
                    continue;
                }
                // Builds the same "|"-terminated form as creation. For example, ["Bob", own
                // account] gives Bob lowercased with the app key part, followed by "|".
                memberList.append(StringUtils.getStringWithAppkey(member.toLowerCase()));
                memberList.append("|");
            }
        }
        else
        {
            // A null or empty list returns this message, and inviteMembersToConference reports it
            // as a parameter failure.
            error = "会议成员不能为空";
            return error;
        }
        return error;
    }
}
