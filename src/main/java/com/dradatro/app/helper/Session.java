/*
 * Reads user settings from the private "session" preferences file. A missing key gives a default:
 * "16" for the text size and false for any flag.
 */
package com.dradatro.app.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    private static final String PREFS = "session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // The options' text size in sp, as a whole number.
    public static String getSavedTextSize(Context context) {
        return prefs(context).getString("text_size", "16");
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }
}
