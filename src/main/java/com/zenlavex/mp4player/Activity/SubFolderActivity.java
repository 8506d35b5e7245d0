/*
 * Shows the videos of one media bucket in a RecyclerView driven by VideoListController; the
 * bucket's id and name arrive as the BucketID and BucketName intent extras. Every reload goes
 * through loadVideos, which fetches the bucket in the background and refills the shared static
 * videoList. loadVideos is called from onCreate (after the permission check), onResume,
 * swipe-to-refresh, the view-type and refresh menu items, closing search, and a result code of 101
 * for request 100. Sort items only re-lay the current list through sortVideos. The global view and
 * sort types are captured in onCreate and restored in onDestroy, so the forced list view and any
 * sort changes made here do not outlive the screen.
 */
package com.zenlavex.mp4player.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.MainActivity;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;
import com.zenlavex.mp4player.Utils.PermissionHelper;
import com.zenlavex.mp4player.adapter2.VideoListController;
import com.zenlavex.mp4player.data.ListViewHelper;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.util.ArrayList;

public class SubFolderActivity extends AppCompatActivity {
    String bucketId;
    String bucketName;
    /**
     * Global view and sort types as they were before this screen opened; onDestroy writes them
     * back.
     */
    String savedViewType;
    String savedSortType;
    private LinearLayout noVideoLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView videoRecyclerView;
    VideoListController videoAdapter;
    /**
     * Public and static, so it is shared across instances. onCreate replaces it with a fresh list
     * and sortVideos reassigns it, while loadVideos refills whichever list it currently points to.
     */
    public static ArrayList<VideoItem> videoList;
    private ListViewHelper videoRepository;

    private MenuItem searchMenuItem;
    private Toolbar toolbar;

