/*
 * Posts form fields as a URL-encoded body. addNameValuePair collects them in a Uri.Builder, and
 * doInBackground encodes them and writes them to the URL in params[0]. It returns the body of a
 * 200 reply, or the empty string on any other code or exception. Fields must be added before
 * execute starts the background run.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.net.Uri;
import android.os.AsyncTask;

import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<String, Object, String> {
	private static final MyLogger logger = MyLogger.getLogger("HttpPostTask");
	private HttpURLConnection connection;
	private Uri.Builder paramsBuilder = new Uri.Builder();

	public void addNameValuePair(String name, String value) {
		// Names and values are percent-encoded in order. A repeated name keeps both pairs, and a
		// value of x y is sent as x%20y.
		paramsBuilder.appendQueryParameter(name, value);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			URL url = new URL(params[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.connect();
			Uri uri = paramsBuilder.build();
			// With no fields the encoded query is null, so an empty body is written.
			String formBody = uri.getEncodedQuery();

			OutputStream os = connection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(formBody == null ? "" : formBody);
			writer.flush();
			writer.close();// 记得关闭
			os.close();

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
