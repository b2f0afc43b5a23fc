/*
 * Models a wheel of 24 slots of 15 degrees each. rotate picks a random number of slot steps, turns
 * it into an angle and reads the bonus from that slot, drawing again while the slot holds -1.
 * setNewRotation applies the angle to the wheel image and resets the progress bar, and
 * startProgressBar fills that bar over a time scaled to the same step count. Bonus text goes to
 * the label shared with Player, and slideUp and slideDown move the wheel panel.
 */
package com.cyterio.koloszczescia;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Random;

public class Wheel {

    /**
     * Slot values indexed by step count mod 24; rotate rejects the two -1 slots unless its redraw
     * limit is hit.
     */
    private final int arrayOfValues[] ={400, -1, 500, 250, 1500, 200, 150, 250,
            5500, 350, 1500, -1, 200, 400, 300, 250, 150, 250, 100, 200, 400,
            0, 250, 5500};
    private int activeBonus;
    private int rotation;
    /**
     * Not reset between calls, so the limit counts -1 draws across all spins until 100 are
     * reached, after which one -1 bonus is accepted.
     */
    private int countBancrut;
    private int countMoves;
    private int previousRotation;
    private final int limitBancrut = 100;
    private Random random;
    private boolean isWeelClicable;
    private ImageView iv_wheel;
    private ProgressBar prb_wheelRotation;
    private TextView tvActiveBonus;
    private Activity activity;
    private ConstraintLayout clWheel;

    public void displayRotateText(){
        tvActiveBonus.setText("Zakręć");
    }
    public void showActiveBonus(){
        tvActiveBonus.setText("Bonus: "+String.valueOf(activeBonus));
    }
    public void displayText(String text){
        tvActiveBonus.setText(text);
    }


    public Wheel(Activity activity) {
        this.activity = activity;
        this.activeBonus = 400;
        this.rotation = 0;
        previousRotation = 0;
        this.countBancrut = 0;
        countMoves = 0;
        isWeelClicable = true;
        random = new Random();
        iv_wheel = activity.findViewById(R.id.iv_wheel);
        prb_wheelRotation = activity.findViewById(R.id.prb_wheelRorProg);
        tvActiveBonus = activity.findViewById(R.id.tvActiveBonus);
        clWheel = activity.findViewById(R.id.cl_wheel);
    }

    /**
     * Restores a saved wheel. setNewRotation copies rotation into previousRotation, so the passed
     * previousRotation is overwritten; the bonus is shown only while the wheel is not clickable.
     */
    public Wheel(int activeBonus, int rotation, int previousRotation, boolean isWeelClicable, Activity activity) {
        this.activity = activity;
        this.activeBonus = activeBonus;
        this.rotation = rotation;
        this.previousRotation = previousRotation;
        this.countBancrut = 0;
        countMoves = 0;
        this.isWeelClicable = isWeelClicable;
        random = new Random();
        iv_wheel = activity.findViewById(R.id.iv_wheel);
        prb_wheelRotation = activity.findViewById(R.id.prb_wheelRorProg);
        tvActiveBonus = activity.findViewById(R.id.tvActiveBonus);
        clWheel = activity.findViewById(R.id.cl_wheel);

        setClickable(isWeelClicable);
        setNewRotation();

        if(!this.isWeelClicable)showActiveBonus();

    }

    public ImageView getIvWheel() {
        return iv_wheel;
    }


    public int getRotation() {
        return rotation;
    }

    public int getPrevRotation() {
        return previousRotation;
    }


    public int getActiveBonus() {
        return activeBonus;
    }

    public boolean getClicable() {
        return isWeelClicable;
    }

    public void setClickable(boolean clickable) {
        iv_wheel.setClickable(clickable);
        isWeelClicable = clickable;

    }
    public void setNewRotation(){
        iv_wheel.setRotation(rotation);
        previousRotation = rotation;
        prb_wheelRotation.setProgress(0);
    }


    /**
     * Obsluga kolła fortuny
     */
    public void rotate() {

        do {
            // countMoves is 24 to 240, so rotation is 360 to 3600 degrees, at least one full turn;
            // for example 50 steps give 750 degrees and slot 50 % 24 = 2, a bonus of 500.
            countMoves = random.nextInt(217) + 24;
            rotation = countMoves * 15;
            activeBonus = arrayOfValues[countMoves % 24];
            // The && short-circuit counts only -1 draws toward the limit.
            if (activeBonus == -1 && ++countBancrut >= limitBancrut) {
                countBancrut = 0;
                break;
            }

        } while (activeBonus == -1);
    }

    /**
     * Twenty steps of 5%, each sleeping countMoves * 15 / 20 ms with integer division; 50 steps
     * give 37 ms each, about 740 ms in all. An interrupt only repeats that step's sleep, since
     * percent is not advanced.
     */
    public void startProgressBar() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                int percent = 0;

                while (percent < 100) {
                    try {
                        sleep(countMoves * 15 / 20);
                        percent += 5;
                        prb_wheelRotation.setProgress(percent);
                    } catch (InterruptedException e) {
                    }

                }

            }
        };

        thread.start();
    }

    public void slideDown(Animator.AnimatorListener listener) {

        // Moves the panel down by its own current height after a 1 s delay over 1 s; a height of 0
        // before layout gives no movement.
        ObjectAnimator animate = ObjectAnimator.ofFloat(clWheel, "translationY", clWheel.getHeight());
        animate.setDuration(1000);
        animate.setStartDelay(1000);
        animate.addListener(listener);
        animate.start();
    }

    public void slideUp(Animator.AnimatorListener listener) {

        // Returns the panel to its laid-out position with no start delay.
        ObjectAnimator animate = ObjectAnimator.ofFloat(clWheel, "translationY", 0);
        animate.setDuration(1000);
        animate.addListener(listener);
        animate.start();
    }

}
