/*
 * Launches the app, checks that the menu shows a best result of zero and that both word databases
 * hold 88 rows in Words, then draws the window into a bitmap and saves it as a PNG.
 */
package com.cyterio.koloszczescia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: boots the app as Android's launcher does and writes what it shows to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsMenuAfterFillingBothDatabases() throws Exception {
        Activity main = App.launch().get();

        assertEquals("Najlepszy wynik: 0", App.text(main.getWindow().getDecorView(), R.id.tv_bestResult));
        for (String name : new String[]{"dbWordsAll", "dbWords"}) {
            SQLiteDatabase db = main.openOrCreateDatabase(name, 0, null);
            assertEquals(88, DatabaseUtils.queryNumEntries(db, "Words"));
            // Each handle is closed before the next database is opened.
            db.close();
        }

        View root = main.getWindow().getDecorView();
        // The decor view must already have a nonzero width and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
