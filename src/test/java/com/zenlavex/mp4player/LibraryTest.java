/*
 * Exercises the first-run screen and the main library over three videos in two folders of a
 * temporary root: beach.mp4 and alps.mp4 in Movies, and concert.mp4 in Clips, dated in 2001. Tests
 * set view types, sort choices, exclusions and fields through AppController or by tapping menu
 * items. They then read the list through rows, which lays the RecyclerView out by hand and returns
 * each row's joined visible texts. Activities that get started are checked through the shadow
 * activity's next started intent. Some are then built from that intent to check what they show or
 * play.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.mp4player.Activity.AboutActivity;
import com.zenlavex.mp4player.Activity.FavoriteActivity;
import com.zenlavex.mp4player.Activity.PermissionActivity;
import com.zenlavex.mp4player.Activity.SettingsActivity;
import com.zenlavex.mp4player.Activity.SubFolderActivity;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;

import hd.player.videoplayer.R;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Movies holds two videos and Clips one, so the folder view can show the counts 2 and 1.
     */
    File movies;
    File clips;

    @Before
    public void videos() throws Exception {
        movies = folder.newFolder("Movies");
        clips = folder.newFolder("Clips");
        Videos.make(new File(movies, "beach.mp4"), 2);
        Videos.make(new File(movies, "alps.mp4"), 3);
        Videos.make(new File(clips, "concert.mp4"), 1);
        // 1_000_000_000_000 ms after the epoch falls in 2001, earlier than the other two videos,
        // which keep their creation time. The time view therefore gives concert.mp4 a 2001 header
        // of its own.
        new File(clips, "concert.mp4").setLastModified(1_000_000_000_000L);
        AppHost.install(folder.getRoot());
    }

    /**
     * Marks the policy as accepted before building the screen, then waits until the list shows at
     * least one row.
     */
    private MainActivity main() {
        AppController.setPrivacyPolicyAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(() -> rows(main).size() > 0, 5000);
        return main;
    }

    /**
     * RecyclerView adds its row views only while laying out, and no frames are drawn here. The
     * list is therefore measured and laid out by hand on 1080 by 10000 pixels, tall enough for
     * every row these tests create.
     */
    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.videoRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /** The texts of each row the list shows. */
    static List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", AppHost.visibleTexts(list.getChildAt(i))).trim());
        }
        return rows;
    }

    @Test
    public void firstRunNeedsThePolicyTickedThenAsksForStorage() {
        // Storage is denied first, so the screen has to request it once the policy is ticked.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Tapping checkPolicy opens a view intent rather than moving on to the next screen.
        first.findViewById(R.id.checkPolicy).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(first).getNextStartedActivity().getAction());

        // With the signup_policy box unticked, Get started shows a toast and starts nothing.
        first.findViewById(R.id.btn_get_started).performClick();
        assertEquals("Accept the privacy policy.", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(first).getNextStartedActivity());

        ((CheckBox) first.findViewById(R.id.signup_policy)).setChecked(true);
        first.findViewById(R.id.btn_get_started).performClick();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(first).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        // What starts is the permission request, not the main screen.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, Shadows.shadowOf(first).getNextStartedActivity().getAction());

        // Both grant results are 0, which is PackageManager.PERMISSION_GRANTED. With request code
        // 102, the screen then starts MainActivity and stores the policy as accepted.
        first.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{0, 0});
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppController.isPrivacyPolicyAccepted());
    }

    @Test
    public void laterStartsSkipThePolicy() {
        // With the policy already accepted and storage granted, the policy layout is hidden and
        // the screen moves on by itself.
        AppController.setPrivacyPolicyAccepted(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.privacy_policy_layout).getVisibility());
        AppHost.settle(() -> false, 100);
        // The check runs only after the main looper has been moved 600 ms further, on top of the
        // 100 ms settle.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeViewGroupsVideosUnderDateHeaders() {
        MainActivity main = main();
        List<String> rows = rows(main);
        // Five rows: two date headers and three videos. Row 0 is the 2001 header and row 1 is
        // concert.mp4 under it; the other two videos follow under the second header.
        assertEquals(rows.toString(), 5, rows.size());
        assertTrue(rows.toString(), rows.get(1).contains("concert.mp4"));
        assertTrue(rows.toString(), rows.get(0).contains("2001"));
    }

    @Test
    public void timeViewPlaysTheTappedVideo() {
        MainActivity main = main();
        // Rows 1 and 4 are videos under the two different headers. Each tap's intent is used to
        // build DemoPlayer, and the row text, the videoPath extra and the player's current item
        // URI must all name the same file.
        for (int row : new int[]{1, 4}) {
            list(main).getChildAt(row).performClick();
            Intent play = Shadows.shadowOf(main).getNextStartedActivity();
            DemoPlayer player = Robolectric.buildActivity(DemoPlayer.class, play).setup().get();
            assertTrue(rows(main).get(row).contains(new File(play.getStringExtra("videoPath")).getName()));
            assertEquals(android.net.Uri.fromFile(new File(play.getStringExtra("videoPath"))),
                    player.player.getCurrentMediaItem().playbackProperties.uri);
        }
    }

    @Test
    public void folderViewListsEachFolderWithItsCountAndOpensIt() {
        AppController.setViewType("folder_viewtype");
        MainActivity main = main();
        List<String> rows = rows(main);
        // A folder row joins name, count and label: Movies, which holds beach.mp4 and alps.mp4,
        // gives "Movies 2 Videos".
        assertTrue(rows.toString(), rows.contains("Movies 2 Videos") && rows.contains("Clips 1 Videos"));

        list(main).getChildAt(rows.indexOf("Movies 2 Videos")).performClick();
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SubFolderActivity.class.getName(), open.getComponent().getClassName());
        // The subfolder screen is built from the started intent. It is titled Movies, shows only
        // the two Movies videos, and sets the stored view type to list_viewtype while it is open.
        org.robolectric.android.controller.ActivityController<SubFolderActivity> subScreen =
                Robolectric.buildActivity(SubFolderActivity.class, open).setup();
        SubFolderActivity sub = subScreen.get();
        AppHost.settle(() -> rows(sub).size() == 2, 5000);
        assertEquals("Movies", sub.getTitle().toString());
        assertTrue(rows(sub).toString(), rows(sub).toString().contains("alps.mp4") && !rows(sub).toString().contains("concert"));
        assertEquals("list_viewtype", AppController.getViewType());
        // Closing the subfolder screen restores folder_viewtype.
        subScreen.pause().stop().destroy();
        assertEquals("folder_viewtype", AppController.getViewType());
    }

    @Test
    public void fileListSortsByNameOrSizeAndFlipsTheOrder() {
        AppController.setViewType("list_viewtype");
        MainActivity main = main();
        // Unchecked, the order is ascending: oldest, first name or smallest first.
        Shadows.shadowOf(main).clickMenuItem(R.id.sortName);
        AppHost.settle(() -> false, 300);
        assertTrue(rows(main).get(0), rows(main).get(0).contains("alps.mp4"));
        // sortOrder flips the order to descending, so the last name, concert.mp4, comes first.
        Shadows.shadowOf(main).clickMenuItem(R.id.sortOrder);
        AppHost.settle(() -> false, 300);
        assertTrue(rows(main).get(0), rows(main).get(0).contains("concert.mp4"));
        // Switching to size keeps the descending flag. alps.mp4, made with 3 where the others got
        // 2 and 1, is expected to lead.
        Shadows.shadowOf(main).clickMenuItem(R.id.sortSize);
        AppHost.settle(() -> false, 300);
        assertTrue(rows(main).get(0), rows(main).get(0).contains("alps.mp4"));
        assertTrue(AppController.isSortDesc());
        assertEquals("sort_size", AppController.getSortType());
    }

    @Test
    public void excludedFoldersAndAnEmptyLibraryShowNothing() throws Exception {
        // Clips is excluded in both its canonical and its given form, so the exclusion holds
        // whichever form the library compares.
        AppController.addToExcluded(clips.getCanonicalPath());
        AppController.addToExcluded(clips.getPath());
        MainActivity main = main();
        assertFalse(rows(main).toString().contains("concert"));

        AppController.addToExcluded(movies.getPath());
        AppController.addToExcluded(movies.getCanonicalPath());
        // With Movies excluded as well, reloading with an empty argument lists no videos and the
        // empty layout shows.
        main.loadVideos("");
        AppHost.settle(() -> main.findViewById(R.id.no_vdo_found_layout).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_vdo_found_layout).getVisibility());
        // A search then finds none of the videos that were listed before.
        ((androidx.appcompat.widget.SearchView) Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("a", false);
        AppHost.settle(() -> false, 200);
        assertEquals(rows(main).toString(), 0, rows(main).size());
    }

    @Test
    public void tappingAVideoPlaysItWithTheShownList() {
        AppController.setViewType("list_viewtype");
        MainActivity main = main();
        list(main).getChildAt(0).performClick();
        Intent play = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(DemoPlayer.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("videoPath").endsWith(".mp4"));
        // In the list view all three videos are rows, so the player gets a playlist of all 3, with
        // the tapped file's path as videoPath.
        assertEquals(3, DemoPlayer.playlist.size());
    }

    @Test
    public void floatingButtonAndDrawerRecentPlayTheLastRecentVideoOrSayThereIsNone() {
        MainActivity main = main();
        main.findViewById(R.id.floating_action_button).performClick();
        assertEquals("No recently played video found", ShadowToast.getTextOfLatestToast());
        // With no recent entries, both the floating button and the drawer's recent item show the
        // same toast. The toast record is reset between the taps so that the second check can only
        // see a toast from the second tap.
        ShadowToast.reset();
        main.findViewById(R.id.recentLinear).performClick();
        assertEquals("No recently played video found", ShadowToast.getTextOfLatestToast());

        com.zenlavex.mp4player.model.Clip older = new com.zenlavex.mp4player.model.Clip();
        older.uri = new File(movies, "beach.mp4").getPath();
        com.zenlavex.mp4player.model.Clip newer = new com.zenlavex.mp4player.model.Clip();
        newer.uri = new File(movies, "alps.mp4").getPath();
        AppController.addToRecent(older);
        // beach.mp4 is added first and alps.mp4 last, and both entry points must play the last one
        // added, alps.mp4.
        AppController.addToRecent(newer);
        for (int id : new int[]{R.id.floating_action_button, R.id.recentLinear}) {
            main.findViewById(id).performClick();
            Intent play = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(DemoPlayer.class.getName(), play.getComponent().getClassName());
            assertEquals(newer.uri, play.getStringExtra("videoPath"));
        }
    }

    @Test
    public void drawerOpensTheOtherScreens() {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The first ImageButton in the toolbar is taken as the drawer toggle and tapped once.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
                break;
            }
        }
        // 100 steps of 16 ms advance 1.6 s of main-looper time, each step followed by
        // computeScroll.
        for (int frame = 0; frame < 100; frame++) {
            // The host draws no frames here, so the drawer's slide is stepped as drawing would.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(AppHost.visibleTexts(drawer).toString().contains("Version 1.0"));
        // Each drawer entry starts its own screen. Rate us opens a link containing details?id= and
        // the package name.
        main.findViewById(R.id.settingsLinear).performClick();
        assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.aboutUsLinear).performClick();
        assertEquals(AboutActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.favouritesLinear).performClick();
        assertEquals(FavoriteActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rateUsLinear).performClick();
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getDataString().contains("details?id=com.zenlavex.mp4player"));
    }

    @Test
    public void searchFiltersByTitleAndNameSortHeadsRowsByLetter() {
        AppController.setSortType("sort_name");
        MainActivity main = main();
        // With sort_name, rows are headed by single letters, c, b and a, and containsAll checks
        // them in any order.
        assertTrue(rows(main).toString(), rows(main).containsAll(java.util.Arrays.asList("c", "b", "a")));
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The upper-case query ALP still finds alps.mp4, so matching ignores case, and beach.mp4
        // drops out.
        search.setQuery("ALP", false);
        AppHost.settle(() -> false, 200);
        assertTrue(rows(main).toString(), rows(main).toString().contains("alps.mp4") && !rows(main).toString().contains("beach"));
    }

    @Test
    public void fieldsDialogStoresTheShownDetailsAndRefreshFindsNewVideos() throws Exception {
        AppController.setViewType("list_viewtype");
        MainActivity main = main();
        Shadows.shadowOf(main).clickMenuItem(R.id.fieldMenu);
        com.afollestad.materialdialogs.MaterialDialog fields =
                (com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The fields menu opens a multi-choice dialog whose item 3 is Resolution.
        assertEquals("Resolution", fields.getItems().get(3).toString());
        RecyclerView items = fields.getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 600, 2000);
        // Ticks made in one dialog all stay; with Duration off the length shows beside the name.
        items.getChildAt(5).performClick();
        items.getChildAt(3).performClick();
        items.getChildAt(0).performClick();
        // The expected [1, 2, 3, 5] means items 0, 1 and 2 were ticked beforehand: the taps on 5
        // and 3 add those items and the tap on 0 removes it. The rows then show 120p from the 160
        // x 120 videos.
        assertEquals("[1, 2, 3, 5]", java.util.Arrays.toString(AppController.getSelectedFields()));
        assertTrue(((android.widget.CheckBox) items.getChildAt(3).findViewById(com.afollestad.materialdialogs.R.id.md_control)).isChecked());
        assertTrue(rows(main).toString(), rows(main).toString().contains("120p") && rows(main).toString().contains("Length 00:0"));

        // A file made after loading appears only after Refresh, which brings the list to four
        // rows.
        Videos.make(new File(movies, "cliffs.mp4"), 1);
        Shadows.shadowOf(main).clickMenuItem(R.id.menu_refresh);
        AppHost.settle(() -> rows(main).size() == 4, 5000);
        assertTrue(rows(main).toString().contains("cliffs.mp4"));
    }

    @Test
    public void fieldsAreStoredWhileNoListIsBoundWithoutStorage() {
        // Storage is denied, so neither screen binds a list, yet the fields dialog must still
        // store its choice.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppController.setPrivacyPolicyAccepted(true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SubFolderActivity is given BucketName set to Movies as its extra.
        Activity sub = Robolectric.buildActivity(SubFolderActivity.class, new Intent().putExtra("BucketName", "Movies")).setup().get();
        for (Activity screen : new Activity[]{main, sub}) {
            // The stored fields are cleared before each screen, so a single tap on item 3 must
            // store exactly [3].
            AppController.saveSelectedFields(new Integer[]{});
            Shadows.shadowOf(screen).clickMenuItem(R.id.fieldMenu);
            RecyclerView items = ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getRecyclerView();
            items.measure(0, 0);
            items.layout(0, 0, 600, 2000);
            items.getChildAt(3).performClick();
            assertEquals("[3]", java.util.Arrays.toString(AppController.getSelectedFields()));
        }
    }
}
