/*
 * Clicks through the main menu and checks where each choice leads: the players dialog and the game
 * intent it sends, the categories screen and the word database it rebuilds, the rules screen and
 * the store links. Started activities are caught with getNextStartedActivity. The caught intent is
 * then used to build the next screen, so each test checks both the intent and what the target does
 * with it.
 */
package com.cyterio.koloszczescia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.SwitchCompat;

import com.cyterio.koloszczescia.activity.ActivityGameNew;
import com.cyterio.koloszczescia.activity.CategoryActivity;
import com.cyterio.koloszczescia.activity.MainActivity;
import com.cyterio.koloszczescia.activity.RuleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private Activity main;

    @Before
    public void setUp() throws Exception {
        App.newProcess();
        main = App.launch().get();
    }

    /**
     * Returns and removes the oldest intent the menu started since the last call, or null if none
     * was started.
     */
    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void playersDialogStartsGameWithChosenRoundsOrNothingOnX() {
        App.click(main, "1 gracz");
        Dialog dialog = App.latestDialog();
        Spinner spinner = dialog.findViewById(R.id.spnRoundCount);
        // The spinner offers 1 to 7 rounds, with position p meaning p + 1 rounds.
        assertEquals(7, spinner.getCount());
        assertEquals(1, spinner.getItemAtPosition(0));
        assertEquals(7, spinner.getItemAtPosition(6));
        // Closing with the X starts no game.
        App.click(dialog.findViewById(R.id.imgbtnCancel));
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        App.click(main, "2 graczy");
        dialog = App.latestDialog();
        spinner = dialog.findViewById(R.id.spnRoundCount);
        // Position 3 means 4 rounds; the short wait lets work posted by the selection run before
        // the confirm click.
        spinner.setSelection(3);
        App.wait(10);
        App.click(dialog.findViewById(R.id.btnConfirm));
        Intent intent = nextStarted();
        assertEquals(ActivityGameNew.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("roundCount", 0));
        assertEquals(2, intent.getIntExtra("countPlayers", 0));
        assertEquals("false", intent.getStringExtra("continue"));

        // The sent intent really opens a 4-round game.
        Activity game = Robolectric.buildActivity(ActivityGameNew.class, intent).setup().get();
        assertEquals("Runda: 1 / 4", App.text(game.getWindow().getDecorView(), R.id.tv_roundNumber));
    }

    private ActivityController<CategoryActivity> openCategories() {
        App.click(main, "Kategorie");
        return Robolectric.buildActivity(CategoryActivity.class, nextStarted()).setup();
    }

    private static TableRow row(Activity categories, int i) {
        return (TableRow) ((TableLayout) categories.findViewById(R.id.tl_categories)).getChildAt(i);
    }

    private static SwitchCompat switchOf(Activity categories, int i) {
        // Each row holds its category switch as its second child.
        return (SwitchCompat) row(categories, i).getChildAt(1);
    }

    private static Set<String> gameCategories(Activity activity) {
        // Collects the distinct categories left in the game's Words table.
        Set<String> found = new HashSet<>();
        SQLiteDatabase db = activity.openOrCreateDatabase(MainActivity.DB_WORDS, 0, null);
        Cursor c = db.rawQuery("SELECT Category FROM Words", null);
        while (c.moveToNext()) found.add(c.getString(0));
        c.close();
        db.close();
        return found;
    }

    @Test
    public void categoriesSaveRebuildsGameDatabaseAndComesBackChecked() throws Exception {
        CategoryActivity categories = openCategories().get();
        TableLayout table = categories.findViewById(R.id.tl_categories);
        // All 11 categories start switched on.
        assertEquals(11, table.getChildCount());
        for (int i = 0; i < 11; i++) {
            assertTrue(switchOf(categories, i).isChecked());
            switchOf(categories, i).setChecked(false);
        }
        App.click(categories, "Zapisz Zmiany");
        // Saving with none switched on is refused with a toast: the screen stays open and no
        // categories entry is written.
        assertEquals("Zaznacz co najmniej jedną kategorię.", ShadowToast.getTextOfLatestToast());
        assertFalse(categories.isFinishing());
        assertFalse(main.getSharedPreferences("Preferences", 0).contains("categories"));

        switchOf(categories, 4).setChecked(true);
        switchOf(categories, 6).setChecked(true);
        App.click(categories, "Zapisz Zmiany");
        // Saving rebuilds the database behind a dialog, so the test waits for the dialog to close.
        App.waitWhileDialogShows();
        assertTrue(categories.isFinishing());
        // Each of the 11 positions is saved in order and followed by ';': the category name when
        // switched on, '*' when off. So rows 4 and 6 come out as Sport and Film.
        assertEquals("*;*;*;*;Sport;*;Film;*;*;*;*;", main.getSharedPreferences("Preferences", 0).getString("categories", null));
        Set<String> expected = new HashSet<>();
        expected.add("Sport");
        expected.add("Film");
        assertEquals(expected, gameCategories(main));
        SQLiteDatabase db = main.openOrCreateDatabase(MainActivity.DB_WORDS, 0, null);
        // Only the Sport and Film words remain, 16 rows in all.
        assertEquals(16, android.database.DatabaseUtils.queryNumEntries(db, "Words"));
        db.close();

        CategoryActivity again = openCategories().get();
        // The reopened screen rebuilds its switches from the saved string.
        for (int i = 0; i < 11; i++) assertEquals(i == 4 || i == 6, switchOf(again, i).isChecked());

        // A 7-round game started without a players extra still draws its password from one of the
        // kept categories.
        Intent start = new Intent(main, ActivityGameNew.class).putExtra("roundCount", 7).putExtra("continue", "false");
        Activity game = Robolectric.buildActivity(ActivityGameNew.class, start).setup().get();
        String category = App.text(game.getWindow().getDecorView(), R.id.tv_category);
        assertTrue(category, category.equals("Kategoria: Sport") || category.equals("Kategoria: Film"));
    }

    @Test
    public void categoriesCancelClosesWithNothingChanged() {
        CategoryActivity categories = openCategories().get();
        switchOf(categories, 0).setChecked(false);
        // Cancel leaves without saving: no preference entry is written and all 11 categories are
        // still in the database.
        App.click(categories, "Anuluj");
        assertTrue(categories.isFinishing());
        assertFalse(main.getSharedPreferences("Preferences", 0).contains("categories"));
        assertEquals(11, gameCategories(main).size());
    }

    @Test
    public void rulesShowTheRulesText() {
        App.click(main, "Zasady Gry");
        Intent intent = nextStarted();
        assertEquals(RuleActivity.class.getName(), intent.getComponent().getClassName());
        Activity rules = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        // The rules screen shows the rules_description string in full.
        assertEquals(main.getString(R.string.rules_description), App.text(rules.getWindow().getDecorView(), R.id.tvRules));
    }

    @Test
    public void storeLinksGoOutOrToastWithoutAStore() {
        // Only the URL_KOLKO_VS_KRZYZYK link gets a resolver, and checkActivities makes starting
        // an intent that nothing resolves fail, as on a device.
        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(MainActivity.URL_KOLKO_VS_KRZYZYK));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, info);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        App.click(main, "Kółko i Krzyżyk");
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(MainActivity.URL_KOLKO_VS_KRZYZYK, out.getDataString());

        App.click(main, "Więcej Aplikacji");
        // With no resolver for its link, "Więcej Aplikacji" starts nothing, and the menu shows the
        // install toast instead.
        assertNull(nextStarted());
        assertEquals(main.getString(R.string.install_google_play), ShadowToast.getTextOfLatestToast());
    }
}
