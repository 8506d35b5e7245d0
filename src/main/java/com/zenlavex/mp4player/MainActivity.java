/*
 * Main screen of the video player. It builds the toolbar, the navigation drawer, the
 * swipe-to-refresh list and the floating button, then fills a shared static video list from a
 * background load once storage permission is present. Menu choices store the view type, sort type,
 * sort direction and visible fields in AppController, then either reload the list through
 * loadVideos or re-sort the current one through resortVideos. Ads are started in onCreate (native
 * banner, interstitial and a remote custom-ads feed) and are shown from the floating button and
 * the back key. permissionHelper, videoAdapter and videoLoader are created in onCreate, before any
 * load here can run.
 */
package com.zenlavex.mp4player;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenlavex.mp4player.Activity.DrawerFragment;
import com.zenlavex.mp4player.Activity.SettingsActivity;
import com.zenlavex.mp4player.Advertize.CustomAds.AdsDownloader;
import com.zenlavex.mp4player.Advertize.ExitAdDialog;
import com.zenlavex.mp4player.LockView.LockScreenActivity;
import com.zenlavex.mp4player.Utils.AdLoadCallback;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;
import com.zenlavex.mp4player.Utils.PermissionHelper;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;
import com.zenlavex.mp4player.adapter2.VideoListController;
import com.zenlavex.mp4player.data.ListViewHelper;
import com.zenlavex.mp4player.model.Clip;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity{

    /**
     * Static, so other classes can reach it; floatingButtonClick hands this same object to
     * DemoPlayer as its playlist. onCreate replaces it, loadVideos clears and refills it in place,
     * and resortVideos replaces it with the header-free list.
     */
    public static ArrayList<VideoItem> videoList;

    private RecyclerView videoRecyclerView;               //recycler view for video list
    private LinearLayout noVideoLayout;                   //if no video found show this
    private PermissionHelper permissionHelper;
    private FloatingActionButton fab;                               //floating action button(recently played video)
    private SwipeRefreshLayout swipeRefresh;

    private Toolbar toolbar;                                        //toolbar
    private DrawerFragment drawerFragment;
    private ListViewHelper videoLoader;                          //for loading videos & folders
    /**
     * Its adapter field is null-checked before every use in this class, both for search filtering
     * and for field display options.
     */
    VideoListController videoAdapter;

    private SearchView searchView;                               //toolbar menu
    private MenuItem searchMenuItem;

    /**
     * Public and static, so one value is shared by every instance. This class only ever sets it to
     * false, which happens right after an interstitial is shown.
     */
    public static boolean interstitialEnabled = true;            //interestitial ad
    FacebookAdsManager interstitialAdManager;

    private ExitAdDialog exitAdManager;                    //exit dialog(ad enabled)

    AdsDownloader customAdManager;

    private FrameLayout nativeAdContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The interstitial is requested here at creation, so showInterstitialAd can find it
        // already loaded when the floating button is tapped.
        interstitialAdManager = new FacebookAdsManager(MainActivity.this);
        FacebookAdsManager.loadInterstitialAd(MainActivity.this, getString(R.string.FB_INTERSTITIAl_ID));

        nativeAdContainer = (FrameLayout) findViewById(R.id.frameNativeAdContainer);
        loadNativeAd();

        // The lock screen opens on top with the extra Type set to Unlock, while the rest of
        // onCreate keeps building this screen underneath it.
        if (AppController.isPinLockEnabled()){
            Intent i = new Intent(MainActivity.this, LockScreenActivity.class);
            i.putExtra("Type", "Unlock");
            startActivity(i);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The screen size is stored globally in AppController before the drawer width below is
        // computed with AppController.scaleForScreen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppController.screenHeight = displayMetrics.heightPixels;
        AppController.screenWidth = displayMetrics.widthPixels;

        drawerFragment = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The navigation drawer fragment must be in activity_main, and its view must carry
        // DrawerLayout params, or these casts fail.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams)drawerFragment.getView().getLayoutParams();
        // The drawer width is 600 passed through scaleForScreen, and Gravity.START makes it slide
        // in from the leading edge.
        params.width = AppController.scaleForScreen(600);
        params.gravity = Gravity.START;
        drawerFragment.getView().setLayoutParams(params);
        drawerFragment.setupDrawer((DrawerLayout)findViewById(R.id.drawerLayout), toolbar);

        exitAdManager = new ExitAdDialog(MainActivity.this);

        customAdManager = new AdsDownloader(MainActivity.this);

        // Request the custom ads feed with 2-minute connection and response timeouts
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setConnectTimeout(120000);
        asyncHttpClient.setResponseTimeout(120000);
        ResponseHandlerInterface responseHandler = customAdManager.new ResponseHandler("ad1");
        // Runs on the client's executor. onCreate does not wait, the result goes to the handler
        // tagged "ad1", and the returned handle is not kept, so the request cannot be cancelled.
        asyncHttpClient.get("https://api.flickr.com/services/rest/?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157714033957356&user_id=YOUR_FLICKR_USER_ID&extras=url_s%2Curl_o%2Cdescription&format=json&nojsoncallback=1", responseHandler);

        new Random().nextInt(3);

        // onCreate already loads the list, so clearing the flag here keeps the onResume that
        // follows from starting a second load.
        if (AppController.isForeground){
            AppController.isForeground = false;
        }

        // A new list is made for each onCreate. reloadVideos binds this exact object to the
        // adapter, and loadVideos refills it rather than swapping it out.
        videoList = new ArrayList<VideoItem>();
        noVideoLayout = (LinearLayout)findViewById(R.id.no_vdo_found_layout);
        fab = (FloatingActionButton)findViewById(R.id.floating_action_button);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3);
        videoRecyclerView = (RecyclerView)findViewById(R.id.videoRecyclerView);
        // Pulling down reloads from an empty folder path, the same path every load in this class
        // uses.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                loadVideos("");
            }
        });

        videoAdapter = new VideoListController(MainActivity.this);
        // The adapter calls this listener's onSearchClosed. Because the field is set when the
        // object is constructed, it is non-null by the time onCreate reaches this line.
        videoAdapter.refreshListener = searchCloseListener;
        videoLoader = new ListViewHelper(MainActivity.this);

        permissionHelper = new PermissionHelper(MainActivity.this);
        // Videos load only when checkPermission() finds the storage permission. Otherwise the list
        // stays empty until request 102 is granted.
        if (permissionHelper.checkPermission()){
            reloadVideos();
        }
    }

    /**
     * A new ads manager is made for each call. The container becomes visible only when the load
     * callback fires, and the method runs again after each view-type change.
     */
    private void loadNativeAd() {
        FacebookAdsManager ad = new FacebookAdsManager(MainActivity.this);
        ad.loadNativeAd(true, MainActivity.this, getString(R.string.FB_NATIVE_BANNER_ID), nativeAdContainer, new AdLoadCallback() {
            @Override
            public void onFinished() {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The adapter must be bound to the recycler view and the shared list before the load fills
     * that list. It is called from onCreate and after the permission is granted.
     */
    private void reloadVideos(){
        videoAdapter.setupForMain(videoRecyclerView, videoList, MainActivity.this);
        loadVideos("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PermissionHelper.REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted...
                    reloadVideos();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(">>> onActivityResult........" + requestCode + "::" + resultCode);
        switch (requestCode){
            case 3: {
                // The stored URI string is the fallback. Unless a result comes back OK with a
                // non-null URI, the previously saved value is written back unchanged.
                Uri uriCurrentDocumentUri = null;
                String strUri = AppController.getDocumentsUri();
                if (strUri != null)
                    uriCurrentDocumentUri = Uri.parse(strUri);
                else
                    uriCurrentDocumentUri = null;

                if (resultCode == RESULT_OK) {
                    uriCurrentDocumentUri = data.getData();
                    if (uriCurrentDocumentUri != null) {
                        AppController.setDocumentsUri(uriCurrentDocumentUri.toString());
                    }
                }
                if (resultCode != RESULT_OK) {
                    if (uriCurrentDocumentUri != null)
                        AppController.setDocumentsUri(uriCurrentDocumentUri.toString());
                    break;
                }
                // takePersistableUriPermission accepts only the read and write grant bits, so
                // every other flag in the returned intent is masked off. For example, READ, WRITE
                // and one unrelated flag become READ and WRITE.
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Persistable URI permissions only exist from API 19, so older devices skip this
                // step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getContentResolver().takePersistableUriPermission(uriCurrentDocumentUri, takeFlags);
                }
            }
        }
        if (requestCode == 100 && resultCode == 101){
            loadVideos("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Check states come from the saved AppController values and are compared
        // case-insensitively. A value that matches no case leaves no item in that group checked.
        MenuItem viewMenu = menu.findItem(R.id.viewAs);
        SubMenu subMenu = viewMenu.getSubMenu();

        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
            MenuItem subViewItem = subMenu.findItem(R.id.timeView);
            subViewItem.setChecked(true);
        } else if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
            MenuItem subViewItem = subMenu.findItem(R.id.folderView);
            subViewItem.setChecked(true);
        } else if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
            MenuItem subViewItem = subMenu.findItem(R.id.fileView);
            subViewItem.setChecked(true);
        }
        MenuItem sortMenu = menu.findItem(R.id.sortAs);
        SubMenu subSortMenu = sortMenu.getSubMenu();
        if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
            MenuItem subSortItem = subSortMenu.findItem(R.id.sortName);
            subSortItem.setChecked(true);
        } else if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
            MenuItem subSortItem = subSortMenu.findItem(R.id.sortDate);
            subSortItem.setChecked(true);
        } else if (AppController.getSortType().equalsIgnoreCase("sort_size")) {
            MenuItem subSortItem = subSortMenu.findItem(R.id.sortSize);
            subSortItem.setChecked(true);
        }
        MenuItem subSortItem = subSortMenu.findItem(R.id.sortOrder);
        // A checked sort-order item means the saved order is descending.
        subSortItem.setChecked(AppController.isSortDesc());

        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // The adapter is filtered as each character changes, using the lower-cased query. Submit
        // adds nothing, and returning false in both methods leaves the SearchView's default
        // handling in place.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String searchQuery) {
                if (videoAdapter.adapter != null){
                    videoAdapter.adapter.filter(searchQuery.toLowerCase());
                }
                return false;
            }
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    FolderChangeListener searchCloseListener = new FolderChangeListener() {
        public void onSearchClosed() {
            searchMenuItem.collapseActionView();
            loadVideos("");
        }
    };

    /**
     * The adapter uses this callback to tell the activity that search has been closed.
     */
    public interface FolderChangeListener {
        public void onSearchClosed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search is collapsed before any menu action, so a filtered search view is not left open
        // while the list changes.
        searchMenuItem.collapseActionView();
        switch (item.getItemId()) {
            case R.id.fieldMenu:
                // The dialog starts with nothing preselected when no field selection has been
                // saved.
                Integer[] values = new Integer[] {};
                Integer[] fieldsArray = AppController.getSelectedFields();
                if (fieldsArray != null)
                    values = fieldsArray;
                // Because of alwaysCallMultiChoiceCallback, the selection callback runs on every
                // checkbox change and not only when OK is pressed, so each toggle is saved at
                // once.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.theme(com.afollestad.materialdialogs.Theme.LIGHT);
                builder.title(R.string.fields).titleColor(getResources().getColor(R.color.black)).itemsColor(getResources().getColor(R.color.black))
                        .items(R.array.fields_list)
                        .itemsCallbackMultiChoice(values, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {

                                // Saves the selection exactly as the dialog returns it, then
                                // re-applies the display options to the list once one is bound.
                                AppController.saveSelectedFields(which);

                                // Filter Selected Fields
                                if (videoAdapter.adapter != null){
                                    videoAdapter.adapter.loadDisplayOptions();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.ok)
                        .alwaysCallMultiChoiceCallback();
                builder.show();

                builder.onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                });
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                    }
                });
                return true;

            // A view-type change reloads the list from storage and loads a fresh native ad,
            // because the list's grouping changes.
            case R.id.timeView:
                item.setChecked(true);
                AppController.setViewType("time_viewtype");
                loadVideos("");
                loadNativeAd();
                return true;

            case R.id.folderView:
                item.setChecked(true);
                AppController.setViewType("folder_viewtype");
                loadVideos("");
                loadNativeAd();
                return true;
            case R.id.fileView:
                item.setChecked(true);
                AppController.setViewType("list_viewtype");
                loadVideos("");
                loadNativeAd();
                return true;
            // A sort change does not reload from storage; it only re-sorts the items already held
            // in videoList.
            case R.id.sortName:
                item.setChecked(true);
                AppController.setSortType("sort_name");

                resortVideos();
                return true;
            case R.id.sortDate:
                item.setChecked(true);
                AppController.setSortType("sort_date");
                resortVideos();
                return true;
            case R.id.sortSize:
                item.setChecked(true);
                AppController.setSortType("sort_size");
                resortVideos();
                return true;
            case R.id.sortOrder:
                // The stored descending flag is flipped, and the check mark is set to the new
                // value before it is saved.
                item.setChecked(!AppController.isSortDesc());
                AppController.setSortDesc(!AppController.isSortDesc());
                resortVideos();
                return true;

            case R.id.menu_refresh:
                loadVideos("");
                return true;
            case R.id.settings:
                // Settings is opened and then falls through to the default handling through the
                // break.
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                try {
                    AppController.getInterstitialIntervalTime();
                } catch (Exception e){

                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing without storage permission, so the spinner never starts in that case. Otherwise
     * it clears cached row views, shows the spinner, fetches on a background thread with the given
     * folder path, and on the main thread replaces the contents of videoList and stops the
     * spinner.
     */
    public final void loadVideos(String folderPath) {
        if (permissionHelper.checkPermission()){
            new AsyncTask() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    videoRecyclerView.getRecycledViewPool().clear();
                    swipeRefresh.setRefreshing(true);

                }

                protected Object doInBackground(Object[] params) {
                    ArrayList<VideoItem> list = new ArrayList<VideoItem>();
                    list = videoLoader.fetch(folderPath, false) ;
                    return list;
                }

                protected void onPostExecute(Object dataObject) {
                    super.onPostExecute(dataObject);
                    ArrayList<VideoItem> list = (ArrayList<VideoItem>) dataObject;
                    videoList.clear();
                    videoList.addAll(list);

                    // The adapter is refreshed with every result, an empty one too, so its search
                    // copy holds no deleted videos; an empty result also shows the no-video layout.
                    videoAdapter.refresh(videoList);
                    if (videoList.size() > 0) {
                        noVideoLayout.setVisibility(View.GONE);
                    } else
                        noVideoLayout.setVisibility(View.VISIBLE);

                    swipeRefresh.setRefreshing(false);
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * No sort order is applied in this method. It strips the header items, keeps the list that
     * removeHeaders returns as videoList, and refreshes the adapter only when that list is
     * non-empty, so an empty list leaves the current display as it is.
     */
    private void resortVideos() {
        ArrayList<VideoItem> list = VideoListController.removeHeaders(videoList);
        videoList = list;
        if (videoList != null && videoList.size() > 0) {
            videoAdapter.refresh(videoList);
        }
    }

    /**
     * The interstitial path runs before playback. The last entry of the recent list is played, so
     * with 3 recent clips index 2 is used, and the current videoList becomes the player's
     * playlist.
     */
    public void floatingButtonClick(View view){

        showInterstitialAd();

        // play recent video
        ArrayList<Clip> recentItems = AppController.getRecentImages();
        if (recentItems != null && recentItems.size() > 0) {
            // Playing most recent video
            DemoPlayer.playlist = videoList;
            Intent launchIntent = new Intent(MainActivity.this, DemoPlayer.class);
            launchIntent.putExtra("videoPath", recentItems.get(recentItems.size() - 1).uri);
            launchIntent.putExtra("isStream", false);
            startActivity(launchIntent);
        } else {
            Toast.makeText(MainActivity.this, "No recently played video found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The floating-button setting is read again on every resume, so a change made in settings
        // takes effect when the user returns.
        if (AppController.isFloatingButtonVisible()){
            fab.show();
        } else {
            fab.hide();
        }

        // A set flag triggers exactly one reload and is then cleared, so later resumes do not
        // reload again.
        if (AppController.isForeground) {
            AppController.isForeground = false;
            loadVideos("");
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // Show the exit ad if one is ready, otherwise close the activity
            if (exitAdManager.dialog != null) {
                exitAdManager.dialog.show();
                return;
            }
            exitAdManager.activity.finish();
        } catch (Exception ex){
            super.onBackPressed();
        }
    }

    /**
     * Does nothing once interstitialEnabled is false. When a loaded, still-valid ad exists, a
     * progress view is shown, and 1500 ms later it is hidden, the ad is shown and further
     * interstitials are disabled. A new load on the same ad object starts at once, and its
     * listener hides the progress when the ad is dismissed or fails. Without a usable ad, the
     * progress is hidden and a new load is requested, so a later call may find an ad ready.
     */
    public final void showInterstitialAd() {
        if (interstitialEnabled) {
            if (FacebookAdsManager.getInterstitialAd() != null) {
                if (FacebookAdsManager.getInterstitialAd().isAdLoaded() && !FacebookAdsManager.getInterstitialAd().isAdInvalidated()) {

                    interstitialAdManager.showProgress(MainActivity.this);

                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            interstitialAdManager.hideProgress(MainActivity.this);
                            FacebookAdsManager.getInterstitialAd().show();

                            interstitialEnabled = false;
                        }
                    };

                    handler.postDelayed(runnable, 1500);
                    FacebookAdsManager.getInterstitialAd().loadAd(FacebookAdsManager.getInterstitialAd().buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAdManager.hideProgress(MainActivity.this);
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            interstitialAdManager.hideProgress(MainActivity.this);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    }).build());
                } else {
                    interstitialAdManager.hideProgress(MainActivity.this);
                    FacebookAdsManager.loadInterstitialAd(MainActivity.this, getString(R.string.FB_INTERSTITIAl_ID));
                }
            } else {
                interstitialAdManager.hideProgress(MainActivity.this);
                FacebookAdsManager.loadInterstitialAd(MainActivity.this, getString(R.string.FB_INTERSTITIAl_ID));
            }
        }
    }
}
