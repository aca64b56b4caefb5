/*
 * Hands out the application-wide Context from BaseApplication, for code that holds no Context of
 * its own.
 */
package app.answer;

import android.content.Context;

import com.liquid.box.BaseApplication;

public class AppContext {

    public static Context get() {
        return BaseApplication.getContext();
    }
}
