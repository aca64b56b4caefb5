/*
 * A thin pass-through to Toast.makeText. The duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package ddcg;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts; the caller shows them.
 */
public class ToastUtil {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
