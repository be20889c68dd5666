/*
 * Shows a call prompt for a contact list passed in the launching intent's "phonelist" extra, and
 * starts a cleaning service when created. onResume parses the JSON list into the name, number and
 * userid fields, and sendCall reads them to start CallHDActivity. With no list it shows a message
 * based on whether an account is signed in. Leaving the activity, or pressing either button,
 * finishes it.
 */
package cmcc.mitv.com.tvcleantools;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallReadyActivity extends Activity {
    private static final String TAG = "CallReadyActivity";
    String name = "";
    String number ="";
    String userid = "";
    private TextView mNetWortError;
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telecom);
        mNetWortError = (TextView) findViewById(R.id.network_error);
        mHandler = new Handler();
        // The service is addressed by explicit package and class name, so it starts even with no
        // intent filter declared.
        Intent intent= new Intent();
        intent.setClassName("cmcc.mitv.com.tvcleantools", "cmcc.mitv.com.tvcleantools.CleanService");
        startService(intent) ;
    }

    @Override
    public void onResume(){
        super.onResume();
        String phonelist = getIntent().getStringExtra("phonelist");
        Log.d(TAG, "onResume, error_type: " + phonelist);

        // With no list there is nothing to call, so the text only says whether the user must first
        // log in or should use the phone app instead.
        if(phonelist == null || TextUtils.isEmpty(phonelist)){
            if(getAccount(this)==null) {
                mNetWortError.setText("请先登录小米帐号，才能支持语音呼叫联系人");
            }else{
                mNetWortError.setText("暂时不支持同步联系人，请在手机和家亲app上查看。\n 您可以说 打电话给XXX 来发起电话。 ");
            }
            return;
        }else{
            getVoipCall(phonelist);
            // The name shown is whatever getVoipCall stored last, so it stays "" if parsing failed
            // before any entry was read.
            mNetWortError.setText("打电话给 " + name);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onPause , finish");
        // Finishing here means the prompt never comes back from the background, and a new launch
        // re-reads a fresh intent.
        finish();
    }

    private void getVoipCall(String phonelist){
        try {
            Log.d(TAG, "onHandle, phonelist = " + phonelist);
            JSONArray result = new JSONArray(phonelist);
            // Each entry overwrites the three fields, so with entries [A, B] only B's values
            // remain.
            for(int i=0;i<result.length();i++){
                JSONObject resultobj = result.getJSONObject(i);
                userid =resultobj.optString("user_id");
                // "name" and "tag" use getString and throw if absent, which ends the loop and
                // leaves the earlier fields as set; "user_id" and "number" use optString and
                // default to "".
                name = resultobj.getString("name");
                resultobj.getString("tag");
                number =resultobj.optString("number");
            }

         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Account getAccount(Context context) {
        // Without GET_ACCOUNTS granted this returns null, so callers treat it the same as not
        // being logged in.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        AccountManager am = AccountManager.get(context);
        if (am == null) {
            return null;
        }
        Account[] accounts = am.getAccountsByType("com.xiaomi");
        Log.d(TAG, "getAccount: " + (accounts.length > 0 ? accounts[0].name : null));
        return accounts.length > 0 ? accounts[0] : null;
    }

    public void cancelCall(View view){
        finish();
    }

    public void sendCall(View view){
        // A user id wins over a number; only when both are empty does it open the login screen,
        // and only if no account exists.
        if(TextUtils.isEmpty(userid) ){
            if (!TextUtils.isEmpty(number)){
                CallHDActivity.startActivity(this, number, userid, name,false,0);
            }else {
                Log.d(TAG, "phonelist null, do nothing");
                if (getAccount(this) == null) {
                    Intent addAccountIntent = new Intent();
                    addAccountIntent.setComponent(new ComponentName("com.xiaomi.account", "com.xiaomi.mitv.account.ui.system.LoginActivity"));
                    addAccountIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    addAccountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(addAccountIntent);
                }
            }
        }else{
            CallHDActivity.startActivity(this,"" , userid, name,false, 0);
        }
        // Runs on every path, so the prompt closes even when nothing is started.
        finish();
    }
}
