package helper;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

import ddcg.LogUtil;

/**
 * Asks the server for the reward message of an ad place, and hands it on.
 */
public class AdIdLoader {
    private static final String TAG = "AdIdLoader";
    private static final String URL = "http://api.app.example/ent/ad/ad_position";

    public interface Callback {
        void onLoaded(String adPos);
    }

    public static void load(int adId, final Callback callback) {
        RetrofitHttpManager.post(URL).params("ad_id", String.valueOf(adId)).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                String message;
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 1 carries a message; anything else is logged and dropped.
                    if (object.optInt("code") != 1) {
                        LogUtil.d(TAG, result);
                        return;
                    }
                    message = object.getJSONObject("data").getString("message");
                } catch (Exception e) {
                    LogUtil.d(TAG, e.toString());
                    return;
                }
                callback.onLoaded(message);
            }

            @Override
            public void onError(ApiException e) {
                LogUtil.d(TAG, e.getMessage());
            }
        });
    }
}
