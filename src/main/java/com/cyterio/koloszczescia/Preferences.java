package com.cyterio.koloszczescia;

import android.content.SharedPreferences;

public class Preferences {

    private static final String MY_PREFS = "Preferences";
    public static final String  BEST_RESULT = "bestResult";


    /**
     * Mode 0 is Context.MODE_PRIVATE. apply() writes to disk in the background: the new value is
     * readable at once but not yet saved.
     */
    public static void setInt(String tag, int value) {
        SharedPreferences pref = CMyApplication.getInstance().getApplicationContext().getSharedPreferences(MY_PREFS, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(tag, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public static int getInt(String tag) {
        SharedPreferences pref = CMyApplication.getInstance().getApplicationContext().getSharedPreferences(MY_PREFS, 0);
        return pref.getInt(tag, 0);
    }



}
