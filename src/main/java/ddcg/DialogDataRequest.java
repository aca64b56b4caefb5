/*
 * Posts to one of two reward endpoints and, when the JSON reply's code is 1, passes data.message
 * to the caller's callback. The two public shortcuts fix the endpoint and send no parameters;
 * request does the work for both. A network error, another code, unparsable JSON or a missing
 * field is only logged, and in those cases the callback is never called.
 */
package ddcg;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the server for the reward dialog's message (after a watched video, or of an ad place), and
 * hands it on.
 */
public class DialogDataRequest {
    private static final String TAG = "DialogDataRequest";
    private static final String LOTTERY_URL = "http://api.app.example/ent/reward/lottery_video_reward";
    private static final String AD_VIDEO_URL = "http://api.app.example/ent/reward/ad_video_reward";

    public interface Callback {
        void onSuccess(String message);
    }

    /** After a video watched from the lucky draw. */
    public static void requestLotteryDialogData(Callback callback) {
        request(LOTTERY_URL, null, callback);
    }

    /** After a video watched from the reward dialog. */
    public static void requestAdDialogVideoData(Callback callback) {
        request(AD_VIDEO_URL, null, callback);
    }

    /** Posts params to url; on code 1 hands data.message on. */
    public static void request(final String url, Map<String, String> params, final Callback callback) {
        RetrofitHttpManager.post(url).params(params).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                String message;
                try {
                    JSONObject object = new JSONObject(result);
                    // Only code 1 carries a message; anything else is logged and dropped.
                    if (object.optInt("code") != 1) {
                        LogUtil.d(TAG, url + " " + result);
                        return;
                    }
                    // getJSONObject and getString throw when data or message is absent, so the
                    // catch below logs that case instead of passing a null message on.
                    message = object.getJSONObject("data").getString("message");
                } catch (Exception e) {
                    LogUtil.d(TAG, url + " " + e);
                    return;
                }
                // Called outside the try, so an exception thrown inside the callback is not
                // mistaken for a bad reply and swallowed as a log line.
                callback.onSuccess(message);
            }

            @Override
            public void onError(ApiException e) {
                // The url is logged with the error so a failure can be traced to its endpoint; the
                // callback is not called.
                LogUtil.d(TAG, url + " " + e.getMessage());
            }
        });
    }
}
