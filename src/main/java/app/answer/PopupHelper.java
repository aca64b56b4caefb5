/*
 * Shows one support contact from a string array resource as a long toast.
 */
package app.answer;

import android.widget.Toast;

import com.liquid.box.BaseApplication;
import com.liquid.box.R;

/**
 * The contact-support popup. type picks which support contact of R.array.support_contacts shows.
 */
public class PopupHelper {
    public static int type = 0;

    public static void show(int type) {
        // type indexes the array directly, so it must lie between 0 and the array length minus
        // one.
        String[] contacts = BaseApplication.getContext().getResources().getStringArray(R.array.support_contacts);
        Toast.makeText(BaseApplication.getContext(), contacts[type], Toast.LENGTH_LONG).show();
    }
}
