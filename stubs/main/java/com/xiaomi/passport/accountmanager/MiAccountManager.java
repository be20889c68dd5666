package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for the vendor passport SDK's MiAccountManager (only the members the app calls): the accounts
 * and their user data are those of Android's own AccountManager; the sign-in service is not rebuilt.
 */
public class MiAccountManager {
    private final AccountManager accounts;

    private MiAccountManager(Context context) {
        accounts = AccountManager.get(context);
    }

    public static MiAccountManager get(Context context) {
        return new MiAccountManager(context);
    }

    public Account[] getAccountsByType(String type) {
        return accounts.getAccountsByType(type);
    }

    public String getUserData(Account account, String key) {
        return accounts.getUserData(account, key);
    }
}
