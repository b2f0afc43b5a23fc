/*
 * Holds the letter keyboard's state and pushes it into the activity's views: the chosen letter is
 * echoed in a label, used letters build up in a string, and a flag records whether letter buttons
 * accept clicks. Buttons are reached either by walking the rows of the tl_lett table or by
 * resolving ids built at runtime as "btn_" plus a fixed list of suffixes. The second constructor
 * rebuilds a saved keyboard in order: letter, then clickability, then disabling each button whose
 * text starts with a used letter. The panel is shown and hidden by fading its alpha.
 */
package com.cyterio.koloszczescia;

import android.animation.Animator;
import android.app.Activity;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Arrays;

public class Keyboard {

    private char currLetter;
    /**
     * Letters in the order they were added, duplicates kept; matching compares each char
     * case-sensitively with the first char of a button's text.
     */
    private String usedLetters;
    /**
     * Mirrors the last value passed to setClicable or setClicableV2; the buttons themselves hold
     * the real state.
     */
    private boolean isKeyboardClicable;
    private Activity activity;
    private ConstraintLayout cl_keyboard;
    private TextView tv_choosedLetter;

    /**
     * Fresh keyboard: no letter, nothing used, and every btn_ button made non-clickable.
     * currLetter is assigned directly, so the label keeps the text the layout gave it.
     */
    public Keyboard(Activity activity) {
        this.activity = activity;
        this.currLetter = '\0';
        usedLetters = "";
        tv_choosedLetter = activity.findViewById(R.id.tv_choosedLett);
        cl_keyboard = this.activity.findViewById(R.id.cl_keyboard);
        setClicableV2(false);
    }


    /**
     * Restores saved state. The views must be looked up before setCurrLetter, which writes into
     * the label; setUsedDisabledV2 runs last and only disables buttons, never enabling any.
     */
    public Keyboard(char currLetter, boolean isKeyboardClicable, String usedLetters, Activity activity) {
        this.activity = activity;
        this.isKeyboardClicable = isKeyboardClicable;
        this.usedLetters = usedLetters;
        tv_choosedLetter = activity.findViewById(R.id.tv_choosedLett);
        cl_keyboard = this.activity.findViewById(R.id.cl_keyboard);
        setCurrLetter(currLetter);
        if (this.isKeyboardClicable) setClicableV2(true);
        else setClicableV2(false);
        setUsedDisabledV2();

    }

    public char getCurrLetter() {
        return currLetter;
    }

    /**
     * Updates the label before the field; for example 'K' shows "Wybrana litera: K".
     */
    public void setCurrLetter(char currLetter) {
        tv_choosedLetter.setText("Wybrana litera: " + String.valueOf(currLetter));
        this.currLetter = currLetter;
    }

    public boolean getClicable() {
        return isKeyboardClicable;
    }

    public String getUsedLetters() {
        return usedLetters;
    }

    /**
     * No duplicate check: adding 'A' twice gives "AA", and matching still disables the 'A' button.
     */
    public void addUsedLetter(char letter) {
        usedLetters += letter;
    }

    public void clearUsedLetters() {
        usedLetters = "";
    }

    /**
     * Matches uppercase Polish vowels only, so a lowercase or '\0' current letter gives false.
     */
    public boolean isCurrLetterVowel() {
        char vowels[] = {'A', 'Ą', 'E', 'Ę', 'I', 'O', 'Ó', 'U', 'Y'};
        for (int i = 0; i < vowels.length; i++) {
            if (currLetter == vowels[i]) return true;
        }
        return false;
    }


    /**
     * Assumes every child of tl_lett is a TableRow and every row child a Button; any other view
     * type throws ClassCastException at the cast.
     */
    public void setClicable(boolean clicable) {
        TableLayout tl = activity.findViewById(R.id.tl_lett);
        for (int i = 0; i < tl.getChildCount(); i++) {

            TableRow tl_row = (TableRow) tl.getChildAt(i);
            for (int j = 0; j < tl_row.getChildCount(); j++) {
                Button btn_lett = (Button) tl_row.getChildAt(j);
                btn_lett.setClickable(clicable);

            }

        }
        isKeyboardClicable = clicable;
    }

    /**
     * Re-enables every button in the table, used ones included, without touching clickability or
     * usedLetters.
     */
    public void setEnable() {
        TableLayout tl = activity.findViewById(R.id.tl_lett);
        for (int i = 0; i < tl.getChildCount(); i++) {

            TableRow tl_row = (TableRow) tl.getChildAt(i);
            for (int j = 0; j < tl_row.getChildCount(); j++) {
                Button btn_lett = (Button) tl_row.getChildAt(j);
                btn_lett.setEnabled(true);

            }

        }
    }

    private void setUsedDisabled() {
        TableLayout tl = activity.findViewById(R.id.tl_lett);
        for (int i = 0; i < tl.getChildCount(); i++) {

            TableRow tl_row = (TableRow) tl.getChildAt(i);
            for (int j = 0; j < tl_row.getChildCount(); j++) {

                for (int k = 0; k < usedLetters.length(); k++) {
                    Button btn_lett = (Button) tl_row.getChildAt(j);
                    if (usedLetters.charAt(k) == btn_lett.getText().charAt(0))
                        btn_lett.setEnabled(false);
                }
            }

        }
    }

