/*
 * Exercises the code around the game screens: GameActivity played through one round and then
 * stopped, ScreenReceiver's static kept in step with screen broadcasts,
 * CMyApplication.getInternetStatus for each network type, and Preferences' integer storage. The
 * game test drives GameActivity with the same fixed-wheel, key and guess steps that GameTest uses
 * for ActivityGameNew. It then reads what stopping wrote to the "Preferences" file.
 */
package com.cyterio.koloszczescia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyterio.koloszczescia.activity.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

    @Before
    public void setUp() throws Exception {
        App.newProcess();
    }

    @Test
    public void gameActivityPlaysThroughItsHandlersAndSavesOnStop() throws Exception {
        // Launching first runs the app's start-up, and the game intent is built from the menu
        // activity.
        Activity main = App.launch().get();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(main, GameActivity.class).putExtra("roundCount", 2).putExtra("countPlayers", 1)).setup();
        GameActivity game = controller.get();
        assertEquals("Runda: 1 / 2", App.text(game.getWindow().getDecorView(), R.id.tv_roundNumber));

        // Index 2 is the 500 sector, so each found consonant earns 500.
        App.fixWheel(game, 2);
        App.click(game.findViewById(R.id.btnShowWheel));
        App.wait(1100);
        App.click(game.findViewById(R.id.iv_wheel));
        App.wait(7000);
        assertEquals("Bonus: 500", App.text(game.getWindow().getDecorView(), R.id.tvActiveBonus));

        String password = App.password();
        // Drops vowels and spaces to pick a consonant that is in the password: "KOT KOK" gives
        // "KTKK" and so 'K'.
        char letter = password.replaceAll("[AĄEĘIOÓUY ]", "").charAt(0);
        App.click(game, String.valueOf(letter));
        App.wait(2500);
        int count = password.length() - password.replace(String.valueOf(letter), "").length();
        assertEquals(String.valueOf(500 * count), App.text(game.getWindow().getDecorView(), R.id.tv_accountP1));

        App.click(game, "Podaj hasło");
        ((EditText) App.latestDialog().findViewById(R.id.etPassword)).setText(password);
        App.click(App.latestDialog().findViewById(R.id.btnConfirm));
        App.wait(2100);
        assertEquals("Gracz 1 odgadł hasło!", ((TextView) App.latestDialog().findViewById(R.id.tvTitle)).getText().toString());

        // Stopping saves the game: the account including the 1000-point guess bonus, and the
        // continue flag. The default of -1 keeps a missing key from passing.
        controller.pause().stop();
        assertEquals(500 * count + 1000, main.getSharedPreferences("Preferences", 0).getInt("player1Account", -1));
        assertTrue(main.getSharedPreferences("Preferences", 0).getBoolean("continue", false));
        controller.destroy();
    }

    @Test
    public void screenReceiverKeepsTheLastScreenBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        // The list comes back to SCREEN_OFF after USER_PRESENT, so the static must follow every
        // broadcast, not only the first.
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF}) {
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            // Compares the action's last segment with the stored name:
            // "android.intent.action.SCREEN_OFF" gives SCREEN_OFF, which the static must equal
            // once any ACTION_ prefix is dropped.
            assertEquals(action.substring(action.lastIndexOf('.') + 1), ScreenReceiver.SCREEN_ON.replace("ACTION_", ""));
        }
    }

    @Test
    public void internetOnlyOverWifiOrMobileAndPreferencesKeepIntegers() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile count as online, Ethernet does not, and no active network means
        // offline.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(type != ConnectivityManager.TYPE_ETHERNET, CMyApplication.getInternetStatus());
        }
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(CMyApplication.getInternetStatus());

        // An unset key reads 0, and setInt writes the same "bestResult" entry in the "Preferences"
        // file that a raw read sees.
        assertEquals(0, Preferences.getInt(Preferences.BEST_RESULT));
        Preferences.setInt(Preferences.BEST_RESULT, 4200);
        assertEquals(4200, Preferences.getInt(Preferences.BEST_RESULT));
        assertEquals(4200, RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getInt("bestResult", 0));
    }
}
