/*
 * Shows the saved ads in a three-column grid with pull-to-refresh. loadAds reads the two JSON
 * strings AdsDownloader stored in AppController and decodes each into a list. It copies the first
 * list into the ads list the adapter holds and swaps in an empty-state layout when nothing is
 * shown. The same method runs at creation and on every refresh gesture.
 */
package com.zenlavex.mp4player.Advertize.CustomAds;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.mp4player.model.VideoDetails;

import hd.player.videoplayer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomAdsActivity extends AppCompatActivity {
    public ArrayList<VideoDetails> ads;
    ArrayList<VideoDetails> firstAds;
    ArrayList<VideoDetails> secondAds;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AdsAdapter adapter;
    private CustomAdsActivity activity;

    private LinearLayout noAdsLayout;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Gson needs this captured generic type to build VideoDetails elements; a raw List class would
     * yield maps.
     */
    Type adListType = new TypeToken<List<VideoDetails>>() {
    }.getType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_ads);

        this.activity = this;

        this.toolbar = findViewById(R.id.toolbar);
        setTitle(R.string.more_apps);
        this.setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        findViewById(R.id.loutNativeAds);

        // This list must exist before the adapter is built: AdsAdapter keeps this exact list, so
        // loadAds updates the grid by changing it in place.
        this.ads = new ArrayList<>();

        this.adapter = new AdsAdapter(this , this.ads);

        this.noAdsLayout = findViewById(R.id.no_vdo_found_layout);

        this.recyclerView = findViewById(R.id.excludeRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(this.adapter);

        this.swipeRefresh = findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3);
        this.swipeRefresh.setOnRefreshListener(new AdsRefreshListener(this));

        // Runs last because loadAds uses swipeRefresh and adapter, which are assigned above.
        loadAds();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    public final void loadAds() {
        this.swipeRefresh.setRefreshing(true);
        this.ads.clear();

        // An empty string means nothing was stored and gives an empty list without calling Gson.
        if (!com.zenlavex.mp4player.AppController.getAdsData1().equals("")) {
            this.firstAds = new Gson().fromJson(com.zenlavex.mp4player.AppController.getAdsData1(), this.adListType);
        } else {
            this.firstAds = new ArrayList<>();
        }

        if (!com.zenlavex.mp4player.AppController.getAdsData2().equals("")) {
            this.secondAds = new Gson().fromJson(com.zenlavex.mp4player.AppController.getAdsData2(), this.adListType);
        } else {
            this.secondAds = new ArrayList<>();
        }

        // Only the first ad set is shown
        this.ads.addAll(this.firstAds);
        // Needed because the list was changed in place rather than replaced.
        this.adapter.notifyDataSetChanged();

        // With no ads, the whole refresh layout is hidden and the no-ads view is shown instead.
        if(this.ads.size() <=0){
            this.swipeRefresh.setVisibility(View.GONE);
            this.noAdsLayout.setVisibility(View.VISIBLE);
        }else{
            this.swipeRefresh.setVisibility(View.VISIBLE);
            this.noAdsLayout.setVisibility(View.GONE);
        }

        this.swipeRefresh.setRefreshing(false);
    }
}
