/*
 * Runs one session of a word-guessing game with a spinning wheel on an Android screen, tying
 * player, wheel, board and keyboard objects to buttons, dialogs and ad callbacks. The constructor
 * either restores a saved session through load or builds fresh objects, then wires the listeners
 * and starts loading an interstitial and a rewarded video. A turn flows from rotateWheel to the
 * wheel outcome (bankrupt, lost turn or a point value), then to getLetter or putPassword, and a
 * completed password opens a dialog that either starts the next round or ends the game and records
 * the best score. save and load use the same preference keys, so a key changed in one must change
 * in the other. Callbacks share activePlayer, showKeyboard, reward and rewardVideoLoaded, which
 * are set in one listener and read in a later one.
 */
package com.cyterio.koloszczescia;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.cyterio.koloszczescia.activity.ActivityGameNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds all in-game state for up to two players and drives it from click handlers that the
 * activity forwards (rotateWheel, getLetter, putPassword) plus its own listeners.
 */
public class Game {

    /**
     * Ad unit id given to the interstitial through setAdUnitId in the constructor.
     */
    private static final String adProductionId = "ca-app-pub-0000000000000000/0000000000";
    private static final String adTestId = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Ad unit id passed to every rewarded-video loadAd call in loadRewardedVideoAd.
     */
    private static final String rewardedVideoAdProductionId = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Passed to MobileAds.initialize in the constructor.
     */
    private static final String rewardedVideoAdTestId = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Current round, starting at 1; a completed password when it equals countRound ends the game
     * instead of advancing.
     */
    private int roundNumber;
    private int countRound;
    /**
     * Sizes the players array, but only slots 0 and 1 are ever filled, and the two-player paths
     * are all guarded by countPlayers > 1.
     */
    private int countPlayers;

    private Player[] players;
    /**
     * Always a reference into players; changeActivePlayer updates it together with each Player's
     * own active flag.
     */
    private Player activePlayer;

    private Keyboard keyboard;
    private Board board;
    private Wheel wheel;

    private TextView tvRoundNumber;
    private ConstraintLayout clOptions;
    private Button btnReward;

    /**
     * Last wheel-spin animator started by rotateWheel; null until the first spin.
     */
    private ObjectAnimator objectAnimator;

    private InterstitialAd interstitialAd;

    private Context context;

    private Activity activity;

    /**
     * Written when a spin ends and read later in the wheel's slide-down listener to choose between
     * opening the keyboard and showing the options panel.
     */
    private boolean showKeyboard;
    /**
     * True from onRewardedVideoAdLoaded until onRewardedVideoAdClosed; changeActivePlayer needs it
     * to decide whether the new player may use the reward button.
     */
    private boolean rewardVideoLoaded;

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Prize picked in the reward dialog before the video plays, read by addRewardToActivePlayer
     * after the video closes.
     */
    private Reward reward;

    /**
     * Prize a watched rewarded video grants: 1000 points, or one letter revealed on the board.
     */
    public enum Reward {
        POINTS, LETTER
    }

    /**
     * The view lookups and the rewardVideoLoaded reset come before load because load can call
     * changeActivePlayer, which writes btnReward and reads rewardVideoLoaded. roundCount and
     * countPlayers are only used for a new game; a restored game takes both from preferences.
     */
    public Game(Context context, Activity activity, final int roundCount, int countPlayers, String continuous) {
        this.context = context;
        this.activity = activity;

        this.tvRoundNumber = activity.findViewById(R.id.tv_roundNumber);
        this.clOptions = activity.findViewById(R.id.cl_options);
        this.btnReward = activity.findViewById(R.id.btnReward);

        objectAnimator = null;

        rewardVideoLoaded = false;

        //Wczytaj grę.
        if (continuous.equals("true")) {
            // Any value of continuous other than the exact string "true" starts a new game; a null
            // value would throw here.
            this.load();
        }
        //Stwórz nową grę.
        else {
            this.countRound = roundCount;
            roundNumber = 1;
            this.countPlayers = countPlayers;
            players = new Player[countPlayers];
            // Player 1 always begins as the active player in a new game.
            players[0] = new Player(this.activity, 1, countPlayers);
            activePlayer = players[0];
            if (this.countPlayers > 1)
                players[1] = new Player(this.activity, 2, countPlayers);
            wheel = new Wheel(this.activity);
            board = new Board(this.context, this.activity);
            keyboard = new Keyboard(this.activity);
        }

        // Hides the options panel and slides the wheel up; the wheel is made unclickable while it
        // slides so a tap cannot start a spin mid-animation.
        Button btnShowWheel = activity.findViewById(R.id.btnShowWheel);
        btnShowWheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clOptions.setVisibility(View.GONE);
                //Animacja koła szczęścia.
                wheel.slideUp(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        wheel.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        wheel.setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
        });

