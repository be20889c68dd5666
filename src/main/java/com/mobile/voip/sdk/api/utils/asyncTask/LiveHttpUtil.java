/*
 * Wraps the live-streaming HTTP endpoints. Each public static method checks its inputs and reports
 * the first failed check straight to the caller's callback; otherwise it builds a URL (and, for
 * POSTs, a JSON body) from VoIPConfig and starts one of the private task classes. Each task keeps
 * the callback it was built with and, in onPostExecute, turns the response text into one onSuccess
 * or onFailed call. All requests share the static VoIPConfig.appkey, and creation also reads
 * AccountSave.account. A successful creation then starts the hoster call through CMVoIPManager, so
 * that call begins only after the server has returned the stream data.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.text.TextUtils;

import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPLiveCreateCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveListCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant.CallType;
import com.mobile.voip.sdk.constants.VoIPConstant.ErrorCode;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.LiveData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points and private task classes; it keeps no per-call state beyond each
 * task's callback field.
 */
public class LiveHttpUtil {

    /**
     * Shared by every task to log a non-empty response body before parsing it.
     */
    private static final MyLogger logger = MyLogger.getLogger("LiveHttpUtil");

    /**
     * 创建直播
     */
    public static void createLive(String remark, String name, String header, final VoIPLiveCreateCallBack callBack) {

        // A null callback is rejected here, before any check or request, because every failure
        // path below and in CreateLiveTask reports through it.
        if (callBack == null) {
            throw new NullPointerException();
        }

        //首先校验用户名
        if (!StringUtils.checkUserName(AccountSave.account)) {
            // Checks run in the order account, remark, appkey, nickname, and the first one that
            // fails is reported on the calling thread with no request sent. The header argument is
            // not checked and may be empty.
            callBack.onFailed(ErrorCode.ERROR_ACCOUNT_ERROR, "账号错误");
            return;
        }

        //直播主题
        if (TextUtils.isEmpty(remark)) {
            // Local validation failures use 110004 and codes -3001 to -3004. Response handlers use
            // -2 for an unparseable body and 100 for an empty one.
            callBack.onFailed(ErrorCode.ERROR_REMARK_EMPTY, "直播主题为空");
            return;
        }

        //校验appkey
        if (TextUtils.isEmpty(VoIPConfig.appkey)) {
            callBack.onFailed(ErrorCode.ERROR_APPKEY_EMPTY, "appkey为空");
            return;
        }

        //昵称
        if (TextUtils.isEmpty(name)) {
            callBack.onFailed(ErrorCode.ERROR_NICK_EMPTY, "昵称为空");
            return;
        }

        String url = VoIPConfig.getLiveCreateUrl();

        // Body sent to the create endpoint; the user field is the same account checked above.
        JSONObject json = new JSONObject();
        try {
            json.put("appkey", VoIPConfig.appkey);
            json.put("token", "asdfjklfghjn");
            json.put("remark", remark);
            json.put("user", AccountSave.account);
            json.put("name", name);
            json.put("header", header);
        } catch (JSONException e) {
            // A failed put is only logged, and the request still goes out with whatever fields
            // were added before it.
            e.printStackTrace();
        }

        // The POST task takes the URL and the serialized body as its two arguments; the outcome
        // arrives later in CreateLiveTask.onPostExecute.
        new CreateLiveTask(callBack).execute(url, json.toString());
    }

    /**
     * 关闭直播
     */
    public static void deleteLive(String stream, final VoIP.CallBack callBack) {

        if (callBack == null) {
            throw new NullPointerException();
        }

        // Stream is checked before appkey, so a call with both empty reports only the stream
        // error.
        if (TextUtils.isEmpty(stream)) {
            callBack.onFailed(ErrorCode.ERROR_STREAM_EMPTY, "直播流为空");
            return;
        }

        String appkey = VoIPConfig.appkey;
        if (TextUtils.isEmpty(appkey)) {
            callBack.onFailed(ErrorCode.ERROR_APPKEY_EMPTY, "appkey为空");
            return;
        }

        // The close-URL template is filled by position with the app name "live", the stream and
        // the appkey. For stream s1 and appkey k, the substituted values are live, s1, k in that
        // order, so the template's placeholders must follow the same order.
        String url = String.format(VoIPConfig.getLiveCloseUrl(), "live", stream, appkey);

        // Sent with the delete task and no body; DeleteLiveTask reports the outcome.
        new DeleteLiveTask(callBack).execute(url);

    }

