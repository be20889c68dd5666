package com.xiaomi.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the vendor account SDK's AccountManager (only the members the app calls): the accounts
 * and their tokens are those of Android's own AccountManager; the sign-in service is not rebuilt.
 */
public class AccountManager {
    private final android.accounts.AccountManager accounts;

    private AccountManager(Context context) {
        accounts = android.accounts.AccountManager.get(context);
    }

    public static AccountManager get(Context context) {
        return new AccountManager(context);
    }

    public Account[] getAccountsByType(String type) {
        return accounts.getAccountsByType(type);
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        accounts.invalidateAuthToken(accountType, authToken);
    }

    @SuppressWarnings("deprecation")
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accounts.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }
}
