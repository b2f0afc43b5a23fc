package com.cyterio.koloszczescia;

import android.util.Log;

/**
 * Writes the app's diagnostic lines to the Android log.
 */
public class CMyLog {

    private static final String TAG = "KoloSzczescia";

    public static void show(String text) {
        Log.d(TAG, text);
    }
}