    /**
     * 直播点赞
     */
    public static void addPraiseLive(String stream, final VoIP.CallBack callBack) {

        if (callBack == null) {
            throw new NullPointerException();
        }

        if (TextUtils.isEmpty(stream)) {
            callBack.onFailed(ErrorCode.ERROR_STREAM_EMPTY, "直播流为空");
            return;
        }

        String appkey = VoIPConfig.appkey;
        if (TextUtils.isEmpty(appkey)) {
            callBack.onFailed(ErrorCode.ERROR_APPKEY_EMPTY, "appkey为空");
            return;
        }

        String url = VoIPConfig.getLiveAddPraiseUrl();

        // The praise request names the stream through app and stream fields in a JSON body, while
        // close and info put them into the URL.
        JSONObject json = new JSONObject();
        try {
            json.put("appkey", appkey);
            json.put("app", "live");
            json.put("stream", stream);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new PraiseTask(callBack).execute(url, json.toString());
    }

    /**
     * 查询直播信息 获取点赞数和在线人数
     */
    public static void queryLiveInfo(String stream, final VoIPLiveInfoCallBack callBack) {

        if (callBack == null) {
            throw new NullPointerException();
        }

        if (TextUtils.isEmpty(stream)) {
            callBack.onFailed(ErrorCode.ERROR_STREAM_EMPTY, "直播流为空");
            return;
        }

        String appkey = VoIPConfig.appkey;
        if (TextUtils.isEmpty(appkey)) {
            callBack.onFailed(ErrorCode.ERROR_APPKEY_EMPTY, "appkey为空");
            return;
        }

        // The order differs from deleteLive: appkey comes first, then "live", then the stream,
        // matching the template from VoIPConfig.getLiveDataUrl.
        String url = String.format(VoIPConfig.getLiveDataUrl(), appkey, "live", stream);

        new QueryLiveInfoTask(callBack).execute(url);
    }

    /**
     * 查询在线直播列表
     */
    public static void queryOnlineLiveList(int page, int offset, final VoIPLiveListCallBack callBack) {

        // The appkey, page, offset and the literal "true" fill the list URL template by position,
        // in that order, and page and offset are passed through without range checks.
        String appkey = VoIPConfig.appkey;
        String url = String.format(VoIPConfig.getLiveQueryLiveUrl(), appkey, page, offset, "true");

        new QueryLiveListTask(callBack).execute(url);
    }


    /********************************************
     * 查询直播列表
     ********************************************/
    private static class QueryLiveListTask extends HttpGetTask {

        /**
         * Captured at construction; onPostExecute is its only reader.
         */
        private VoIPLiveListCallBack callBack;

        public QueryLiveListTask(VoIPLiveListCallBack _callBack) {
            callBack = _callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing is left to parseLiveList. Any JSONException from it, including a body
            // without a numeric code or a data value that cannot be read as an array, is reported
            // as failure -2.
            if (!TextUtils.isEmpty(result)) {
                logger.d("QueryLiveListTask : " + result);
                try {
                    List<LiveData> list = parseLiveList(result);
                    callBack.onSuccess(list);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                    return;
                }
            }
            // Reached only when the body is null or empty; the tasks in this class report that
            // case with code 100.
            callBack.onFailed(100, "查询失败，无返回值");
        }

    }


    /********************************************
     * 查询直播数据 点赞及在线人数
     ********************************************/
    private static class QueryLiveInfoTask extends HttpGetTask {

        private VoIPLiveInfoCallBack callBack;

        public QueryLiveInfoTask(VoIPLiveInfoCallBack _callBack) {
            callBack = _callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                logger.d("QueryLiveInfoTask : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt yields 0 when code is absent or not a number, so a body without a
                    // code field takes the success branch, with praise and onlines also defaulting
                    // to 0.
                    int code = json.optInt("code");
                    if (code == 0) {
                        int praiseCount = json.optInt("praise");
                        int onlineCount = json.optInt("onlines");
                        callBack.onSuccess(praiseCount, onlineCount);
                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }

            } else {
                callBack.onFailed(100, "查询信息失败，无返回值");
            }
        }

    }


    /********************************************
     * 新建直播
     ********************************************/
    private static class CreateLiveTask extends HttpPostJsonTask {

        private VoIPLiveCreateCallBack callBack;

        public CreateLiveTask(VoIPLiveCreateCallBack _callBack) {
            callBack = _callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                logger.d("CreateLiveTask : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // getJSONObject throws when data is missing or not an object; the catch
                        // then reports -2 even though the server code was 0.
                        JSONObject info = json.getJSONObject("data");
                        String app = info.optString("app");
                        String stream = info.optString("stream");
                        String pushDomain = info.optString("push_domain");
                        String pullDomain = info.optString("pull_domain");
                        String token = info.optString("token");
                        String shareUrl = info.optString("share_url");

                        LiveData live = new LiveData();
                        live.setApp(app);
                        live.setStream(stream);
                        live.setPushDomain(pushDomain);
                        live.setPullDomain(pullDomain);
                        live.setToken(token);
                        live.setShareUrl(shareUrl);

                        // The push URL template is filled with push domain, app, stream and token
                        // in that order. For example, domain d, app live, stream s and token t are
                        // substituted as d, live, s, t.
                        String rtmpPushUrl = String.format(VoIPConfig.getRtmpPushUrl(), pushDomain, app, stream, token);
                        // The hoster call starts before the callback fires. A negative return from
                        // callLive is passed to onFailed as the error code, and any id from 0
                        // upward is reported together with the parsed LiveData.
                        int callId = CMVoIPManager.getInstance().callLive(rtmpPushUrl, CallType.CALLTYPE_LIVE_HOSTER);
                        if (callId >= 0) {
                            callBack.onSuccess(callId, live);
                        } else {
                            callBack.onFailed(callId, "call Live failed");
                        }
                    } else {
                        callBack.onFailed(code, "error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }
                // Returning here stops the empty-body failure below from firing after a parsed
                // response has already been reported.
                return;
            }
            callBack.onFailed(100, "创建失败，无返回值");
        }
    }


    /********************************************
     * 删除直播
     ********************************************/
    private static class DeleteLiveTask extends HttpDelTask {

        private VoIP.CallBack callBack;

        public DeleteLiveTask(VoIP.CallBack _callBack) {
            callBack = _callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                logger.d("DeleteLiveTask : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The same code rule as the other tasks applies: a missing code reads as 0,
                    // and the deletion counts as successful.
                    int code = json.optInt("code");
                    if (code == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }

                return;
            }
            // Of the five tasks, only this one logs the empty-body case before reporting code 100.
            logger.d("DeleteLiveTask : 关闭失败无返回值");
            callBack.onFailed(100, "关闭失败无返回值");
        }

    }


    /********************************************
     * 点赞
     ********************************************/
    private static class PraiseTask extends HttpPostJsonTask {

        private VoIP.CallBack callBack;

        public PraiseTask(VoIP.CallBack _callBack) {
            callBack = _callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                logger.d("addPraiseTask : " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing or non-numeric code reads as 0 here too, so such a body is
                    // reported as a successful praise.
                    int code = json.optInt("code");
                    if (code == 0) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailed(code, "error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onFailed(-2, "error");
                }

                return;
            }
            callBack.onFailed(100, "点赞失败，无返回值");
        }

    }


    /**
     * Converts a list response into LiveData objects in array order. code is read with getInt, so
     * a missing or non-numeric code throws instead of defaulting. Fields missing from an entry
     * take org.json's opt defaults: an empty string, 0 or false.
     */
    private static List<LiveData> parseLiveList(String result) throws JSONException {

        List<LiveData> list = new ArrayList<LiveData>();

        JSONObject json = new JSONObject(result);

        int code = json.getInt("code");
        if (code == 0) {
            // data is fetched as text and parsed again as a JSON array, and a value that does not
            // parse as an array throws.
            JSONArray jsonArray = new JSONArray(json.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++) {

                LiveData live = new LiveData();
                // getJSONObject throws if any element is not an object, which drops the whole list
                // rather than skipping that one entry.
                JSONObject info = jsonArray.getJSONObject(i);

                live.setApp(info.optString("app"));
                live.setStream(info.optString("stream"));
                live.setCreatetime(info.optLong("createtime"));
                live.setPushDomain(info.optString("push_domain"));
                live.setPullDomain(info.optString("pull_domain"));
                live.setOnline(info.optBoolean("online"));
                live.setMaxonline(info.optInt("maxonline"));
                live.setInbytes(info.optInt("inbytes"));
                live.setOutbytes(info.optInt("outbytes"));
                // Lookup is case-sensitive, so only a key spelled Remark fills this field.
                live.setRemark(info.optString("Remark"));
                live.setImageurl(info.optString("imageurl"));
                live.setToken(info.optString("token"));
                live.setKick(info.optInt("kick"));
                live.setUser(info.optString("user"));
                live.setPlaylines(info.optInt("playlines"));
                live.setName(info.optString("name"));
                live.setHeader(info.optString("header"));
                live.setShareUrl(info.optString("share_url"));
                live.setH5ShareUrl(info.optString("h5_share_url"));

                list.add(live);
            }

        }
        return list;
    }

}
