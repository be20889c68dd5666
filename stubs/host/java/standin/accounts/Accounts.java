package standin.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import java.util.UUID;

/**
 * Stand-in for signing in to the vendor account on the TV (the sign-in service is not rebuilt): adds a
 * com.xiaomi account to Android's AccountManager as sign-in leaves it, named by the user id, with an
 * encrypted user id and a micoapi service token.
 */
public final class Accounts {
    private Accounts() {}

    public static Account add(Context context, String userId) {
        AccountManager am = AccountManager.get(context);
        Account account = new Account(userId, "com.xiaomi");
        am.addAccountExplicitly(account, null, null);
        am.setUserData(account, "encrypted_user_id", UUID.randomUUID().toString());
        am.setAuthToken(account, "micoapi", UUID.randomUUID().toString());
        return account;
    }
}
