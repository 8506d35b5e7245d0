/*
 * Exercises three row-menu actions of the main video list under Robolectric: converting a clip's
 * audio to MP3, cancelling that conversion, and opening the trimmer. Each test gets its screen
 * from main. main writes a two-second alps.mp4 into a temporary Movies folder and waits until the
 * list shows that one row. The FileActionsTest menu helper then has a row to act on.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.zenlavex.mp4player.Activity.TrimmerActivity;

import hd.player.videoplayer.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Mp3ConverterTest {
    /**
     * JUnit gives each test a fresh temporary folder, so files written by one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The clip is written and AppHost installed on the temporary root before MainActivity is
     * built. The list view type and privacy acceptance are also set first, so the activity's first
     * load sees the file. main returns once the list holds exactly one row, or when the 5000 ms
     * budget runs out.
     */
    MainActivity main(File movies) throws Exception {
        Videos.make(new File(movies, "alps.mp4"), 2);
        AppHost.install(folder.getRoot());
        AppController.setViewType("list_viewtype");
        AppController.setPrivacyPolicyAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(() -> LibraryTest.rows(main).size() == 1, 5000);
        return main;
    }

    @Test
    public void convertsTheAudioToANumberedMp3AndKeepsTheOldOne() throws Exception {
        File movies = folder.newFolder("Movies");
        // A three-byte alps.mp3 already exists. The converter must therefore write the numbered
        // alps(1).mp3 and leave this file at its three bytes, as the last asserts check.
        File existing = new File(movies, "alps.mp3");
        Files.write(existing.toPath(), new byte[]{1, 2, 3});
        MainActivity main = main(movies);

        FileActionsTest.rowMenu(main, R.id.videoRecyclerView, "alps.mp4", R.id.op_menu_convrtmp3);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("alps.mp4", ((android.widget.TextView) progress.findViewById(R.id.fileName)).getText().toString());
        // The progress text is elapsed time over total time; the total reads 00:00:02 because main
        // made a two-second clip.
        assertEquals("00:00:00/00:00:02", ((android.widget.TextView) progress.findViewById(R.id.progressTime)).getText().toString());
        File mp3 = new File(movies, "alps(1).mp3");
        AppHost.settle(() -> !progress.isShowing(), 20000);
        assertFalse(progress.isShowing());
        assertEquals("MP3 saved at " + mp3.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(mp3.length() > 1000);
        assertEquals(3, existing.length());
        assertTrue(((android.widget.TextView) progress.findViewById(R.id.progressTime)).getText().toString().startsWith("00:00:0"));
    }

    @Test
    public void cancelStopsTheConversionAndLeavesNoMp3() throws Exception {
        File movies = folder.newFolder("Movies");
        MainActivity main = main(movies);
        FileActionsTest.rowMenu(main, R.id.videoRecyclerView, "alps.mp4", R.id.op_menu_convrtmp3);
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.findViewById(R.id.cancel).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(() -> false, 3000);
        assertFalse(progress.isShowing());
        assertFalse(new File(movies, "alps.mp3").exists());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void cutOpensTheTrimmerAndItsResultReloadsTheList() throws Exception {
        MainActivity main = main(folder.newFolder("Movies"));
        FileActionsTest.rowMenu(main, R.id.videoRecyclerView, "alps.mp4", R.id.op_menu_cutvideo);
        ShadowActivity.IntentForResult trim = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, trim.requestCode);
        assertEquals(TrimmerActivity.class.getName(), trim.intent.getComponent().getClassName());
        assertEquals(2, trim.intent.getIntExtra("EXTRA_VIDEO_DURATION", 0));

        // The trimmer's output is simulated: a one-second trim_1.mp4 is written beside the
        // original. Result code 101 is then delivered for the captured intent, after which the
        // list must reload to two rows.
        Videos.make(new File(folder.getRoot(), "Movies/trim_1.mp4"), 1);
        Shadows.shadowOf(main).receiveResult(trim.intent, 101, new Intent());
        AppHost.settle(() -> LibraryTest.rows(main).size() == 2, 5000);
        assertEquals(2, LibraryTest.rows(main).size());
    }
}
