/*
 * Plays the game screen as a user would under Robolectric and checks the board, scores, turn
 * pointer, reward options, finish dialog, best result and a recreated screen. Each test first
 * launches the app from its launcher so the menu exists, then start() opens ActivityGameNew with
 * the intent the menu's round-count dialog sends. The wheel is pinned by swapping its Random, keys
 * are pressed by their label, and each step is followed by a wait that moves the main looper's
 * clock past the animations. The drawn password is read from the app's log, so helpers such as
 * consonant() and count() follow the current round's password.
 */
package com.cyterio.koloszczescia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyterio.koloszczescia.activity.ActivityGameNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Wheel sectors: index 2 is 500, index 21 is 0 and index 1 is bankrupt. */
    private static final int BONUS_500 = 2, ZERO = 21, BANKRUPT = 1;
    /**
     * Searched in this order, so consonant() returns the earliest listed letter that matches: for
     * the password "DĄB", consonant(true) gives 'B', since B comes before D here.
     */
    private static final String CONSONANTS = "BCĆDFGHJKLŁMNŃPRSŚTVWZŹŻ";

    /**
     * Kept so a test can pause and resume the main menu and see it show the stored best result.
     */
    private ActivityController<? extends Activity> menu;
    private Activity main;
    private ActivityController<ActivityGameNew> controller;
    private ActivityGameNew game;

    @Before
    public void setUp() throws Exception {
        // Static state left by an earlier test in the same class loader is reset before the
        // launcher starts the app and its start-up dialog is waited out.
        App.newProcess();
        menu = App.launch();
        main = menu.get();
    }

    /** Starts a game with the intent that the main menu's round-count dialog sends. */
    private void start(int rounds, int players) {
        // The game reads rounds and players from these extras; the string "false" under continue
        // asks for a new game, while the test that restores from preferences sends "true".
        Intent intent = new Intent(main, ActivityGameNew.class).putExtra("roundCount", rounds)
                .putExtra("countPlayers", players).putExtra("continue", "false");
        controller = Robolectric.buildActivity(ActivityGameNew.class, intent).setup();
        game = controller.get();
        // Moves the main looper's clock so that messages the new screen posts during start-up run
        // before any check.
        App.wait(100);
    }

    private View view(int id) {
        return game.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Pins the wheel to the sector at this index, then makes the two taps a player makes. The
     * first tap hides the options and slides the wheel in; after 1100 ms its translationY must be
     * back at 0, so the tap on the wheel lands only once the wheel is in place. The 7000 ms wait
     * covers the spin and the handling of its sector, which the callers check next.
     */
    private void spin(int index) throws Exception {
        App.fixWheel(game, index);
        App.click(view(R.id.btnShowWheel));
        assertEquals(View.GONE, view(R.id.cl_options).getVisibility());
        App.wait(1100);
        assertEquals(0f, view(R.id.cl_wheel).getTranslationY(), 0.1f);
        App.click(view(R.id.iv_wheel));
        App.wait(7000);
    }

    /**
     * Presses the keyboard key labelled with the letter, then waits 2500 ms, long enough for the
     * reveal on the board and the score change the callers assert.
     */
    private void letter(char letter) {
        App.click(game, String.valueOf(letter));
        App.wait(2500);
    }

    /**
     * With true, returns the first listed consonant that is in the current password; with false,
     * the first one that is not. Throws if none fits, for example a password holding every listed
     * consonant when asked for false.
     */
    private char consonant(boolean inPassword) {
        for (char c : CONSONANTS.toCharArray()) if (App.password().indexOf(c) >= 0 == inPassword) return c;
        throw new AssertionError();
    }

    /**
     * Counts occurrences by length difference: for "KOT KOK" and 'K', 7 minus 4 gives 3.
     */
    private int count(char letter) {
        return App.password().length() - App.password().replace(String.valueOf(letter), "").length();
    }

    /**
     * Reads the cells of both rows in layout order and writes an empty cell as '.'. A fresh board
     * of two 14-cell rows reads as 28 dots, and a revealed letter shows in its place.
     */
    private String board() {
        StringBuilder cells = new StringBuilder();
        for (int row : new int[]{R.id.tr_pass2, R.id.tr_pass3}) {
            TableRow tr = (TableRow) view(row);
            for (int i = 0; i < tr.getChildCount(); i++) {
                String t = ((TextView) tr.getChildAt(i)).getText().toString();
                cells.append(t.isEmpty() ? "." : t);
            }
        }
        return cells.toString();
    }

    private boolean pointerShows(int player) {
        return view(player == 1 ? R.id.ivPointerPlayer1 : R.id.ivPointerPlayer2).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the password dialog, types, confirms and waits 2100 ms for the outcome. The dialog
     * returned is the latest one, which after a right guess is the round's finish dialog.
     */
    private Dialog guess(String typed) {
        App.click(game, "Podaj hasło");
        Dialog dialog = App.latestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(typed);
        App.click(dialog.findViewById(R.id.btnConfirm));
        App.wait(2100);
        return App.latestDialog();
    }

    @Test
    public void newGameShowsRoundCategoryCellsAndPlayerPanels() throws Exception {
        start(3, 1);
        assertEquals("Runda: 1 / 3", text(R.id.tv_roundNumber));
        // The category shown must be the one stored with the logged password in the dbWords Words
        // table.
        android.database.sqlite.SQLiteDatabase db = game.openOrCreateDatabase("dbWords", 0, null);
        android.database.Cursor c = db.rawQuery("SELECT Category FROM Words WHERE Password = ?", new String[]{App.password()});
        assertTrue(c.moveToFirst());
        assertEquals("Kategoria: " + c.getString(0), text(R.id.tv_category));
        c.close();
        db.close();
        int cells = 0;
        for (int row : new int[]{R.id.tr_pass2, R.id.tr_pass3}) {
            TableRow tr = (TableRow) view(row);
            for (int i = 0; i < 14; i++)
                if (shadowOf(tr.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_pass_v2_with_letter) cells++;
        }
        // Only letters get the lettered background: the password "ALA MA" needs five such cells,
        // since its space takes none.
        assertEquals(App.password().replace(" ", "").length(), cells);
        // With one player, the second panel stays hidden and no turn pointer shows.
        assertEquals(View.INVISIBLE, view(R.id.clPlayer2).getVisibility());
        assertFalse(pointerShows(1));

        controller.pause().stop().destroy();
        // The first game is destroyed and the statics reset, so the two-player game starts as a
        // new process would.
        App.newProcess();
        start(3, 2);
        assertEquals(View.VISIBLE, view(R.id.clPlayer2).getVisibility());
        assertTrue(pointerShows(1));
    }

    /**
     * Native graphics gives real view sizes, so the test can check that the last key, btn_zz, is
     * wholly on screen: its visible rect is as tall as the view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spinBonusOpensKeyboardAndConsonantsPayOrPassTheTurn() throws Exception {
        start(1, 2);
        spin(BONUS_500);
        assertEquals("Bonus: 500", text(R.id.tvActiveBonus));
        assertEquals(1f, view(R.id.cl_keyboard).getAlpha(), 0.01f);
        assertTrue(view(R.id.btn_b).isClickable());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(view(R.id.btn_zz).getGlobalVisibleRect(shown));
        assertEquals(view(R.id.btn_zz).getHeight(), shown.height());

        char found = consonant(true);
        letter(found);
        // Each occurrence earns the bonus: a consonant found twice at 500 gives 1000.
        assertEquals(500 * count(found), Integer.parseInt(text(R.id.tv_accountP1)));
        assertEquals(count(found), board().length() - board().replace(String.valueOf(found), "").length());
        // A used letter's key is disabled, and the options come back with player 1 still on turn.
        assertFalse(App.button(game.getWindow().getDecorView(), String.valueOf(found)).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.cl_options).getVisibility());
        assertTrue(pointerShows(1));

        spin(BONUS_500);
        char missing = consonant(false);
        letter(missing);
        // A missing consonant earns nothing, leaves player 1's account as it was and passes the
        // pointer to player 2.
        assertEquals("Nie ma takiej litery w haśle", ShadowToast.getTextOfLatestToast());
        assertEquals(500 * count(found), Integer.parseInt(text(R.id.tv_accountP1)));
        assertEquals("0", text(R.id.tv_accountP2));
        assertTrue(pointerShows(2));
        assertFalse(pointerShows(1));
    }

    @Test
    public void vowelCostsHundredAndIsRefusedBelowIt() throws Exception {
        start(1, 1);
        spin(BONUS_500);
        letter('A');
        // With 0 points a vowel is refused, and the keyboard stays open with A still pressable.
        assertEquals("Gracz 1 nie może kupić samogłoski,\n za mało punktów.", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, view(R.id.cl_keyboard).getAlpha(), 0.01f);
        assertTrue(view(R.id.btn_b).isClickable());
        assertTrue(view(R.id.btn_a).isEnabled());

        char found = consonant(true);
        letter(found);
        int account = 500 * count(found);
        spin(BONUS_500);
        letter('E');
        // Buying E after earning points is expected to lower the account by exactly 100, with
        // nothing added from the 500 bonus.
        assertEquals(account - 100, Integer.parseInt(text(R.id.tv_accountP1)));
    }

    @Test
    public void bankruptClearsScoreAndZeroLosesTheTurn() throws Exception {
        start(1, 2);
        spin(BONUS_500);
        letter(consonant(true));
        assertNotEquals("0", text(R.id.tv_accountP1));

        // Bankrupt empties player 1's account and passes the turn, and the options show again for
        // player 2.
        spin(BANKRUPT);
        assertEquals("Gracz 1 został bankrutem.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.tv_accountP1));
        assertTrue(pointerShows(2));
        assertEquals(View.VISIBLE, view(R.id.cl_options).getVisibility());

        // Sector 0 costs player 2 the turn and hands it back to player 1.
        spin(ZERO);
        assertEquals("Gracz 2 traci kolejkę", ShadowToast.getTextOfLatestToast());
        assertTrue(pointerShows(1));
    }

    @Test
    public void rightGuessEndsTheRoundAndTheNextRoundStartsClean() throws Exception {
        start(2, 1);
        String first = App.password();
        App.click(game, "Podaj hasło");
        // Closing the guess dialog with its X shows that it can be left without a guess.
        App.click(App.latestDialog().findViewById(R.id.imgbtnCancel));
        assertFalse(App.latestDialog().isShowing());

        // A wrong guess only shows a toast; nothing is added to the account.
        guess("zzz");
        assertEquals(game.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(R.id.tv_accountP1));

        // Leading and trailing spaces and lower case are still taken as right: the guess earns the
        // 1000-point bonus and reveals the whole password.
        Dialog finish = guess("  " + first.toLowerCase() + " ");
        assertEquals("1000", text(R.id.tv_accountP1));
        assertEquals(first.replace(" ", ""), board().replace(".", ""));
        assertEquals("Gracz 1 odgadł hasło!", ((TextView) finish.findViewById(R.id.tvTitle)).getText().toString());
        App.click(finish.findViewById(R.id.btnOk));
        // The ad-opened log line is expected once OK is pressed on the finish dialog.
        assertTrue(ShadowLog.getLogsForTag("KoloSzczescia").stream().anyMatch(l -> l.msg.equals("Game onAdOpened()")));
        assertEquals("Runda: 2 / 2", text(R.id.tv_roundNumber));
        assertNotEquals(first, App.password());
        // Round 2 draws another password, starts with an empty board and has all keys enabled
        // again.
        assertEquals("............................", board());
        assertTrue(view(R.id.btn_a).isEnabled());
    }

    @Test
    public void lastRoundNamesWinnerStoresBestResultAndMenuShowsIt() throws Exception {
        start(1, 1);
        Dialog finish = guess(App.password());
        assertEquals(game.getString(R.string.game_over), ((TextView) finish.findViewById(R.id.tvTitle)).getText().toString());
        // In the last round, the description adds the 1000 bonus and names the winner with the
        // total.
        assertEquals("Brawo! Gracz 1 odgadł hasło.\n Otrzymuje 1000 punktów premii! \nWygrał gracz 1 zdobywając 1000 punktów.",
                ((TextView) finish.findViewById(R.id.tvDescription)).getText().toString());
        App.click(finish.findViewById(R.id.btnOk));
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        // Resuming the menu makes it show the stored best result again.
        menu.pause().resume();
        assertEquals("Najlepszy wynik: 1000", App.text(main.getWindow().getDecorView(), R.id.tv_bestResult));

        // A stored best of 5000 must survive a 1000-point game, so only a better result replaces
        // it.
        main.getSharedPreferences("Preferences", 0).edit().putInt("bestResult", 5000).commit();
        start(1, 1);
        guess(App.password());
        assertEquals(5000, Preferences.getInt("bestResult"));
    }

    @Test
    public void finishNamesTheGuesserApartFromTheWinnerOrNamesTheTie() throws Exception {
        start(2, 2);
        App.click(guess(App.password()).findViewById(R.id.btnOk));
        // Round 2 opens with player 1 on turn; sector 0 passes it to player 2, whose guess leaves
        // both at 1000 and makes a tie.
        spin(ZERO);
        assertTrue(pointerShows(2));
        Dialog finish = guess(App.password());
        assertEquals("Remis, gracze: 1, 2 zdobyli po 1000 punktów.", ((TextView) finish.findViewById(R.id.tvDescription)).getText().toString());

        controller.pause().stop().destroy();
        App.newProcess();
        start(1, 2);
        // Player 1 takes 1000 reward points and earns more with a consonant before sector 0 hands
        // the turn to player 2, so the guesser and the leader differ.
        App.click(view(R.id.btnReward));
        App.click(App.latestDialog().findViewById(R.id.btnPoints));
        spin(BONUS_500);
        letter(consonant(true));
        spin(ZERO);
        String leader = text(R.id.tv_accountP1);
        finish = guess(App.password());
        assertEquals("1000", text(R.id.tv_accountP2));
        // The description names player 2 as the guesser and player 1 as the winner, with the
        // points read before the guess.
        assertEquals("Brawo! Gracz 2 odgadł hasło.\n Otrzymuje 1000 punktów premii! \nWygrał gracz 1 zdobywając " + leader + " punktów.",
                ((TextView) finish.findViewById(R.id.tvDescription)).getText().toString());
    }

    @Test
    public void rewardGivesPointsOrTheFirstHiddenConsonantOncePerPlayer() throws Exception {
        start(1, 2);
        Button reward = (Button) view(R.id.btnReward);
        assertTrue(reward.isEnabled());
        App.click(reward);
        App.click(App.latestDialog().findViewById(R.id.btnPoints));
        assertEquals("1000", text(R.id.tv_accountP1));
        // The reward is once per player: once taken, it stays off until the turn passes.
        assertFalse(reward.isEnabled());

        spin(ZERO);
        assertTrue(reward.isEnabled());
        char first = 0;
        // The expected letter is the first consonant in password order, not in CONSONANTS order.
        for (char c : App.password().toCharArray()) if (CONSONANTS.indexOf(c) >= 0) { first = c; break; }
        App.click(reward);
        App.click(App.latestDialog().findViewById(R.id.btnLetter));
        App.wait(2100);
        assertTrue(board().indexOf(first) >= 0);
        assertFalse(App.button(game.getWindow().getDecorView(), String.valueOf(first)).isEnabled());
        assertFalse(reward.isEnabled());
        // The letter reward adds no points to player 2.
        assertEquals("0", text(R.id.tv_accountP2));
    }

    @Test
    public void rewardLetterIsOffWhenAtMostOneLetterIsHidden() {
        // This is the saved state the game restores when sent continue "true". guessedLetters
        // "D*B" leaves only Ą of "DĄB" unrevealed, so the letter reward is off while the points
        // reward stays on.
        main.getSharedPreferences("Preferences", 0).edit().putInt("countPlayers", 1).putInt("player1Account", 0)
                .putInt("roundNumber", 1).putInt("roundCount", 1).putString("password", "DĄB")
                .putString("category", "Roślina").putString("guessedLetters", "D*B").putString("usedLetters", "DB").commit();
        controller = Robolectric.buildActivity(ActivityGameNew.class,
                new Intent(main, ActivityGameNew.class).putExtra("continue", "true")).setup();
        game = controller.get();
        App.wait(100);
        App.click(view(R.id.btnReward));
        assertFalse(App.latestDialog().findViewById(R.id.btnLetter).isEnabled());
        assertTrue(App.latestDialog().findViewById(R.id.btnPoints).isEnabled());
    }

    private void back() {
        // Sends key down and then key up, as a key press arrives from the system.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backAsksBeforeLeaving() {
        start(1, 1);
        // Both No and the X close the quit dialog and leave the game running; only Yes finishes
        // it.
        for (int button : new int[]{R.id.btnNo, R.id.imgbtnCancel}) {
            back();
            Dialog quit = App.latestDialog();
            assertTrue(quit.isShowing());
            assertFalse(game.isFinishing());
            App.click(quit.findViewById(button));
            assertFalse(quit.isShowing());
            assertFalse(game.isFinishing());
        }
        back();
        App.click(App.latestDialog().findViewById(R.id.btnYes));
        assertTrue(game.isFinishing());
    }

    @Test
    public void recreatedGameComesBackAsItWasAndPlaysOn() throws Exception {
        start(3, 2);
        spin(BONUS_500);
        char found = consonant(true);
        letter(found);
        spin(BONUS_500);
        char missing = consonant(false);
        letter(missing);
        assertTrue(pointerShows(2));
        String account = text(R.id.tv_accountP1);
        String board = board();
        // The account, board, wheel angle and used letters are captured after player 2 has taken
        // the turn, to compare after recreation.
        float rotation = view(R.id.iv_wheel).getRotation();

        // recreate() destroys and rebuilds the activity as a configuration change would, and the
        // 2500 ms wait lets the restored board settle.
        game = controller.recreate().get();
        App.wait(2500);
        assertEquals("Runda: 1 / 3", text(R.id.tv_roundNumber));
        assertEquals(account, text(R.id.tv_accountP1));
        assertEquals("0", text(R.id.tv_accountP2));
        assertEquals(board, board());
        assertEquals(rotation, view(R.id.iv_wheel).getRotation(), 0.1f);
        assertFalse(App.button(game.getWindow().getDecorView(), String.valueOf(found)).isEnabled());
        assertFalse(App.button(game.getWindow().getDecorView(), String.valueOf(missing)).isEnabled());

        // The turn survives too: sector 0 is charged to player 2.
        spin(ZERO);
        assertEquals("Gracz 2 traci kolejkę", ShadowToast.getTextOfLatestToast());
    }
}
