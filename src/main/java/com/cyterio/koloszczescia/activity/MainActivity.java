/*
 * Main menu: it shows the best score from SharedPreferences and compares the number of passwords
 * in the asset file with the rows in dbWordsAll. When the file has more, it rebuilds both word
 * databases on a worker thread while a progress dialog is shown. Menu buttons all go through
 * chooseOption, which dispatches on the button's visible text. The player-count options open a
 * round-count popup that starts ActivityGameNew with the chosen extras, and onResume refreshes the
 * best-score label.
 */
package com.cyterio.koloszczescia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyterio.koloszczescia.CMyLog;
import com.cyterio.koloszczescia.Preferences;
import com.cyterio.koloszczescia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static String FILE_PASSWORDS = "hasla.txt";
    /**
     * dbWords is the subset the game plays from and dbWordsAll holds every word; CategoryActivity
     * refills the first from the second.
     */
    public static String DB_WORDS = "dbWords";
    public static String DB_WORDS_ALL = "dbWordsAll";
    /**
     * Both market: URIs are opened with ACTION_VIEW in chooseOption and need an installed store
     * app to handle them.
     */
    public static String URL_KOLKO_VS_KRZYZYK = "market://details?id=com.example.kolkovskrzyzyk";
    public static String URL_ALL_APPS = "market://search?q=pub:ExamplePublisher";
    private int roundCount;
    /**
     * Upper bound on the round count accepted by the OK button; fixed at 10 in onCreate.
     */
    private int countPasswords;
    /**
     * Number of password lines in the asset file, also used as the total in the progress message.
     */
    private int countFile;
    private int countDB;

    /**
     * Written by the worker thread in updateDBs and read by the runnables it posts to the main
     * thread.
     */
    private int line_number;
    /**
     * Reused for whichever screen or link is being launched; showSettingsAndStart keeps it until
     * OK is pressed.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        CMyLog.show("MainActivity onCreate()");
        setContentView(R.layout.activity_main);

        countPasswords = 10;
        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        int bestResult = prefs.getInt(Preferences.BEST_RESULT, 0);
        TextView tv_bestResult = findViewById(R.id.tv_bestResult);
        tv_bestResult.setText("Najlepszy wynik: " + String.valueOf(bestResult));

        countFile = getCountPassInFile();
        countDB = getCountPassInDB(MainActivity.DB_WORDS_ALL);
        // Only a file with more passwords than the table triggers a rebuild. On a first run, for
        // example, the file holds 120 passwords and the table has 0 rows, so both databases are
        // rebuilt. The rebuild also refills dbWords with every word, replacing any category
        // selection.
        if (countFile > countDB) {
            // Plik zawiera więcej haseł niż baza.
            updateDBs();
        }

        // Konfiguracja reklamy.
        AdView mAdView = findViewById(R.id.adView);
        // Loads the banner ad in the layout with a default request.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /** Sprawdza liczbę haseł w pliku. */
    private int getCountPassInFile() {
        int count = 0;
        String line;
        try {
            InputStream is = getAssets().open(FILE_PASSWORDS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            line = reader.readLine();
            while (line != null) {
                // Lines ending in ';' are category headers and are not counted, so the lines "A;",
                // "x", "y" give 2.
                if (line.charAt(line.length() - 1) != ';') count++;
                line = reader.readLine();
            }
            reader.close();

        } catch (IOException e) {
            // On a read error the partial count is returned, and 0 can never exceed the table
            // count, so no rebuild starts.
            showToast("Błąd odczytu pliku z hasłami");
        }

        return count;
    }


    /** Sprawdza liczbę haseł w bazie. */
    private int getCountPassInDB(String table) {
        SQLiteDatabase db = openOrCreateDatabase(table, MODE_PRIVATE,null);
        // The table is created first so the SELECT also works on a database file that was just
        // created.
        db.execSQL("CREATE TABLE IF NOT EXISTS Words (Id INTEGER PRIMARY KEY, Category TEXT, Password TEXT);");

        Cursor c = db.rawQuery("SELECT * from Words;", null);
        int count = c.getCount();

        c.close();
        db.close();
        return count;
    }


    /** Tworzy od nowa obie bazy haseł na podstawie pliku, pokazując postęp w oknie ładowania. */
    private void updateDBs() {

        // Created on the main thread, so runnables posted to it update the dialog on the UI
        // thread.
        Handler h = new Handler();
        final ProgressDialog progress = ProgressDialog.show(this, "Proszę czekać...",
                "Dodawanie haseł do bazy danych: ", true);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Stworzenie/otworzenie baz SQLite
                SQLiteDatabase db_all = openOrCreateDatabase(MainActivity.DB_WORDS_ALL, MODE_PRIVATE,null);
                SQLiteDatabase db = openOrCreateDatabase(MainActivity.DB_WORDS, MODE_PRIVATE,null);
                // Both tables are dropped and recreated, so rows are not duplicated and Ids
                // restart; the subset table ends up holding every word.
                db_all.execSQL("DROP TABLE IF EXISTS Words;");
                db_all.execSQL("CREATE TABLE IF NOT EXISTS Words (Id INTEGER PRIMARY KEY, Category TEXT, Password TEXT);");
                db.execSQL("DROP TABLE IF EXISTS Words;");
                db.execSQL("CREATE TABLE IF NOT EXISTS Words (Id INTEGER PRIMARY KEY, Category TEXT, Password TEXT);");


                try {
                    // Otworzenie czytajki na pliku z hasłami.
                    InputStream is = getAssets().open(FILE_PASSWORDS);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    // Pierwsze hasło ze zbioru.
                    String line = reader.readLine();
                    // Stays null until the first header line; String.valueOf then stores passwords
                    // read before any header with the text "null" as their category.
                    String category = null;
                    line_number = 0;
                    while (line  != null){
                        // One update is posted per line read. line_number counts header lines as
                        // well, while countFile counts only passwords.
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setMessage("Dodawanie haseł do bazy danych: " + line_number + " / " + countFile);

                            }
                        });

                        // Linia zakończona ';' to nazwa kategorii.
                        if (line.charAt(line.length()-1) == ';') {
                            // Strips the trailing ';', so "A;" becomes category "A" for every
                            // following password until the next header.
                            category = line.substring(0,line.length()-1);
                        } else {
                            String tempInsert = "INSERT INTO Words VALUES (NULL, ?, ?);";
                            // The same arguments go to both tables, so after a rebuild they hold
                            // the same rows.
                            Object[] insertArgs = new Object[]{String.valueOf(category), line};
                            db_all.execSQL(tempInsert, insertArgs);
                            db.execSQL(tempInsert, insertArgs);
                        }

                        // Kolejne hasło ze zbioru.
                        line = reader.readLine();
                        line_number++;
                    }

                    reader.close();
                    db_all.close();
                    db.close();

                } catch (IOException e) {
                    // Shown on the main thread, as this worker thread has no Looper for a Toast.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Błąd odczytu pliku z hasłami");
                        }
                    });
                } finally {
                    // Runs after success or a read error, so the dialog never stays open.
                    progress.dismiss();
                }
            }
        }).start();

    }

    /**
     * Stworzenie okna dialogowego z zasadami gry.
     */
    private void showRules() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        TextView rulesText = new TextView(this);
        rulesText.append(getResources().getString(R.string.rules_description));

        dialog.setTitle("Zasady gry");
        dialog.setView(rulesText);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Stworzenie okna ustawień ile rund i uruchomienie aktywności ActivityGameNew.
     * @param countPlayers ilość graczy.
     * Podawane przez przycisk onClick chooseOption.
     */
    private void showSettingsAndStart(final int countPlayers) {

        // Only the target is set here; the extras are added when OK is pressed.
        intent = new Intent(this, ActivityGameNew.class);

        final Dialog dialogPutRoundCount = new Dialog(this);
        dialogPutRoundCount.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPutRoundCount.setContentView(R.layout.activity_main_popup_round_count);
        final Spinner spnRoundCount = dialogPutRoundCount.findViewById(R.id.spnRoundCount);
        ImageButton imgbtnCancel = dialogPutRoundCount.findViewById(R.id.imgbtnCancel);
        Button btnOK = dialogPutRoundCount.findViewById(R.id.btnConfirm);

        // Lista ile rund.
        final List<Integer> roundCountList = new ArrayList<>();
        // Seven choices from 1 to 7, all within 1..countPasswords (10), so any spinner value
        // passes the check at the OK button.
        roundCountList.add(1);
        roundCountList.add(2);
        roundCountList.add(3);
        roundCountList.add(4);
        roundCountList.add(5);
        roundCountList.add(6);
        roundCountList.add(7);

        // Ustawienie domyślnie 1 rundy i załadowanie adaptera do spinnera.
        roundCount = 1;
        spnRoundCount.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.activity_main_spinner, roundCountList));

        // W momencie wyboru liczby rund z listy, ta wybrana wartość jest zapisywana.
        spnRoundCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps position to value, so position 2 gives 3 rounds.
                roundCount = roundCountList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // W momencie wciśnięcia OK.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roundCount <= countPasswords && roundCount >= 1) {

                    intent.putExtra("roundCount", roundCount);
                    // ActivityGameNew reads this only while its static continueGame flag is null;
                    // otherwise its own flag decides.
                    intent.putExtra("continue", "false");
                    intent.putExtra("countPlayers", countPlayers);
                    startActivity(intent);
                    dialogPutRoundCount.cancel();

                } else {

                    Toast.makeText(getApplicationContext(), "Podaj liczbe z zakresu <1, " + String.valueOf(countPasswords) + ">!", Toast.LENGTH_LONG).show();
                    dialogPutRoundCount.cancel();
                }
            }
        });

        // Kiedy wcisniete X.
        imgbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPutRoundCount.cancel();
            }
        });


        if (dialogPutRoundCount.getWindow() != null) {
            dialogPutRoundCount.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Full width and height of its content, with a transparent background so the popup
            // layout's own shape shows.
            dialogPutRoundCount.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialogPutRoundCount.show();
    }

    /**
     * Pobierana jest nazwa opcji z tekstu w przyciskach z activity_main.xml
     * i w zależności od niej więcej działań do uruchomienia pod opcji.
     * @param view to interesujący view.
     */
    public void chooseOption(View view) {
        int optionId;

        // Dispatch depends on the exact button text, so renaming a label in the layout sends that
        // button to the default case, which closes this activity.
        switch (((Button)view).getText().toString()) {

            case "1 gracz":
                optionId = 0;
                break;

            case "2 graczy":
                optionId = 1;
                break;

            case "Kategorie":
                optionId = 2;
                break;

            case "Zasady Gry":
                optionId = 3;
                break;

            case "Kółko i Krzyżyk":
                optionId = 4;
                break;

            case "Więcej Aplikacji":
                optionId = 5;
                break;

            default:
                optionId = -1;
                break;
        }

        switch (optionId) {
            case 0:
                showSettingsAndStart(1);
                break;

            case 1:
                showSettingsAndStart(2);
                break;

            case 2:
                intent = new Intent(this, CategoryActivity.class);
                startActivity(intent);
                break;

            case 3:
                intent = new Intent(this, RuleActivity.class);
                startActivity(intent);
                break;

            case 4:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URL_KOLKO_VS_KRZYZYK));

                try {
                    // Throws ActivityNotFoundException when no installed app handles the market:
                    // URI; this is caught and a toast is shown instead.
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    showToast(getResources().getString(R.string.install_google_play));
                }
                break;


            case 5:

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URL_ALL_APPS));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    showToast(getResources().getString(R.string.install_google_play));
                }
                break;

            default:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Aktualizuje napis o liczbie najlepszego wyniku.
        SharedPreferences prefs = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        int bestResult = prefs.getInt(Preferences.BEST_RESULT, 0);
        TextView tv_bestResult = findViewById(R.id.tv_bestResult);
        tv_bestResult.setText("Najlepszy wynik: " + String.valueOf(bestResult));

    }

    /**
     * Metoda pokazująca wiadomość.
     * @param msg to wiadomość tekstowa do wyświetlenia.
     */
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showPasswordsLog() {
        String line;
        try {
            // Otworzenie czytajki na pliku z hasłami.
            InputStream is = getAssets().open(FILE_PASSWORDS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            line = reader.readLine();
            int numLine = 0;
            String levelText = "";
            while (line != null) {
                String[] password = line.split(" ");
                if (password.length == 1) {
                    if (password[0].length() > 14) levelText= numLine + ". " + line + " (" + line.length() + ")" + "  < -------";
                    else levelText = numLine + ". " + line + " (" + line.length() + ")";
                } else if (password.length == 2) {
                    if (password[0].length() > 14 || password[1].length() > 14) levelText = numLine + ". "  + line + " (" + line.length() + ")" + "  < -------";
                    else levelText = numLine + ". " + line + " (" + line.length() + ")";
                }
                CMyLog.show(levelText);
                line = reader.readLine(); // Kolejne linijki do wpisywania
                numLine++;
            }
            reader.close();

        } catch (IOException e) {
            showToast("Błąd odczytu pliku z hasłami");
        }
    }
}