    /**
     * Given to the adapter in onCreate. onSearchClosed collapses the search item and refetches, so
     * it relies on onCreateOptionsMenu having already set searchMenuItem.
     */
    MainActivity.FolderChangeListener refreshListener = new MainActivity.FolderChangeListener() {
        @Override
        public void onSearchClosed() {
            searchMenuItem.collapseActionView();
            loadVideos(bucketId);
        }
    };
    /**
     * Held so that ShowInterstitial and InterstitialProgressListener can hide its progress
     * indicator.
     */
    public FacebookAdsManager adHelper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subfolder);

        adHelper = new FacebookAdsManager(this);
        FacebookAdsManager.loadInterstitialAd(this, getString(R.string.FB_INTERSTITIAl_ID));

        bucketId = getIntent().getStringExtra("BucketID");
        bucketName = getIntent().getStringExtra("BucketName");


        toolbar = findViewById(R.id.toolbar);
        // Without a bucket name the title stays at the activity's default.
        if (bucketName != null)
            setTitle(bucketName);
        // Must come before getSupportActionBar() below, which returns the action bar backed by
        // this toolbar.
        setSupportActionBar(toolbar);

        // Activate back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoList = new ArrayList<>();
        // Captured before list_viewtype is forced on the next line; in the reverse order
        // list_viewtype would be saved and restored on exit instead of the previous value.
        savedViewType = AppController.getViewType();
        savedSortType = AppController.getSortType();
        AppController.setViewType("list_viewtype");

        noVideoLayout = (LinearLayout) findViewById(R.id.no_vdo_found_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2,
                R.color.swipe_color3);
        videoRecyclerView = (RecyclerView) findViewById(R.id.videoRecyclerView);
        // A pull refetches the same bucket; loadVideos clears the spinner when the fetch
        // completes.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos(bucketId);
            }
        });

        videoAdapter = new VideoListController(this);
        videoAdapter.refreshListener = refreshListener;
        videoRepository = new ListViewHelper(this);

        // Without permission nothing is bound here; onRequestPermissionsResult calls displayBucket
        // once the request comes back granted.
        PermissionHelper permission = new PermissionHelper(this);
        if (permission.checkPermission()) {
            displayBucket(bucketId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on resume only while AppController.isForeground is true.
        if (AppController.isForeground) {
            loadVideos(bucketId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores the values saved in onCreate, undoing the forced list view and any view or sort
        // change made here.
        AppController.setViewType(savedViewType);
        AppController.setSortType(savedSortType);
    }

    /**
     * Binds the recycler to the shared list before the first fetch, so loadVideos only has to
     * refill that list and call refresh.
     */
    private void displayBucket(String bucketId) {
        videoAdapter.setupForSubFolder(videoRecyclerView,videoList, this);
        loadVideos(bucketId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        System.out.println(">>> onActivityResult........" + requestCode + "::" + resultCode);

        // Request 3 returns a document tree Uri. On RESULT_OK the Uri is stored in AppController
        // and its read/write grant is made persistable; any other result code returns early
        // without taking a permission.
        if (requestCode == 3) {
            String savedUri = AppController.getDocumentsUri();
            Uri previousUri = null;
            if (savedUri != null) {
                previousUri = Uri.parse(savedUri);
            }
            Uri treeUri = null;
            if (resultCode == RESULT_OK) {
                treeUri = resultData.getData();
                if (treeUri != null)
                    AppController.setDocumentsUri(treeUri.toString());
            }

            if (resultCode != RESULT_OK) {
                if (treeUri != null)
                    AppController.setDocumentsUri(previousUri.toString());
                return;
            }

            // Persist access permissions.
            final int takeFlags = resultData.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // takePersistableUriPermission exists from API 19 (KitKat), hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }
        } else if (requestCode == 100 && resultCode == 101) {
            // Request 100 ending with result 101, the code TrimmerActivity sets after a trim,
            // refetches the bucket.
            loadVideos(bucketId);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as a denial, and nothing is displayed.
        if (requestCode == PermissionHelper.REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            displayBucket(bucketId);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);

        // Folder view is not offered here. The stored view type picks which item starts checked,
        // and if none matches, none is.
        SubMenu viewAsMenu = menu.findItem(R.id.viewAs).getSubMenu();
        MenuItem folderViewMenuItem = viewAsMenu.findItem(R.id.folderView);
        folderViewMenuItem.setVisible(false);
        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
            viewAsMenu.findItem(R.id.timeView)
                    .setChecked(true);
        } else if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
            viewAsMenu.findItem(R.id.folderView)
                    .setChecked(true);
        } else if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
            viewAsMenu.findItem(R.id.fileView)
                    .setChecked(true);
        }

        SubMenu sortByMenu = menu.findItem(R.id.sortAs).getSubMenu();
        if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
            sortByMenu.findItem(R.id.sortName)
                    .setChecked(true);
        } else if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
            sortByMenu.findItem(R.id.sortDate)
                    .setChecked(true);
        } else if (AppController.getSortType().equalsIgnoreCase("sort_size")) {
            sortByMenu.findItem(R.id.sortSize)
                    .setChecked(true);
        }

        // The order item is a checkbox that is checked while sorting is descending.
        sortByMenu.findItem(R.id.sortOrder)
                .setChecked(AppController.isSortDesc());

        searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke lowercases the query and filters the bound list; before an
                // adapter exists, typing has no effect. Returning false leaves the SearchView's
                // default handling in place.
                if (videoAdapter.adapter != null) {
                    videoAdapter.adapter.filter(query.toLowerCase());
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        searchMenuItem.collapseActionView();
        // The search field has already been collapsed for every selection, including Up. View-type
        // items refetch through loadVideos, while sort items only reorder through sortVideos.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.timeView:
                item.setChecked(true);
                AppController.setViewType("time_viewtype");
                loadVideos(bucketId);
                return true;
            case R.id.folderView:
                item.setChecked(true);
                AppController.setViewType("folder_viewtype");
                loadVideos(bucketId);
                return true;
            case R.id.fileView:
                item.setChecked(true);
                AppController.setViewType("list_viewtype");
                loadVideos(bucketId);
                return true;

            case R.id.sortName:
                item.setChecked(true);
                AppController.setSortType("sort_name");
                sortVideos();
                return true;
            case R.id.sortDate:
                item.setChecked(true);
                AppController.setSortType("sort_date");
                sortVideos();
                return true;
            case R.id.sortSize:
                item.setChecked(true);
                AppController.setSortType("sort_size");
                sortVideos();
                return true;
            case R.id.sortOrder:
                // Checks the item with the negation of the current flag, then stores that same
                // negation. Example: ascending (false) becomes checked and is stored as true.
                item.setChecked(!AppController.isSortDesc());
                AppController.setSortDesc(!AppController.isSortDesc());
                sortVideos();
                return true;
            case R.id.fieldMenu:
                // Starts with no preselected fields when none have been saved.
                Integer[] selectedIndices = new Integer[]{};
                Integer[] savedFields = AppController.getSelectedFields();
                if (savedFields != null) {
                    selectedIndices = savedFields;
                }
                MaterialDialog.Builder mchooseDialog = new MaterialDialog.Builder(this);
                mchooseDialog.title(R.string.fields).items(R.array.fields_list)
                        .itemsCallbackMultiChoice(selectedIndices, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] selectedIndices, CharSequence[] text) {
                                // Saves the selection and, once a list is bound, refreshes the
                                // visible fields each time this callback runs.
                                AppController.saveSelectedFields(selectedIndices);
                                if (videoAdapter.adapter != null) {
                                    videoAdapter.adapter.loadDisplayOptions();
                                }
                                return true;
                            }
                        })
                        .positiveText(R.string.ok)
                        .alwaysCallMultiChoiceCallback();
                mchooseDialog.show();
                // The positive button callback is empty; onSelection has already saved the fields.
                mchooseDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                });
                mchooseDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                return true;
            case R.id.menu_refresh:
                loadVideos(bucketId);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Queries the bucket off the UI thread, with the refresh spinner shown meanwhile. The results
     * replace videoList's contents in place. The adapter is refreshed with every result; an empty
     * result also shows the no-video layout.
     */
    public void loadVideos(String bucketId) {
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // Runs off the UI thread and touches no views; its list is handed to
                // onPostExecute.
                return videoRepository.fetch(bucketId,false);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The fetch result is cast without a check; it has to be an ArrayList of
                // VideoItem.
                final ArrayList<VideoItem> result = (ArrayList<VideoItem>) o;
                super.onPostExecute(result);
                // Refilling rather than replacing keeps the list object that displayBucket gave
                // the adapter.
                videoList.clear();
                videoList.addAll(result);

                videoAdapter.refresh(videoList);
                if (videoList.size() > 0) {
                    noVideoLayout.setVisibility(View.GONE);
                }
                else
                    noVideoLayout.setVisibility(View.VISIBLE);

                swipeRefreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    /**
     * Re-sorts without fetching. The current list goes through VideoListController.removeHeaders,
     * the returned list becomes videoList, and refresh rebuilds the display from it.
     */
    private void sortVideos() {
        videoList = VideoListController.removeHeaders(videoList);
        videoAdapter.refresh(videoList);
    }

    /**
     * Runnable that hides the helper's progress indicator and then shows the interstitial held
     * statically by FacebookAdsManager; it uses the activity only to reach adHelper.
     */
    public static final class ShowInterstitial implements Runnable {
        final SubFolderActivity activity;

        public ShowInterstitial(SubFolderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.adHelper.hideProgress(this.activity);
            FacebookAdsManager.getInterstitialAd().show();
        }
    }

    /**
     * Interstitial listener that hides the activity's progress indicator when the ad fails or is
     * dismissed; the other callbacks do nothing.
     */
    public static final class InterstitialProgressListener implements InterstitialAdListener {
        final SubFolderActivity activity;

        public InterstitialProgressListener(SubFolderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            this.activity.adHelper.hideProgress(this.activity);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            this.activity.adHelper.hideProgress(this.activity);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }
    }
}
