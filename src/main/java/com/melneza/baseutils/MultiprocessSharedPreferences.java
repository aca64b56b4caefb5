/*
 * Passes straight to Context.getSharedPreferences with the same name and mode, so callers keep one
 * entry point for these preferences.
 */
package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/** Preferences shared by the app's processes; the app runs in one, so the context's own file. */
public class MultiprocessSharedPreferences {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
