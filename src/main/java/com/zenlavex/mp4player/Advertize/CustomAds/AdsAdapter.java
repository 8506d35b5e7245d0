/*
 * Binds ad entries to grid cells: each VideoDetails carries the app's package in title, its
 * display name in path and its icon URL in bucketId, as AdsDownloader fills them. onBindViewHolder
 * shows the name and prefers the icon cached in the hidden package-named folder on external
 * storage. When no usable cached file exists, it loads the URL with Glide instead. Tapping a cell
 * opens that package's Play Store page. The list reference passed in is kept, not copied, so
 * changes the owning activity makes appear after notifyDataSetChanged.
 */
package com.zenlavex.mp4player.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.zenlavex.mp4player.model.VideoDetails;

import hd.player.videoplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    private ArrayList<VideoDetails> ads;

    public AdsAdapter(Context context, ArrayList<VideoDetails> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.custom_ads_item, viewGroup, false);
        return new AdViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final VideoDetails videoDetails = this.ads.get(i);
        final AdViewHolder adsViewHolder = (AdViewHolder) viewHolder;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // title holds the package name, so an entry with title "a.b.c" opens the store
                // page with id=a.b.c.
                String url = "https://play.google.com/store/apps/details?id=" + videoDetails.title;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                AdsAdapter.this.context.startActivity(i);
            }
        });

        adsViewHolder.title.setText(videoDetails.path);

        // The same path AdsDownloader writes the icon to: <external storage>/.<this app's
        // package>/<ad package>.jpg.
        File file = new File(Environment.getExternalStorageDirectory() + "/." + this.context.getPackageName() + "/" + videoDetails.title + ".jpg");

        // Prefer the cached icon, otherwise load it from its URL
        File folder = new File(Environment.getExternalStorageDirectory() + "/." + this.context.getPackageName());
        if (file.exists() && isInsideFolder(folder, file)) {
            DrawableRequestBuilder<File> mRequest = Glide.with(this.context).from(File.class).load(file);
            mRequest.centerCrop().crossFade().into(adsViewHolder.icon);
        } else {
            Glide.with(this.context).load(videoDetails.bucketId).centerCrop().crossFade().into(adsViewHolder.icon);
        }
    }

    /**
     * Appending the separator stops a sibling such as "/sdcard/.pkgX/a.jpg" from passing as inside
     * folder "/sdcard/.pkg". Canonical paths resolve ".." segments in the title, so a file that
     * lands outside the folder fails and the icon comes from the URL instead. An IOException also
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        if (this.ads == null) {
            return 0;
        }
        return this.ads.size();
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    final class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, description;

        AdViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivAppIcon);
            title = view.findViewById(R.id.txtAppName);
            description = view.findViewById(R.id.tvAppDesc);
        }
    }
}
