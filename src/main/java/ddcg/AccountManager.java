/*
 * Singleton holding the player's account as read from the server. login() and refresh() both POST
 * and then run read() on the reply, which PostRequest delivers on the main thread. A code of 1
 * with a data object overwrites the cached fields and the listeners are told; anything else leaves
 * the cache as it was and tells no one. refresh() does nothing until a login has succeeded, and it
 * sends the yid that login stored. Failures are only logged.
 */
package ddcg;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's account: login state and what the server says of it. Listeners hear
 * accountStateChange() and updateAccountInfo() after a login, updateAccountInfo() after a refresh.
 */
public class AccountManager {

    private static final String URL_LOGIN = "http://api.app.example/ent/user/login";
    private static final String URL_INFO = "http://api.app.example/ent/user/info";
    private static final AccountManager instance = new AccountManager();

    /** Coins worth one yuan. */
    public int coinRate = 100000;
    private boolean login;
    private boolean banned;
    private String yid = "";
    private long coin;
    private double balance;
    private String avatar = "";
    private String extractType = "";
    /**
     * The notify loops walk a copy of this list, so a listener may remove itself inside a callback
     * without a ConcurrentModificationException.
     */
    private final List<AccountStateListener> listeners = new ArrayList<>();

    public interface AccountStateListener {
        void accountStateChange();

        void updateAccountInfo();
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public void addListener(AccountStateListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountStateListener listener) {
        listeners.remove(listener);
    }

    /** Signs in against the server and tells the listeners that the account and its amounts changed. */
    public void login() {
        RetrofitHttpManager.post(URL_LOGIN).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // login becomes true only when read() accepts the reply; a rejected reply leaves
                // it as it was.
                if (read(result)) {
                    login = true;
                    for (AccountStateListener listener : new ArrayList<>(listeners)) {
                        listener.accountStateChange();
                        listener.updateAccountInfo();
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.e("AccountManager", e);
            }
        });
    }

    /** Reads the account again from the server and tells the listeners. */
    public void refresh() {
        if (!login) {
            return;
        }
        RetrofitHttpManager.post(URL_INFO).params("yid", yid).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (read(result)) {
                    for (AccountStateListener listener : new ArrayList<>(listeners)) {
                        listener.updateAccountInfo();
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.e("AccountManager", e);
            }
        });
    }

    private boolean read(String result) {
        try {
            JSONObject object = new JSONObject(result);
            JSONObject data = object.optJSONObject("data");
            // Example: code 1 with a data object is accepted; code 0, a missing code (optInt gives
            // 0) or a missing data object rejects the reply before any field changes.
            if (object.optInt("code") != 1 || data == null) {
                return false;
            }
            // Missing fields become "", 0, NaN or false and overwrite the cached values.
            yid = data.optString("yid");
            coin = data.optLong("coin");
            balance = data.optDouble("balance");
            avatar = data.optString("avatar");
            banned = data.optBoolean("is_banned");
            // When coin_rate is absent, the current rate is kept.
            coinRate = data.optInt("coin_rate", coinRate);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isBanned() {
        return banned;
    }

    public String getYid() {
        return yid;
    }

    public long getCoin() {
        return coin;
    }

    public double getBalance() {
        return balance;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setExtractType(String extractType) {
        this.extractType = extractType;
    }
}
