/*
 * Returns the context BaseApplication stored in onCreate, so it is null before that runs.
 */
package common;

import android.content.Context;

import com.liquid.box.BaseApplication;

public class AppContextHolder {

    public static Context getContext() {
        return BaseApplication.getContext();
    }
}
