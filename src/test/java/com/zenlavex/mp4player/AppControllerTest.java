/*
 * Exercises AppController's favourite and recent lists through its static methods. The tests use
 * bare VideoItem and Clip objects that carry only a path or uri. The assertions fix how
 * duplicates, order, removal and the recent list's length behave.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlavex.mp4player.model.Clip;
import com.zenlavex.mp4player.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    private static VideoItem video(String path) {
        VideoItem item = new VideoItem();
        item.path = path;
        return item;
    }

    private static Clip clip(String uri) {
        Clip clip = new Clip();
        clip.uri = uri;
        return clip;
    }

    @Test
    public void favouritesKeepOneEntryPerPathNewestLast() {
        AppController.addToFav(video("/v/a.mp4"));
        AppController.addToFav(video("/v/b.mp4"));
        // Same path in another case: the list still has 2 entries, and index 1 holds "/V/A.MP4".
        // So paths are compared ignoring case, and re-adding moves the entry to the end with the
        // new spelling.
        AppController.addToFav(video("/V/A.MP4"));

        assertEquals(2, AppController.getFavVideos().size());
        assertEquals("/V/A.MP4", AppController.getFavVideos().get(1).path);
        assertTrue(AppController.isInFav("/v/a.mp4"));

        AppController.removeFromFav("/v/b.mp4");
        assertFalse(AppController.isInFav("/v/b.mp4"));
        // tryRemoveFromFav reports whether an entry was removed: true the first time and false
        // once it is gone.
        assertTrue(AppController.tryRemoveFromFav("/v/a.mp4"));
        assertFalse(AppController.tryRemoveFromFav("/v/a.mp4"));
        assertTrue(AppController.getFavVideos().isEmpty());
    }

    @Test
    public void recentListMovesAReplayedClipToTheEndAndKeepsFifty() {
        for (int i = 0; i < 55; i++) {
            AppController.addToRecent(clip("/v/" + i + ".mp4"));
        }
        // Adds clips 0 to 54, then replays clip 54. The asserts expect 51 entries, with 54 moved
        // to the end and 53 just before it.
        AppController.addToRecent(clip("/v/54.mp4"));

        assertEquals(51, AppController.getRecentImages().size());
        assertEquals("/v/54.mp4", AppController.getRecentImages().get(50).uri);
        assertEquals("/v/53.mp4", AppController.getRecentImages().get(49).uri);

        AppController.removeFromRecent("/v/54.mp4");
        // After removal, looking up the uri returns null instead of throwing.
        assertEquals(null, AppController.getRecentImage("/v/54.mp4"));
    }
}
