/*
 * Posts one withdraw request with the user's yid, amount, tx_type, extract_type and any extra form
 * fields, then reports the result as a toast and to an optional listener. A reply with code 1
 * counts as success and also refreshes the account and posts a PersonRefreshMessageEvent. A reply
 * that is not JSON goes down the same path as a failed request.
 */
package app.answer;

import android.app.Activity;
import android.widget.Toast;

import com.liquid.box.BaseApplication;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Map;

import ddcg.AccountManager;

/**
 * Withdraws a denomination through the server, shows the outcome, refreshes the account and has
 * the personal page reload its denominations. The withdraw screen sends its form the same way.
 */
public class WithdrawLauncher {
    private static final String URL_WITHDRAW = "http://service.example/ent/behaviors/extract_cash";

    /** Called with whether the withdraw went through. */
    public interface ResultListener {
        void onResult(boolean success);
    }

    /**
     * Runs with no extra fields and no listener, so only the toast and the refresh on success show
     * the outcome.
     */
    public static void launch(Activity activity, double denomination, String boxTxType, String extractType) {
        withdraw(denomination, boxTxType, extractType, null, null);
    }

    public static void withdraw(double amount, String txType, String extractType, Map<String, String> fields, final ResultListener listener) {
        RetrofitHttpManager.post(URL_WITHDRAW)
                .params("yid", AccountManager.getInstance().getYid())
                .params("amount", String.valueOf(amount))
                .params("tx_type", txType)
                .params("extract_type", extractType)
                .params(fields)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            // Handled through onError, so the listener still hears false and the
                            // user sees onError's general failure toast, not this message.
                            onError(new ApiException(-1, "提现失败"));
                            return;
                        }
                        boolean success = object.optInt("code") == 1;
                        // The server's msg wins when present; only when msg is absent does the
                        // local success or failure text show.
                        Toast.makeText(BaseApplication.getContext(), object.optString("msg", success ? "提现成功" : "提现失败"), Toast.LENGTH_SHORT).show();
                        if (success) {
                            AccountManager.getInstance().refresh();
                            // Posted only on success, so the personal page reloads its
                            // denominations only after a withdraw went through.
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                        }
                        // The listener hears exactly once per request, after the toast.
                        if (listener != null) {
                            listener.onResult(success);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        Toast.makeText(BaseApplication.getContext(), "提现失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                });
    }
}
