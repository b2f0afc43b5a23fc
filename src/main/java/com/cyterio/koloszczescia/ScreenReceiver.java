/*
 * Records the latest screen broadcast in the static SCREEN_ON string for other code to read:
 * screen off, screen on or user present. Other actions leave it unchanged, and it starts as
 * "ACTION_USER_PRESENT".
 */
package com.cyterio.koloszczescia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver
{
    public static String SCREEN_ON = "ACTION_USER_PRESENT";



    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        {
            SCREEN_ON = "ACTION_SCREEN_OFF";
        }
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
        {
            SCREEN_ON = "ACTION_SCREEN_ON";
        }
        else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
            SCREEN_ON = "ACTION_USER_PRESENT";
        }

    }
}
