package com.zenlavex.mp4player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlavex.mp4player.Activity.PermissionActivity;

import hd.player.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import mediastore.FolderMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Does the host's part for runs and tests: storage permission, the media store, the launcher. */
public final class AppHost {

    /** Grants the storage permission and serves the videos under the folder as the media store. */
    public static void install(File videos) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FolderMediaStore store = new FolderMediaStore(videos);
        ShadowContentResolver.registerProviderInternal(FolderMediaStore.AUTHORITY, store);
        // The host's media readers answer with each served video's own size and length.
        try (Cursor row = store.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "resolution", "duration"}, null, null, null)) {
            while (row.moveToNext()) {
                DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(row.getString(0)));
                if (row.getString(1) != null) {
                    String[] size = row.getString(1).split("\\*");
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
                    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
                }
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) row.getLong(2), 0));
            }
        }
    }

    /**
     * Starts the launcher activity, hands it to the viewer, accepts the privacy policy as a user
     * would, and returns the next screen.
     */
    public static Activity launch(Consumer<Activity> viewer) {
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        viewer.accept(first);
        ((CheckBox) first.findViewById(R.id.signup_policy)).setChecked(true);
        ((Button) first.findViewById(R.id.btn_get_started)).performClick();
        return next(first);
    }

    /** Builds the activity that the given one started last, as the host would. */
    public static Activity next(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(() -> false, 500);
        return activity;
    }

    /** Runs the main looper until the condition holds or the time is up, letting background work finish. */
    public static boolean settle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The texts that a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
