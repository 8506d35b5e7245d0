/*
 * Builds, but does not show, an exit confirmation dialog holding a native banner ad; the caller
 * must call show on the public dialog field. The ad is requested while the dialog is built, and
 * ExitAdNativeListener fills the container. The callback then makes the container visible once
 * loading ends. Exit dismisses the dialog and finishes the hosting MainActivity, while cancel only
 * dismisses it.
 */
package com.zenlavex.mp4player.Advertize;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.zenlavex.mp4player.MainActivity;
import com.zenlavex.mp4player.Utils.AdLoadCallback;

import hd.player.videoplayer.R;

public final class ExitAdDialog {
    public final MainActivity activity;
    Context context;
    public Dialog dialog;
    FrameLayout adContainer;

    public ExitAdDialog(Context context) {
        this.context = context;
        // The cast is outside the try block, so a context that is not a MainActivity throws
        // ClassCastException from the constructor.
        activity = (MainActivity) context;

        try {
            dialog = new Dialog(this.context);
            dialog.setCancelable(true);
            // The no-title feature must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_ad_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.findViewById(R.id.loutNativeAds);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
            TextView exitApp = (TextView) dialog.findViewById(R.id.exitApp);
            adContainer = (FrameLayout) dialog.findViewById(R.id.frameNativeAdContainer);
            String placementId = this.context.getString(R.string.FB_NATIVE_BANNER_ID);
            // ExitAdNativeListener calls this after both a successful load and an error, so the
            // container becomes visible either way.
            AdLoadCallback callback = new AdLoadCallback() {
                @Override
                public void onFinished() {
                    adContainer.setVisibility(View.VISIBLE);
                }
            };
            // A failure to create or load the ad is only logged, and the dialog still works
            // without it.
            try {
                NativeAd nativeAd = new NativeAd(this.context, placementId);
                nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                        .withAdListener(new ExitAdNativeListener(this, callback, this.context, adContainer, nativeAd))
                        .build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            exitApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Ends the activity passed in as context, that is, the screen that built the
                    // dialog.
                    activity.finish();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ignored) {
        }
    }
}
