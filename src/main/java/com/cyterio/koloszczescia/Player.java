/*
 * Ties one of two player slots to its views and score: slot 1 takes the green views and starts
 * active, slot 2 the orange ones and starts inactive, and each keeps its own active and inactive
 * backgrounds plus a colour. The score lives in account and is shown in a label that counts up by
 * animation. setActive and setUnActive swap the avatar background and, when more than one player
 * plays, show or hide the turn pointer; setActive also tints the bonus label that Wheel writes to.
 */
package com.cyterio.koloszczescia;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class Player {

    private TextView tv_account;
    /**
     * Same view as Wheel's bonus label; setActive paints it in this player's colour.
     */
    private TextView tvActiveBonus;
    private int account;
    private boolean isActive;
    private int number;
    private ImageView ivPlayer;
    private ImageView ivPointerPlayer;
    private ConstraintLayout clPlayer;
    private Activity activity;
    private int bgActiveId;
    private int bgInActiveId;
    private int colorPlayerId;
    private boolean rewardVideoWatched;
    /**
     * Gates the turn pointer; only the first constructor sets it, so it stays 0 for restored
     * players.
     */
    private int countPlayers;


    /**
     * number must be 1 or 2: any other value leaves the view fields null and later calls would
     * throw.
     */
    public Player(Activity activity, int number, int countPlayers) {
        this.activity = activity;
        this.tvActiveBonus = activity.findViewById(R.id.tvActiveBonus);
        this.account = 0;
        this.number = number;
        this.countPlayers = countPlayers;
        rewardVideoWatched = false;


        if (number == 1) { //1. gracz zaznaczony na zielono

            tv_account = this.activity.findViewById(R.id.tv_accountP1);
            clPlayer = activity.findViewById(R.id.clPlayer1);
            ivPlayer = activity.findViewById(R.id.ivPlayer1);
            this.isActive = true;
            ivPointerPlayer = activity.findViewById(R.id.ivPointerPlayer1);
            bgActiveId = R.drawable.bg_player_green_active;
            bgInActiveId = R.drawable.bg_player_green_inactive;
            colorPlayerId = R.color.green_2;


            ivPlayer.setBackgroundResource(R.drawable.bg_player_green_active);
            if (countPlayers > 1) {
                ivPointerPlayer.setVisibility(View.VISIBLE);
            }


        } else if (number == 2) {

            tv_account = this.activity.findViewById(R.id.tv_accountP2);
            clPlayer = activity.findViewById(R.id.clPlayer2);
            ivPlayer = activity.findViewById(R.id.ivPlayer2);
            this.isActive = false;
            ivPointerPlayer = activity.findViewById(R.id.ivPointerPlayer2);
            bgActiveId = R.drawable.bg_player_orange_active;
            bgInActiveId = R.drawable.bg_player_orange_inactive;
            colorPlayerId = R.color.orange_2;

            // Slot 2's container is made visible here; slot 1's is left as the layout has it.
            clPlayer.setVisibility(View.VISIBLE);
            ivPlayer.setBackgroundResource(bgInActiveId);
            if (countPlayers > 1) {
                ivPointerPlayer.setVisibility(View.GONE);
            }
        }


    }

    /* PARAMETRISED CONSTRUCTOR */
    public Player(int account, Activity activity, int number) {
        // Restores a saved score. countPlayers and rewardVideoWatched keep their defaults 0 and
        // false, so the pointer is never shown or hidden for players built here.
        this.activity = activity;
        this.tvActiveBonus = activity.findViewById(R.id.tvActiveBonus);
        this.account = account;
        this.number = number;


        if (number == 1) {
            tv_account = this.activity.findViewById(R.id.tv_accountP1);
            clPlayer = activity.findViewById(R.id.clPlayer1);
            ivPlayer = activity.findViewById(R.id.ivPlayer1);
            ivPointerPlayer = activity.findViewById(R.id.ivPointerPlayer1);
            bgActiveId = R.drawable.bg_player_green_active;
            bgInActiveId = R.drawable.bg_player_green_inactive;
            colorPlayerId = R.color.green_2;

            this.isActive = true;
            ivPlayer.setBackgroundResource(R.drawable.bg_player_green_active);


        } else if (number == 2) {

            tv_account = this.activity.findViewById(R.id.tv_accountP2);
            clPlayer = activity.findViewById(R.id.clPlayer2);
            ivPlayer = activity.findViewById(R.id.ivPlayer2);
            ivPointerPlayer = activity.findViewById(R.id.ivPointerPlayer1);
            bgActiveId = R.drawable.bg_player_orange_active;
            bgInActiveId = R.drawable.bg_player_orange_inactive;
            colorPlayerId = R.color.orange_2;

            this.isActive = false;
            clPlayer.setVisibility(View.VISIBLE);
            ivPlayer.setBackgroundResource(R.drawable.bg_player_orange_inactive);

        }

        tv_account.setText(String.valueOf(account));


    }

    /**
     * Sets account to the new total at once while the label counts over 2000 ms; for example
     * account 300 and update 250 animate 300 to 550, but getAccount already returns 550. A
     * negative update counts down.
     */
    public void updateAccount(int update) {

        tv_account.setText(String.valueOf(account));
        ValueAnimator valueAnimatorObj = ValueAnimator.ofInt(account, account + update);

        account += update;
        valueAnimatorObj.setDuration(2000);
        valueAnimatorObj.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv_account.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimatorObj.start();

    }

    public void clearAccount() {
        account = 0;
        tv_account.setText(String.valueOf(0));
    }

    public int getAccount() {
        return account;
    }

    public void setActive() {
        this.isActive = true;
        ivPlayer.setBackgroundResource(bgActiveId);
        // Only setActive recolours the shared label; setUnActive leaves it, so the next player
        // made active repaints it.
        tvActiveBonus.setBackgroundColor(activity.getResources().getColor(colorPlayerId));

        if (countPlayers > 1) {
            ivPointerPlayer.setVisibility(View.VISIBLE);
        }
    }

    public void setUnActive() {
        this.isActive = false;
        ivPlayer.setBackgroundResource(bgInActiveId);
        if (countPlayers > 1) {
            ivPointerPlayer.setVisibility(View.GONE);
        }
    }

    public boolean isActive() {
        return isActive;
    }


    public int getNumber() {
        return number;
    }

    public boolean isRewardVideoWatched() {
        return rewardVideoWatched;
    }

    /**
     * Only stored here; nothing in this class reads it.
     */
    public void setRewardVideoWatched(boolean rewardVideoWatched) {
        this.rewardVideoWatched = rewardVideoWatched;
    }
}
