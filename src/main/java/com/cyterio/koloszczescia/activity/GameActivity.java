/*
 * Builds a Game from the intent's round count, player count and continue extras, and forwards
 * three layout click handlers to it. Unlike ActivityGameNew it keeps no static continue flag, so
 * every creation reads the intent again. The game is saved on stop and once more on destroy,
 * before its database is closed.
 */
package com.cyterio.koloszczescia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyterio.koloszczescia.Game;
import com.cyterio.koloszczescia.R;

public class GameActivity extends AppCompatActivity {

    private Game game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Same extras and defaults as ActivityGameNew; without "continue" a new game starts.
        Intent intent = getIntent();
        String continueGame = intent.getStringExtra("continue");
        game = new Game(getApplicationContext(), this, intent.getIntExtra("roundCount", 3),
                intent.getIntExtra("countPlayers", 1), continueGame == null ? "false" : continueGame);

    }

    public void rotateWheel(View view) {
        game.rotateWheel(view);
    }

    public void getLetter(View view) {
        game.getLetter(view);
    }

    public void putPassword(View view) {
        game.putPassword(view);
    }

    @Override
    protected void onStop() {
        super.onStop();
        game.save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This save runs before closeDB so the database is still open when it writes.
        game.save();
        game.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
