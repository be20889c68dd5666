/*
 * Sends a DELETE to the URL in params[0] on the background thread and returns the body only for
 * HTTP 200. Any other code or exception is logged and gives the empty string, so callers cannot
 * tell an empty body from a failure.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.os.AsyncTask;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 任务请求delete接口
 */
public class HttpDelTask extends AsyncTask<String, Object, String> {
	private static final MyLogger logger = MyLogger.getLogger("HttpDelTask");
	private HttpURLConnection connection;

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			URL url = new URL(params[0]);
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect step has the 20-second limit; no read timeout is set.
			connection.setConnectTimeout(20000);
			connection.setRequestMethod("DELETE");
			connection.setDoOutput(true);
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				result = StringUtils.converStreamToString(is);
				is.close();
			} else {
				logger.e(params[0] + " responseCode: " + responseCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.e(params[0] + " Exception: " + e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
