/*
 * Application subclass that keeps a static reference to itself, registers a ScreenReceiver for
 * screen-off, screen-on and user-present broadcasts at start-up, and offers a static network
 * check.
 */
package com.cyterio.koloszczescia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class CMyApplication extends Application {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final boolean adsEnabled = true;
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Set in onCreate; getInternetStatus and getInstance read it, so both need the application to
     * have been created first.
     */
    private static CMyApplication myApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if (myApplication == null) {
            myApplication = this;
        }
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new ScreenReceiver(), screenFilter);
    }

    /**
     * Reports true only for a connected Wi-Fi or mobile network; any other network type counts as
     * offline.
     */
    public static boolean getInternetStatus() {
        ConnectivityManager manager = (ConnectivityManager) myApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                CMyLog.show("CMyApplication getInternetStatus() Active Network Type : " + info.getTypeName());
                return true;
            } else {
                CMyLog.show("CMyApplication getInternetStatus() No Internet Connection");
            }
        }
        return false;
    }

    public static CMyApplication getInstance() {
        return myApplication;
    }

}
