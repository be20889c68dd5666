/*
 * Links the signed-in account and this device to a remote service, then builds the contact and
 * call-log lists from it. doSetCmccId saves the bind id and runs setCmccId on a background thread.
 * On success that chains through getImsContacts, getContacts, loadCalllogList and checkCallLog.
 * Each request carries a cookie from getCookies, which also refreshes mAuthToken so that a 401 can
 * invalidate it and retry. The static lists are shared with other classes, and changes to them are
 * announced by the VOIPCONTACT_CHANGE and CALLLOG_CHANGE broadcasts.
 */
package cmcc.mitv.com.tvcleantools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cmcc.mitv.com.tvcleantools.calllog.SharedPreferencesUtil;
import cmcc.mitv.com.tvcleantools.calllog.VoipContact;

import com.xiaomi.mitv.api.miui.net.ExtendedAuthToken;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicoModel {
    private static final String TAG = "MicoModel";
    /**
     * Created once. The context from the first getInstance call is kept for the life of the
     * process, and later contexts are ignored.
     */
    private static MicoModel instance = null;
    private Context mContext;
    private static final String PREVIEW_BASE_URL = "https://api.example/app/set_cmcc_id?";

    private static final String PREVIEW_BASE_URL2 = "https://preview-api.example/app/set_cmcc_id?";
    private static final String GET_IMS_CONTACTS_URL = "https://api.example/app/user_phone";

    private static final String GET_IMS_CONTACTS_URL2 = "https://preview-api.example/app/user_phone";
    private static final String SHUIDIAPPID = "YOUR_SHUIDI_APP_ID";
    private static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    private String mAuthToken;
    /**
     * Most-recent-first call history. loadCalllogList replaces it wholesale, while updateCallLog
     * and checkCallLog edit it in place.
     */
    public static List<VoipContact> callLogList = new ArrayList<VoipContact>();
    /**
     * Contacts from the last contact fetch, sorted by name. It is cleared at the start of each
     * parse.
     */
    public static List<VoipContact> sortedContacts = new ArrayList<VoipContact>();
    public static List<VoipContact> oldContacts = new ArrayList<VoipContact>();
    /**
     * Counts token invalidations within one doSetCmccId run. setCmccId and getImsContacts stop
     * once it exceeds 1.
     */
    private int mAuthTokenRetryTime = 0;

    public static MicoModel getInstance(Context context) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MicoModel.class) {
                if (instance == null) {
                    instance = new MicoModel(context);
                }
            }
        }
        return instance;
    }

    private MicoModel(Context context) {
        this.mContext = context;
    }

    public void doSetCmccId() {
        mAuthTokenRetryTime = 0;
        // The thread keeps the blocking token request and the network calls off the caller's
        // thread. The bind id is written to system settings before the request uses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Settings.System.putString(mContext.getContentResolver(),"CMCC_bindid", MobileService.mBindId);//save bindid to system
                setCmccId();
            }
        }).start();
    }

    /**
     * Asks the account manager for a "micoapi" token on the first account of type
     * ACCOUNT_TYPE_XIAOMI. Any of the three caught exceptions leaves bundle null and returns null.
     * Otherwise it returns the "authtoken" entry, which may itself be null.
     */
    private String getAuthToken(){
        Account[] accounts = MiAccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        String authToken;
        AccountManagerFuture<Bundle> future = AccountManager.get(mContext).getAuthToken(accounts[0], "micoapi", true, null, null);
        Bundle bundle = null;
        try {
            // getResult blocks until the authenticator answers, so this must not run on the main
            // thread.
            bundle = future.getResult();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        }
        if (bundle == null) return null;
        Log.d(TAG, "bundle keys = " + bundle.keySet());
        authToken = bundle.getString("authtoken");
        Log.d(TAG, "authToken received: " + !TextUtils.isEmpty(authToken));
        return authToken;
    }
    /**
     * Builds "shuidiAppId=…;userId=…;cUserId=…;deviceId=…;serviceToken=…;", with each pair ending
     * in ";". userId comes from MobileService.mAccount, which must be set before any request.
     */
    private String getCookies() {
        String userId;
        String cUserId;
        String serviceToken;
        StringBuilder cookieStr=new StringBuilder();
        MiAccountManager miAccountManager =  MiAccountManager.get(mContext);
        Account account = MobileService.mAccount;
        cUserId = miAccountManager.getUserData(account, "encrypted_user_id");
        userId = account.name;

        // Also stores the raw token in mAuthToken, which is the value setCmccId invalidates on a
        // 401. This call must therefore come before any invalidation in the same attempt.
        mAuthToken = getAuthToken();
        Log.d(TAG, "authToken present: " + !TextUtils.isEmpty(mAuthToken));
        ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(mAuthToken);
        // A missing or unparseable token gives an empty serviceToken instead of an error, and the
        // request is still sent.
        if (extendedAuthToken == null) {
            serviceToken= "";
        } else {
            serviceToken= extendedAuthToken.authToken;
        }
        cookieStr.append("shuidiAppId").append("=").append(SHUIDIAPPID).append(";");
        cookieStr.append("userId").append("=").append(userId).append(";");
        cookieStr.append("cUserId").append("=").append(cUserId).append(";");
        cookieStr.append("deviceId").append("=").append(MobileService.mBindId).append(";");
        cookieStr.append("serviceToken").append("=").append(serviceToken).append(";");
        Log.d(TAG, "cookieStr built, length: " + cookieStr.length());
        return cookieStr.toString();
    }

    /**
     * Draws 20 characters uniformly from 62 letters and digits, giving 62^20 possible ids. A fresh
     * id is made for each request.
     */
    private String randomRequestId() {
        String optionChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            int index = random.nextInt(optionChars.length());
            sb.append(optionChars.charAt(index));
        }
        return sb.toString();
    }

    private void setCmccId() {
        // Trace: doSetCmccId resets the counter to 0 and the first call runs. A 401 raises it to 1
        // and the retry runs. A second 401 raises it to 2, and the next call returns here, so at
        // most two requests go out per run.
        if (mAuthTokenRetryTime > 1) return;
        try {
            Log.d(TAG, "setCmccId deviceId: " + MobileService.mBindId);
            // Sends the bind id, the device id held by MobileService, the platform device id and a
            // new request id.
            String gateurl =PREVIEW_BASE_URL + "deviceId=" + MobileService.mBindId + "&cmccDeviceId=" + MobileService.mDeviceId
                    + "&miotDid=" + mitv.os.System.getDeviceID() + "&requestId=" + randomRequestId();
            URL url = new URL(gateurl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", getCookies());
            Log.d(TAG, "setCmccId : " + connection.toString());
            // The first getResponseCode call sends the request. HttpURLConnection keeps the code,
            // so the second call does not send again.
            Log.d(TAG, "setCmccId connection.getResponseCode(): " + connection.getResponseCode());
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader bf = new BufferedReader(in);
                String recieveData = "";
                String result = "";
                // The body is only logged; success is judged by the status code alone.
                while((recieveData = bf.readLine()) != null) {
                    result += recieveData + "\n";
                }
                Log.d(TAG, "HTTP_OK, setCmccId result:" + result);
                in.close();
                // Contacts are fetched only after the id is set, on the same background thread.
                getImsContacts();
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                InputStream input = connection.getErrorStream();
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = input.read(b)) != -1;) {
                    out.append(new String(b, 0, n));
                }
                String result = out.toString();
                Log.d(TAG, "not HTTP_OK, result:" + out.toString());
                //HTTP_UNAUTHORIZED, invalidateAuthToken
                try {
                    mAuthTokenRetryTime++;
                    // Invalidating removes the cached token, so the retry's getCookies asks the
                    // authenticator for a new one instead of reusing the rejected value.
                    AccountManager.get(mContext).invalidateAuthToken(ACCOUNT_TYPE_XIAOMI, mAuthToken);
                    setCmccId();
                } catch (Exception e) {
                    Log.e(TAG, "invalidateToken error", e);
                }
            } else {
                Log.d(TAG, "NOT HTTP_OK");
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getImsContacts() {
        // Uses the same request pattern as setCmccId but without a retry on 401. It also returns
        // at once if the last doSetCmccId run used up its retries.
        if (mAuthTokenRetryTime > 1) return;
        try {
            Log.d(TAG, "getImsContacts deviceId: " + MobileService.mBindId);
            String gateurl =GET_IMS_CONTACTS_URL2;
            URL url = new URL(gateurl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Cookie", getCookies());
            Log.d(TAG, "getImsContacts : " + connection.toString());
            Log.d(TAG, "getImsContacts connection.getResponseCode(): " + connection.getResponseCode());
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader bf = new BufferedReader(in);
                String recieveData = "";
                String result = "";
                while((recieveData = bf.readLine()) != null) {
                    result += recieveData + "\n";
                }
                Log.d(TAG, "HTTP_OK, getImsContacts result:" + result);
                // getContacts receives the whole body already read into result, so closing the
                // reader afterwards does not affect it.
                getContacts(result);
                in.close();
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                InputStream input = connection.getErrorStream();
                StringBuffer out = new StringBuffer();
                byte[] b = new byte[4096];
                for (int n; (n = input.read(b)) != -1;) {
                    out.append(new String(b, 0, n));
                }
                String result = out.toString();
                Log.d(TAG, "not HTTP_OK, result:" + out.toString());
            } else {
                Log.d(TAG, "NOT HTTP_OK");
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void updateCallLog(Context context,VoipContact newCall) {
        // A call without a contact id takes the id of the first contact with the same name, so the
        // match below can use the id.
        if (TextUtils.isEmpty(newCall.contactid) && !TextUtils.isEmpty(newCall.name)) {
            for (VoipContact contact : MicoModel.sortedContacts) {
                if (newCall.name.equals(contact.name)) {
                    newCall.contactid = contact.contactid;
                    break;
                }
            }
        }

        Log.d(TAG, "update calllog: " + newCall);
        boolean notexist = true;
        // Removes at most one earlier entry for the same person. It matches by contact id when the
        // new call has one, otherwise by number. The break right after remove ends the for-each
        // before its iterator sees the changed list, which would otherwise throw
        // ConcurrentModificationException.
        for (VoipContact call : MicoModel.callLogList) {
            if (!TextUtils.isEmpty(newCall.contactid) && call.contactid.equals(newCall.contactid) ||
                    (TextUtils.isEmpty(newCall.contactid) && call.number.equals(newCall.number))) {
                Log.d(TAG, "remove old calllog: " + call);
                MicoModel.callLogList.remove(call);
                break;
            }
        }
        // Inserting at index 0 keeps the list most-recent-first. For example, [A, B, C] with a new
        // call for B becomes [B', A, C].
        if (notexist) MicoModel.callLogList.add(0, newCall);
        Intent intent = new Intent("CALLLOG_CHANGE");
        context.sendBroadcast(intent);
        saveCalllog(context);
    }

    private static void saveCalllog(Context context) {
        // Loading and saving use the same "setting" file and "call_log" key.
        SharedPreferencesUtil.getInstance(context,"setting");
        SharedPreferencesUtil.putListData("call_log",callLogList);
    }

    public void loadCalllogList() {
        SharedPreferencesUtil.getInstance(mContext,"setting");
        // Replaces the static list with the stored one, then prunes it against the current
        // contacts before announcing the change.
        callLogList = SharedPreferencesUtil.getListData("call_log", VoipContact.class);
        Log.d(TAG, "Load calllog:" + callLogList.toString());
        checkCallLog();
        Intent intent = new Intent("CALLLOG_CHANGE");
        mContext.sendBroadcast(intent);
    }
    /**
     * Handles each entry that has a contact id. If the matching contact's name changed, the entry
     * is renamed; if no current contact has that id, the entry is removed. Entries without an id
     * are kept, and the list is saved only when something changed. If sortedContacts is empty,
     * every entry that has an id is removed.
     */
    private void checkCallLog() {
        boolean delete;
        boolean change = false;
        for (int i = 0; i < callLogList.size(); i++) {
            VoipContact voipCall = callLogList.get(i);
            if (!TextUtils.isEmpty(voipCall.contactid)) {//voip number
                delete = true;
                for (VoipContact contact : sortedContacts) {
                    if (voipCall.contactid.equals(contact.contactid)) {
                        delete = false;
                        if (!voipCall.name.equals(contact.name)) {
                            voipCall.name = contact.name;
                            change = true;
                            Log.d(TAG, "update calllog:" + voipCall.toString());
                        }
                    }
                }
                if (delete) {
                    Log.d(TAG, "delete calllog:" + voipCall.toString());
                    callLogList.remove(voipCall);
                    change = true;
                    // Stepping i back keeps the next entry, which shifted into slot i, from being
                    // skipped. For example, removing index 1 of [A, B, C] moves C to index 1, and
                    // C is checked on the next pass.
                    i--;
                }
            }
        }
        if (change) {
            saveCalllog(mContext);
        }
    }

    /**
     * Expects {"data":[{"contactId","name","number"},…]}. getString accepts an array or a string
     * holding one, because the value is turned into text and parsed again. Entries with an empty
     * contactId are dropped. A missing field or bad JSON stops the parse, keeps only the entries
     * added so far, and skips the broadcast and the reload.
     */
    private void getContacts(String result) {
        sortedContacts.clear();
        try {
            JSONObject resultobj = new JSONObject(result);
            String list = resultobj.getString("data");
            JSONArray contacts = new JSONArray(list);
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contactobj = contacts.getJSONObject(i);
                String contactId = contactobj.getString("contactId");
                String name = contactobj.getString("name");
                String number = contactobj.getString("number");
                if (!TextUtils.isEmpty(contactId)) {
                    sortedContacts.add(new VoipContact(name,number,contactId));
                }
            }
            Collections.sort(sortedContacts, new Comparator<VoipContact>() {
                @Override
                public int compare(VoipContact h1, VoipContact h2) {
                    // Compares names with Chinese-locale collation rather than raw character
                    // codes.
                    Comparator<Object> collator = Collator.getInstance(Locale.CHINA);
                    return collator.compare(h1.getName(), h2.getName());
                }
            });
            Intent intent = new Intent("VOIPCONTACT_CHANGE");
            mContext.sendBroadcast(intent);

            Log.d(TAG, "after sord, contacts:" + sortedContacts.toString());
            // Reloading the call log here lets checkCallLog match it against the fresh contacts.
            loadCalllogList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
