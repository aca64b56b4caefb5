/*
 * Sends the ad id to the ad-position endpoint through DialogDataRequest and passes the returned
 * message string to the callback.
 */
package helper;

import java.util.Collections;

import ddcg.DialogDataRequest;

/**
 * Asks the server for the reward message of an ad place, and hands it on.
 */
public class AdIdLoader {
    private static final String URL = "http://api.app.example/ent/ad/ad_position";

    public interface Callback {
        void onLoaded(String adPos);
    }

    public static void load(int adId, final Callback callback) {
        // The id travels as a single string parameter named ad_id. Only onSuccess is handled here,
        // so on every other outcome the callback is never called from this method.
        DialogDataRequest.request(URL, Collections.singletonMap("ad_id", String.valueOf(adId)), new DialogDataRequest.Callback() {
            @Override
            public void onSuccess(String message) {
                callback.onLoaded(message);
            }
        });
    }
}
