package com.cyterio.koloszczescia;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String MY_PREFS = "Preferences";
    public static final String  BEST_RESULT = "bestResult";


    /**
     * apply() writes to disk in the background: the new value is readable at once but not yet
     * saved.
     */
    public static void setInt(String tag, int value) {
        SharedPreferences pref = CMyApplication.getInstance().getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(tag, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public static int getInt(String tag) {
        SharedPreferences pref = CMyApplication.getInstance().getApplicationContext().getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        return pref.getInt(tag, 0);
    }



}
