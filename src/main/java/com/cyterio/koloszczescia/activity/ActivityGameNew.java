/*
 * Runs the game screen around one Game object: taps on the wheel image and the letter and password
 * handlers are passed straight to it, and lifecycle events drive its saving, its database closing
 * and its ad pause, resume and cleanup. The static continueGame flag outlives any single instance
 * of the activity, so it decides whether a newly created screen starts a fresh Game or a continued
 * one. The back key does not close the screen directly; it opens a quit dialog, and only its Yes
 * button clears the flag and finishes.
 */
package com.cyterio.koloszczescia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyterio.koloszczescia.CMyLog;
import com.cyterio.koloszczescia.Game;
import com.cyterio.koloszczescia.R;

public class ActivityGameNew extends AppCompatActivity {

    /**
     * Do rozpoznania, czy kontynuować zapisaną grę.
     */
    public static String continueGame = null;

    /**
     * Rozgrywka / gra
     */
    private Game game;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        CMyLog.show("ActivityGameNew onCreate()");
        setContentView(R.layout.activity_game_new_v3);

        // The click listener is attached before game is assigned below, which works because it
        // only reads game when tapped, after onCreate has returned.
        initializeComponents();

        Intent intentFromOld = getIntent();
        // Without these extras the game falls back to 3 rounds and 1 player.
        int roundCountFromOld    = intentFromOld.getIntExtra("roundCount", 3);
        int countPlayersFromOld   = intentFromOld.getIntExtra("countPlayers", 1);

        // Null means this is the first creation since a menu start or a confirmed quit, so the
        // "continue" extra is read from the intent. The flag is then set to "true" so a later
        // recreation of this activity builds Game in continue mode.
        if (continueGame == null) {
            continueGame = intentFromOld.getStringExtra("continue");
            // The raw extra is passed on, so it is null if the caller did not put a "continue"
            // extra.
            game = new Game(getApplicationContext(), this, roundCountFromOld, countPlayersFromOld, continueGame);
            continueGame = "true";
        } else {
            game = new Game(getApplicationContext(), this, roundCountFromOld, countPlayersFromOld, continueGame);
        }

    }

    private void initializeComponents() {
        ImageView ivWheel = findViewById(R.id.iv_wheel);
        ivWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                game.rotateWheel(view);
            }
        });
    }

    /**
     * Public and taking a single View, the signature an android:onClick layout attribute needs; it
     * only forwards to Game, as putPassword below does.
     */
    public void getLetter(View view) {
        game.getLetter(view);
    }

    public void putPassword(View view) {
        game.putPassword(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            final Dialog dialogShowRules = new Dialog(this);
            dialogShowRules.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogShowRules.setContentView(R.layout.activity_game_new_v3_popup_quit);
            ImageButton imgbtnCancel = dialogShowRules.findViewById(R.id.imgbtnCancel);
            Button btnYes = dialogShowRules.findViewById(R.id.btnYes);
            Button btnNo = dialogShowRules.findViewById(R.id.btnNo);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting the flag makes the next start from the menu read its intent again
                    // instead of being forced into continue mode.
                    continueGame = null;
                    dialogShowRules.cancel();
                    // Finishing still runs onStop before onDestroy, so the game is saved before
                    // its database is closed.
                    ActivityGameNew.this.finish();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowRules.cancel();
                }
            });

            imgbtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogShowRules.cancel();
                }
            });

            // The transparent background lets the popup layout draw its own shape, and the layout
            // makes it full width but only as tall as its content.
            if (dialogShowRules.getWindow() != null) {
                dialogShowRules.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialogShowRules.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialogShowRules.show();
            // Handled here, so the default back handling doesn't finish the screen behind the dialog.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs on every stop, including a confirmed quit, and always before onDestroy closes
        // the database.
        game.save();
    }

    @Override
    protected void onDestroy() {
        CMyLog.show("ActivityGameNew onDestroy()");
        game.closeDB();
        game.destroyAds(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        CMyLog.show("ActivityGameNew onResume()");
        // The ad is resumed before super.onResume, and in onPause it is paused before
        // super.onPause.
        game.resumeRewardedVideoAd(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        CMyLog.show("ActivityGameNew onPause()");
        game.pauseRewardedVideoAd(this);
        super.onPause();
    }
}
