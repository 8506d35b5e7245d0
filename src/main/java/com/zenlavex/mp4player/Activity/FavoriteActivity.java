/*
 * Shows the stored favorite videos in a one-column list and lets the user unfavorite, share, play,
 * delete, view properties of or convert them. onCreate saves the app-wide view and sort types,
 * forces the list view type and loads the list, and onDestroy puts both saved values back.
 * refreshList rebuilds videoList from AppController.getFavVideos() and is called on start, on
 * swipe, and after a menu unfavorite or a delete. Selection actions arrive by two routes, the
 * contextual action bar through actionModeCallback and the adapter through adapterListener. Both
 * read the selected flags on the VideoItem objects in videoList, the list given to the adapter's
 * constructor.
 */
package com.zenlavex.mp4player.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;
import com.zenlavex.mp4player.Utils.AdLoadCallback;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;
import com.zenlavex.mp4player.Utils.Mp3Converter;
import com.zenlavex.mp4player.adapter.VideoFilesAdapter;
import com.zenlavex.mp4player.data.ListViewHelper;
import com.zenlavex.mp4player.task.DeleteTask;
import com.zenlavex.mp4player.filemanager.FileDeleter;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.io.File;
import java.util.ArrayList;

public class FavoriteActivity extends AppCompatActivity {



    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    FrameLayout nativeAdContainer;
    /**
     * Holds this activity so that the anonymous listeners below can pass it as a Context without
     * writing FavoriteActivity.this.
     */
    FavoriteActivity activityContext;

