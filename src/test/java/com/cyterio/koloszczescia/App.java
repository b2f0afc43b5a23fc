package com.cyterio.koloszczescia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Test helper: starts the app as Android's launcher does and drives it as a user would. */
public class App {

    /**
     * Robolectric keeps one class loader for many tests, so the statics that a real process starts
     * afresh are set as a new process would have them.
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field app = CMyApplication.class.getDeclaredField("myApplication");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        com.cyterio.koloszczescia.activity.ActivityGameNew.continueGame = null;
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER filter names and waits for its start-up work. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        waitWhileDialogShows();
        return controller;
    }

    /** Lets background work and posted messages run until the latest dialog is gone. */
    public static void waitWhileDialogShows() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the clock run on, so animations and delayed messages finish. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void click(Activity activity, String label) {
        click(button(activity.getWindow().getDecorView(), label));
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible button with this label. */
    public static Button button(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return (Button) v;
        throw new AssertionError("no button " + label);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The password that the board drew last, as the app logs it. */
    public static String password() {
        String password = null;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("KoloSzczescia"))
            if (item.msg.contains("haslo: ")) password = item.msg.substring(item.msg.indexOf("haslo: ") + 7);
        return password;
    }

    /** A private field of the app's own code, for the tests that must fix what is drawn at random. */
    public static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The wheel of the game that this screen plays lands on the sector of this index. */
    public static void fixWheel(Activity screen, final int index) throws Exception {
        Wheel wheel = (Wheel) field(field(screen, "game"), "wheel");
        java.lang.reflect.Field random = Wheel.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(wheel, new java.util.Random() {
            @Override
            public int nextInt(int bound) {
                return index;
            }
        });
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
