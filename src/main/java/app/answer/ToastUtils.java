/*
 * Builds toasts through ddcg.ToastUtil; makeToast returns the toast for the caller to show, while
 * show displays it at once.
 */
package app.answer;

import android.content.Context;
import android.widget.Toast;

import ddcg.ToastUtil;

public class ToastUtils {

    public static Toast makeToast(Context context, String text, int duration) {
        return ToastUtil.makeText(context, text, duration);
    }

    public static void show(Context context, String text, int duration) {
        ToastUtil.makeText(context, text, duration).show();
    }
}
