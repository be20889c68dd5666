package com.mobile.voip.sdk.api.utils.asyncTask;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.utils.MyLogger;

/**
 * http 请求工具
 * 使用第三方库 android-async-http-master
 */
public class HttpVoipClient {
	private static final MyLogger logger = MyLogger.getLogger("HttpVoipClient");
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, TextHttpResponseHandler textHttpResponseHandler) {
		answerOnPoolThreadWithoutLooper(textHttpResponseHandler);
		client.get(url, params, textHttpResponseHandler);
	}

	public static void post(String url, RequestParams params, TextHttpResponseHandler textHttpResponseHandler) {
		answerOnPoolThreadWithoutLooper(textHttpResponseHandler);
		client.post(url, params, textHttpResponseHandler);
	}
	public static AsyncHttpClient getClient() {return client;}

	/** A handler made on a thread without a looper (a binder or MQTT thread) is answered on the request's thread:
	 *  android-async-http 1.4.9 refuses it otherwise. */
	private static void answerOnPoolThreadWithoutLooper(TextHttpResponseHandler handler) {
		if (handler.getUseSynchronousMode()) {
			handler.setUsePoolThread(true);
		}
	}
}
