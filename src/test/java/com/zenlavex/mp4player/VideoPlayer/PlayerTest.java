/*
 * Plays a three-clip playlist in DemoPlayer under Robolectric and checks navigation, seeking,
 * resume, menus, dialogs, gestures, streams and incoming intents. Before each test, three 3-second
 * clips are written and the resume option is set to 1. play hands the list to DemoPlayer's static
 * playlist, starts it on one entry and waits until the player is ready. AppHost.settle waits for a
 * condition, or with a condition that is always false simply lets time pass;
 * ShadowLooper.idleMainLooper advances the looper clock for timers. Two tests run ffmpeg, which
 * must be runnable and exit 0.
 */
package com.zenlavex.mp4player.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.AppHost;
import com.zenlavex.mp4player.MainActivity;
import com.zenlavex.mp4player.Videos;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt before every test by videos. Tests may edit entries (path, excluded) before calling
     * play, which reads the list as it stands.
     */
    ArrayList<VideoItem> playlist = new ArrayList<>();

    @Before
    public void videos() throws Exception {
        // Option 1 is the one under which a clip starts from the beginning, as the last resume
        // test shows. Tests that need the dialog or an automatic resume set 2 or 0 themselves.
        AppController.setResumeOptions(1);
        for (String name : new String[]{"one.mp4", "two.mp4", "three.mp4"}) {
            VideoItem item = new VideoItem();
            item.path = Videos.make(new File(folder.getRoot(), name), 3).getPath();
            item.name = name;
            playlist.add(item);
        }
    }

    /**
     * DemoPlayer takes the list from its static playlist field and the chosen entry from the
     * videoPath extra, so both are set before the activity is built. The wait is for playback
     * state 3, ready, capped at 5000 ms. The controller is returned so a test can pause, stop and
     * destroy the activity.
     */
    ActivityController<DemoPlayer> play(int index) {
        DemoPlayer.playlist = playlist;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoPlayer.class)
                .putExtra("videoPath", playlist.get(index).path).putExtra("isStream", false);
        ActivityController<DemoPlayer> controller = Robolectric.buildActivity(DemoPlayer.class, intent).setup();
        AppHost.settle(() -> controller.get().player.getPlaybackState() == 3, 5000);
        return controller;
    }

    @Test
    public void playsTheChosenVideoOfThePlaylist() {
        DemoPlayer player = play(1).get();
        // Starting at entry 1 loads all three clips as media items and selects window 1. The
        // duration must be within 200 ms of the clip's 3000 ms.
        assertEquals(1, player.player.getCurrentWindowIndex());
        assertEquals(3, player.player.getMediaItemCount());
        assertTrue(player.player.getPlayWhenReady());
        assertEquals(3000, player.player.getDuration(), 200);
    }

    static void click(DemoPlayer player, int id) {
        player.findViewById(id).performClick();
        // The always-false condition makes settle a plain 300 ms wait, giving the player time to
        // act on the click.
        AppHost.settle(() -> false, 300);
    }

    @Test
    public void prevAndNextWalkThePlaylistAndStopAtItsEnds() {
        DemoPlayer player = play(0).get();
        assertEquals("one.mp4", ((androidx.appcompat.widget.Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());
        // Prev is disabled on the first clip and next on the last. Two nexts from entry 0 reach
        // entry 2, and the toolbar title follows the current clip's name.
        assertFalse(player.findViewById(R.id.exo_prev_custom).isEnabled());
        click(player, R.id.exo_next_custom);
        click(player, R.id.exo_next_custom);
        AppHost.settle(() -> player.player.getCurrentWindowIndex() == 2, 3000);
        assertEquals("three.mp4", ((androidx.appcompat.widget.Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());
        assertFalse(player.findViewById(R.id.exo_next_custom).isEnabled());
        click(player, R.id.exo_prev_custom);
        AppHost.settle(() -> player.player.getCurrentWindowIndex() == 1, 3000);
        assertTrue(player.findViewById(R.id.exo_prev_custom).isEnabled());
    }

    @Test
    public void playPauseAndSkipsAreClampedToTheVideo() {
        DemoPlayer player = play(0).get();
        click(player, R.id.exo_play_custom);
        assertFalse(player.player.getPlayWhenReady());
        click(player, R.id.exo_ffwd_custom);
        // The first play click pauses. Skips are clamped to the clip: from near 0, fast-forward
        // lands at the duration and rewind at 0, each within 50 ms. The second play click resumes.
        assertEquals(player.player.getDuration(), player.player.getCurrentPosition(), 50);
        click(player, R.id.exo_rew_custom);
        assertEquals(0, player.player.getCurrentPosition(), 50);
        click(player, R.id.exo_play_custom);
        assertTrue(player.player.getPlayWhenReady());
        // 3000 ms shows as 00:03, without an hour part.
        assertEquals("00:03", ((android.widget.TextView) player.findViewById(R.id.exo_duration_custom)).getText().toString());
    }

    @Test
    public void resumeAsksAndUseByDefaultStoresTheChoice() {
        com.zenlavex.mp4player.model.Clip clip = new com.zenlavex.mp4player.model.Clip();
        clip.uri = playlist.get(0).path;
        clip.size = 2000;
        // The recent entry's size holds the saved position, 2000 ms here. With option 2 the player
        // asks in a dialog. Checking the custom view's second child before confirming stores
        // option 0.
        AppController.addToRecent(clip);
        AppController.setResumeOptions(2);
        DemoPlayer player = play(0).get();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        com.afollestad.materialdialogs.MaterialDialog resume = (com.afollestad.materialdialogs.MaterialDialog) dialog;
        ((android.widget.CheckBox) ((android.view.ViewGroup) resume.getCustomView()).getChildAt(1)).setChecked(true);
        resume.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppHost.settle(() -> false, 300);
        assertEquals(2000, player.player.getCurrentPosition(), 100);
        assertEquals(0, AppController.getResumeOptions());
    }

    @Test
    public void leavingSavesThePositionAndTheEndClosesThePlayer() {
        ActivityController<DemoPlayer> controller = play(2);
        DemoPlayer player = controller.get();
        player.player.seekTo(1000);
        AppHost.settle(() -> false, 200);
        // Destroying the activity records the current position, about 1000 ms, in the recent entry
        // for that path.
        controller.pause().stop().destroy();
        assertEquals(1000, AppController.getRecentImage(playlist.get(2).path).size, 100);

        // With autoplay off, reaching the end of the last clip finishes the player and resets the
        // stored position to 0.
        AppController.setAutoPlayNext(false);
        DemoPlayer again = play(2).get();
        again.player.seekTo(3000);
        AppHost.settle(again::isFinishing, 3000);
        assertTrue(again.isFinishing());
        assertEquals(0, AppController.getRecentImage(playlist.get(2).path).size);
    }

    @Test
    public void repeatAllGoesOnPastTheWrapToTheFirstVideo() {
        DemoPlayer player = play(2).get();
        // Repeat mode 2 is repeat-all. The last clip starts 500 ms before its end, and the loop
        // below waits for the wrap to window 0.
        org.robolectric.Shadows.shadowOf(player).clickMenuItem(R.id.sub_repeat_all);
        player.player.seekTo(2500);
        // The clock is stepped so that playback runs on to the end of the last video.
        for (int step = 0; step < 100 && player.player.getCurrentWindowIndex() != 0; step++) {
            // Each pass runs a 20 ms settle and moves the looper 50 ms. After 100 passes the loop
            // gives up, and the assert then reports a missing wrap.
            AppHost.settle(() -> false, 20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals(0, player.player.getCurrentWindowIndex());
        assertEquals(2, player.player.getRepeatMode());
    }

    @Test
    public void aMissingEarlierFileLeavesTheChosenVideoPlaying() {
        new File(playlist.get(0).path).delete();
        DemoPlayer player = play(2).get();
        // With one.mp4 deleted, the list shrinks to two items. The current item is still
        // three.mp4's file URI, not whichever clip shifted into index 2.
        assertEquals(2, player.items.size());
        assertEquals(Uri.fromFile(new File(playlist.get(2).path)), player.player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals("three.mp4", ((androidx.appcompat.widget.Toolbar) player.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aStreamWhoseLengthIsNotKnownYetStaysOpen() throws Exception {
        AppController.setAutoPlayNext(false);
        // The socket binds a free local port with backlog 1 and never answers, so the stream's
        // length stays unknown. After one second of looper time the player must still be open.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Intent stream = new Intent(RuntimeEnvironment.getApplication(), DemoPlayer.class).putExtra("isStream", true)
                    .putExtra("videoPath", "http://127.0.0.1:" + silent.getLocalPort() + "/clip.mp4");
            DemoPlayer player = Robolectric.buildActivity(DemoPlayer.class, stream).setup().get();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertFalse(player.isFinishing());
        }
    }

    @Test
    public void menuSetsRepeatFavouriteSpeedAndEqualizer() {
        AppController.setBatteryClockVisible(true);
        DemoPlayer player = play(0).get();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(player);
        // The battery-clock item is shown because that setting was turned on before the player
        // started. Repeat modes 2 and 1 are repeat-all and repeat-once.
        assertTrue(shadow.getOptionsMenu().findItem(R.id.menu_battery_clock).isVisible());
        shadow.clickMenuItem(R.id.sub_repeat_all);
        assertEquals(2, player.player.getRepeatMode());
        shadow.clickMenuItem(R.id.sub_repeat_once);
        assertEquals(1, player.player.getRepeatMode());

        // Favourite toggles: the first tap adds the current path, and the second removes it.
        shadow.clickMenuItem(R.id.menu_favorite);
        assertTrue(AppController.isInFav(playlist.get(0).path));
        shadow.clickMenuItem(R.id.menu_favorite);
        assertFalse(AppController.isInFav(playlist.get(0).path));

        shadow.clickMenuItem(R.id.menu_playbackspeed);
        android.app.Dialog speed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        speed.findViewById(R.id.playbackspeed_plus).performClick();
        // Each plus step adds 0.1, so one step gives speed 1.1 and the label 1.1x; reset returns
        // to 1.
        assertEquals(1.1f, player.player.getPlaybackParameters().speed, 0.001f);
        assertEquals("1.1x", ((android.widget.TextView) speed.findViewById(R.id.txt_current_playbackspeed)).getText().toString());
        speed.findViewById(R.id.playbackspeed_reset).performClick();
        assertEquals(1f, player.player.getPlaybackParameters().speed, 0.001f);

        shadow.clickMenuItem(R.id.menu_equalizer);
        // The equalizer check only looks for a visible Close text anywhere in the window.
        assertTrue(AppHost.visibleTexts(player.getWindow().getDecorView()).contains("Close"));
    }

    @Test
    public void viewIntentsPlayFilesAndStreamsAndAnythingElseFails() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(playlist.get(1).path)));
        DemoPlayer file = Robolectric.buildActivity(DemoPlayer.class, view).setup().get();
        // A file URI in ACTION_VIEW plays that file alone. An ACTION_SEND intent has its URI read
        // from ClipData.
        assertEquals(1, file.player.getMediaItemCount());
        assertEquals("two.mp4", file.items.get(0).name);

        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4");
        send.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(new File(playlist.get(0).path))));
        DemoPlayer shared = Robolectric.buildActivity(DemoPlayer.class, send).setup().get();
        assertEquals("one.mp4", shared.items.get(0).name);

        // A media-store link plays the video whose id it ends in.
        AppHost.install(folder.getRoot());
        for (VideoItem item : playlist) {
            // Each clip's media-store id is looked up by its _data path, which AppHost.install
            // makes queryable. A content URI built from that id must open the clip with the same
            // name.
            android.database.Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                    android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{item.path}, null);
            row.moveToFirst();
            Uri media = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
            assertEquals(item.name, Robolectric.buildActivity(DemoPlayer.class, new Intent(Intent.ACTION_VIEW, media)).setup().get().items.get(0).name);
        }

        // Web links open the player when they are typed as video, and only then.
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent link = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://example.com/clip.mp4"), "video/mp4");
        // The resolved activity for an http link typed video/mp4 must be DemoPlayer. An untyped
        // web page resolves to nothing, so resolveActivity returns null.
        assertEquals(DemoPlayer.class.getName(), packages.resolveActivity(link, 0).activityInfo.name);
        assertEquals(null, packages.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")), 0));

        // A file picked from Downloads plays, whether its document id is its path or its media-store id.
        android.content.pm.ProviderInfo downloads = new android.content.pm.ProviderInfo();
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = "com.android.providers.downloads";
        downloads.name = "DownloadStorageProvider";
        // A downloads documents provider is registered with the documents-provider intent filter.
        // Document URIs under its authority are built as raw: plus the path and as msf: plus the
        // files-table id, and each must open one.mp4.
        org.robolectric.Shadows.shadowOf(packages).addOrUpdateProvider(downloads);
        org.robolectric.Shadows.shadowOf(packages).addIntentFilterForProvider(new android.content.ComponentName(downloads.packageName, downloads.name),
                new android.content.IntentFilter(android.provider.DocumentsContract.PROVIDER_INTERFACE));
        android.database.Cursor one = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.MediaStore.Files.getContentUri("external"), new String[]{"_id"}, "_data=?", new String[]{playlist.get(0).path}, null);
        one.moveToFirst();
        for (String id : new String[]{"raw:" + playlist.get(0).path, "msf:" + one.getLong(0)}) {
            Uri picked = android.provider.DocumentsContract.buildDocumentUri(downloads.authority, id);
            assertEquals("one.mp4", Robolectric.buildActivity(DemoPlayer.class, new Intent(Intent.ACTION_VIEW, picked)).setup().get().items.get(0).name);
        }

        // ACTION_EDIT is not a handled action: the player shows Playing Error and finishes.
        DemoPlayer bad = Robolectric.buildActivity(DemoPlayer.class, new Intent(Intent.ACTION_EDIT)).setup().get();
        assertEquals("Playing Error", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void aStreamFromTheDrawerPlaysOverHttp() throws Exception {
        // A stream has its index first, as streaming servers serve MP4.
        File video = new File(folder.getRoot(), "stream.mp4");
        // ffmpeg copies the first clip's streams without re-encoding; the test fails if ffmpeg
        // cannot start or exits non-zero.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-i", playlist.get(0).path, "-c", "copy",
                "-movflags", "+faststart", video.getPath()).inheritIO().start().waitFor());
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every request reads the whole file again and answers 200 with a video/mp4 type and the
        // exact body length.
        server.createContext("/clip.mp4", exchange -> {
            byte[] body = java.nio.file.Files.readAllBytes(video.toPath());
            exchange.getResponseHeaders().add("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            AppController.setPrivacyPolicyAccepted(true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.networkStreamLinear).performClick();
            com.afollestad.materialdialogs.MaterialDialog dialog =
                    (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            // An empty URL is refused with a toast, and the dialog stays open. A valid URL closes
            // it and starts the player with isStream set to true.
            assertEquals("Please enter valid URL.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            ((android.widget.EditText) dialog.findViewById(R.id.edFeedbackDetails)).setText(url);
            dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            assertFalse(dialog.isShowing());

            Intent stream = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            assertTrue(stream.getBooleanExtra("isStream", false));
            DemoPlayer player = Robolectric.buildActivity(DemoPlayer.class, stream).setup().get();
            // The whole stream is fetched over HTTP and its length read from it.
            assertTrue(AppHost.settle(() -> player.player.getBufferedPosition() >= 2800, 10000));
            assertEquals(3000, player.player.getDuration(), 200);
            assertFalse(org.robolectric.Shadows.shadowOf(player).getOptionsMenu().findItem(R.id.menu_favorite).isVisible());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sleepTimerVolumeDialogAndResizeCycle() {
        DemoPlayer player = play(0).get();
        player.findViewById(R.id.exo_fullscreen).performClick();
        // Each fullscreen tap steps the resize mode; two taps from the start give 3 and then 4.
        assertEquals(3, player.playerView.getResizeMode());
        player.findViewById(R.id.exo_fullscreen).performClick();
        assertEquals(4, player.playerView.getResizeMode());

        player.findViewById(R.id.volume_control).performClick();
        android.app.Dialog volume = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) volume.findViewById(R.id.playbackspeed_progress)).setProgress(50);
        android.media.AudioManager audio = (android.media.AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Stream 3 is STREAM_MUSIC. The bar sets a truncated percentage of the maximum: with a
        // maximum of 15, 50 gives 15 * 50 / 100 = 7.
        assertEquals(audio.getStreamMaxVolume(3) * 50 / 100, audio.getStreamVolume(3));
        assertEquals("50%", ((android.widget.TextView) volume.findViewById(R.id.txt_currentVolume)).getText().toString());

        // A second pick while the timer runs starts it over, with one countdown.
        for (int pick = 0; pick < 2; pick++) {
            player.findViewById(R.id.sleep_timer).performClick();
            com.afollestad.materialdialogs.MaterialDialog timer =
                    (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Item 1 is the one-minute choice. The list is laid out by hand so that this row
            // exists to click.
            assertEquals("1 minute", timer.getItems().get(1).toString());
            timer.getRecyclerView().measure(0, 0);
            timer.getRecyclerView().layout(0, 0, 500, 2000);
            timer.getRecyclerView().getChildAt(1).performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals(android.view.View.VISIBLE, player.findViewById(R.id.txt_sleep_time).getVisibility());
        // The first pick came at 0 s and the second at 10 s, so after this idle the looper stands
        // at 60 s. A countdown left over from the first pick would fire now, while the restarted
        // one is due at 70 s. Only the next 11 s, reaching 71 s, may close the player.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(40, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(player.isFinishing());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }

    @Test
    public void seekBarHasRoomAndTheSettingPutsItAboveOrBelowTheButtons() {
        // Runs twice, with the bar above the buttons and then below, building a new player after
        // each setting is stored. Placement is compared by the window y of the bar and the play
        // button, and the resize button must end inside the window width.
        for (boolean below : new boolean[]{false, true}) {
            AppController.setProgressbarBelowButtons(below);
            DemoPlayer player = play(0).get();
            android.view.View bar = player.findViewById(R.id.exo_progress_custom);
            android.view.View resize = player.findViewById(R.id.exo_fullscreen);
            assertTrue(bar.getWidth() > 0);
            int[] barAt = new int[2];
            int[] playAt = new int[2];
            int[] resizeAt = new int[2];
            bar.getLocationInWindow(barAt);
            player.findViewById(R.id.exo_play_custom).getLocationInWindow(playAt);
            resize.getLocationInWindow(resizeAt);
            assertEquals(below, barAt[1] > playAt[1]);
            assertTrue(resizeAt[0] + resize.getWidth() <= player.getWindow().getDecorView().getWidth());
        }
    }

    @Test
    public void aSeekKeepsTheSpeedAndAnotherVideoResetsIt() {
        DemoPlayer player = play(0).get();
        org.robolectric.Shadows.shadowOf(player).clickMenuItem(R.id.menu_playbackspeed);
        android.app.Dialog speed = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int step = 0; step < 5; step++) {
            speed.findViewById(R.id.playbackspeed_plus).performClick();
        }
        speed.dismiss();
        click(player, R.id.exo_rew_custom);
        // Five plus steps make 1.5x. A rewind keeps that speed, but moving to the next clip resets
        // it to 1.
        assertEquals(1.5f, player.player.getPlaybackParameters().speed, 0.01f);
        click(player, R.id.exo_next_custom);
        AppHost.settle(() -> player.player.getCurrentWindowIndex() == 1, 3000);
        assertEquals(1f, player.player.getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void clockShowsTwelveHourTimeWithTwoDigitMinutes() {
        // The time zone is set so that the local time is 14:05.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // Java's % keeps the dividend's sign, so the minute difference is wrapped twice into
        // 0..1439. For example, at 20:00 UTC, 845 - 1200 = -355, and (-355 + 1440) % 1440 = 1085,
        // so the zone is GMT+18:05 and local time reads 14:05.
        int offset = ((14 * 60 + 5 - utc.get(java.util.Calendar.HOUR_OF_DAY) * 60 - utc.get(java.util.Calendar.MINUTE)) % 1440 + 1440) % 1440;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
        try {
            DemoPlayer player = play(0).get();
            org.robolectric.Shadows.shadowOf(player).getOptionsMenu();
            // The pattern allows 2:05 or 2:06, since a minute may pass between computing the
            // offset and reading the clock; after the tick, up to 2:07.
            assertTrue(player.clockText.getText().toString(), player.clockText.getText().toString().matches("2:0[56] PM"));
            player.clockText.setText("");
            // The text is cleared first, so the next check proves the ACTION_TIME_TICK broadcast
            // rewrote it.
            player.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            AppHost.settle(() -> false, 100);
            assertTrue(player.clockText.getText().toString(), player.clockText.getText().toString().matches("2:0[5-7] PM"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    static void swipe(android.view.View view, float fromX, float fromY, float toX, float toY) {
        // All events share the down time. Ten moves 20 ms apart cover the path in equal tenths,
        // and the up event follows at 220 ms. For example, from x 100 to 600, move 3 is at 100 +
        // 500 * 3 / 10 = 250.
        long start = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            float y = fromY + (toY - fromY) * step / 10;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + step * 20, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 220, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
        AppHost.settle(() -> false, 300);
    }

    @Test
    public void horizontalSwipeSeeksAndVerticalSwipeOnTheRightSetsVolume() {
        DemoPlayer player = play(0).get();
        click(player, R.id.exo_play_custom);
        android.view.View touch = player.findViewById(R.id.touch_view);
        float width = player.playerView.getWidth();
        float height = touch.getHeight();
        // The clip is paused near 0 first. A swipe across half the player width, from 0.1 to 0.6,
        // is expected to land at 1500 ms of the 3000 ms clip, within 150 ms.
        swipe(touch, width * 0.1f, height / 2, width * 0.6f, height / 2);
        assertEquals(1500, player.player.getCurrentPosition(), 150);

        android.media.AudioManager audio = (android.media.AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(3, 0, 0);
        // Volume is set to 0 first. An upward swipe at 90% of the width, on the right side, must
        // raise it above 0.
        swipe(touch, width * 0.9f, height * 0.9f, width * 0.9f, height * 0.4f);
        assertTrue(audio.getStreamVolume(3) > 0);
    }

    @Test
    public void storedResumeChoicesApplyWithoutAskingAndExcludedVideosAreSkipped() {
        com.zenlavex.mp4player.model.Clip clip = new com.zenlavex.mp4player.model.Clip();
        clip.uri = playlist.get(1).path;
        clip.size = 2000;
        AppController.addToRecent(clip);
        playlist.get(0).excluded = true;
        AppController.setResumeOptions(0);
        DemoPlayer resumed = play(1).get();
        // The excluded first entry is dropped, so entry 1 becomes window 0 of two items. Option 0
        // resumes at the stored 2000 ms without a dialog; with option 1 the same clip starts at 0.
        assertEquals(2, resumed.items.size());
        assertEquals(0, resumed.player.getCurrentWindowIndex());
        assertEquals(2000, resumed.player.getCurrentPosition(), 150);

        AppController.setResumeOptions(1);
        DemoPlayer over = play(1).get();
        assertEquals(0, over.player.getCurrentPosition(), 150);
    }

    /**
     * Lays the list out so its rows exist, taps the row at index, then confirms with the positive
     * button.
     */
    static void choose(com.afollestad.materialdialogs.MaterialDialog dialog, int index) {
        androidx.recyclerview.widget.RecyclerView items = dialog.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 600, 2000);
        items.getChildAt(index).performClick();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
    }

    @Test
    public void trackDialogsListTheFilesTracksAndSelectOrDisableThem() throws Exception {
        File srt = folder.newFile("hello.srt");
        java.nio.file.Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:02,000\nHello\n".getBytes());
        File video = new File(folder.getRoot(), "talk.mp4");
        // ffmpeg builds a 3-second clip from a test pattern, a sine tone and the SRT file as a
        // mov_text subtitle. The subtitle is tagged eng and the audio deu, so the track names read
        // English and German.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine", "-i", srt.getPath(), "-t", "3", "-map", "0", "-map", "1", "-map", "2",
                "-c:v", "mpeg4", "-c:a", "aac", "-c:s", "mov_text", "-metadata:s:s:0", "language=eng",
                "-metadata:s:a:0", "language=deu", video.getPath()).inheritIO().start().waitFor());
        playlist.get(0).path = video.getPath();
        DemoPlayer player = play(0).get();
        AppHost.settle(() -> player.subtitleTracks != null && player.subtitleTracks.size() > 0, 3000);
        // Each map lists the real track and then a Disabled entry, so in each dialog index 0 picks
        // the track and index 1 turns it off.
        assertEquals("[Subtitle #1 - English, Disabled]", player.subtitleTracks.keySet().toString());
        assertEquals("[Audio track #1 - German, Disabled]", player.audioTracks.keySet().toString());

        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(player);
        shadow.clickMenuItem(R.id.menu_subtitle);
        choose((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), 1);
        // Picking Disabled turns off renderer 2, the one the subtitle choice controls. Picking the
        // track re-enables it with a selection override on its track groups.
        assertTrue(player.trackSelector.getParameters().getRendererDisabled(2));
        shadow.clickMenuItem(R.id.menu_subtitle);
        choose((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), 0);
        assertFalse(player.trackSelector.getParameters().getRendererDisabled(2));
        assertTrue(player.trackSelector.getParameters().hasSelectionOverride(2,
                player.trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2)));

        shadow.clickMenuItem(R.id.menu_audiotrack);
        choose((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), 0);
        // Choosing the German audio track stores de as the preferred audio language. Disabled
        // turns off renderer 1.
        assertEquals("[de]", player.trackSelector.getParameters().preferredAudioLanguages.toString());
        shadow.clickMenuItem(R.id.menu_audiotrack);
        choose((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), 1);
        assertTrue(player.trackSelector.getParameters().getRendererDisabled(1));
    }

    @Test
    public void lockStopsTouchesAndRotateTurnsTheScreen() {
        DemoPlayer player = play(0).get();
        click(player, R.id.exo_lock_controller);
        // Locking makes the touch layer unclickable and hides the play button, while the lock
        // button stays shown. A second tap unlocks.
        assertFalse(player.findViewById(R.id.touch_view).isClickable());
        assertFalse(player.findViewById(R.id.exo_play_custom).isShown());
        assertTrue(player.findViewById(R.id.exo_lock_controller).isShown());
        click(player, R.id.exo_lock_controller);
        assertTrue(player.findViewById(R.id.touch_view).isClickable());
        // Held in landscape, rotate asks for portrait.
        RuntimeEnvironment.setQualifiers("+land");
        // After the +land qualifier switches the configuration to landscape, the rotate button
        // must request orientation 1, SCREEN_ORIENTATION_PORTRAIT.
        click(player, R.id.exo_rotate_controller);
        assertEquals(1, player.getRequestedOrientation());
    }
}
