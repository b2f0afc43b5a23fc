package com.cyterio.koloszczescia.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.cyterio.koloszczescia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * W bazie 'dbWordsAll' są wszystkie kategorie i wyrazy.
 * W bazie 'dbWords' są tylko wybrane kategorie i wyrazy przez użytkownika, z którymi gra bezpośrednio współpracuje.
 */
public class CategoryActivity extends AppCompatActivity {

    /**
     * These three are matched by index: row i of tl_categories, its switch, and entry i of the
     * saved list.
     */
    private List<TextView> tvCategories;
    private List<SwitchCompat> scCategories;
    /**
     * Each entry holds either a category name or "*" for a category that is switched off.
     */
    private String[] categories;
    private int line_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        tvCategories = getTvCategories();
        scCategories = getScCategories();
        categories = getCategories();
        checkSavedCategories();
    }


    /**
     * Funkcja zaznacza ze switcha tylko zapisane wcześniej kategorie do gry.
     */
    private void checkSavedCategories() {
        // A switch is turned on only when the saved entry at the same position equals the row
        // label, so "*" entries leave it off. The saved list must not have more entries than the
        // table has rows.
        for (int i=0;i<categories.length;i++) if (categories[i].equals(tvCategories.get(i).getText())) scCategories.get(i).setChecked(true);
    }

    /**
     * @return lista obiektów TextView odpowiadająca kategoriom z aktywności XML.
     */
    private List<TextView> getTvCategories() {
        List<TextView> tvList = new ArrayList<>();
        TableLayout tl_categories = findViewById(R.id.tl_categories);
        TableRow row;
        for (int i=0;i<tl_categories.getChildCount();i++) {
            row = (TableRow) tl_categories.getChildAt(i);
            // Each TableRow must hold its TextView at child 0 and its SwitchCompat at child 1, or
            // the casts throw.
            tvList.add((TextView) row.getChildAt(0));
        }
        return tvList;
    }

    /**
     * @return lista obiektów SwitchCompat odpowiadająca kategoriom z aktywności XML.
     */
    private List<SwitchCompat> getScCategories() {
        List<SwitchCompat> scList = new ArrayList<>();
        TableLayout tl_categories = findViewById(R.id.tl_categories);
        TableRow row;
        for (int i=0;i<tl_categories.getChildCount();i++) {
            row = (TableRow) tl_categories.getChildAt(i);
            scList.add((SwitchCompat) row.getChildAt(1));
        }
        return scList;
    }

    /**
     * @return Tablica tekstowa z nazwami kategorii zapisanymi oddzielone ';'.
     */
    private String[] getCategories() {
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        // The default names all categories, so on first run every row whose label matches is
        // switched on.
        String categories = prefs.getString("categories",
                "Państwo;Miasto;Roślina;Zwierzę;Sport;Gotowanie;Film;Motoryzacja - samochód;Muzyka - wykonawca;Muzyka - zespół;Muzyka - tytuł"
                );
        // split drops trailing empty strings, so the trailing ';' written by saveCatsInPrefs adds
        // no entry. Example: "Film;*;" gives ["Film", "*"].
        return categories.split(";");
    }

    /**
     * Zapisuje zaznaczone kategorie w SharedPreferences.
     * @return Stan zapisu (czy bład, czy sukces).
     */
    private boolean saveCatsInPrefs() {

        StringBuilder catStringBuilder = new StringBuilder();

        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Tworzenie stringa skonstruowanego w postaci wymaganej do współpracy z SharedPreferences.
        for (String s : categories) {
            // Positions are kept. With the middle of three rows switched off, this builds
            // "Państwo;*;Roślina;".
            catStringBuilder.append(s);
            catStringBuilder.append(";");
        }

        editor.putString("categories", catStringBuilder.toString());
        // apply() writes in the background, and this method returns true without waiting for the
        // write.
        editor.apply();
        return true;

    }

    /**
     * Sprawdzenie, czy wyraz z bazy należy do kategorii zaznaczonej w aktywności.
     * @param dbCategory to kategoria wyrazu z bazy danych.
     * @return Zwraca true, gdy słowo jest z zaznaczonej kategorii do gry.
     */
    private boolean isCategoryChecked(String dbCategory) {
        // A "*" placeholder matches only a database category literally named "*".
        for (String checkedCategory : categories) {
            if (dbCategory.equals(checkedCategory)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Metoda wyznacza wyrazy należące do zaznaczonych kategorii, które później będzie wykorzystywane podczas gry.
     * Otrzymywane dane zapisztywane są do bazy SQLite dbWords.
     */
    private void updateGameDB() {
        // The Handler is created on the UI thread, so posted progress updates run there while the
        // copy runs on the worker thread.
        Handler h = new Handler();

        // Okno informacyjne o postępie w dodawaniu hasel.
        final ProgressDialog progress = ProgressDialog.show(this, "Proszę czekać..",
                "Aktualizacja haseł w bazie danych: ", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db_all = openOrCreateDatabase(MainActivity.DB_WORDS_ALL, MODE_PRIVATE,null);
                SQLiteDatabase db = openOrCreateDatabase(MainActivity.DB_WORDS, MODE_PRIVATE,null);
                // The game table is emptied and then refilled from the full table on every save.
                db.execSQL("DELETE FROM Words;");
                db.execSQL("CREATE TABLE IF NOT EXISTS Words (Id INTEGER PRIMARY KEY, Category TEXT, Password TEXT);");

                Cursor c = db_all.rawQuery("SELECT * from Words;", null);
                final int count = c.getCount();
                // line_number is a field, so each posted runnable shows the count at the moment it
                // runs, not at the moment it was posted.
                line_number = 0;

                // With no rows, the loop is skipped and the game table stays empty. moveToFirst()
                // is needed because a cursor starts before the first row.
                if (count > 0) {
                    c.moveToFirst();
                    do {
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Aktualizacja haseł w bazie danych: " + line_number + " / " + count);

                            }
                        });

                        // Do kolejnego hasła ze zbioru
                        String password = c.getString(2);
                        // Column 1 is Category and column 2 is Password, following the column
                        // order Id, Category, Password.
                        String category = c.getString(1);

                        // Sprawdzenie, czy kategoria podana przy haśle została zaznaczona w aktywności.
                        if (isCategoryChecked(category)) {
                            // A NULL Id lets SQLite assign the next rowid to the INTEGER PRIMARY
                            // KEY.
                            String tempInsert = "INSERT INTO Words VALUES (NULL, ?, ?);";
                            db.execSQL(tempInsert, new Object[]{category, password});
                        }

                        line_number++;
                    } while (c.moveToNext());
                }

                c.close();
                db.close();
                db_all.close();
                progress.dismiss();
                // The activity closes only after all rows have been copied.
                finish();
            }
        }).start();

    }


    /** Jeśli są wszystkie CheckBox'y odznaczone, zwraca true, jeśli przynajmniej jeden zaznaczony zwraca false. */
    private boolean areAllCbUnchecked() {
        boolean areAllUnchecked = false;
        int categories_switch_on = 0;
        for (int i=0;i<scCategories.size();i++) {
            if (scCategories.get(i).isChecked()) categories_switch_on++;
        }

        // Returns true only when no switch is on.
        if (categories_switch_on < 1) areAllUnchecked = true;

        return areAllUnchecked;
    }

    /**
     * Wciśnięcie przycisku "Zapisz Zmiany" w onclick.
     */
    public void save(View view) {
        scCategories = getScCategories();
        // At least one category must stay on, otherwise nothing is saved.
        if (areAllCbUnchecked()) showToast("Zaznacz co najmniej jedną kategorię.");
        else {
            for (int i=0;i<categories.length;i++) {
                if (scCategories.get(i).isChecked()) {
                    categories[i] = tvCategories.get(i).getText().toString();
                } else {
                    // "*" keeps the position of a switched-off row, so indices still match the
                    // rows on the next load.
                    categories[i] = "*";
                }
            }

            if (saveCatsInPrefs()) {
                updateGameDB();
            } else showToast("Błąd zapisu kategorii");
        }
    }

    /** Wciśnięcie przycisku "Anuluj" i powrót do MainActivity  bez zmiany ustawień. */
    public void cancel(View view) {
        // Leaves both the preferences and the game database untouched.
        finish();
    }

    /**
     * Metoda pokazująca wiadomość.
     * @param msg to wiadomość tekstowa do wyświetlenia.
     */
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

}