    /**
     * ln holds the 33 id suffixes; each must resolve to a Button in the current layout, since
     * getIdentifier returns 0 for an unknown name and the looked-up Button is used without a null
     * check.
     */
    public void setClicableV2(boolean clicable) {
        String ln[] = {"a", "aa", "b", "c", "cc", "d", "e", "ee", "f", "g", "h", "i",
                "j", "k", "l", "ll", "m", "n", "nn", "o", "oo", "p", "r", "s", "ss", "t",
                "u", "v", "w", "y", "z", "x","zz"};

        for (int i = 0; i < ln.length; i++) {
            String letter = ln[i];
            int resID = activity.getResources().getIdentifier("btn_" + letter, "id", activity.getPackageName());
            Button btn_letter = activity.findViewById(resID);
            btn_letter.setClickable(clicable);
        }
        isKeyboardClicable = clicable;
    }

    /**
     * Enables all 33 btn_ buttons, so letters in usedLetters become pressable again unless
     * disabled afterwards.
     */
    public void setEnableV2() {
        String ln[] = {"a", "aa", "b", "c", "cc", "d", "e", "ee", "f", "g", "h", "i",
                "j", "k", "l", "ll", "m", "n", "nn", "o", "oo", "p", "r", "s", "ss", "t",
                "u", "v", "w", "y", "z", "x","zz"};

        for (int i = 0; i < ln.length; i++) {
            String letter = ln[i];
            int resID = activity.getResources().getIdentifier("btn_" + letter, "id", activity.getPackageName());
            Button btn_letter = activity.findViewById(resID);
            btn_letter.setEnabled(true);
        }

    }

    /**
     * Showing fades to full opacity in 500 ms at once and clears any listener, so the listener
     * argument is ignored; hiding waits 1500 ms, fades out in 500 ms and then notifies the
     * listener. Only alpha changes; the panel's visibility setting stays as it is.
     */
    public void setVisibility(final boolean visible, Animator.AnimatorListener listener) {
        if (visible) {

            cl_keyboard.animate().alpha(1.0f).setDuration(500).setStartDelay(0).
                    setListener(null);
        } else {
            cl_keyboard.animate()
                    .alpha(0.0f)
                    .setDuration(500).setStartDelay(1500)
                    .setListener(listener);

        }
    }


    /**
     * Same rule as the table walk, but over btn_ ids; for example usedLetters "KA" disables the
     * buttons whose text begins with 'K' or 'A'.
     */
    private void setUsedDisabledV2() {
        String ln[] = {"a", "aa", "b", "c", "cc", "d", "e", "ee", "f", "g", "h", "i",
                "j", "k", "l", "ll", "m", "n", "nn", "o", "oo", "p", "r", "s", "ss", "t",
                "u", "v", "w", "y", "z", "x", "zz"};

        for (int i = 0; i < ln.length; i++) {
            String letter = ln[i];
            int resID = activity.getResources().getIdentifier("btn_" + letter, "id", activity.getPackageName());
            Button btn_letter = activity.findViewById(resID);

            for (int j = 0; j < usedLetters.length(); j++) {
                if (usedLetters.charAt(j) == btn_letter.getText().charAt(0)) {
                        btn_letter.setEnabled(false);
                    }
            }
        }
    }

    /**
     * The lowercase form is used directly when it is a listed suffix, otherwise the switch
     * supplies one. For example 'K' gives btn_k, 'Ż' becomes "ż" and then btn_zz, and 'ź' gives
     * btn_x. Any other char leaves the id as "btn_", so callers must pass a letter covered here.
     */
    public void setLetterEnabled(char letter, boolean enabled){
        String ln[] = {"a", "aa", "b", "c", "cc", "d", "e", "ee", "f", "g", "h", "i",
                "j", "k", "l", "ll", "m", "n", "nn", "o", "oo", "p", "r", "s", "ss", "t",
                "u", "v", "w", "y", "z", "x", "zz"};

        String id="btn_";
        CMyLog.show(String.valueOf(letter));
        if(Arrays.asList(ln).contains(String.valueOf(letter).toLowerCase())){
            id+=String.valueOf(letter).toLowerCase();
        }else{
            // Polish diacritics map to dedicated button ids
            switch (String.valueOf(letter).toLowerCase()){
                case "ć":
                    id+="cc";
                    break;
                case "ó":
                    id+="oo";
                    break;
                case "ł":
                    id+="ll";
                    break;
                case "ż":
                    id+="zz";
                    break;
                case "ś":
                    id+="ss";
                    break;
                case "ź":
                    id+="x";
                    break;
                case "ę":
                    id+="ee";
                    break;
                case "ń":
                    id+="nn";
                    break;
                case "ą":
                    id+="aa";
                    break;
            }
        }
        int resID = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        CMyLog.show(id);
        Button btn_letter = activity.findViewById(resID);
        CMyLog.show(String.valueOf(btn_letter.getText().charAt(0)));

        btn_letter.setEnabled(enabled);
    }
}
