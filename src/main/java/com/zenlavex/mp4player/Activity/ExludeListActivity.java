/*
 * Shows the excluded-video list returned by ListViewHelper.fetch in a one-column grid. onCreate
 * saves the app-wide view and sort types, forces "folder_viewtype" and builds the adapter over the
 * static excludedItems list; onDestroy restores the saved types. loadItems fetches on a background
 * task when storage permission is held, then refills the list, sorts it by name and refreshes the
 * adapter. A granted permission result triggers the same load.
 */
package com.zenlavex.mp4player.Activity;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.adapter.ExcludeListAdapter;
import com.zenlavex.mp4player.data.ListViewHelper;
import com.zenlavex.mp4player.model.VideoItem;
import com.zenlavex.mp4player.Utils.PermissionHelper;

import hd.player.videoplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExludeListActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * new empty list before building the adapter.
     */
    public static ArrayList<VideoItem> excludedItems;
    private ExcludeListAdapter adapter;
    private RecyclerView recyclerView;
    private String savedSortType;
    private String savedViewType;
    private ListViewHelper store;
    private PermissionHelper storageHelper;
    private Toolbar toolbar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excludelist);
        this.storageHelper = new PermissionHelper(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(R.string.action_managescanlist);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(view -> navigateBack(view));

        // Both saved values must be read before the view type is overwritten on the next line, or
        // onDestroy would restore the forced value.
        this.savedViewType = AppController.getViewType();
        this.savedSortType = AppController.getSortType();
        AppController.setViewType("folder_viewtype");
        excludedItems = new ArrayList<>();
        this.store = new ListViewHelper(this);
        this.adapter = new ExcludeListAdapter(this, excludedItems);
        this.recyclerView = (RecyclerView) findViewById(R.id.excludeRecyclerView);
        // A GridLayoutManager with span count 1 lays the items out as a single column.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        this.recyclerView.setAdapter(this.adapter);
        // The empty filter is passed through unchanged to store.fetch.
        loadItems("");
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

    public void onDestroy() {
        super.onDestroy();
        // Restoring here puts back the view and sort types that were in effect before this screen
        // opened.
        AppController.setViewType(this.savedViewType);
        AppController.setSortType(this.savedSortType);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 102 reloads, and only when the first permission was granted.
        if (requestCode == PermissionHelper.REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadItems("");
        }
    }

    private void loadItems(final String filter) {
        // When checkPermission returns false nothing is loaded here; a later granted permission
        // result calls loadItems again.
        if (this.storageHelper.checkPermission()) {
            new AsyncTask() {
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                // The fetch runs on a background thread, so it must not touch the views or
                // excludedItems.
                protected Object doInBackground(Object[] params) {
                    return ExludeListActivity.this.store.fetch(filter, true);
                }

                // onPostExecute runs on the UI thread, so changing the shared list and notifying
                // the adapter are done here.
                protected void onPostExecute(Object excluded) {
                    ArrayList<VideoItem> excluded2List = (ArrayList) excluded;
                    super.onPostExecute(excluded2List);
                    // The list is refilled in place rather than reassigned, so the object passed
                    // to the adapter in onCreate is the one that changes.
                    ExludeListActivity.excludedItems.clear();
                    ExludeListActivity.excludedItems.addAll(excluded2List);
                    // Sorting and the adapter refresh run only when at least one item came back.
                    if (ExludeListActivity.excludedItems.size() > 0) {
                        Collections.sort(ExludeListActivity.excludedItems, new Comparator<VideoItem>() {
                            public int compare(VideoItem lhs, VideoItem rhs) {
                                // Sorts by name, ignoring case. Items with a null name come
                                // first.
                                if (lhs.name == null || rhs.name == null) {
                                    return lhs.name == null ? (rhs.name == null ? 0 : -1) : 1;
                                }
                                // The comparison uses lowercased names, e.g. "beta" and "Alpha"
                                // become "beta" and "alpha", so Alpha sorts first.
                                return lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
                            }
                        });
                        try {
                            // The null check and the catch keep a refresh failure from propagating
                            // out of onPostExecute; the error is only printed.
                            if (ExludeListActivity.this.adapter != null) {
                                ExludeListActivity.this.adapter.notifyDataSetChanged();
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }.execute(new Void[0]);
        }
    }
}