        // Stays disabled until a rewarded video has loaded and the active player has not yet
        // watched one.
        btnReward.setEnabled(false);
        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stwórz dialog do wyboru nagrody.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.activity_game_new_v3_popup_reward);
                ImageButton imgbtnCancel = dialog.findViewById(R.id.imgbtnCancel);
                Button btnPoints = dialog.findViewById(R.id.btnPoints);
                Button btnLetter = dialog.findViewById(R.id.btnLetter);
                // '0' is the value getEnableLetter returns when no letter can be given
                // (addRewardToActivePlayer checks the same value), and with at most one enabled
                // letter left the letter prize is not offered.
                if (board.getCountEnableLetters() <= 1 || board.getEnableLetter() == '0') {
                    btnLetter.setEnabled(false);
                }
                imgbtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnPoints.setOnClickListener(new View.OnClickListener() {
                    // If no video is loaded at this moment, displayRewardedVideoAd does nothing
                    // and the dialog just closes; the stored reward then waits for a later video.
                    @Override
                    public void onClick(View v) {
                        reward = Reward.POINTS;
                        displayRewardedVideoAd();
                        dialog.dismiss();
                    }
                });

                btnLetter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reward = Reward.LETTER;
                        displayRewardedVideoAd();
                        dialog.dismiss();
                    }
                });

                // Widens the dialog to full width and clears the window background so the layout's
                // own shape shows; getWindow can be null, hence the check.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                dialog.show();
            }
        });

        // Round label, for example "Runda: 2 / 5" for round 2 of 5.
        tvRoundNumber.setText("Runda: " + roundNumber + " / " + countRound);

        // The interstitial is shown at round and game ends by displayInterstitialAd; its listener
        // keeps a fresh ad requested after every close or failed load.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adProductionId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CMyLog.show("Game onAdClosed()");
                // A shown interstitial is not reused, so the next one is requested as soon as this
                // one closes.
                loadInterstitialVideoAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                CMyLog.show("Game onAdFailedToLoad()");
                //Ponów pobranie reklamy po 10 sekundach.
                // The Handler is tied to the looper of the thread running this callback.
                new Handler().postDelayed(() -> loadInterstitialVideoAd(), 10000);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                CMyLog.show("Game onAdLeftApplication()");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                CMyLog.show("Game onAdOpened()");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CMyLog.show("Game onAdLoaded()");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                CMyLog.show("Game onAdClicked()");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                CMyLog.show("Game onAdImpression()");
            }
        });
        loadInterstitialVideoAd();

        // Initializes the ads SDK and takes the shared rewarded-video instance that all load,
        // show, pause, resume and destroy calls below go through.
        MobileAds.initialize(activity, rewardedVideoAdTestId);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                CMyLog.show("Game onRewardedVideoAdLoaded()");
                rewardVideoLoaded = true;
                // A player who has already watched a video keeps the button disabled even when a
                // new video arrives.
                if (!activePlayer.isRewardVideoWatched()) {
                    btnReward.setEnabled(true);
                } else {
                    btnReward.setEnabled(false);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                CMyLog.show("Game onRewardedVideoAdFailedToLoad()");
                //Ponów pobranie reklamy po 10 sekundach.
                new Handler().postDelayed(() -> loadRewardedVideoAd(), 10000);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                CMyLog.show("Game onRewarded()");
                // This flag is what addRewardToActivePlayer checks, so a video closed before the
                // reward is granted gives no prize, and each player can earn at most one prize.
                activePlayer.setRewardVideoWatched(true);
                btnReward.setEnabled(false);
            }

            @Override
            public void onRewardedVideoStarted() {
                CMyLog.show("Game onRewardedVideoStarted()");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                CMyLog.show("Game onRewardedVideoAdClosed()");
                // Marks the video as used, requests the next one, then grants the prize; the grant
                // reads the flag set in onRewarded.
                rewardVideoLoaded = false;
                loadRewardedVideoAd();
                addRewardToActivePlayer();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                CMyLog.show("Game onRewardedVideoAdLeftApplication()");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                CMyLog.show("Game onRewardedVideoAdOpened()");
            }

            @Override
            public void onRewardedVideoCompleted() {
                CMyLog.show("Game onRewardedVideoCompleted()");
            }
        });
        loadRewardedVideoAd();
    }

    /**
     * Requests a new interstitial; the result arrives through the listener set in the constructor.
     */
    private void loadInterstitialVideoAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    //Wyzwól wyświetlenie reklamu.
    private void displayInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadRewardedVideoAd() {
        CMyLog.show("ActivityGameNew loadRewardedVideoAd() production ad");
        rewardedVideoAd.loadAd(rewardedVideoAdProductionId, new AdRequest.Builder().build());
    }

    private void displayRewardedVideoAd() {
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Releases the rewarded video for the given activity and detaches both listeners, so later ad
     * callbacks no longer reach this Game's views or state.
     */
    public void destroyAds(Activity activity) {
        rewardedVideoAd.destroy(activity);
        rewardedVideoAd.setRewardedVideoAdListener(null);
        interstitialAd.setAdListener(null);

    }

    /**
     * Forwards the activity's resume to the rewarded-video instance.
     */
    public void resumeRewardedVideoAd(Activity activity) {
        rewardedVideoAd.resume(activity);
    }

    /**
     * Forwards the activity's pause to the rewarded-video instance.
     */
    public void pauseRewardedVideoAd(Activity activity) {
        rewardedVideoAd.pause(activity);
    }

    /**
     * Writes the whole session to the "Preferences" file with apply, which commits in the
     * background. numActivePlayer is written only with two players; load then falls back to -1,
     * which leaves player 1 active.
     */
    public void save() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        editor.putInt("roundNumber", roundNumber);
        editor.putInt("roundCount", countRound);
        editor.putInt("activeBonus", wheel.getActiveBonus());
        editor.putInt("rotation", wheel.getRotation());
        editor.putInt("previousRotation", wheel.getPrevRotation());
        editor.putBoolean("isWeelClicable", wheel.getClicable());
        editor.putInt("countPlayers", countPlayers);
        editor.putInt("player1Account", players[0].getAccount());
        if (countPlayers > 1) {
            editor.putInt("player2Account", players[1].getAccount());
            editor.putInt("numActivePlayer", activePlayer.getNumber());
        }
        // Stored as a one-character string; load reads it back with charAt(0).
        editor.putString("currentLetter", String.valueOf(keyboard.getCurrLetter()));
        editor.putBoolean("isLettersClicable", keyboard.getClicable());
        editor.putString("usedLetters", keyboard.getUsedLetters());
        // Character arrays are stored as strings here and turned back into arrays by load with
        // toCharArray.
        editor.putString("password", String.valueOf(board.getPassword()));
        editor.putString("category", board.getCategory());
        editor.putString("guessedLetters", String.valueOf(board.getGuessedLetters()));
        editor.putString("usedPasswordsId", board.getUsedPasswordsId());
        // Flags that a saved game exists; load itself never reads this key.
        editor.putBoolean("continue", true);
        editor.apply();
    }

    /**
     * Rebuilds the session from preferences, using -100 for missing accounts, -1 for missing
     * numbers and "0" for missing strings. A missing key is not detected; its default goes
     * straight into the Player, Wheel, Board and Keyboard constructors.
     */
    private void load() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        int player1Account, player2Account, numActivePlayer, roundNumber, roundCount, activeBonus, rotation, previousRotation;
        boolean isWeelClicable;
        char[] password;
        String category;
        char[] guessedLetters;
        String usedPasswordsId;
        char currLetter;
        boolean isLettersClicable;
        String usedLetters;

        // Read first because it decides whether a second account is read and how large the players
        // array is.
        countPlayers = sharedPreferences.getInt("countPlayers", 1);
        player1Account = sharedPreferences.getInt("player1Account", -100);
        player2Account = -100;
        if (countPlayers > 1)
            player2Account = sharedPreferences.getInt("player2Account", -100);
        numActivePlayer = sharedPreferences.getInt("numActivePlayer", -1);
        roundNumber = sharedPreferences.getInt("roundNumber", -1);
        roundCount = sharedPreferences.getInt("roundCount", -1);
        activeBonus = sharedPreferences.getInt("activeBonus", -1);
        rotation = sharedPreferences.getInt("rotation", -1);
        previousRotation = sharedPreferences.getInt("previousRotation", -1);
        isWeelClicable = sharedPreferences.getBoolean("isWeelClicable", false);
        password = sharedPreferences.getString("password", "0").toCharArray();
        category = sharedPreferences.getString("category", "0");
        guessedLetters = sharedPreferences.getString("guessedLetters", "0").toCharArray();
        usedPasswordsId = sharedPreferences.getString("usedPasswordsId", "");
        currLetter = sharedPreferences.getString("currentLetter", "0").charAt(0);
        isLettersClicable = sharedPreferences.getBoolean("isLettersClicable", false);
        usedLetters = sharedPreferences.getString("usedLetters", "");
        this.countRound = roundCount;
        this.roundNumber = roundNumber;
        this.players = new Player[countPlayers];
        // Restored players use the constructor that takes a saved account.
        players[0] = new Player(player1Account, this.activity, 1);
        activePlayer = players[0];
        if (countPlayers > 1) {
            players[1] = new Player(player2Account, this.activity, 2);
            // Player 1 is made active first, so a saved active player 2 is reached through
            // changeActivePlayer, which also sets the reward button for that player.
            if (numActivePlayer == 2) {
                changeActivePlayer();
            }
        }
        wheel = new Wheel(activeBonus, rotation, previousRotation, isWeelClicable, this.activity);
        board = new Board(password, category, guessedLetters, usedPasswordsId, context, this.activity);
        keyboard = new Keyboard(currLetter, isLettersClicable, usedLetters, this.activity);
        // A clickable keyboard means the save happened while a letter was being chosen, so the
        // keyboard is reopened and the options panel hidden.
        if (isLettersClicable) {
            clOptions.setVisibility(View.GONE);
            keyboard.setVisibility(true, null);
        }

        // A clickable wheel means a spin was pending: the keyboard is hidden (the options panel
        // appears when that finishes) and the wheel slides up, unclickable until the slide ends.
        if (isWeelClicable) {
            keyboard.setVisibility(false, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    clOptions.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            wheel.slideUp(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    wheel.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    wheel.setClickable(true);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }

        // Redraws the letters already uncovered in the restored password.
        board.animatePassword(Board.GUESSED_LETTERS);
    }

    /**
     * Forwards to the board, which owns the database connection.
     */
    public void closeDB() {
        board.closeDB();
    }

    /**
     * Runs two 1000 ms turns of 0 to 360 degrees around the Y axis (repeat count 1 means the
     * animation plays twice). The character is set on the repeat, so the old text shows for the
     * first turn and the new one for the second.
     */
    private void animateTv(final TextView textView, final char ch, boolean visible) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, "rotationY", 0, 360);
        objectAnimator.setRepeatCount(1);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                textView.setText(String.valueOf(ch));
            }
        });

        objectAnimator.start();
    }

    /**
     * Clears the current letter, lets the wheel pick a new target rotation, and animates the wheel
     * image from the previous angle reduced by % 360 to that target. The duration equals the
     * target value in milliseconds, so a target of 3600 spins for 3.6 seconds.
     */
    public void rotateWheel(View v) {
        keyboard.setCurrLetter('\0');
        wheel.rotate();
        objectAnimator = ObjectAnimator.ofFloat(wheel.getIvWheel(), "rotation", (wheel.getPrevRotation() % 360), wheel.getRotation());
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The keyboard and wheel stay locked for the whole spin so no letter or second
                // spin can be picked mid-rotation.
                keyboard.setClicableV2(false);
                wheel.setClickable(false);
                wheel.startProgressBar();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                wheel.setNewRotation();
                // Active bonus -1 is bankruptcy: the account is cleared and the turn passes. 0
                // loses the turn. Any other value is the points per matched consonant, and the
                // keyboard opens.
                if (wheel.getActiveBonus() == -1) {
                    showToast("Gracz " + activePlayer.getNumber() + " został bankrutem.");
                    wheel.displayRotateText();
                    activePlayer.clearAccount();
                    if (countPlayers > 1)
                        changeActivePlayer();
                    showKeyboard = false;
                } else if (wheel.getActiveBonus() == 0) {
                    showToast("Gracz " + activePlayer.getNumber() + " traci kolejkę");
                    wheel.displayRotateText();
                    if (countPlayers > 1)
                        changeActivePlayer();
                    showKeyboard = false;
                } else {
                    wheel.showActiveBonus();
                    showKeyboard = true;
                }

                // The keyboard or options panel appears only after the wheel has slid away, which
                // is why the choice is kept in the showKeyboard field across the two listeners.
                wheel.slideDown(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (showKeyboard) {
                            keyboard.setClicableV2(true);
                            keyboard.setVisibility(true, null);
                        } else {
                            clOptions.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
        // The spin lasts as many milliseconds as the wheel's new rotation value.
        objectAnimator.setDuration(wheel.getRotation());
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.start();
    }

    /**
     * Handles a keyboard tap; the letter is the first character of the tapped button. Vowels cost
     * 100 points whether or not they hit, and a player under 100 gets a toast and nothing else
     * changes. Consonants earn bonus times occurrences, e.g. a bonus of 200 with the letter three
     * times in the password gives 600 points.
     */
    public void getLetter(View v) {
        Button btnLetter = (Button) v;
        char letter = btnLetter.getText().charAt(0);
        keyboard.setCurrLetter(letter);
        boolean isLetterGuessedByActivePlayer = false;
        boolean showRotateText = false;

        //Jeśli litera to samogłoska i gracz posiada 100 pkt.:
        if ((keyboard.isCurrLetterVowel() && (activePlayer.getAccount() >= 100))) {
            // The 100 points are taken before the match check, so a vowel that misses still costs
            // them.
            activePlayer.updateAccount(-100);
            //1) jeśli litera występuje:
            if (board.isLetterInPass(letter)) {
                showToast("Pobrano 100 pkt za samogłoskę od gracza " + activePlayer.getNumber());
                board.addGuessedLetter(letter);
                board.animateLetter(letter);
            } else {
                //2) jeśli litera nie występuje:
                showToast("Nie ma takiej litery w haśle.\nPobrano 100 pkt za samogłoskę od gracza " + activePlayer.getNumber());
                // Only a missed vowel asks for a new spin; a hit vowel leaves the text on the
                // wheel unchanged.
                showRotateText = true;
            }
        }
        //Jeśli litera to samogłoska ale gracz nie posiada 100 pkt.
        else if (keyboard.isCurrLetterVowel() && (activePlayer.getAccount() < 100)) {
            showToast("Gracz " + activePlayer.getNumber() + " nie może kupić samogłoski,\n za mało punktów.");
            // Returns before the keyboard is hidden, so the player can pick another letter.
            return;
        }
        //Jeśli litera to nie samogłoska:
        else {
            //1) jeśli litera występuje:
            if (board.isLetterInPass(letter)) {
                activePlayer.updateAccount(wheel.getActiveBonus() * board.getCountLetterRepeatInPass(letter));
                showToast("Gracz " + activePlayer.getNumber() + " wygrał: " + Integer.toString(wheel.getActiveBonus() * board.getCountLetterRepeatInPass(letter)) + " punktów.");
                board.addGuessedLetter(letter);
                board.animateLetter(letter);
                // Only a matched consonant keeps the turn; a bought vowel never sets this flag, so
                // with two players the turn passes even when the vowel is in the password.
                isLetterGuessedByActivePlayer = true;
            } else {
                //2) jeśli litera nie występuje:
                showToast("Nie ma takiej litery w haśle");
            }
            showRotateText = true;
        }
        // Every accepted pick closes the keyboard; the turn change and the rotate prompt happen
        // only when the hide animation ends.
        keyboard.setClicableV2(false);
        // Copies into final locals so the listener below can read the values.
        final boolean isLetterGuessedByActivePlayerFinal = isLetterGuessedByActivePlayer;
        final boolean showRotateTextFinal = showRotateText;
        keyboard.setVisibility(false, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                clOptions.setVisibility(View.VISIBLE);
                if (!isLetterGuessedByActivePlayerFinal && countPlayers > 1) {
                    changeActivePlayer();
                }
                if (showRotateTextFinal)
                    wheel.displayText(context.getResources().getString(R.string.rotate));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // A completed password opens a dialog, posted on a Handler to appear 2000 ms later, after
        // the letter reveal above has begun.
        if (board.isPassComplete()) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.activity_game_new_v3_popup_finish);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvDescription = dialog.findViewById(R.id.tvDescription);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            //Jeśli onjete hasło było ostatnim hasłem w grze:
            if (roundNumber == countRound) {
                int oldBestScoreHighScores = Preferences.getInt(Preferences.BEST_RESULT);
                int bestScore = getBestScoreInGame();
                if (bestScore > oldBestScoreHighScores)
                    Preferences.setInt(Preferences.BEST_RESULT, bestScore);
                tvTitle.setText(context.getResources().getString(R.string.game_over));
                tvDescription.setText(getFinishText());
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayInterstitialAd();
                        activity.finish();
                        ActivityGameNew.continueGame = null;
                    }
                });
            } else {
                tvTitle.setText(context.getResources().getString(R.string.player_guessed_password, activePlayer.getNumber()));
                tvDescription.setText("");

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        displayInterstitialAd();
                        // Next-round sequence: clear the board, advance the round, draw a new
                        // password and category, reset the current letter, re-enable every key and
                        // clear the used-letter list, then refresh the label.
                        board.clearBoardV2();
                        roundNumber++;
                        wheel.displayText(context.getResources().getString(R.string.rotate));
                        board.setNewPasswordAndCategory();
                        keyboard.setCurrLetter('\0');
                        keyboard.setEnableV2();
                        keyboard.clearUsedLetters();
                        tvRoundNumber.setText("Runda: " + roundNumber + " / " + countRound);
                        dialog.cancel();
                    }
                });
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 2000);
        } else {
            // Only when the round goes on is the letter recorded as used and its key disabled, so
            // it cannot be picked again this round.
            keyboard.addUsedLetter(letter);
            btnLetter.setEnabled(false);
        }
    }

    /**
     * Guessing the whole password builds two dialogs: an entry dialog shown now and a result
     * dialog prepared up front but shown only after a correct guess. The guess is trimmed and
     * upper-cased with the default locale, so " kot " becomes "KOT". A wrong guess only shows a
     * toast and keeps the same player's turn.
     */
    public void putPassword(View view) {
        final Dialog dialogInfo = new Dialog(activity);
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.setCancelable(false);
        dialogInfo.setContentView(R.layout.activity_game_new_v3_popup_finish);
        final TextView tvTitle = dialogInfo.findViewById(R.id.tvTitle);
        final TextView tvDescription = dialogInfo.findViewById(R.id.tvDescription);
        final Button btnOk = dialogInfo.findViewById(R.id.btnOk);

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_game_new_v3_popup_password);
        ImageButton imgbtnCancel = dialog.findViewById(R.id.imgbtnCancel);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        final EditText etPassword = dialog.findViewById(R.id.etPassword);
        imgbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the entry dialog with no effect on points or turn.
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = etPassword.getText().toString().toUpperCase(Locale.getDefault()).trim();
                if (board.isPasswordGuessed(password)) {
                    // A correct guess earns GUESSED_PASS_BONUS points, and getFinishText repeats that figure.
                    activePlayer.updateAccount(Board.GUESSED_PASS_BONUS);
                    board.animatePassword(Board.FULL_PASSWORD);
                    // The bonus was added above, so the best score checked for the record on the
                    // last round already includes it.
                    if (roundNumber == countRound) {
                        int oldBestScoreHighScores = Preferences.getInt(Preferences.BEST_RESULT);
                        int bestScore = getBestScoreInGame();
                        if (bestScore > oldBestScoreHighScores)
                            Preferences.setInt(Preferences.BEST_RESULT, bestScore);
                        tvTitle.setText(context.getResources().getString(R.string.game_over));
                        tvDescription.setText(getFinishText(Board.GUESSED_PASS_BONUS));

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                displayInterstitialAd();
                                activity.finish();
                                ActivityGameNew.continueGame = null;
                            }
                        });
                    } else {
                        tvTitle.setText(context.getResources().getString(R.string.player_guessed_password, activePlayer.getNumber()));
                        tvDescription.setText(context.getResources().getString(R.string.player_achieved_bonus, activePlayer.getNumber(), Board.GUESSED_PASS_BONUS));
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                displayInterstitialAd();
                                board.clearBoardV2();
                                roundNumber++;
                                // Same next-round reset as in getLetter, but the round label here
                                // comes from a string resource.
                                wheel.displayRotateText();
                                board.setNewPasswordAndCategory();
                                keyboard.setCurrLetter('\0');
                                keyboard.setEnableV2();
                                keyboard.clearUsedLetters();
                                tvRoundNumber.setText(context.getResources().getString(R.string.round_number, roundNumber, countRound));
                                dialogInfo.cancel();
                            }
                        });
                    }
                    if (dialogInfo.getWindow() != null) {
                        dialogInfo.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogInfo.show();
                        }
                    }, 2000);
                } else {
                    showToast(context.getResources().getString(R.string.wrong_password));
                }
                // The entry dialog closes after every confirm, right or wrong.
                dialog.cancel();
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Flips each player's flag: an active player becomes inactive and an inactive one becomes
     * active and current. Callers only invoke it with two players, where exactly one is active, so
     * the turn swaps. The reward button is then enabled only if the new player has not watched a
     * video and one is loaded.
     */
    private void changeActivePlayer() {
        for (int i = 0; i < players.length; i++) {
            if ((players[i].isActive())) {
                players[i].setUnActive();
            } else {
                players[i].setActive();
                activePlayer = players[i];
            }
        }

        if (activePlayer.isRewardVideoWatched() || !rewardVideoLoaded) {
            btnReward.setEnabled(false);
        } else {
            btnReward.setEnabled(true);
        }
    }

    /**
     * Builds the end-of-game text from the highest account, collecting every player tied at that
     * score. For accounts 500 and 500 the list holds players 1 and 2 and the text reads "Remis,
     * gracze: 1, 2 zdobyli po 500 punktów.", with a comma after every number but the last.
     */
    private String getFinishText() {
        String finishText;

        Player bestPlayer = players[0];

        if (countPlayers > 1) {
            List<Player> bestPlayers = new ArrayList<>();
            bestPlayers.add(bestPlayer);

            for (int i = 1; i < players.length; i++) {
                if (players[i].getAccount() > bestPlayer.getAccount()) {
                    bestPlayer = players[i];
                    bestPlayers.clear();
                    bestPlayers.add(players[i]);
                } else if (players[i].getAccount() == bestPlayer.getAccount()) {
                    // On a tie bestPlayer moves to the later player, which keeps the same score
                    // used in the text.
                    bestPlayer = players[i];
                    bestPlayers.add(players[i]);
                }
            }

            if (bestPlayers.size() > 1) {
                finishText = "Remis, gracze: ";
                for (Player p : bestPlayers) {
                    if (((bestPlayers.indexOf(p)) == (bestPlayers.size() - 1))) {
                        finishText += p.getNumber() + " ";
                    } else {
                        finishText += p.getNumber() + ", ";
                    }
                }
                finishText += "zdobyli po " + bestPlayer.getAccount() + " punktów.";

            } else {
                finishText = "Wygrał gracz " + bestPlayer.getNumber() + " zdobywając " + bestPlayer.getAccount() + " punktów.";
            }
        } else {

            finishText = "Wygrał gracz " + bestPlayer.getNumber() + " zdobywając " + bestPlayer.getAccount() + " punktów.";
        }
        CMyLog.show("Game getFinishText() finishText: " + finishText);
        return finishText;
    }

    /**
     * Same winner and tie search as getFinishText, with a sentence crediting the active player
     * with the password bonus; the tie text leaves the bonus out. With one player, players[0] is
     * both the guesser and the winner.
     */
    private String getFinishText(int bonus) {
        String finishText;

        Player bestPlayer = players[0];

        if (countPlayers > 1) {
            List<Player> bestPlayers = new ArrayList<>();
            bestPlayers.add(bestPlayer);

            for (int i = 1; i < players.length; i++) {
                if (players[i].getAccount() > bestPlayer.getAccount()) {
                    bestPlayer = players[i];
                    bestPlayers.clear();
                    bestPlayers.add(players[i]);
                } else if (players[i].getAccount() == bestPlayer.getAccount()) {
                    bestPlayer = players[i];
                    bestPlayers.add(players[i]);
                }
            }

            if (bestPlayers.size() > 1) {
                finishText = "Remis, gracze: ";
                for (Player p : bestPlayers) {
                    if (((bestPlayers.indexOf(p)) == (bestPlayers.size() - 1))) {
                        finishText += p.getNumber() + " ";
                    } else {
                        finishText += p.getNumber() + ", ";
                    }
                }
                finishText += "zdobyli po " + bestPlayer.getAccount() + " punktów.";

            } else {
                finishText = "Brawo! Gracz " + activePlayer.getNumber() + " odgadł hasło.\n Otrzymuje " + bonus + " punktów premii! \nWygrał gracz " + bestPlayer.getNumber() + " zdobywając " + bestPlayer.getAccount() + " punktów.";
            }

        } else {
            finishText = "Brawo! Gracz " + bestPlayer.getNumber() + " odgadł hasło.\n Otrzymuje " + bonus + " punktów premii! \nWygrał gracz " + bestPlayer.getNumber() + " zdobywając " + bestPlayer.getAccount() + " punktów.";
        }
        CMyLog.show("Game getFinishText()" + finishText);
        return finishText;
    }

    /**
     * Highest account among the players, e.g. accounts 300 and 700 give 700; used only to update
     * the stored best result.
     */
    private int getBestScoreInGame() {
        int bestScore = players[0].getAccount();
        if (countPlayers > 1) {
            for (int i = 1; i < players.length; i++) {
                if (players[i].getAccount() > bestScore) {
                    bestScore = players[i].getAccount();
                }
            }
        }
        return bestScore;
    }

    /**
     * Runs on every rewarded-video close but grants nothing unless onRewarded marked the active
     * player. The points prize adds 1000. The letter prize reveals the board's chosen letter and
     * disables its key, so it cannot be picked again; a '0' from the board means no letter is
     * given.
     */
    private void addRewardToActivePlayer() {
        if (activePlayer.isRewardVideoWatched()) {
            char letter;
            switch (reward) {
                case POINTS:
                    activePlayer.updateAccount(1000);
                    break;
                case LETTER:
                    letter = board.getEnableLetter();
                    if (letter != '0') {
                        keyboard.setCurrLetter(letter);
                        keyboard.setLetterEnabled(letter, false);
                        board.addGuessedLetter(letter);
                        board.animateLetter(letter);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Short toast centered on the screen, used for every turn message.
     */
    private void showToast(String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
