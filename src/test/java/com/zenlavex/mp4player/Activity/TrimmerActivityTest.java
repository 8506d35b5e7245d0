package com.zenlavex.mp4player.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.SeekBar;

import com.zenlavex.mp4player.Videos;

import hd.player.videoplayer.R;

import java.io.File;
import java.nio.file.Files;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.IsoFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static double seconds(File video) throws Exception {
        try (IsoFile isoFile = new IsoFile(video.getPath())) {
            return (double) isoFile.getMovieBox().getMovieHeaderBox().getDuration()
                    / isoFile.getMovieBox().getMovieHeaderBox().getTimescale();
        }
    }

    @Test
    public void savesTheChosenRangeAsAShorterVideoAndEndsWithResult101() throws Exception {
        File video = Videos.make(new File(folder.getRoot(), "clip.mp4"), 6);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", video.getPath()).putExtra("EXTRA_VIDEO_DURATION", 3);
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        K4LVideoTrimmer trimmer = activity.findViewById(R.id.timeLine);
        SeekBar start = (SeekBar) trimmer.getChildAt(1);
        SeekBar end = (SeekBar) trimmer.getChildAt(2);
        assertEquals("the range starts at the max duration", 3, end.getProgress());

        start.setProgress(2);
        end.setProgress(6);
        assertEquals("the range never passes the max duration", 3, end.getProgress() - start.getProgress());
        ((Button) trimmer.getChildAt(3)).performClick();

        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        assertEquals(101, Shadows.shadowOf(activity).getResultCode());
        File[] trimmed = folder.getRoot().listFiles((dir, name) -> name.startsWith("trim_"));
        assertEquals(1, trimmed.length);
        double length = seconds(trimmed[0]);
        assertTrue("trimmed length " + length, length > 2 && length < 4);
        assertTrue(Files.size(trimmed[0].toPath()) < Files.size(video.toPath()));
    }
}
