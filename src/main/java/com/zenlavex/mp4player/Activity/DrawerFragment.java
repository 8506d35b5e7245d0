/*
 * Drives the side-drawer menu. onCreate creates the ad manager and starts loading a shared
 * interstitial, and onCreateView inflates the menu, makes this fragment the click listener of
 * every row and shows the version name. The host must then call setupDrawer with its DrawerLayout
 * and Toolbar before drawer toggling works. onClick closes the drawer first and then dispatches on
 * the row id to open an activity, show the stream-URL dialog, open the store page or hand off to
 * the host activity. The interstitial itself is held statically by FacebookAdsManager; this
 * fragment's instance only shows and hides progress.
 */
package com.zenlavex.mp4player.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.Advertize.CustomAds.CustomAdsActivity;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;

import hd.player.videoplayer.R;

public class DrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Used only for showProgress and hideProgress; loading, checking and showing the ad go through
     * FacebookAdsManager's static methods.
     */
    FacebookAdsManager adManager;
    Context context;
    private int defaultTab = 1;
    /**
     * Assigned only in setupDrawer, so it stays null until the host calls that method.
     */
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    public TextView versionText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adManager = new FacebookAdsManager(getActivity());
        FacebookAdsManager.loadInterstitialAd(getActivity(), getString(R.string.FB_INTERSTITIAl_ID));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.drawer_layout, container, false);
        // The host activity is cached here, and later click handlers and dialogs use it as their
        // context.
        this.context = getActivity();
        this.versionText = (TextView) root.findViewById(R.id.txt_app_version);
        LinearLayout homeLinear = (LinearLayout) root.findViewById(R.id.homeLinear);
        LinearLayout favouritesLinear = (LinearLayout) root.findViewById(R.id.favouritesLinear);
        LinearLayout networkStreamLinear = (LinearLayout) root.findViewById(R.id.networkStreamLinear);
        LinearLayout recentLinear = (LinearLayout) root.findViewById(R.id.recentLinear);
        LinearLayout settingsLinear = (LinearLayout) root.findViewById(R.id.settingsLinear);
        LinearLayout rateUsLinear = (LinearLayout) root.findViewById(R.id.rateUsLinear);
        LinearLayout moreAppsLinear = (LinearLayout) root.findViewById(R.id.moreAppsLinear);
        LinearLayout aboutUsLinear = (LinearLayout) root.findViewById(R.id.aboutUsLinear);
        homeLinear.setOnClickListener(this);
        favouritesLinear.setOnClickListener(this);
        networkStreamLinear.setOnClickListener(this);
        recentLinear.setOnClickListener(this);
        settingsLinear.setOnClickListener(this);
        rateUsLinear.setOnClickListener(this);
        moreAppsLinear.setOnClickListener(this);
        aboutUsLinear.setOnClickListener(this);
        try {
            // Same pattern as the About screen: "Version " plus versionName, with the label hidden
            // if the package info cannot be read.
            this.versionText.setText("Version " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (Exception e) {
            this.versionText.setVisibility(View.GONE);
        }
        return root;
    }


    public final void setupDrawer(final DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        // Invalidating the options menu on open and on close makes the host rebuild its menu for
        // each drawer state.
        this.drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                DrawerFragment.this.getActivity().invalidateOptionsMenu();
            }


            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DrawerFragment.this.getActivity().invalidateOptionsMenu();
            }


            @Override
            public final void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The toolbar fades with the slide: at offset 0 its alpha is 1.0, half open gives
                // 0.75, and fully open (offset 1) gives 0.5.
                toolbar.setAlpha(1.0f - (slideOffset / 2.0f));
            }
        };
        // turn the drawer indicator on
        // The toolbar's navigation button opens and closes the drawer.
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        this.drawerToggle.setToolbarNavigationClickListener(view -> toggleDrawer(view));

        drawerLayout.addDrawerListener(this.drawerToggle);
        // Posting defers syncState until after this setup returns, so the indicator is synced
        // against the drawer's state at that later point.
        drawerLayout.post(new Runnable() {
            public final void run() {
                // match the indicator to the current drawer state
                DrawerFragment.this.drawerToggle.syncState();
            }
        });
    }


    /**
     * Opens or closes the start-side drawer depending on its current state; drawerLayout must
     * already be set by setupDrawer.
     */
    private void toggleDrawer(View drawerView) {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        this.drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    public void onClick(View v) {
        // If setupDrawer has not run, drawerLayout is null; the resulting exception is caught so
        // the row's action still runs.
        try {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } catch (Exception ignore) {
        }
        switch (v.getId()) {
            case R.id.aboutUsLinear:
                startActivity(new Intent(this.context, AboutActivity.class));
                break;
            case R.id.favouritesLinear:
                // When an interstitial exists, is loaded and is not invalidated, it is shown; in
                // every other case a new load is requested so a later tap can show one.
                if (FacebookAdsManager.getInterstitialAd() != null) {
                    if (FacebookAdsManager.getInterstitialAd().isAdLoaded() && !FacebookAdsManager.getInterstitialAd().isAdInvalidated()) {
                        this.adManager.showProgress(getActivity());
                        // Progress is shown for 1500 ms, then hidden just before the interstitial
                        // is shown.
                        new Handler().postDelayed(new Runnable() {
                            public final void run() {
                                DrawerFragment.this.adManager.hideProgress(DrawerFragment.this.getActivity());
                                FacebookAdsManager.getInterstitialAd().show();
                            }
                        }, 1500L);
                        // A new load request is made with a listener whose onError and
                        // onInterstitialDismissed both hide the progress; the other callbacks do
                        // nothing.
                        FacebookAdsManager.getInterstitialAd().loadAd(FacebookAdsManager.getInterstitialAd().buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                            public void onError(Ad ad, AdError error) {
                                DrawerFragment.this.adManager.hideProgress(DrawerFragment.this.getActivity());
                            }

                            public void onAdLoaded(Ad ad) {
                            }

                            public void onAdClicked(Ad ad) {
                            }

                            public void onLoggingImpression(Ad ad) {
                            }

                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            public void onInterstitialDismissed(Ad ad) {
                                DrawerFragment.this.adManager.hideProgress(DrawerFragment.this.getActivity());
                            }
                        }).build());
                    } else {
                        // hideProgress here covers the case where progress is still showing, and
                        // the new load prepares an ad for the next tap.
                        this.adManager.hideProgress(getActivity());
                        FacebookAdsManager.loadInterstitialAd(getActivity(), getString(R.string.FB_INTERSTITIAl_ID));
                    }
                } else {
                    this.adManager.hideProgress(getActivity());
                    FacebookAdsManager.loadInterstitialAd(getActivity(), getString(R.string.FB_INTERSTITIAl_ID));
                }
                // This runs for every favourites tap, so FavoriteActivity starts at once and any
                // scheduled interstitial appears 1.5 s later on top of it.
                startActivity(new Intent(this.context, FavoriteActivity.class));
                break;
            case R.id.homeLinear:
                // Home has no action beyond the drawer close done above.
                break;
            case R.id.recentLinear:
                ((com.zenlavex.mp4player.MainActivity) getActivity()).floatingButtonClick(v);
                break;
            case R.id.moreAppsLinear:
                startActivity(new Intent(this.context, CustomAdsActivity.class));
                break;
            case R.id.networkStreamLinear:
                final View contentView = LayoutInflater.from(this.context).inflate(R.layout.stream_dialog, null, false);
                final EditText urlEdit = (EditText) contentView.findViewById(R.id.edFeedbackDetails);
                final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this.context);
                // autoDismiss(false) keeps the dialog open on an invalid URL; only a successful
                // Play or Cancel dismisses it.
                dialogBuilder.title(R.string.network_stream).customView(contentView, false).autoDismiss(false).positiveText("Play").positiveColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.colorAccent)).negativeText("Cancel").negativeColor(androidx.core.content.ContextCompat.getColor(this.context, R.color.black)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        String urlStr = urlEdit.getText().toString();
                        // The text must match Android's WEB_URL pattern; an empty string fails
                        // both checks and only gets the toast.
                        boolean isUrl = Patterns.WEB_URL.matcher(urlStr).matches();
                        if (TextUtils.isEmpty(urlStr) || !isUrl) {
                            Toast.makeText(DrawerFragment.this.context, "Please enter valid URL.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(DrawerFragment.this.context, DemoPlayer.class);
                        // DemoPlayer receives the URL under "videoPath", and "isStream" set to
                        // true.
                        intent.putExtra("videoPath", urlStr);
                        intent.putExtra("isStream", true);
                        DrawerFragment.this.startActivity(intent);
                        materialDialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.rateUsLinear:
                // Same store-page intent as the About screen, started through the cached context.
                // Any failure to start it is swallowed.
                Context ctx = this.context;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
                    ctx.startActivity(intent);
                    break;
                } catch (Exception ignore2) {
                    break;
                }
            case R.id.settingsLinear:
                startActivity(new Intent(this.context, SettingsActivity.class));
                try {
                    AppController.getInterstitialIntervalTime();
                    break;
                } catch (Exception e2) {
                    break;
                }
            default:
                break;
        }
    }
}
