/*
 * Drives the main and favourites screens as a user would, tapping rows, row menus, the contextual
 * bar and dialog buttons. It checks the selection, delete, properties, share, play and unfavourite
 * actions against the files on disk and against what AppController holds. Each test starts from
 * two videos in a temporary Movies folder, with the list view type set and the policy accepted.
 * Lists are laid out by hand, and a row is picked by its visible text. LibraryTest.rows supplies
 * the row texts that most waits and checks read.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.mp4player.Activity.FavoriteActivity;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;
import com.zenlavex.mp4player.model.Clip;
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The two videos made before each test. Tests check whether they still exist on disk after
     * delete actions.
     */
    File alps;
    File beach;

    @Before
    public void videos() throws Exception {
        File movies = folder.newFolder("Movies");
        alps = Videos.make(new File(movies, "alps.mp4"), 2);
        beach = Videos.make(new File(movies, "beach.mp4"), 1);
        AppHost.install(folder.getRoot());
        // With list_viewtype each video is one row with no date headers, which is what the two-row
        // wait in main expects.
        AppController.setViewType("list_viewtype");
        AppController.setPrivacyPolicyAccepted(true);
    }

    /**
     * Builds MainActivity through its full setup, then waits up to 5000 ms until both videos are
     * listed, so every test starts from a filled list.
     */
    MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(() -> LibraryTest.rows(main).size() == 2, 5000);
        return main;
    }

    /**
     * Lays the list out by hand, because RecyclerView creates its rows during layout and no frames
     * are drawn here. It then returns the first child whose visible texts contain the name; the
     * match is a substring match. It throws AssertionError when no row matches.
     */
    static View row(Activity activity, int id, String name) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).toString().contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens the row's "more" menu and taps the item, as a user would. */
    static void rowMenu(Activity activity, int listId, String name, int id) {
        // The row's more_option button opens a popup, and the latest popup window recorded for the
        // application is taken as that menu.
        row(activity, listId, name).findViewById(R.id.more_option).performClick();
        android.widget.PopupWindow window = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's item list sits somewhere inside its content view, so listIn searches the
        // view tree for it.
        android.widget.ListView list = listIn(window.getContentView());
        // Each adapter item is cast to MenuItem. Every item whose id matches is clicked at its
        // position i, and an id that is not present clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, otherwise the first
     * ListView found among its children in order, otherwise null. For a view that is not a
     * ViewGroup, the loop condition fails at once.
     */
    static android.widget.ListView listIn(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Taps an item of the contextual bar. */
    static void contextual(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The short wait after the tap lets work posted by the tap run before the test reads the
        // result.
        AppHost.settle(() -> false, 100);
    }

    /**
     * Reads the contextual bar's count as its shown text, so assertions compare strings such as
     * "1".
     */
    static String selectedCount(Activity activity) {
        return ((TextView) activity.findViewById(R.id.item_count)).getText().toString();
    }

    @Test
    public void longPressStartsSelectionAndTapsAddAndRemove() {
        MainActivity main = main();
        // A long press starts selection with that row; after that, plain taps toggle rows in and
        // out.
        row(main, R.id.videoRecyclerView, "alps.mp4").performLongClick();
        assertEquals("1", selectedCount(main));
        row(main, R.id.videoRecyclerView, "beach.mp4").performClick();
        assertEquals("2", selectedCount(main));
        // Deselecting both rows takes the count from 2 to 1 to 0, which must also end selection
        // mode, as the two fields checked below show.
        row(main, R.id.videoRecyclerView, "beach.mp4").performClick();
        row(main, R.id.videoRecyclerView, "alps.mp4").performClick();
        assertFalse(main.videoAdapter.adapter.selectionMode);
        assertEquals(0, main.videoAdapter.adapter.selectedCount);
    }

    @Test
    public void deleteAsksFirstAndRemovesTheFileEverywhere() {
        // A recent entry and a favourite are stored for alps.mp4 first, so the test can check that
        // deleting the file clears both.
        Clip recent = new Clip();
        recent.uri = alps.getPath();
        AppController.addToRecent(recent);
        VideoItem favourite = new VideoItem();
        favourite.path = alps.getPath();
        AppController.addToFav(favourite);
        MainActivity main = main();
        row(main, R.id.videoRecyclerView, "alps.mp4").performLongClick();

        // The first delete is cancelled with the negative button, so the file must survive. The
        // selection stays, which lets the second delete act on alps.mp4.
        contextual(main, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(alps.exists());

        contextual(main, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the wait ends when one row is left. Only alps.mp4 is gone, and no
        // recent image or favourite remains for its path.
        AppHost.settle(() -> LibraryTest.rows(main).size() == 1, 5000);
        assertFalse(alps.exists());
        assertTrue(beach.exists());
        assertNull(AppController.getRecentImage(alps.getPath()));
        assertFalse(AppController.isInFav(alps.getPath()));
        assertTrue(LibraryTest.rows(main).get(0).contains("beach.mp4"));
    }

    @Test
    public void deletingTheLastVideoOfADateDropsOnlyItsHeader() {
        // beach.mp4 is dated 1_000_000_000_000 ms after the epoch, which falls in 2001, while
        // alps.mp4 keeps its new time. The time view therefore shows two dates: two headers and
        // two videos, four rows in all.
        beach.setLastModified(1_000_000_000_000L);
        AppController.setViewType("time_viewtype");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(() -> LibraryTest.rows(main).size() == 4, 5000);
        row(main, R.id.videoRecyclerView, "alps.mp4").performLongClick();
        contextual(main, R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing alps.mp4 leaves two rows, the 2001 header and beach.mp4. The header for the
        // date of alps.mp4 goes away with it, while the other header stays.
        AppHost.settle(() -> LibraryTest.rows(main).size() == 2, 5000);
        java.util.List<String> rows = LibraryTest.rows(main);
        assertTrue(rows.toString(), rows.size() == 2 && rows.get(0).contains("2001") && rows.get(1).contains("beach.mp4"));
    }

    @Test
    public void propertiesShowOneFileOrTheTotalOfSeveral() {
        MainActivity main = main();
        row(main, R.id.videoRecyclerView, "alps.mp4").performLongClick();
        contextual(main, R.id.menu_property);
        Dialog one = ShadowDialog.getLatestDialog();
        String shown = AppHost.visibleTexts(one.getWindow().getDecorView()).toString();
        // With one file selected, the dialog shows its name, its path, a size in KB, the 160 x 120
        // frame and a 00:02 length.
        assertTrue(shown, shown.contains("alps.mp4") && shown.contains(alps.getPath()) && shown.contains("KB"));
        assertTrue(shown, shown.contains("160 x 120") && shown.contains("00:02"));
        one.dismiss();

        // The dialog is dismissed but alps.mp4 stays selected, so tapping beach.mp4 brings the
        // selection to two and the dialog shows a total instead.
        row(main, R.id.videoRecyclerView, "beach.mp4").performClick();
        contextual(main, R.id.menu_property);
        shown = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("2 videos"));
    }

    @Test
    public void shareSendsTheSelectedFilesThroughTheProviderAndPlayPlaysThem() {
        MainActivity main = main();
        row(main, R.id.videoRecyclerView, "alps.mp4").performLongClick();
        row(main, R.id.videoRecyclerView, "beach.mp4").performClick();
        contextual(main, R.id.menu_share);
        // Share starts a chooser. The actual send intent is its EXTRA_INTENT, and it carries both
        // files as URIs on the app's provider authority.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.zenlavex.mp4player.provider", uris.get(0).getAuthority());

        // Long-pressing alps.mp4 and then tapping play hands the player a one-item playlist, so at
        // that point only alps.mp4 is selected.
        row(main, R.id.videoRecyclerView, "alps.mp4").performLongClick();
        contextual(main, R.id.menu_play);
        assertEquals(DemoPlayer.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, DemoPlayer.playlist.size());
    }

    @Test
    public void favouritesListUnfavouriteAndEmptyLayout() {
        // Both files are stored as favourites with a path, a name and a duration of "1000".
        for (File video : new File[]{alps, beach}) {
            VideoItem item = new VideoItem();
            item.path = video.getPath();
            item.name = video.getName();
            item.duration = "1000";
            AppController.addToFav(item);
        }
        // The time view type is set before the favourites screen opens; the last assertion checks
        // that it is still set after the screen is destroyed.
        AppController.setViewType("time_viewtype");
        ActivityController<FavoriteActivity> screen = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity favourites = screen.get();
        RecyclerView list = favourites.findViewById(R.id.excludeRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // The assertion expects beach.mp4 in the list child at index 1.
        assertTrue(AppHost.visibleTexts(list.getChildAt(1)).toString().contains("beach.mp4"));

        // Unfavouriting both videos empties the stored favourites and shows the empty layout,
        // while the files themselves stay on disk.
        row(favourites, R.id.excludeRecyclerView, "alps.mp4").performLongClick();
        contextual(favourites, R.id.menu_unfavorite);
        row(favourites, R.id.excludeRecyclerView, "beach.mp4").performLongClick();
        contextual(favourites, R.id.menu_unfavorite);
        assertTrue(AppController.getFavVideos().isEmpty());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertTrue(alps.exists());

        // Running the rest of the lifecycle checks that closing the screen leaves the stored view
        // type at time_viewtype.
        screen.pause().stop().destroy();
        assertEquals("time_viewtype", AppController.getViewType());
    }

    @Test
    public void deletingAFolderReportsEachFileToTheListenerSetAfterConstruction() {
        ArrayList<String> paths = new ArrayList<>();
        // The deletion is given the Movies folder's path, not the paths of the files inside it.
        paths.add(alps.getParent());
        ArrayList<String> reported = new ArrayList<>();
        com.zenlavex.mp4player.filemanager.FileDeletion deletion =
                new com.zenlavex.mp4player.filemanager.FileDeletion(org.robolectric.RuntimeEnvironment.getApplication(), paths);
        // The listener is assigned after the constructor returns, yet every report is still
        // expected, so no report may arrive before this assignment. Each call records the file
        // name, or "finished" for the final call.
        deletion.listener = (file, fileCount, deletedCount, finished) -> reported.add(finished ? "finished" : file.getName());
        AppHost.settle(() -> reported.contains("finished"), 5000);
        // The reports must include both videos, the Movies folder itself and finished, and the
        // folder must be gone from disk.
        assertTrue(reported.toString(), reported.containsAll(java.util.Arrays.asList("alps.mp4", "beach.mp4", "Movies", "finished")));
        assertFalse(alps.getParentFile().exists());
    }

    @Test
    public void anUnwritableFolderAsksForTheSdCardInstead() throws Exception {
        MainActivity main = main();
        // card-without-access is never created, so the second path points into a folder that does
        // not exist.
        File card = new File(folder.getRoot(), "card-without-access");
        try {
            // One unwritable folder among the selected files is enough to ask.
            ArrayList<String> paths = new ArrayList<>();
            paths.add(alps.getPath());
            paths.add(new File(card, "alps.mp4").getPath());
            // Given both paths, delete shows a dialog instead of deleting, and the dialog's
            // positive button starts the folder picker.
            new com.zenlavex.mp4player.task.DeleteTask(main).delete(paths);
            com.afollestad.materialdialogs.MaterialDialog ask =
                    (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
            ask.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            // The picker is started for a result with request code 3 and
            // ACTION_OPEN_DOCUMENT_TREE, and alps.mp4 is left in place.
            org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
            assertEquals(3, request.requestCode);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
            assertTrue(alps.exists());
        } finally {
            // Removes card-without-access in case anything created it during the test.
            card.delete();
        }
    }

    @Test
    public void aFavouriteRowMenuDeletesTheFile() {
        VideoItem item = new VideoItem();
        item.path = beach.getPath();
        item.name = beach.getName();
        item.duration = "1000";
        // beach.mp4 is the only favourite, so the favourites list has a single row.
        AppController.addToFav(item);
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        rowMenu(favourites, R.id.excludeRecyclerView, "beach.mp4", R.id.op_menu_share);
        assertEquals("video/*", ((Intent) Shadows.shadowOf(favourites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        row(favourites, R.id.excludeRecyclerView, "beach.mp4").performLongClick();
        contextual(favourites, R.id.menu_share);
        assertEquals("video/*", ((Intent) Shadows.shadowOf(favourites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Properties, from the row's menu or the bar, show the file and keep it.
        rowMenu(favourites, R.id.excludeRecyclerView, "beach.mp4", R.id.op_menu_property);
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(beach.getPath()));
        ShadowDialog.getLatestDialog().dismiss();
        row(favourites, R.id.excludeRecyclerView, "beach.mp4").performLongClick();
        contextual(favourites, R.id.menu_property);
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(beach.getPath()));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(beach.exists());
        // Delete from the row's menu asks first. Confirming removes the file and clears the
        // favourite, and with no favourites left the empty layout shows, which ends the wait.
        rowMenu(favourites, R.id.excludeRecyclerView, "beach.mp4", R.id.op_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(() -> favourites.findViewById(R.id.no_vdo_found_layout).getVisibility() == View.VISIBLE, 5000);
        assertFalse(beach.exists());
        assertTrue(AppController.getFavVideos().isEmpty());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_vdo_found_layout).getVisibility());
    }
}
