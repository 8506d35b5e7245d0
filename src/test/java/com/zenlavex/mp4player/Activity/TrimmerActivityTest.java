/*
 * Opens TrimmerActivity under Robolectric on a video made by Videos.make with a duration extra of
 * 3. It presses the trimmer's save button, then waits for the activity to finish. The test checks
 * the result code 101, the wrapped intent that opens the new mp4 file, that this file exists, and
 * the toast naming its path.
 */
package com.zenlavex.mp4player.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.zenlavex.mp4player.AppHost;
import com.zenlavex.mp4player.Videos;

import hd.player.videoplayer.R;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savingOffersToOpenTheNewVideoAndEndsWithResult101() throws Exception {
        File video = Videos.make(new File(folder.getRoot(), "clip.mp4"), 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("EXTRA_VIDEO_PATH", video.getPath()).putExtra("EXTRA_VIDEO_DURATION", 3);
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        // The save button is taken as the trimmer's child at index 3, so reordering the trimmer's
        // children breaks this test.
        K4LVideoTrimmer trimmer = activity.findViewById(R.id.timeLine);
        ((Button) trimmer.getChildAt(3)).performClick();
        // Saving finishes off the main looper, so the test waits up to 10 seconds for the activity
        // to be finishing. It then idles another 100 ms so the toast and the started intent are
        // posted.
        AppHost.settle(activity::isFinishing, 10000);
        AppHost.settle(() -> false, 100);

        assertTrue(activity.isFinishing());
        assertEquals(101, Shadows.shadowOf(activity).getResultCode());
        // The started intent carries the open intent inside EXTRA_INTENT. Its data path is the
        // saved file.
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", open.getType());
        assertTrue(new File(open.getData().getPath()).exists());
        assertEquals(activity.getString(R.string.video_saved_at, open.getData().getPath()), ShadowToast.getTextOfLatestToast());
    }
}
