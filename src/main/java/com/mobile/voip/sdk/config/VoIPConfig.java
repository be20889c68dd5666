/*
 * Holds SDK server endpoints in static fields and builds request URLs from them. The adapter,
 * one-to-one, conference, IMS host and IMS log addresses load lazily: each getter returns its
 * cached field, and while that field is null or empty it reads the value persisted in
 * VoIPSharedPreferences under a fixed key and caches it. The setters for the adapter and
 * voip/conference addresses write to preferences and to the cache together, so the values persist
 * across restarts. Most URL builders return templates with positional %n$s placeholders in
 * java.util.Formatter syntax, which the caller fills in.
 */
package com.mobile.voip.sdk.config;

import android.text.TextUtils;

import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class VoIPConfig {
    private static String adapterServerAddress = null;
    private static String address1v1 = null;
    private static String addressConfer = null;
    private static String liveServerAddress = null;
    public static String appkey = "";
    private static String imsHost = "";
    private static String imsLogAddress = "";
    private static List<String> imsAutoLogHosts = new ArrayList<>();
    private static String loggerPath = "";
    private static String token;

    /**
     * Drops only the in-memory cache of five addresses. The persisted preferences stay, so the
     * next getter call reloads the same stored values. The live server address, appkey, log hosts,
     * logger path, token and port are untouched.
     */
    public static void clear() {
        adapterServerAddress = null;
        address1v1 = null;
        addressConfer = null;
        imsHost = null;
        imsLogAddress = null;
    }

    /**
     * Reads the adapter address lazily under key cmcc-im-adapter. An empty stored value is cached
     * as empty, so the preference is read again on every call.
     */
    private static String getAdapterServerAddress() {
        if (TextUtils.isEmpty(adapterServerAddress)) {
            adapterServerAddress = VoIPSharedPreferences.getString("cmcc-im-adapter","");
        }
        return adapterServerAddress;
    }

    /**
     * Takes four placeholders in order: members, access code, inviting member, token. The
     * conference host is resolved lazily on each call.
     */
    public static String getAddConferenceMembersUrl() {
        return "https://" + getAddressConfer() + "/conference/api/operate_addMembers.action?members=%1$s&accessCode=%2$s&inviteMember=%3$s&token=%4$s";
    }

    /**
     * Appends a path with its own leading slash directly onto the stored IMS host, adding no
     * scheme.
     */
    public static String getAddContactByVendorUrl() {
        return getImsHost() + "/fy/phone/device/public/contact/add/v2";
    }

    public static String getAddress1v1() {
        if (TextUtils.isEmpty(address1v1)){
            address1v1 = VoIPSharedPreferences.getString("cmcc-im-service-voip","");
        }
        return address1v1;
    }

    public static String getAddressConfer() {
        if (TextUtils.isEmpty(addressConfer)){
            addressConfer = VoIPSharedPreferences.getString("cmcc-im-service-conference","");
        }
        return addressConfer;
    }

    public static String getChangeHighResolutionUrl() {
        return "https://" + getAddressConfer() + "/conference/api/videoReport.action?username=%1$s&token=%2$s&accessCode=%3$s&layout=%4$s&current_member=%5$s";
    }

    public static String getCloseConferenceUrl() {
        return "https://" + getAddressConfer() + "/conference/api/close_Meet.action?accessCode=%1$s&creator=%2$s&token=%3$s";
    }

    /**
     * Appends the path to the stored IMS host with no slash or scheme added, as the other IMS-host
     * paths below also do.
     */
    public static String getContactNameUrl() {
        return getImsHost() + "fy/phone/device/public/getContactName/v2";
    }

    public static String getConferenceCreateUrl() {
        return "https://" + getAddressConfer() + "/conference/api/joinConf.action";
    }

    public static String getConferenceEventGetUrl() {
        return "https://" + getAddressConfer() + "/conference/api/clientEvent.action";
    }

    public static String getConferenceMemberStatusUrl() {
        return "https://" + getAddressConfer() + "/conference/api/checkStatus.action";
    }

    /**
     * Returns a fixed endpoint that ignores every configured or persisted address.
     */
    public static String getImsAdapterUrl() {
        return "https://hsop.voip.example:10444/fy/adapter/device/public/envSettings/v2";
    }

    public static String getImsAnalyticsUrl() {
        return "https://aicall.voip.example/mid/open/inner/public/synData";
    }

    /**
     * Returns the stored list object itself, so the caller and this class share it; it starts as
     * an empty ArrayList.
     */
    public static List<String> getImsAutoLogHosts() {
        return imsAutoLogHosts;
    }

    public static String getImsFaultReportUrl() {
        return "https://aicall.voip.example/mid/open/inner/public/synLoginData";
    }

    public static String getImsHost() {
        if (TextUtils.isEmpty(imsHost)){
            imsHost = VoIPSharedPreferences.getString("cmcc-ims-host","");
        }
        return imsHost;
    }

    public static String getImsInfoUrl() {
        return getImsHost() + "fy/phone/device/public/ims/v2";
    }

    public static String getKickMembersFromConferenceUrl() {
        return "https://" + getAddressConfer() + "/conference/api/operate_delMembers.action?members=%1$s&accessCode=%2$s&creator=%3$s&token=%4$s";
    }

    public static String getLiveAddPraiseUrl() {
        return "http://" + getLiveServerAddress() + "/api/add_praise";
    }

    public static String getLiveCloseUrl() {
        return "http://" + getLiveServerAddress() + "/api/delete_live_stream?app=%1$s&stream=%2$s&appkey=%3$s";
    }

    public static String getLiveCreateUrl() {
        return "http://" + getLiveServerAddress() + "/api/create_live_stream";
    }

    public static String getLiveDataUrl() {
        return "http://" + getLiveServerAddress() + "/api/query_livestream_info?appkey=%1$s&app=%2$s&stream=%3$s";
    }

    /**
     * Neither lazy nor persisted: the field stays null until setLiveServerAddress runs, and until
     * then concatenation puts the text null into every live URL.
     */
    private static String getLiveServerAddress() {
        return liveServerAddress;
    }

    /**
     * Takes four placeholders: appkey, page, count and online flag.
     */
    public static String getLiveQueryLiveUrl() {
        return "http://" + getLiveServerAddress() + "/api/query_live_streams?appkey=%1$s&pages=%2$s&counts=%3$s&online=%4$s";
    }

    public static String getLockConferenceUrl() {
        return "https://" + getAddressConfer() + "/conference/api/operate_lock.action?accessCode=%1$s&creator=%2$s&lock=%3$s&token=%4$s";
    }

    public static String getLogLinkAddress() {
        return getImsHost() + "fy/logs/public/log4Sdk/v2";
    }

    public static String getLoggerPath() {
        return loggerPath;
    }

    public static String getMemberMuteUrl() {
        return "https://" + getAddressConfer() + "/conference/api/operate_SetMember.action?accessCode=%1$s&members=%2$s&creator=%3$s&mute=%4$s&token=%5$s";
    }

    public static String getMyConferenceListUrl() {
        return "https://" + getAddressConfer() + "/conference/api/getMyMeetInfo.action?members=%1$s&token=%2$s";
    }

    /**
     * Reads preferences on every call, passing 0 to VoIPSharedPreferences.getPort; nothing is
     * cached here.
     */
    public static int getPort() {
        return VoIPSharedPreferences.getPort(0);
    }

    public static String getQueryConferenceStatusUrl() {
        return "https://" + getAddressConfer() + "/conference/api/getMeetInfo.action";
    }

    public static String getQueryUserInfoUrl() {
        return "https://hsop.voip.example:10444/fy/phone/device/queryUserInfo";
    }

    /**
     * Pull and push share the same four-slot template; both are plain format strings with no host
     * lookup.
     */
    public static String getRtmpPullUrl() {
        return "rtmp://%1$s/%2$s/%3$s?%4$s";
    }

    public static String getRtmpPushUrl() {
        return "rtmp://%1$s/%2$s/%3$s?%4$s";
    }

    public static String getSearchOtherConferenceInfoUrl() {
        return "https://" + getAddressConfer() + "/conference/api/getOtherMeetInfo.action?members=%1$s&creator=%2$s&token=%3$s";
    }

    /**
     * Returns an empty string when no adapter address is cached or stored. Otherwise the path
     * depends on whether the address contains xiaoxi: with it, the getConfig path; without it, the
     * params path. The appkey is appended as is, so an empty appkey gives a URL ending in appkey=.
     */
    public static String getServerConfigAddress() {
        if (TextUtils.isEmpty(getAdapterServerAddress())) {
            return "";
        }
        if (getAdapterServerAddress().contains("xiaoxi")) {
            return "http://" + getAdapterServerAddress() + "/adapter/client/getConfig?appkey=" + appkey;
        }
        return "http://" + getAdapterServerAddress() + "/imadapter/client/params?appkey=" + appkey;
    }

    /**
     * Returns a fixed port, separate from the persisted one that getPort reads.
     */
    public static int getSTBPort() {
        return 5070;
    }

    public static String getTelByIdUrl() {
        return getImsHost() + "fy/phone/device/public/phone/v2";
    }

    public static String getToken() {
        return token;
    }

    public static String getTopUpPhoneUrl() {
        return "https://hsop.voip.example:10444/fy/phone/device/payForAddCredit";
    }

    public static String getTopUpStatusUrl() {
        return "https://hsop.voip.example:10444/fy/phone/device/payQuery";
    }

    /**
     * Returns the lazily loaded IMS log address unchanged as the upload target.
     */
    public static String getUploadFileUrl() {
        return getImsLogAddress();
    }

    public static String getVolteLoginInfoUrl() {
        return "https://hsop.voip.example:10444/fy/phone/device/demo/public/ims?deviceId";
    }

    private static String getImsLogAddress() {
        if (TextUtils.isEmpty(imsLogAddress)) {
            imsLogAddress = VoIPSharedPreferences.getString("cmcc-ims-log","");
        }
        return imsLogAddress;
    }

    /**
     * Persists first and then updates the cache, so later getters and a cache emptied by clear
     * both see the new value.
     */
    public static void setAdapterServerAddress(String address) {
        VoIPSharedPreferences.putString("cmcc-im-adapter",address);
        adapterServerAddress = address;
    }

    /**
     * Keeps the passed list reference rather than a copy.
     */
    public static void setImsAutoLogHosts(List<String> hosts) {
        imsAutoLogHosts = hosts;
    }

    /**
     * Replaces a null or empty address with a built-in default host and port, so after this call
     * no live URL contains null.
     */
    public static void setLiveServerAddress(String address) {
        liveServerAddress = TextUtils.isEmpty(address) ? "203.0.113.63:8084" : address;
    }

    public static void setLoggerPath(String path) {
        loggerPath = path;
    }

    public static void setPort(int port) {
        VoIPSharedPreferences.putPort(port);
    }

    public static synchronized void setToken(String token) {
        VoIPConfig.token = token;
    }

    /**
     * Runs only while the adapter field is empty. It checks the field directly, not
     * getAdapterServerAddress, so an adapter value that is persisted but not yet loaded does not
     * block it.
     */
    public static void setVoipServerAddress(String voipAddress, String confAddress) {
        if (TextUtils.isEmpty(adapterServerAddress)) {
            // For voipAddress host:5060, port 5060 is persisted and host becomes the stored and
            // cached one-to-one address. A non-numeric port makes Integer.valueOf throw
            // NumberFormatException before either address is written.
            if (!TextUtils.isEmpty(voipAddress)) {
                // "host:port" -> port is stored separately from the host part
                setPort(Integer.valueOf(StringUtils.substringEndLast(voipAddress, ":")));
                String voipHost = StringUtils.substringBeforeLast(voipAddress, ":");
                VoIPSharedPreferences.putString("cmcc-im-service-voip",voipHost);
                address1v1 = voipHost;
            }
            // Runs even when voipAddress was empty, and persists and caches confAddress even if it
            // is null or empty.
            VoIPSharedPreferences.putString("cmcc-im-service-conference",confAddress);
            addressConfer = confAddress;
        }
    }
}
