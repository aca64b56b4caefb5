/*
 * One shared instance whose refresh hands straight to ddcg.AccountManager's refresh, so every
 * older page refreshes the same account.
 */
package app.answer;

import ddcg.AccountManager;

/** Refreshes the one account after the older pages change it on the server. */
public class AccountHelper {

    private static final AccountHelper instance = new AccountHelper();

    public static AccountHelper getInstance() {
        return instance;
    }

    public void refresh() {
        AccountManager.getInstance().refresh();
    }
}
