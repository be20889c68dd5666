/*
 * Finishes the server-config GET from HttpGetTask. onPostExecute reads the JSON reply on the main
 * thread, saves the VoIP host and the conference service to VoIPSharedPreferences, sets the VoIP
 * port in VoIPConfig and reports to the callback, which must be non-null. Code 56 goes with
 * activation or appkey rejections, and 57 with an empty reply or a parse error.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.text.TextUtils;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoIPConfigTask extends HttpGetTask {
	private VoIP.CallBack callBack;

	public static final MyLogger sLogger = MyLogger.getLogger("GetServerConfigTask");

	public GetVoIPConfigTask(VoIP.CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			callBack.onFailed(57, "无返回值");
			return;
		}
		sLogger.w("获取服务器配置,返回值：" + result);

		if (TextUtils.isEmpty(result)) {
			callBack.onFailed(57, "获取服务器配置失败，请检查网络环境");
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The reply comes in two shapes. With a non-null success key, activate "0" fails and
			// cmcc-im-service-voip holds host:port. Otherwise activate must be true and voipDomain
			// holds host:port.
			if (!jsonObject.isNull("success")) {
				if ("0".equals(jsonObject.optString("activate"))) {
					callBack.onFailed(56, "登录失败，APPKEY无效");
					return;
				} else {
					String string = jsonObject.getString("cmcc-im-service-voip");
					// host:5060 gives ip host and port 5060. Text without a colon throws
					// ArrayIndexOutOfBoundsException, reported as 57. The port is set before the
					// later reads, so a throw after that point leaves the port changed.
					String[] split = string.split(":");
					String ip = split[0];
					VoIPConfig.setPort(Integer.valueOf(split[1]));
					VoIPSharedPreferences.putString("cmcc-im-service-voip", ip);
					String conference = jsonObject.getString("cmcc-im-service-conference");
					VoIPSharedPreferences.putString("cmcc-im-service-conference", conference);
					VoIPSharedPreferences.putString("cmcc-voip-appkey", VoIPConfig.appkey);
					callBack.onSuccess();
				}
			} else {
				if (jsonObject.optBoolean("activate")) {
					if (jsonObject.optString("msg").equals("FRONT_APPKEY_NOT_FOUND")) {
						callBack.onFailed(56, "登录失败，APPKEY无效");
						return;
					}
					String voipDomain = jsonObject.optString("voipDomain");
					String[] split = voipDomain.split(":");
					String ip = split[0];
					VoIPConfig.setPort(Integer.valueOf(split[1]));
					VoIPSharedPreferences.putString("cmcc-im-service-voip", ip);
					String confService = jsonObject.optString("confDomain");
					VoIPSharedPreferences.putString("cmcc-im-service-conference", confService);
					VoIPSharedPreferences.putString("cmcc-voip-appkey", VoIPConfig.appkey);
					callBack.onSuccess();
				} else {
					callBack.onFailed(56, "登录失败，APPKEY无效");
				}
			}

		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			callBack.onFailed(57, "解析出错");
		}
	}

}
