/*
 * Drives the settings, exclude-list, PIN-lock, about and test screens under Robolectric and checks
 * what they store in AppController. Several tests change a setting on one screen and then build
 * MainActivity to see the effect. That setting must be written before the activity is created. The
 * enter helper types into a screen's text fields and taps its last view, and the PIN tests rely on
 * it for both the lock settings and the lock screen.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlavex.mp4player.Activity.AboutActivity;
import com.zenlavex.mp4player.Activity.ExludeListActivity;
import com.zenlavex.mp4player.Activity.SettingsActivity;
import com.zenlavex.mp4player.LockView.LockScreenActivity;
import com.zenlavex.mp4player.LockView.LockSettings;

import hd.player.videoplayer.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void togglesFlipTheirSettingAndTheMainScreenFollows() {
        // Each row click flips one stored flag, and the checkboxes follow. After the clicks, the
        // floating button, autoplay-next and progress-bar-below flags end off, and the battery
        // clock ends on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.floatingbutton_lyt).performClick();
        assertFalse(AppController.isFloatingButtonVisible());
        assertFalse(((CheckBox) settings.findViewById(R.id.floatingbutton_checkbox)).isChecked());
        settings.findViewById(R.id.batteryclock_lyt).performClick();
        settings.findViewById(R.id.autoplaynext_lyt).performClick();
        settings.findViewById(R.id.progressbar_position_lyt).performClick();
        assertTrue(AppController.isBatteryClockVisible());
        assertFalse(AppController.isAutoPlayNext() || AppController.isProgressbarBelowButtons());
        assertFalse(((CheckBox) settings.findViewById(R.id.autoplaynext_checkbox)).isChecked());

        AppController.setPrivacyPolicyAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the floating-button flag now off, a freshly built main screen hides its floating
        // action button.
        assertEquals(View.GONE, main.findViewById(R.id.floating_action_button).getVisibility());
    }

    @Test
    public void choiceDialogsPreselectAndStoreAndRowsOpenScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.resumeplayback_lyt).performClick();
        MaterialDialog resume = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The resume dialog opens preselected on the stored option, index 2 here. Tapping row 0
        // both stores 0 and dismisses the dialog.
        assertEquals(2, resume.getSelectedIndex());
        RecyclerView items = resume.getRecyclerView();
        // RecyclerView creates its row views only during layout. The list is measured and laid out
        // by hand so that getChildAt can return a row to click.
        items.measure(0, 0);
        items.layout(0, 0, 600, 1000);
        items.getChildAt(0).performClick();
        assertEquals(0, AppController.getResumeOptions());
        assertFalse(resume.isShowing());

        settings.findViewById(R.id.progressbar_lyt).performClick();
        MaterialDialog bar = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(AppController.getProgressBarType(), bar.getSelectedIndex());

        settings.findViewById(R.id.excludemedia_lyt).performClick();
        // Both rows launch activities; the shadow records each started intent, and they are read
        // back in launch order.
        assertEquals(ExludeListActivity.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.lockapp_lyt).performClick();
        assertEquals(LockSettings.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void excludeListHidesAFolderFromTheLibraryAndShowsItAgain() throws Exception {
        File movies = folder.newFolder("Movies");
        File clips = folder.newFolder("Clips");
        Videos.make(new File(movies, "beach.mp4"), 1);
        Videos.make(new File(clips, "concert.mp4"), 1);
        AppHost.install(folder.getRoot());
        AppController.setViewType("list_viewtype");

        ActivityController<ExludeListActivity> screen = Robolectric.buildActivity(ExludeListActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.excludeRecyclerView);
        // The adapter fills asynchronously, so the test waits for both folders before laying the
        // list out. Row 0 is expected to be Clips, with its path and a Hide label.
        AppHost.settle(() -> list.getAdapter().getItemCount() == 2, 5000);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals("[Clips, " + clips.getPath() + ", Hide]", AppHost.visibleTexts(list.getChildAt(0)).toString());
        // Tapping the status hides the folder. The list is laid out again so the rebound row shows
        // its new label, Show.
        list.getChildAt(0).findViewById(R.id.folderStatus).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals("Show", ((TextView) list.getChildAt(0).findViewById(R.id.folderStatus)).getText().toString());
        // Destroying the exclude screen must leave the stored view type unchanged. The main screen
        // built next lists only beach.mp4, because the Clips folder is now excluded.
        screen.pause().stop().destroy();
        assertEquals("list_viewtype", AppController.getViewType());

        AppController.setPrivacyPolicyAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(() -> LibraryTest.rows(main).size() == 1, 5000);
        assertTrue(LibraryTest.rows(main).toString(), LibraryTest.rows(main).get(0).contains("beach.mp4"));

        // Removing the folder from the excluded set and reloading with an empty filter brings back
        // both clips.
        AppController.removeFromExcluded(clips.getPath());
        main.loadVideos("");
        AppHost.settle(() -> LibraryTest.rows(main).size() == 2, 5000);
        assertEquals(2, LibraryTest.rows(main).size());
    }

    /** Types the text into the screen's field and taps its button, as a user would. */
    static void enter(android.app.Activity screen, String text) {
        // The form is the first child of the content frame. Every EditText in it gets the same
        // text, and the last child is clicked as the submit button. A screen whose button is not
        // its last child would make this helper click the wrong view.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                ((EditText) form.getChildAt(i)).setText(text);
            }
        }
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    @Test
    public void pinLockLetsInOnlyWithThePin() {
        AppHost.install(folder.getRoot());
        LockSettings lock = Robolectric.buildActivity(LockSettings.class).setup().get();
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        ((CheckBox) form.getChildAt(0)).setChecked(true);
        enter(lock, "");
        assertEquals("Please enter a PIN", ShadowToast.getTextOfLatestToast());
        enter(lock, "4711");
        assertTrue(AppController.isPinLockEnabled());

        AppController.setPrivacyPolicyAccepted(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the lock on, the main screen starts LockScreenActivity right away, with Type set to
        // Unlock. That intent is reused to build both lock screens below.
        Intent locked = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals("Unlock", locked.getStringExtra("Type"));
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, locked).setup().get();
        enter(screen, "");
        assertEquals("Please enter your PIN", ShadowToast.getTextOfLatestToast());
        enter(screen, "1234");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN only shows a toast and leaves the screen open. The stored 4711 finishes it,
        // and so does back on a second copy.
        assertFalse(screen.isFinishing());
        enter(screen, "4711");
        assertTrue(screen.isFinishing());

        LockScreenActivity again = Robolectric.buildActivity(LockScreenActivity.class, locked).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        ((CheckBox) form.getChildAt(0)).setChecked(false);
        enter(lock, "");
        assertFalse(AppController.isPinLockEnabled());
    }

    @Test
    public void aboutShowsTheVersionSharesAndSendsFeedback() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
        about.findViewById(R.id.rateUs).performClick();
        // The rate link is checked only by its id=com.zenlavex.mp4player ending.
        assertTrue(Shadows.shadowOf(about).getNextStartedActivity().getDataString().endsWith("id=com.zenlavex.mp4player"));

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        android.content.pm.ResolveInfo handler = new android.content.pm.ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.example.share";
        handler.activityInfo.name = "Share";
        // Registering a handler for text/plain ACTION_SEND gives the share action something to
        // resolve to. The started intent is a chooser whose EXTRA_INTENT carries the app link in
        // its text.
        Shadows.shadowOf(about.getPackageManager()).addResolveInfoForIntent(send, handler);
        about.findViewById(R.id.shareApp).performClick();
        Intent chooser = Shadows.shadowOf(about).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.zenlavex.mp4player"));

        about.findViewById(R.id.report_bug).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Empty feedback is refused with a toast, no started activity, and a dialog that stays
        // open. With text entered, the mail intent gets a fixed subject and the typed text as its
        // body.
        assertEquals("Please enter something.", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(about).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edFeedbackDetails)).setText("It stops at the end.");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent mail = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals("Report Bug : HD Video Player", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It stops at the end.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void testScreenMovesItsToolbarBelowTheStatusBar() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        View toolbar = test.findViewById(R.id.demo_pager_toolbar);
        // The height comes from the platform dimen status_bar_height and must be positive for the
        // padding checks to mean anything.
        int statusBar = test.getResources().getDimensionPixelSize(
                test.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        assertEquals(statusBar, toolbar.getPaddingTop());
        // The toolbar grows by the status bar height and uses that height as its top padding. For
        // example, at density 2 the height is round(56 * 2) = 112 px plus the status bar.
        assertEquals(Math.round(56 * test.getResources().getDisplayMetrics().density) + statusBar, toolbar.getLayoutParams().height);
    }
}
