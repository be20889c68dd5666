/*
 * Zips the SDK log file and uploads it to the first host in VoIPConfig's auto-log host list.
 * upLoadLogger zips the file and calls startAutoLogUpload. fetchAutoLogToken then GETs a code, and
 * uploadAutoLog turns that code into a time value and token and POSTs the zip. Any HTTP failure
 * removes the list's first host and starts again from the token step. On success the zip is
 * deleted and the log file emptied.
 */
package com.mobile.voip.sdk.api.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpVoipClient;
import com.mobile.voip.sdk.config.VoIPConfig;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImsModuleUtils {

    private static final MyLogger logger = MyLogger.getLogger("ImsModuleUtils");


    /**
     * The code must come from the same host that will then receive the upload, because both URLs
     * are built from getAutoLogHost.
     */
    private static void fetchAutoLogToken(final int province, final String pbx, final String ims, final String pbxType, final File file) {
        HttpVoipClient.get("https://" + getAutoLogHost() + "/logstorage/file/code", null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                logger.e("getAutoLogToken onFailure code: " + statusCode + " " + responseString);
                List<String> hosts = VoIPConfig.getImsAutoLogHosts();
                if (null != hosts && !hosts.isEmpty()) {
                    // The retry reads the host list again through getAutoLogHost, so it moves on
                    // only if this removal shows in that list. When the list is empty,
                    // startAutoLogUpload stops the chain.
                    hosts.remove(0);
                    startAutoLogUpload(province, pbx, ims, pbxType, file);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                logger.d("getAutoLogToken onSuccess : " + responseString);
                // An empty body or one that is not valid JSON ends the chain with no retry. A
                // missing code field gives an empty string to uploadAutoLog.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        String code = json.optString("code");
                        uploadAutoLog(province, pbx, ims, pbxType, file, code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Returns the first configured host, or an empty string when the list is null or empty, which
     * startAutoLogUpload treats as no host.
     */
    private static String getAutoLogHost() {
        List<String> autoLogHosts = VoIPConfig.getImsAutoLogHosts();
        if (null != autoLogHosts && !autoLogHosts.isEmpty()) {
            return autoLogHosts.get(0);
        }

        return "";
    }

    private static void startAutoLogUpload(final int province, final String pbx, final String ims, final String pbxType, final File file) {
        String host = getAutoLogHost();
        if (host.isEmpty()) {
            return;
        }
        fetchAutoLogToken(province, pbx, ims, pbxType, file);
    }


    public static void upLoadLogger(final int province, final String pbx, final String ims, final String pbxType) {
        // The path names a single file, so the zip holds one entry named after the log file.
        String path = VoIPConfig.getLoggerPath() + File.separator + MyLogger.FILE_NAME;
        if (TextUtils.isEmpty(path)) {
            logger.w("uploadLog path: null");
            return;
        }
        // The zip goes in the external storage root. Deleting and recreating gives a fresh file,
        // and errors here are only printed.
        final File file = new File(Environment.getExternalStorageDirectory() + File.separator + "imslog.zip");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If zipping throws, no upload is attempted.
            FileUtil.ZipFolder(path, file.getAbsolutePath());
            startAutoLogUpload(province, pbx, ims, pbxType, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void uploadAutoLog(final int province, final String pbx, final String ims, final String pbxType, final File file, String code) {
        try {
            // The time value is decrypted from the server's code, and the token is derived from it
            // with StringUtils. The time is sent both as a form field and inside the token.
            String time = StringUtils.deCiper("YOUR_CIPHER_KEY_", code);
            String token = StringUtils.enCiper("YOUR_CIPHER_KEY_", "YOUR_APP_SECRET" + time);
            RequestParams params = new RequestParams();
            params.put("file", file);
            params.put("province", province);
            params.put("time", time);
            // The real pbx value is sent only when pbxType is "2"; any other type, including null,
            // sends "0".
            if ("2".equals(pbxType)) {
                params.put("pbx", pbx);
            } else {
                params.put("pbx", "0");
            }
            params.put("ims", ims);
            // The token is added as a header on the shared HttpVoipClient instance, not as a form
            // field.
            HttpVoipClient.getClient().addHeader("token", token);
            HttpVoipClient.post("https://" + getAutoLogHost() + "/logstorage/auth/upload", params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    logger.d("autoUploadLogFile onSuccess : " + responseString);
                    // After a successful upload the zip is deleted and the log file emptied, so
                    // the next upload holds only lines written since then.
                    file.delete();
                    FileUtil.clearInfoForFile(VoIPConfig.getLoggerPath() + File.separator + MyLogger.FILE_NAME);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    logger.e("autoUploadLogFile onFailure code: " + statusCode + " " + responseString);
                    // A failed upload retries from the token request against the next host in the
                    // list.
                    List<String> hosts = VoIPConfig.getImsAutoLogHosts();
                    if (null != hosts && !hosts.isEmpty()) {
                        hosts.remove(0);
                        startAutoLogUpload(province, pbx, ims, pbxType, file);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