    FileDeleter fileDeleter;
    VideoFilesAdapter videoAdapter;
    private ListViewHelper videoLoader;
    /**
     * The same list object is given to the adapter, and refreshList refills it in place rather
     * than replacing it.
     */
    public ArrayList<VideoItem> videoList;
    private Mp3Converter mp3Converter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        activityContext = this;
        fileDeleter = new FileDeleter();
        mp3Converter = new Mp3Converter(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.favorite);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClicked(view);
            }
        });

        nativeAdContainer = findViewById(R.id.frameNativeAdContainer);
        FacebookAdsManager adsManager = new FacebookAdsManager(this);
        // The container is only made visible once the ad manager reports that loading has
        // finished.
        adsManager.loadNativeAd(false, this, getString(R.string.FB_NATIVE_BANNER_ID), this.nativeAdContainer, new AdLoadCallback() {
            @Override
            public void onFinished() {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }
        });

        // Both settings are saved before the view type is overwritten two lines down. Swapping the
        // order would make onDestroy restore the forced list value instead of the value the screen
        // found on entry.
        this.savedViewType = AppController.getViewType();
        this.savedSortType = AppController.getSortType();
        AppController.setViewType("list_viewtype");
        this.videoList = new ArrayList<>();
        this.videoLoader = new ListViewHelper(this);
        videoAdapter = new VideoFilesAdapter(this, videoList);
        // The initializers for the adapterListener, actionModeCallback and actionMode fields run
        // when the activity object is constructed, before onCreate. So the listener and callback
        // are non-null here, while actionMode is still null.
        videoAdapter.actionListener = adapterListener;
        videoAdapter.actionMode = actionMode;
        videoAdapter.actionModeCallback = actionModeCallback;
        emptyLayout = findViewById(R.id.no_vdo_found_layout);
        recyclerView = (RecyclerView) findViewById(R.id.excludeRecyclerView);
        // A span count of 1 gives a single column, so the grid manager lays rows out like a plain
        // list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(videoAdapter);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // First load, so the list or the empty layout is correct before any swipe.
        refreshList();

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The app-wide settings as they were when this screen opened, kept for onDestroy to restore.
     */
    private String savedViewType;
    private String savedSortType;
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.setViewType(this.savedViewType);
        AppController.setSortType(this.savedSortType);
    }

    /**
     * Reloads the whole list synchronously on the calling thread, so the refreshing indicator
     * switched on at the start is off again before the method returns. notifyDataSetChanged
     * redraws every row rather than working out which ones changed.
     */
    public final void refreshList() {
        this.swipeRefresh.setRefreshing(true);
        // The list is cleared before refilling, so favorites that have since been removed drop out
        // and no entry is added twice.
        this.videoList.clear();
        this.videoList.addAll(AppController.getFavVideos());
        this.videoAdapter.notifyDataSetChanged();
        // An empty list hides the swipe layout and shows the empty layout; any other size does
        // the reverse.
        if (this.videoList.size() <= 0) {
            this.swipeRefresh.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this.swipeRefresh.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        }
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Set by onCreateActionMode and read by onPrepareActionMode, which therefore depends on the
     * mode having been created first.
     */
    private View actionModeView;

    /**
     * Reset to null when the mode ends. The action branches finish the mode through
     * videoAdapter.actionMode, not through this field.
     */
    private ActionMode actionMode = null;
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            actionModeView = getLayoutInflater().inflate(R.layout.actionmode, null);
            actionMode.setCustomView(actionModeView);
            inflater.inflate(R.menu.contextual, menu);
            // This screen turns on the unfavorite entry of the contextual menu.
            menu.findItem(R.id.menu_unfavorite).setVisible(true);
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Shows the adapter's selectedCount as text in the custom view and as the mode title,
            // so three selected items show "3".
            TextView tvSelectedItems = (TextView) actionModeView.findViewById(R.id.item_count);
            tvSelectedItems.setText(videoAdapter.selectedCount+"");
            tvSelectedItems.setOnClickListener(null);
            mode.setTitle(videoAdapter.selectedCount+"");
            return true;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_unfavorite:
                    ArrayList<VideoItem> unFavorites = new ArrayList<>();
                    // Each selected path is removed from favorites one at a time. refreshList then
                    // reloads from the stored favorites, so the removed items vanish and their
                    // selected flags go with them.
                    for (VideoItem v : videoList) {
                        if (v.selected) {
                            unFavorites.add(v);
                            AppController.tryRemoveFromFav(v.path);
                        }
                    }
                    refreshList();
                    // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                    // selection.
                    if (videoAdapter.actionMode != null) {
                        videoAdapter.actionMode.finish();
                    }
                    return true;
                case R.id.menu_share:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("video/*");
                    ArrayList<Uri> files = new ArrayList<>();

                    for (VideoItem v : videoList) {
                        if (v.selected) {

                            Uri uri;
                            File file = new File(v.path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(activityContext, getPackageName() + ".provider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            files.add(uri);
                        }
                    }
                    // Lets the app picked in the chooser read the content URIs passed in
                    // EXTRA_STREAM; two selected videos mean two URIs in one intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    activityContext.startActivity(Intent.createChooser(intent, "Share Files"));
                    if (videoAdapter.actionMode != null) {
                        videoAdapter.actionMode.finish();
                    }
                    return true;
                case R.id.menu_play:
                    ArrayList<VideoItem> selectedList = new ArrayList<>();
                    for (VideoItem v : videoList) {
                        if (v.selected) {
                            selectedList.add(v);
                        }
                    }
                    // The static playlist is set before the player starts, even when nothing is
                    // selected. For example, if items 2 and 5 are selected, both go into the
                    // playlist and the player is opened on item 2's path.
                    DemoPlayer.playlist = selectedList;
                    if (selectedList.size() > 0) {
                        Intent in = new Intent(activityContext, DemoPlayer.class);
                        in.putExtra("videoPath", selectedList.get(0).path);
                        in.putExtra("isStream", false);
                        startActivity(in);
                    } else {
                        Toast.makeText(activityContext, "Something went wrong.", Toast.LENGTH_SHORT).show();
                    }
                    if (videoAdapter.actionMode != null) {
                        videoAdapter.actionMode.finish();
                    }
                    return true;
                case R.id.menu_delete:
                    ArrayList<String> selectedFiles = new ArrayList<>();
                    ArrayList<Integer> indexList = new ArrayList<>();
                    // The paths are collected before the task runs because refreshList in
                    // onDeleted clears the selected flags along with the list.
                    for (int i = 0; i < videoList.size(); i++) {
                        if (videoList.get(i).selected) {
                            selectedFiles.add(videoList.get(i).path);
                            indexList.add(videoAdapter.countVisibleBefore(i));
                        }
                    }
                    // The listener is attached before delete is called, so the task has a callback
                    // in place when it reports back. The cancel callback here does nothing.
                    DeleteTask task = new DeleteTask(activityContext);
                    task.listener = new DeleteTask.DeleteTaskListener() {
                        @Override
                        public void onDeleted() {
                            refreshList();
                            if (videoAdapter.actionMode != null) {
                                videoAdapter.actionMode.finish();
                            }
                            Toast.makeText(activityContext, "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCancelled() {
                        }
                    };
                    task.delete(selectedFiles);
                    return true;
                case R.id.menu_property:
                    ArrayList<File> files2 = new ArrayList<>();
                    for (VideoItem v : videoList) {
                        if (v.selected) {
                            files2.add(new File(v.path));
                        }
                    }
                    // Properties are only shown for a non-empty selection; otherwise the user gets
                    // a toast.
                    if (files2.size() > 0) {
                        fileDeleter.showProperties(activityContext, files2, new FileDeleter.DeleteCallback() {
                            @Override
                            public void onDismissed() {
                            }
                        });

                    } else {
                        Toast.makeText(activityContext, "Please select file", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, whether from Back or from a branch above calling
            // finish.
            actionMode = null;
            videoAdapter.clearSelection();
        }
    };



    /**
     * Carries out the same actions when the adapter calls them directly. Unlike the menu branches,
     * these clear the adapter's selection themselves.
     */
    VideoFilesAdapter.ActionListener adapterListener = new VideoFilesAdapter.ActionListener() {
        @Override
        public void deleteSelected() {
            ArrayList<String> selectedFiles = new ArrayList<>();
            ArrayList<Integer> indexList = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).selected) {
                    selectedFiles.add(videoList.get(i).path);
                    indexList.add(videoAdapter.countVisibleBefore(i));
                }
            }
            DeleteTask task = new DeleteTask(activityContext);
            task.listener = new DeleteTask.DeleteTaskListener() {
                @Override
                public void onDeleted() {
                    refreshList();
                    if (videoAdapter.actionMode != null) {
                        videoAdapter.actionMode.finish();
                    }
                    // The selection is cleared after both a finished delete and a cancelled one,
                    // so items do not stay marked either way.
                    videoAdapter.clearSelection();
                    Toast.makeText(activityContext, "Files are deleted successfully.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled() {
                    videoAdapter.clearSelection();
                }
            };
            task.delete(selectedFiles);
        }

        @Override
        public void showProperties() {
            ArrayList<File> files2 = new ArrayList<>();
            for (VideoItem v : videoList) {
                if (v.selected) {
                    files2.add(new File(v.path));
                }
            }
            if (files2.size() > 0) {
                fileDeleter.showProperties(activityContext, files2, new FileDeleter.DeleteCallback() {
                    @Override
                    public void onDismissed() {
                        // The selection is cleared only when the properties dialog is dismissed,
                        // so items stay marked while it is open.
                        videoAdapter.clearSelection();
                    }
                });

            } else {
                Toast.makeText(activityContext, "Please select file", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void shareSelected() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("video/*");
            ArrayList<Uri> files = new ArrayList<>();

            for (VideoItem v : videoList) {
                if (v.selected) {

                    Uri uri;
                    File file = new File(v.path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activityContext, getPackageName() + ".provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    files.add(uri);
                }
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            activityContext.startActivity(Intent.createChooser(intent, "Share Files"));
            // The selection is cleared as soon as the chooser is launched, and the mode is then
            // finished if one is open.
            videoAdapter.clearSelection();
            if (videoAdapter.actionMode != null) {
                videoAdapter.actionMode.finish();
            }
        }

        @Override
        public void convertToMp3(VideoItem videoItem) {
            // Hands the single item straight to the converter created in onCreate; the selection
            // is not used.
            mp3Converter.startConversion(videoItem);
        }

        @Override
        public void removeFavorite(int position) {
            // Only an empty list is guarded against. The position must still be a valid index into
            // videoList, or get and remove throw IndexOutOfBoundsException.
            if (videoList.size() > 0) {

                AppController.tryRemoveFromFav(videoList.get(position).path);
                // The item is removed locally instead of through refreshList, so nothing is
                // reloaded from the stored favorites. For example, with one item at position 0 the
                // list becomes empty and the empty layout is shown.
                videoList.remove(position);
                videoAdapter.notifyDataSetChanged();

                if (videoList.size() <= 0) {
                    swipeRefresh.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        }
    };
}
