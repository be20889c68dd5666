/*
 * Looks up the first device account of one fixed type and fetches an auth token for it, after
 * checking the GET_ACCOUNTS permission. updateAiServiceToken asks the account manager for a token
 * future, and a background thread waits on it for up to 10 seconds. That thread stores the result
 * in a volatile field, which getAiServiceToken reads. Until the thread finishes, the getter
 * returns the previous value or null. invalidateToken drops the cached token from the account
 * manager and starts a new fetch straight away.
 */
package cmcc.mitv.com.tvcleantools;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.xiaomi.accounts.AccountManager;

import java.util.concurrent.TimeUnit;

public class AccountUtils {
    private static final String TAG ="=vc=am=";
    private static final String TOKEN_TYPE_MICOAPI="micoapi";
    private static final String TOKEN_TYPE_AI_SERVICE="ai-service";
    /**
     * Written by the fetch thread and read by callers on other threads, so volatile makes the new
     * value visible to them. It stays null until a fetch succeeds.
     */
    private volatile String mAiServiceToken=null;
    @VisibleForTesting
    public String mMicoToken =null;
    private static final String ACCOUNT_TYPE_XIAOMI="com.xiaomi";
    @NonNull
    private final Context mContext;
    public AccountUtils(@NonNull Context context){
        mContext=context;
    }
    /**
     * Returns null when the permission is missing, the manager is unavailable, or no account of
     * the type exists. When there are several accounts, element 0 of the returned array is used.
     */
    public Account getAccount() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        AccountManager am= AccountManager.get(mContext);
        if(am==null){
            return null;
        }

        Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE_XIAOMI);
        Log.d(TAG, "getAccount: "+(accounts.length>0?accounts[0].name:null));
        return accounts.length>0 ? accounts[0] : null;

    }
    public String getAccountId(){
        Account account=getAccount();
        return account!=null? account.name : null;
    }
    public String getAiServiceToken(){
        return mAiServiceToken;
    }
    /**
     * Does nothing when no token is cached. Otherwise it invalidates the token and clears the
     * field, so the old value is not reused.
     */
    public void invalidateMicoToken(){
        Log.d(TAG, "invalidateMicoToken: "+(mMicoToken!=null));
        if(mMicoToken!=null) {
            AccountManager.get(mContext).invalidateAuthToken(ACCOUNT_TYPE_XIAOMI,mMicoToken);
            mMicoToken=null;
        }
    }
    public void updateAiServiceToken(){
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Account xmAccount=getAccount();
        if(xmAccount==null){
            return;
        }
        try {
            // The future is only obtained here. getResult blocks, so the wait happens on the
            // thread below rather than on the caller's thread.
            final AccountManagerFuture<Bundle> future = AccountManager.get(mContext).getAuthToken(xmAccount, AccountUtils.TOKEN_TYPE_AI_SERVICE, null, false,  null, null);
            // wait for the token off the calling thread
            new Thread(){
                @Override
                public void run() {
                    try {
                        // On a timeout or any other failure the exception is caught and logged,
                        // and mAiServiceToken keeps its previous value.
                        mAiServiceToken = future.getResult(10, TimeUnit.SECONDS).getString("authtoken");
                        android.util.Log.i(TAG,"get token "+AccountUtils.TOKEN_TYPE_AI_SERVICE);
                    } catch (Exception e) {
                        android.util.Log.i(TAG,"failed to get token "+AccountUtils.TOKEN_TYPE_AI_SERVICE);
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The 250 ms sleep blocks the caller briefly, but the new fetch can take up to 10 seconds, so
     * the getter may still return the old value afterwards. Any exception, including an interrupt
     * during the sleep, is only logged.
     */
    public void invalidateToken(){
        if(BuildConfig.DEBUG)android.util.Log.d(TAG,"invalidateToken");
        try {
            AccountManager.get(mContext).invalidateAuthToken(ACCOUNT_TYPE_XIAOMI,mAiServiceToken);
            updateAiServiceToken();
            Thread.sleep(250);
        } catch (Exception e) {
            android.util.Log.e(TAG,"invalidateToken error", e);
        }
    }

}
