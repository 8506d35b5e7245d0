/*
 * Settings screen that keeps four on/off preferences and two list choices in AppController and
 * mirrors them in the UI. onCreate loads a native ad into a container that becomes visible when
 * loading finishes, then sets each checkbox from its AppController flag. onClick dispatches on the
 * clicked view's id. Toggle rows flip the stored flag and re-read it into the checkbox, and two
 * rows open the exclude list and lock settings screens. Two more rows open single-choice dialogs
 * whose chosen position is stored as the progress bar type or the resume option.
 */
package com.zenlavex.mp4player.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.LockView.LockSettings;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;

import hd.player.videoplayer.R;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Receives the native ad; only the load callback in onCreate makes it visible.
     */
    FrameLayout adContainer;
    private Toolbar toolbar;
    /**
     * The four checkboxes only display state: onCreate and onClick set them from a fresh
     * AppController read, and they are never read back as the source of truth.
     */
    AppCompatCheckBox floatingButtonCheckBox;
    AppCompatCheckBox progressBarPositionCheckBox;
    AppCompatCheckBox batteryClockCheckBox;
    AppCompatCheckBox autoPlayNextCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.action_settings);
        setSupportActionBar(toolbar);
        // Toolbar navigation goes through navigateBack, so it behaves like the system back button.
        toolbar.setNavigationOnClickListener(view -> navigateBack(view));

        adContainer = findViewById(R.id.frameNativeAdContainer);
        FacebookAdsManager facebookAdsManagerHelper = new FacebookAdsManager(this);
        // Show the container once the native ad has loaded
        facebookAdsManagerHelper.loadNativeAd(false, this, getString(R.string.FB_NATIVE_BANNER_ID), adContainer, () -> {
            adContainer.setVisibility(View.VISIBLE);
        });

        floatingButtonCheckBox = findViewById(R.id.floatingbutton_checkbox);
        progressBarPositionCheckBox = findViewById(R.id.progressbarposition_checkbox);
        batteryClockCheckBox = findViewById(R.id.batteryclock_checkbox);
        autoPlayNextCheckBox = findViewById(R.id.autoplaynext_checkbox);

        // Each box starts from the stored flag, so the screen shows values saved in earlier
        // sessions.
        floatingButtonCheckBox.setChecked(AppController.isFloatingButtonVisible());
        progressBarPositionCheckBox.setChecked(AppController.isProgressbarBelowButtons());
        batteryClockCheckBox.setChecked(AppController.isBatteryClockVisible());
        autoPlayNextCheckBox.setChecked(AppController.isAutoPlayNext());

    }

    /**
     * The view argument is unused; the method only forwards to onBackPressed.
     */
    private void navigateBack(@NonNull View view) {
        onBackPressed();
    }

    /**
     * Click handler for the setting rows, matched by view id; ids not listed fall through and do
     * nothing. Each toggle case writes the negated flag, then reads the flag again for the
     * checkbox instead of reusing the negated value, so the box shows what AppController holds.
     * Example: with the floating button visible (true), a tap stores false and the box ends up
     * unchecked.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floatingbutton_lyt:
                AppController.setFloatingButtonVisible(!AppController.isFloatingButtonVisible());
                floatingButtonCheckBox.setChecked(AppController.isFloatingButtonVisible());
                break;
            case R.id.progressbar_position_lyt:
                AppController.setProgressbarBelowButtons(!AppController.isProgressbarBelowButtons());
                progressBarPositionCheckBox.setChecked(AppController.isProgressbarBelowButtons());
                break;
            case R.id.batteryclock_lyt:
                AppController.setBatteryClockVisible(!AppController.isBatteryClockVisible());
                batteryClockCheckBox.setChecked(AppController.isBatteryClockVisible());
                break;
            case R.id.autoplaynext_lyt:
                AppController.setAutoPlayNext(!AppController.isAutoPlayNext());
                autoPlayNextCheckBox.setChecked(AppController.isAutoPlayNext());
                break;
            // Opens the exclude list screen; no result is expected back.
            case R.id.excludemedia_lyt:
                startActivity(new Intent(this, ExludeListActivity.class));
                // The exclude list screen has already been started; any exception from
                // getInterstitialIntervalTime is ignored so it cannot affect that.
                try {
                    AppController.getInterstitialIntervalTime();
                } catch (Exception e) {
                }

                break;
            case R.id.lockapp_lyt:
                startActivity(new Intent(this, LockSettings.class));
                break;
            case R.id.progressbar_lyt:

                // The list order fixes the stored numbers: Flat is position 0 and Material is
                // position 1.
                ArrayList<String> items = new ArrayList<>();
                items.add("Flat");
                items.add("Material");
                MaterialDialog.Builder mchooseDialog01 = new MaterialDialog.Builder(this);
                mchooseDialog01.theme(Theme.LIGHT);
                // The stored type is passed as the preselected index, so it has to be 0 or 1 to
                // match an entry; alwaysCallSingleChoiceCallback makes a tap on a row invoke
                // onSelection at once.
                mchooseDialog01.title("Progress bar")
                        .items(items)
                        .itemsCallbackSingleChoice(AppController.getProgressBarType(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Saves the tapped position immediately, then closes the dialog;
                                // returning true accepts the selection.
                                AppController.setProgressBarType(position);
                                dialog.dismiss();
                                return true;
                            }
                        }).alwaysCallSingleChoiceCallback();
                mchooseDialog01.show();
                mchooseDialog01.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                // Runs getInterstitialIntervalTime whenever this dialog closes, however it was closed, and
                // ignores any exception it throws.
                mchooseDialog01.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            AppController.getInterstitialIntervalTime();
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            case R.id.resumeplayback_lyt:
                // Positions map to stored resume options: Yes is 0, No is 1, Ask at Startup is 2;
                // getResumeOptions supplies the preselected row.
                ArrayList<String> items1 = new ArrayList<>();
                items1.add("Yes");
                items1.add("No");
                items1.add("Ask at Startup");
                MaterialDialog.Builder mchooseDialog = new MaterialDialog.Builder(this);
                mchooseDialog.theme(Theme.LIGHT);
                mchooseDialog.title(R.string.resume)
                        .items(items1)
                        .itemsCallbackSingleChoice(AppController.getResumeOptions(), new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // As in the progress bar dialog, a tap stores the position and
                                // closes the dialog in one step.
                                AppController.setResumeOptions(position);
                                dialog.dismiss();


                                return true;
                            }
                        }).alwaysCallSingleChoiceCallback();
                mchooseDialog.show();
                mchooseDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                mchooseDialog.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            AppController.getInterstitialIntervalTime();
                        } catch (Exception e) {
                        }
                    }
                });
                break;
        }
    }

}
