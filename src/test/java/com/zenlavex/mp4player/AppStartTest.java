/*
 * Checks that launching the app from its launcher ends on MainActivity, and that the main screen
 * lists two videos made in a Movies folder of a temporary root passed to AppHost.install. The
 * launch callback does nothing here.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherLeadsToTheMainScreenListingTheFolderVideos() throws Exception {
        File movies = folder.newFolder("Movies");
        Videos.make(new File(movies, "holiday.mp4"), 2);
        Videos.make(new File(movies, "concert.mp4"), 3);
        AppHost.install(folder.getRoot());

        Activity main = AppHost.launch(first -> { });
        assertTrue(main instanceof MainActivity);
        // The wait ends once one visible text equals "concert" exactly. The checks below then
        // match "holiday" and "concert" anywhere in the joined list.
        AppHost.settle(() -> AppHost.visibleTexts(main.getWindow().getDecorView()).contains("concert"), 5000);
        List<String> texts = AppHost.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("holiday"));
        assertTrue(texts.toString(), texts.toString().contains("concert"));
    }
}
