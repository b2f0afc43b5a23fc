/*
 * Keeps the current puzzle for a word-guessing board: a password and a category drawn at random
 * from the Words table of the app's SQLite database, plus a parallel guessedLetters array in which
 * hidden letters are '*' and spaces are copied through. The password is split on whitespace, with
 * its first word centred in one 14-cell row and its second word in another. getTvListV2 maps a
 * selector character to the cells to change, and animatePassword and animateLetter flip those
 * cells and write letters into them. usedPasswordsId records drawn ids so that
 * setNewPasswordAndCategory does not repeat one. Each constructor builds the cell lists before
 * marking the password, because marking reads those lists.
 */
package com.cyterio.koloszczescia;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyterio.koloszczescia.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Board {

    private Context context;
    private Random random;
    /**
     * Letters of the current puzzle, with a space between words; only the first two
     * whitespace-separated words are placed on the board.
     */
    private char[] password;
    private String category;
    private SQLiteDatabase dataBase;
    private int countPasswords;
    /**
     * Same length as password: each position holds the revealed letter, a space where password has
     * one, or CLEARED_CHAR while the letter is still hidden.
     */
    private char[] guessedLetters;
    /**
     * Colon-terminated list of Words ids already drawn, e.g. "3:7:"; the second constructor takes
     * it back in so a restored round keeps excluding them.
     */
    private String usedPasswordsId;
    private TableRow tr_passRow1;
    private TableRow tr_passRow2;
    private TextView tv_category;
    private Activity activity;

    public static final char CLEARED_CHAR = '*';
    /**
     * Selector for getTvListV2 and animatePassword meaning cells whose letter is already revealed;
     * any character other than this and CLEARED_CHAR selects the cells holding that letter.
     */
    public static final char GUESSED_LETTERS = '+';
    public static final char EMPTY_CHAR = (char) 32;
    public static final int GUESSED_PASS_BONUS = 1000;
    /**
     * Same value as CLEARED_CHAR, so passing it as a selector picks every letter cell.
     */
    public static final char FULL_PASSWORD = '*';

    private final int colorPass = Color.parseColor("#ffffcc");
    private final int colorNoPass = Color.parseColor("#99DDDDDD");
    /**
     * Cells per row; words are centred within this count.
     */
    private final int countPassCells;

    /**
     * Starts a fresh round: builds the cell lists, opens the database, counts its rows and draws
     * the first password.
     */
    public Board(Context context, Activity activity) {
        countPassCells = 14;
        this.context = context;
        this.activity = activity;
        tv_category = this.activity.findViewById(R.id.tv_category);
        tr_passRow1 = this.activity.findViewById(R.id.tr_pass2);
        tr_passRow2 = this.activity.findViewById(R.id.tr_pass3);
        initializeListsTvPassRows();
        random = new Random();
        dataBase = context.openOrCreateDatabase(MainActivity.DB_WORDS, context.MODE_PRIVATE, null);
        countPasswords = getCountPasswords();
        usedPasswordsId = "";
        setNewPasswordAndCategory();
    }

    /**
     * Restores a round from saved state without drawing: the given arrays and used-id string are
     * kept as passed and the letter cells are marked, but no letters are written into them.
     */
    public Board(char[] password, String category, char[] guessedLetters,
                 String usedPasswordsId, Context context, Activity activity) {
        countPassCells = 14;
        this.context = context;
        this.activity = activity;
        tv_category = this.activity.findViewById(R.id.tv_category);
        tr_passRow1 = this.activity.findViewById(R.id.tr_pass2);
        tr_passRow2 = this.activity.findViewById(R.id.tr_pass3);
        initializeListsTvPassRows();
        random = new Random();
        dataBase = this.context.openOrCreateDatabase(MainActivity.DB_WORDS, context.MODE_PRIVATE, null);
        countPasswords = getCountPasswords();
        this.password = password;
        this.category = category;
        this.guessedLetters = guessedLetters;
        this.usedPasswordsId = usedPasswordsId;
        tv_category.setText("Kategoria: " + this.category);
        showWhereIsPasswordV2();
    }

    private List<TextView> listTvPassRow1;
    private List<TextView> listTvPassRow2;

    /**
     * Looks up 14 cells per row by resource name, zero-padding the index to two digits: i = 3
     * gives tv_pass203 and tv_pass303, and i = 12 gives tv_pass212 and tv_pass312. List index i -
     * 1 therefore matches column i.
     */
    private void initializeListsTvPassRows() {
        listTvPassRow1 = new ArrayList<>();
        listTvPassRow2 = new ArrayList<>();
        for (int i = 1; i <= countPassCells; i++) {
            int id;
            if (i < 10) {
                id = activity.getResources().getIdentifier("tv_pass20" + String.valueOf(i), "id", activity.getPackageName());
            } else {
                id = activity.getResources().getIdentifier("tv_pass2" + String.valueOf(i), "id", activity.getPackageName());
            }
            TextView tv = activity.findViewById(id);
            listTvPassRow1.add(tv);

            if (i < 10) {
                id = activity.getResources().getIdentifier("tv_pass30" + String.valueOf(i), "id", activity.getPackageName());
            } else {
                id = activity.getResources().getIdentifier("tv_pass3" + String.valueOf(i), "id", activity.getPackageName());
            }
            tv = activity.findViewById(id);
            listTvPassRow2.add(tv);
        }
    }


    public char[] getPassword() {
        return password;
    }

    public String getCategory() {
        return category;
    }

    public char[] getGuessedLetters() {
        return guessedLetters;
    }

    public String getUsedPasswordsId() {
        return usedPasswordsId;
    }

    public int getCountLetterRepeatInPass(char letter) {
        int count = 0;
        for (int i = 0; i < password.length; i++) {
            if (password[i] == letter)
                count++;
        }
        return count;
    }

    /**
     * True once no CLEARED_CHAR remains, since guessedLetters differs from password only at hidden
     * positions.
     */
    public boolean isPassComplete() {
        if (String.valueOf(password).compareTo(String.valueOf(guessedLetters)) == 0) {
            return true;
        } else
            return false;
    }

    public boolean isLetterInPass(char letter) {
        for (int i = 0; i < password.length; i++) {
            if (password[i] == letter)
                return true;
        }
        return false;
    }

    /**
     * Scans left to right and returns the first still-hidden letter for which Letter.isVowel is
     * false, or the character '0' when none is left; spaces are skipped because guessedLetters
     * already holds them.
     */
    public char getEnableLetter() {
        for (int i = 0; i < password.length; i++) {
            if (!Letter.isVowel(password[i]))
                if (guessedLetters[i] != password[i])
                    return password[i];
        }
        return '0';
    }

    /**
     * Counts distinct hidden letters, vowels included; spaces never count because
     * addSpaceToGuessedLetters copies them. For "ALA MA" with nothing revealed, A, L and M give 3.
     */
    public int getCountEnableLetters() {
        List<Character> listEnableLetters = new ArrayList<>();
        for (int i = 0; i < password.length; i++) {
            if (guessedLetters[i] != password[i] && listEnableLetters.indexOf(password[i]) == -1)
                listEnableLetters.add(password[i]);
        }
        return listEnableLetters.size();
    }

    /**
     * Exact, case-sensitive comparison of the whole guess, spaces included.
     */
    public boolean isPasswordGuessed(String guessPassword) {

        if (String.valueOf(password).compareTo(guessPassword) == 0)
            return true;
        else
            return false;
    }

    /**
     * Reveals every occurrence of the letter; a letter absent from password changes nothing.
     */
    public void addGuessedLetter(char letter) {
        for (int i = 0; i < password.length; i++) {
            if (password[i] == letter)
                guessedLetters[i] = password[i];
        }
    }

    /**
     * Reads cells straight from the TableRow children instead of the lookup lists, with the same
     * selection rules and centring as getTvListV2.
     */
    public List<TextView> getTvList(char action) {
        List<TextView> tvList = new ArrayList<>();
        String[] string = String.valueOf(password).split("\\s+");
        int iChar = 0;
        for (int i = (tr_passRow1.getChildCount() - string[0].length()) / 2; i < string[0].length() + (tr_passRow1.getChildCount() - string[0].length()) / 2; i++) {
            if (action == CLEARED_CHAR)
                tvList.add((TextView) tr_passRow1.getChildAt(i));
            else if (action == GUESSED_LETTERS && guessedLetters[iChar] == password[iChar])
                tvList.add((TextView) tr_passRow1.getChildAt(i));
            else if (action == string[0].charAt(iChar))
                tvList.add((TextView) tr_passRow1.getChildAt(i));
            iChar++;
        }
        if (string.length > 1) {
            iChar = 0;
            for (int i = (tr_passRow2.getChildCount() - string[1].length()) / 2; i < string[1].length() + (tr_passRow2.getChildCount() - string[1].length()) / 2; i++) {
                if (action == CLEARED_CHAR)
                    tvList.add((TextView) tr_passRow2.getChildAt(i));
                else if (action == GUESSED_LETTERS && guessedLetters[string[0].length() + iChar + 1] == password[string[0].length() + iChar + 1])
                    tvList.add((TextView) tr_passRow2.getChildAt(i));
                else if (action == string[1].charAt(iChar))
                    tvList.add((TextView) tr_passRow2.getChildAt(i));
                iChar++;
            }
        }
        return tvList;
    }

    /**
     * Returns the cells to act on in password order, first row then second. Each word starts at
     * column (14 - length) / 2, so a 5-letter word fills indices 4 to 8. For the second word the
     * password index is the first word's length + 1 + iChar, which skips exactly one separating
     * space. CLEARED_CHAR takes every letter cell, GUESSED_LETTERS takes those already revealed,
     * and any other character takes those whose letter equals it.
     */
    public List<TextView> getTvListV2(char action) {
        List<TextView> tvList = new ArrayList<>();
        String[] string = String.valueOf(password).split("\\s+");
        int iChar = 0;
        for (int i = (countPassCells - string[0].length()) / 2; i < string[0].length() + (countPassCells - string[0].length()) / 2; i++) {
            if (action == CLEARED_CHAR || (action == GUESSED_LETTERS && guessedLetters[iChar] == password[iChar])
                    || action == string[0].charAt(iChar))
                tvList.add(listTvPassRow1.get(i));
            iChar++;
        }
        if (string.length > 1) {
            iChar = 0;
            for (int i = (countPassCells - string[1].length()) / 2; i < string[1].length() + (countPassCells - string[1].length()) / 2; i++) {
                if (action == CLEARED_CHAR || (action == GUESSED_LETTERS && guessedLetters[string[0].length() + iChar + 1] == password[string[0].length() + iChar + 1])
                        || action == string[1].charAt(iChar))
                    tvList.add(listTvPassRow2.get(i));
                iChar++;
            }
        }
        return tvList;
    }

    /**
     * Draws ids from 1 to countPasswords until one is absent from usedPasswordsId, so the loop
     * ends only when such an id still exists; with an empty table, nextInt(0) throws.
     */
    public void setNewPasswordAndCategory() {
        int rand = random.nextInt(countPasswords);
        rand++;
        while (isPassRepeat(rand)) {
            rand = random.nextInt(countPasswords);
            rand++;
        }
        // Recorded before the query so that the next draw excludes this id.
        usedPasswordsId += rand + ":";

        // Column 1 of the row is read as the category and column 2 as the password.
        Cursor cursor = dataBase.rawQuery("SELECT * from Words WHERE Id = " + rand + ";", null);
        cursor.moveToFirst();
        password = cursor.getString(2).toCharArray();
        CMyLog.show("Board setNewPasswordAndCategory() haslo: " + String.valueOf(password));
        category = cursor.getString(1);
        // A fresh array sized to the password, filled by addSpaceToGuessedLetters before the cells
        // are marked.
        guessedLetters = new char[password.length];
        tv_category.setText("Kategoria: " + category);
        addSpaceToGuessedLetters();
        showWhereIsPasswordV2();
        cursor.close();
    }

    /**
     * Blanks both rows through the TableRow children and recolours them; row 2 is indexed by row
     * 1's child count.
     */
    public void clearBoard() {
        for (int i = 0; i < tr_passRow1.getChildCount(); i++) {
            TextView textView = (TextView) tr_passRow1.getChildAt(i);
            textView.setText("");
            textView.setBackgroundColor(colorNoPass);
            textView = (TextView) tr_passRow2.getChildAt(i);
            textView.setText("");
            textView.setBackgroundColor(colorNoPass);
        }
    }

    /**
     * Blanks all 14 cells of each row and resets their plain background; showWhereIsPasswordV2
     * then marks the cells a word occupies.
     */
    public void clearBoardV2() {
        for (int i = 0; i < countPassCells; i++) {
            TextView textView = listTvPassRow1.get(i);
            textView.setText("");
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (CMyApplication.SDK_VERSION < 16) {
                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pass_v2));
            } else {
                textView.setBackground(context.getResources().getDrawable(R.drawable.bg_pass_v2));
            }

            textView = listTvPassRow2.get(i);
            textView.setText("");
            if (CMyApplication.SDK_VERSION < 16) {
                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pass_v2));
            } else {
                textView.setBackground(context.getResources().getDrawable(R.drawable.bg_pass_v2));
            }
        }
    }

    /**
     * setNewPasswordAndCategory queries this database, so it cannot draw again after the close.
     */
    public void closeDB() {
        dataBase.close();
    }

    /**
     * Colour-based counterpart of showWhereIsPasswordV2, working over the TableRow children.
     */
    private void showWhereIsPassword() {
        String[] string = String.valueOf(password).split("\\s+");
        for (int i = (tr_passRow1.getChildCount() - string[0].length()) / 2; i < string[0].length() + (tr_passRow1.getChildCount() - string[0].length()) / 2; i++) {
            TextView textView = (TextView) tr_passRow1.getChildAt(i);
            textView.setBackgroundColor(colorPass);
        }
        if (string.length > 1) {
            for (int i = (tr_passRow2.getChildCount() - string[1].length()) / 2; i < string[1].length() + (tr_passRow2.getChildCount() - string[1].length()) / 2; i++) {
                TextView textView = (TextView) tr_passRow2.getChildAt(i);
                textView.setBackgroundColor(colorPass);
            }
        }
    }

    /**
     * Gives the cells under each word the letter background, using the same centring as
     * getTvListV2 so the marked cells are the ones later animated.
     */
    private void showWhereIsPasswordV2() {
        String[] string = String.valueOf(password).split("\\s+");
        for (int i = (countPassCells - string[0].length()) / 2; i < string[0].length() + (countPassCells - string[0].length()) / 2; i++) {
            TextView textView = listTvPassRow1.get(i);
            if (CMyApplication.SDK_VERSION < 16) {
                textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pass_v2_with_letter));
            } else {
                textView.setBackground(context.getResources().getDrawable(R.drawable.bg_pass_v2_with_letter));
            }
        }
        if (string.length > 1) {
            for (int i = (countPassCells - string[1].length()) / 2; i < string[1].length() + (countPassCells - string[1].length()) / 2; i++) {
                TextView textView = listTvPassRow2.get(i);
                if (CMyApplication.SDK_VERSION < 16) {
                    textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_pass_v2_with_letter));
                } else {
                    textView.setBackground(context.getResources().getDrawable(R.drawable.bg_pass_v2_with_letter));
                }
            }
        }
    }

    /**
     * Row count of Words, used as the upper bound for random ids.
     */
    private int getCountPasswords() {
        Cursor cursor = dataBase.rawQuery("SELECT * from Words;", null);
        int count = cursor.getCount() >= 0 ? cursor.getCount() : 0;
        cursor.close();
        return count;
    }

    private void addSpaceToGuessedLetters() {
        for (int i = 0; i < password.length; i++) {
            if (password[i] == EMPTY_CHAR)
                guessedLetters[i] = password[i];
            else
                guessedLetters[i] = CLEARED_CHAR;
        }
    }

    /**
     * Splitting drops the trailing empty part, and an empty string yields a single "" that matches
     * no number; "3:7:" thus treats 3 and 7 as used.
     */
    private boolean isPassRepeat(int index) {
        String[] indexes = usedPasswordsId.split(":");
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i].equals(String.valueOf(index)))
                return true;
        }
        return false;
    }

    /**
     * Flips each selected cell and writes a letter into it. With CLEARED_CHAR every letter cell is
     * returned, so the index walks password and skips one space between words. With
     * GUESSED_LETTERS it walks guessedLetters, skipping spaces and hidden '*' positions, so the
     * nth revealed letter lands in the nth returned cell.
     */
    public void animatePassword(char action) {
        List<TextView> list = getTvListV2(action);
        char currLetter = EMPTY_CHAR;
        int guessedLetterindex = 0;
        for (int i = 0; i < list.size(); i++) {

            if (action == CLEARED_CHAR) {
                currLetter = password[guessedLetterindex++];
                // skip the space between words
                if (currLetter == EMPTY_CHAR)
                    currLetter = password[guessedLetterindex++];
            } else if (action == GUESSED_LETTERS) {
                currLetter = guessedLetters[guessedLetterindex++];
                while (currLetter == EMPTY_CHAR || currLetter == CLEARED_CHAR)
                    currLetter = guessedLetters[guessedLetterindex++];
            }

            // Two full 1000 ms turns around the Y axis; onAnimationRepeat fires after the first
            // turn, so the letter appears one second in while the cell faces forward.
            ObjectAnimator animator = ObjectAnimator.ofFloat(list.get(i), "rotationY", 0, 360);
            animator.setRepeatCount(1);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());

            // Copied into finals so that each listener keeps its own cell and letter.
            final char currLetterForListener = currLetter;
            final int iForListener = i;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    list.get(iForListener).setText(String.valueOf(currLetterForListener));
                }
            });
            animator.start();
        }
    }

    /**
     * Flips every cell whose password letter equals currLetter and writes that letter once the
     * first turn ends, with the same timing as animatePassword.
     */
    public void animateLetter(char currLetter) {
        List<TextView> list = getTvListV2(currLetter);
        for (int i = 0; i < list.size(); i++) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(list.get(i), "rotationY", 0, 360);
            animator.setRepeatCount(1);
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());

            final int iForListener = i;
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    list.get(iForListener).setText(String.valueOf(currLetter));
                }
            });
            animator.start();
        }
    }
}
