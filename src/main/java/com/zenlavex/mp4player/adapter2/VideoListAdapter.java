/*
 * Turns a list of VideoItem entries into RecyclerView rows: header items become date labels, and
 * the rest become video or folder rows. Row layout and visible fields follow the view type and
 * field choices read from AppController. A tap opens a folder, toggles selection, or starts
 * DemoPlayer with the shown list as its playlist after trying an interstitial ad. A long click
 * starts selection mode and the action mode set through setActionMode. selectedCount and
 * selectedSize track running totals until clearSelection or the last deselect resets them. The
 * per-item popup menu hands convert, delete, property and share to a VideoActionListener.
 */
package com.zenlavex.mp4player.adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.zenlavex.mp4player.Activity.SubFolderActivity;
import com.zenlavex.mp4player.Activity.TrimmerActivity;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.MainActivity;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;
import com.zenlavex.mp4player.Utils.MediaUtils;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Backs a RecyclerView in which items with isHeader set are drawn as date headers and all other
 * items as video rows. The videos list is the one shown. The filteredVideos list is a snapshot of
 * the full list that filter() rebuilds from.
 */
public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Either given through setActionMode or replaced by the mode a long click starts. It is
     * invalidated after each selection toggle and finished when the last selected item is
     * deselected.
     */
    protected androidx.appcompat.view.ActionMode actionMode;
    /**
     * Passed to startSupportActionMode on a long click. When it is null, a long click still enters
     * selection mode but no action bar is started.
     */
    androidx.appcompat.view.ActionMode.Callback actionModeCallback;
    /**
     * Receives the convert, delete, property and share choices from the per-item popup menu.
     */
    VideoActionListener listener;
    final Context context;
    /**
     * Copy of the full list made by syncFilteredVideos. filter() refills videos from it, so it has
     * to be resynced whenever videos gets new data by any route other than filter().
     */
    protected ArrayList<VideoItem> filteredVideos;
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    final int headerViewType = 1;
    final int videoViewType = 0;
    /**
     * Running count and total size of selected items. The first long click sets them to 1 and that
     * item's size, each tap toggle adjusts them, and they return to 0 when selection ends.
     */
    public int selectedCount = 0;
    public long selectedSize = 0;
    /**
     * While true, taps toggle selection instead of playing, and the more-options menu is built but
     * not shown.
     */
    public boolean selectionMode = false;
    /**
     * Display flags set by loadDisplayOptions from the chosen field values. They only affect rows
     * bound in list or time view, because folder rows return before they are read.
     */
    protected boolean showDuration = false;
    protected boolean showLength = false;
    protected boolean showName = false;
    protected boolean showResolution = false;
    protected boolean showExtra = false;
    protected boolean showSize = false;
    protected boolean showDate = false;
    protected boolean showLocation = false;
    /**
     * The list shown. It is the same list object the caller passed in, and filter() clears and
     * refills it in place, so the caller sees those changes.
     */
    ArrayList<VideoItem> videos;
    /**
     * The context cast to AppCompatActivity, used to start the action mode and the trimmer. A
     * context of another type makes the constructor throw ClassCastException.
     */
    final AppCompatActivity activity;
    /**
     * Each constructor sets one of these two and leaves the other null. The tap handler picks its
     * ad path by checking which one is non-null, main screen first.
     */
    SubFolderActivity subFolderActivity;
    MainActivity mainActivity;

    /**
     * syncFilteredVideos has to run after videos is assigned, since it copies from that list.
     * loadDisplayOptions then sets the flags and refreshes.
     */
    public VideoListAdapter(Context context, ArrayList<VideoItem> videos, SubFolderActivity subFolderActivity) {
        this.context = context;
        this.activity = (AppCompatActivity) this.context;
        this.videos = videos;
        this.filteredVideos = new ArrayList<VideoItem>();
        this.subFolderActivity = subFolderActivity;
        syncFilteredVideos();
        loadDisplayOptions();
    }

    /**
     * Same setup as the other constructor, but taps here call the main screen's own
     * showInterstitialAd.
     */
    public VideoListAdapter(Context context, ArrayList<VideoItem> videos, MainActivity mainActivity) {
        this.context = context;
        this.activity = (AppCompatActivity) context;
        this.videos = videos;
        this.filteredVideos = new ArrayList<VideoItem>();
        this.mainActivity = mainActivity;
        syncFilteredVideos();
        loadDisplayOptions();
    }

    /**
     * Clears every flag first so fields no longer chosen turn off, then sets one flag per chosen
     * value. For example, values {0, 5} set only showDuration and showSize. Values outside 0 to 6
     * are ignored. A null array or null element throws, which is printed, leaves the flags as far
     * as they got, and skips the refresh.
     */
    public final void loadDisplayOptions() {
        try {
            this.showDuration = false;
            this.showLength = false;
            this.showName = false;
            this.showResolution = false;
            this.showExtra = false;
            this.showSize = false;
            this.showDate = false;
            this.showLocation = false;

            Integer[] selectedFields = AppController.getSelectedFields();
            for (int i = 0; i < selectedFields.length; i++) {
                if (selectedFields[i] == 0) {
                    this.showDuration = true;
                } else if (selectedFields[i] == 1) {
                    this.showLength = true;
                } else if (selectedFields[i] == 2) {
                    this.showName = true;
                } else if (selectedFields[i] == 3) {
                    this.showResolution = true;
                } else if (selectedFields[i] == 4) {
                    this.showExtra = true;
                } else if (selectedFields[i] == 5) {
                    this.showSize = true;
                } else if (selectedFields[i] == 6) {
                    this.showDate = true;
                }
            }
            // Rebinds every row so visible holders pick up the new flags.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header rows get the header layout. Video rows pick their layout from the view type setting
     * each time a holder is created. Any setting other than folder or list uses the time layout.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == headerViewType) {
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.videolist_header_item, viewGroup, false);
            return new HeaderHolder(inflate);
        }

        if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
            return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.video_folderview_item, viewGroup, false));
        } else if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
            return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.video_filesview_item, viewGroup, false));
        }
        return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.video_timeview_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured so the anonymous listeners below can reach the adapter's fields.
        // VideoListAdapter.this reaches the same object.
        final VideoListAdapter videoListAdapter = this;

        // The item is read before the holder type is checked. The holder type came from
        // getItemViewType for this same position, so header items land in HeaderHolder.
        final com.zenlavex.mp4player.model.VideoItem item = videoListAdapter.videos.get(position);
        if (holder instanceof VideoListAdapter.HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.dateText.setText(item.headerText);
        } else if (holder instanceof VideoViewHolder) {
            try {
                final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                // Folder rows show the bucket name and a count, such as 12 giving "12 Videos", and
                // open SubFolderActivity with the bucket id and name. The return skips all
                // selection, menu and detail binding below.
                if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {

                    videoViewHolder.nameText.setText(item.bucketName);
                    videoViewHolder.videoCountText.setText(String.format("%s Videos", item.videoCount));

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Intent intent = new Intent(videoListAdapter.context, SubFolderActivity.class);
                            intent.putExtra("BucketID", item.bucketId);
                            intent.putExtra("BucketName", item.bucketName);
                            videoListAdapter.context.startActivity(intent);
                        }
                    });
                    return;
                }

                // The item and position used inside this listener are those captured when the row
                // was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (VideoListAdapter.this.selectionMode) {
                            // The item is flipped first, so the scan below sees its new state.
                            item.selected = !item.selected;
                            if (!item.selected) {
                                // Deselecting scans the whole list for any item still selected. If
                                // one remains, the totals drop by this item. If none does,
                                // selection mode and the action mode end and the totals reset to
                                // 0. For example, selecting items of 10 and 20 bytes gives count 2
                                // and size 30. Deselecting the 20-byte one leaves count 1 and size
                                // 10, and deselecting the last ends selection.
                                boolean anySelected = false;
                                for (int i = 0; i < VideoListAdapter.this.videos.size(); i++) {
                                    if (VideoListAdapter.this.videos.get(i).selected) {
                                        anySelected = true;
                                        break;
                                    }
                                }
                                if (anySelected) {
                                    VideoListAdapter.this.selectedSize -= item.size;
                                    VideoListAdapter.this.selectedCount--;
                                } else {
                                    VideoListAdapter.this.selectionMode = false;
                                    if (VideoListAdapter.this.actionMode != null) {
                                        VideoListAdapter.this.actionMode.finish();
                                    }
                                    VideoListAdapter.this.selectedSize = 0;
                                    VideoListAdapter.this.selectedCount = 0;
                                }
                            } else {
                                VideoListAdapter.this.selectedSize += item.size;
                                VideoListAdapter.this.selectedCount++;
                            }
                            if (!(VideoListAdapter.this.actionMode == null)) {
                                // Invalidating makes the action mode run its prepare callback
                                // again after the count and size changed.
                                VideoListAdapter.this.actionMode.invalidate();
                            }

                            // Rebinds only this row so its overlay or background matches the new
                            // selected state.
                            VideoListAdapter.this.notifyItemChanged(position);

                        } else {

                            // The player gets the whole shown list as its playlist, headers
                            // included. The position extra below indexes that same list, not the
                            // video-only index from getVideoIndex.
                            DemoPlayer.playlist = videoListAdapter.videos;

                            // Any exception while trying the ad is swallowed so playback still
                            // starts. The player intent is started right after this block, not
                            // when the ad closes.
                            try {
                                if (videoListAdapter.mainActivity != null) {
                                    videoListAdapter.mainActivity.showInterstitialAd();
                                } else if (videoListAdapter.subFolderActivity != null) {

                                    SubFolderActivity subFolderActivity = videoListAdapter.subFolderActivity;

                                    // The ad is shown only when one exists, is loaded and is not
                                    // invalidated. Each other case hides the progress indicator
                                    // and requests a new ad.
                                    if (FacebookAdsManager.getInterstitialAd() != null) {

                                        if (FacebookAdsManager.getInterstitialAd().isAdLoaded()) {

                                            if (!FacebookAdsManager.getInterstitialAd().isAdInvalidated()) {
                                                // Shows a progress indicator, then posts the ad show
                                                // 1500 ms later on the current thread's looper. If
                                                // show throws, a new ad is requested and the
                                                // progress is hidden.
                                                subFolderActivity.adHelper.showProgress(subFolderActivity);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            FacebookAdsManager.getInterstitialAd().show();

                                                        } catch (Exception e) {
                                                            FacebookAdsManager.loadInterstitialAd(subFolderActivity, subFolderActivity.getString(R.string.FB_INTERSTITIAl_ID));
                                                            subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                                        }

                                                    }
                                                }, 1500);
                                                // Attaches a listener through a load call made right
                                                // away, before the delayed show runs. The listener
                                                // hides the progress on dismiss, click, impression
                                                // or error, and on error also requests a fresh ad.
                                                FacebookAdsManager.getInterstitialAd().loadAd(FacebookAdsManager.getInterstitialAd().buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                                                    @Override
                                                    public void onInterstitialDisplayed(Ad ad) {
                                                        // Interstitial displayed callback
                                                    }

                                                    @Override
                                                    public void onInterstitialDismissed(Ad ad) {

                                                        subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                                    }

                                                    @Override
                                                    public void onError(Ad ad, AdError adError) {
                                                        subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                                        FacebookAdsManager.loadInterstitialAd(subFolderActivity, subFolderActivity.getString(R.string.FB_INTERSTITIAl_ID));
                                                    }

                                                    @Override
                                                    public void onAdLoaded(Ad ad) {

                                                    }

                                                    @Override
                                                    public void onAdClicked(Ad ad) {
                                                        subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                                    }

                                                    @Override
                                                    public void onLoggingImpression(Ad ad) {
                                                        subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                                        // Ad impression logged callback
                                                    }
                                                }).build());

                                            } else {
                                                subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                                FacebookAdsManager.loadInterstitialAd(subFolderActivity, subFolderActivity.getString(R.string.FB_INTERSTITIAl_ID));
                                            }
                                        } else {

                                            subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                            FacebookAdsManager.loadInterstitialAd(subFolderActivity, subFolderActivity.getString(R.string.FB_INTERSTITIAl_ID));
                                        }
                                    } else {

                                        subFolderActivity.adHelper.hideProgress(subFolderActivity);
                                        FacebookAdsManager.loadInterstitialAd(subFolderActivity, subFolderActivity.getString(R.string.FB_INTERSTITIAl_ID));
                                    }


                                }

                            } catch (Exception ignored) {
                            }
                            // Extras for the player: the file path, the row position in the shown
                            // list, and a flag marking a local file.
                            Intent intent = new Intent(videoListAdapter.context, DemoPlayer.class);
                            intent.putExtra("videoPath", item.path);
                            intent.putExtra("position", position);
                            intent.putExtra("isStream", false);

                            videoListAdapter.context.startActivity(intent);
                        }

                    }
                });


                // A long click acts only outside selection mode. It starts selection with this
                // item as the only one, so the totals are set to this item rather than added to.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View view) {
                        try {
                            if (!VideoListAdapter.this.selectionMode) {
                                System.out.println(">>>> onLongClick adapter item::::" + position);
                                VideoListAdapter.this.selectionMode = true;
                                item.selected = true;
                                VideoListAdapter.this.selectedSize = item.size;
                                VideoListAdapter.this.selectedCount = 1;
                                if (VideoListAdapter.this.actionModeCallback != null) {
                                    // The mode returned here is kept, so later taps can invalidate
                                    // or finish it.
                                    VideoListAdapter.this.actionMode = VideoListAdapter.this.activity.startSupportActionMode(VideoListAdapter.this.actionModeCallback);
                                }

                                VideoListAdapter.this.notifyItemChanged(position);
                            }
                        } catch (Exception ignored) {
                        }

                        // Returning true consumes the long press, so the tap listener does not
                        // also fire for it.
                        return true;
                    }
                });


                // findViewById returns null when the inflated layout has no more-options view, so
                // the menu is wired only when the button was found.
                if (videoViewHolder.moreButton != null) {
                    videoViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public final void onClick(View view) {

                            PopupMenu popup = new PopupMenu(VideoListAdapter.this.context, videoViewHolder.moreButton);
                            popup.getMenuInflater().inflate(R.menu.video_item_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public final boolean onMenuItemClick(MenuItem menuItem) {
                                    Intent intent;
                                    switch (menuItem.getItemId()) {
                                        case R.id.op_menu_convrtmp3:

                                            // Convert is the only action that hands the item
                                            // straight to the listener.
                                            listener.onConvert(item);
                                            break;
                                        case R.id.op_menu_cutvideo:

                                            intent = new Intent(VideoListAdapter.this.activity, TrimmerActivity.class);
                                            // Seconds for the trimmer, from item.duration divided
                                            // by 1000 and truncated; for example, "95000" gives
                                            // 95. A null or non-numeric duration leaves the
                                            // default of 30.
                                            int duration = 30;
                                            try {
                                                duration = (int) (Long.parseLong(item.duration) / 1000);
                                            } catch (Exception e) {

                                            }
                                            intent.putExtra("EXTRA_VIDEO_DURATION", duration);
                                            intent.putExtra("EXTRA_VIDEO_PATH", item.path);
                                            // Request code 100 is the value the launching activity
                                            // receives back with the trimmer's result.
                                            VideoListAdapter.this.activity.startActivityForResult(intent, 100);
                                            break;
                                        case R.id.op_menu_delete:

                                            // Delete, property and share take no item argument, so
                                            // the menu marks this item selected before calling the
                                            // listener.
                                            item.selected = true;
                                            listener.onDelete();
                                            break;
                                        case R.id.op_menu_play:

                                            // Unlike a tap, this path tries no ad and sends no
                                            // position extra.
                                            DemoPlayer.playlist = videoListAdapter.videos;
                                            Intent intent2 = new Intent(VideoListAdapter.this.context, DemoPlayer.class);
                                            intent2.putExtra("videoPath", item.path);
                                            intent2.putExtra("isStream", false);
                                            VideoListAdapter.this.context.startActivity(intent2);
                                            break;
                                        case R.id.op_menu_property:
                                            item.selected = true;
                                            listener.onProperty();
                                            break;
                                        case R.id.op_menu_share:
                                            item.selected = true;
                                            listener.onShare();
                                            break;
                                        default:
                                            break;
                                    }
                                    // Returning false reports the click as unhandled. Each case
                                    // has already run by then.
                                    return false;
                                }
                            });
                            // The menu is built and wired on every press, but only shown outside
                            // selection mode.
                            if (!VideoListAdapter.this.selectionMode) {
                                popup.show();
                            }
                        }
                    });
                }
                // Non-list layouts show the selection overlay, while the list layout tints the row
                // background and hides the overlay. Both states are set explicitly because a
                // recycled holder keeps the previous item's look.
                if (item.selected) {
                    if (!AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
                        videoViewHolder.selectionLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
                        videoViewHolder.selectionLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
                        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    }
                    videoViewHolder.selectionLayout.setVisibility(View.GONE);
                }
                // Default name and formatted duration. List view may overwrite the name below.
                videoViewHolder.nameText.setText(item.name);
                videoViewHolder.durationText.setText(MediaUtils.formatDuration(item.duration));

                // Glide loads a frame from the video at this path into the thumbnail,
                // center-cropped with a cross-fade.
                Glide.with(context).load(item.path).centerCrop().crossFade().into(videoViewHolder.thumbnail);

                // List rows fill every detail text first, then the flags decide which ones stay
                // visible.
                if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {

                    videoViewHolder.durationSecText.setText("Length " + MediaUtils.formatDuration(item.duration));
                    videoViewHolder.locationText.setText(item.folderPath);
                    videoViewHolder.dateText.setText(MediaUtils.reformatDate(item.date.toString()));
                    videoViewHolder.sizeText.setText(MediaUtils.formatFileSize(item.size));

                    // showDuration switches between the thumbnail card and the placeholder image
                    // here. It does not control a duration text.
                    if (showDuration) {
                        videoViewHolder.thumbCard.setVisibility(View.VISIBLE);
                        videoViewHolder.dummyImage.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.thumbCard.setVisibility(View.GONE);
                        videoViewHolder.dummyImage.setVisibility(View.VISIBLE);
                    }

                    // The "Length" text shows only with showLength on and showDuration off. With
                    // both on it is hidden here, while lengthLayout below still shows.
                    if (showLength && !showDuration) {
                        videoViewHolder.durationSecText.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.durationSecText.setVisibility(View.GONE);
                    }

                    // With showName on, the full file name is kept. Otherwise the extension is
                    // dropped, so "clip.mp4" becomes "clip".
                    if (showName) {
                        videoViewHolder.nameText.setText(item.name);
                    } else {
                        // Name without its extension; names without one are shown whole
                        int dotIndex = item.name.lastIndexOf(".");
                        String filename = dotIndex >= 0 ? item.name.substring(0, dotIndex) : item.name;
                        videoViewHolder.nameText.setText(filename);
                    }

                    if (showResolution) {
                        videoViewHolder.resolutionText.setVisibility(View.VISIBLE);
                        // Keeps the text after the last '*', trimmed, and adds "p", so "1920 *
                        // 1080" becomes "1080p". Without a '*', lastIndexOf gives -1 and the whole
                        // trimmed string is kept.
                        String resolution = item.resolution.substring(item.resolution.lastIndexOf("*") + 1, item.resolution.length()).trim();
                        videoViewHolder.resolutionText.setText(resolution + "p");
                    } else {
                        videoViewHolder.resolutionText.setVisibility(View.GONE);
                    }

                    // showExtra controls the folder path text.
                    if (showExtra) {
                        videoViewHolder.locationText.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.locationText.setVisibility(View.GONE);
                    }

                    if (showDate) {
                        videoViewHolder.dateText.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.dateText.setVisibility(View.GONE);
                    }

                    if (showSize) {
                        videoViewHolder.sizeText.setVisibility(View.VISIBLE);
                    } else {
                        videoViewHolder.sizeText.setVisibility(View.GONE);
                    }
                }

                // Time view has no thumbnail card, so showDuration toggles the thumbnail image
                // itself against the placeholder.
                if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
                    if (showDuration) {
                        videoViewHolder.thumbnail.setVisibility(View.VISIBLE);
                        videoViewHolder.dummyImage.setVisibility(View.GONE);
                    } else {
                        videoViewHolder.thumbnail.setVisibility(View.GONE);
                        videoViewHolder.dummyImage.setVisibility(View.VISIBLE);
                    }
                }

                // Applies to list and time rows alike, after the view-specific settings above.
                if (showLength) {
                    videoViewHolder.lengthLayout.setVisibility(View.VISIBLE);
                } else {
                    videoViewHolder.lengthLayout.setVisibility(View.GONE);
                }


            } catch (Exception ignored) {
            }
        }
    }

    // Index of the item among the non-header items, counting up to the given position
    public final int getVideoIndex(int position) {
        // For example, with [header, video, video, header, video], position 4 counts 3 and returns
        // 2. A header position never matches inside the non-header branch, so it and any
        // out-of-range position count every video and return the last video's index.
        int count = 0;
        try {
            for (int index = 0; index < this.videos.size(); index++) {
                if (!videos.get(index).isHeader) {
                    count++;
                    if (index == position) {
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Makes the count zero-based. With no video items the result is 0.
        if (count > 0) {
            return count - 1;
        }
        return count;
    }

    /**
     * Clears the flag on every item and zeroes the totals. It does not finish actionMode itself.
     */
    protected final void clearSelection() {
        this.selectionMode = false;
        for (int i = 0; i < this.videos.size(); i++) {
            videos.get(i).selected = false;
        }

        selectedSize = 0;
        selectedCount = 0;
        // A full refresh, since any number of rows may have changed their look.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemViewType(int position) {
        try {
            // Header items get the header type; null entries and other items fall back to the
            // video type, and so does any exception, such as an index out of range.
            if (videos.get(position) == null || !videos.get(position).isHeader) {
                return videoViewType;
            }

            return headerViewType;
        } catch (Exception e) {
            return videoViewType;
        }
    }


    @Override
    public final int getItemCount() {
        // A null list is reported as empty instead of throwing.
        return this.videos == null ? 0 : this.videos.size();
    }

    /**
     * The callback is what a long click passes to startSupportActionMode. The stored mode is
     * replaced by whatever that call returns.
     */
    public final void setActionMode(androidx.appcompat.view.ActionMode mode, androidx.appcompat.view.ActionMode.Callback callback) {
        this.actionMode = mode;
        this.actionModeCallback = callback;
    }

    /**
     * Copies references only, so a selected flag set on an item is seen through both lists.
     */
    public final void syncFilteredVideos() {
        this.filteredVideos.clear();
        this.filteredVideos.addAll(this.videos);
    }

    /**
     * Rebuilds the shown list from the snapshot. An empty query restores every item, headers
     * included. A non-empty query keeps only non-header items, so headers vanish from results. In
     * folder view it matches on bucketName, otherwise on name, both lowercased with the default
     * locale. A null str throws before the list is touched.
     */
    public final void filter(String str) {
        try {
            // Debug output of both list sizes before filtering.
            System.out.println("mainArray :- " + this.videos.size());
            System.out.println("filterArray :- " + this.filteredVideos.size());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // str is used without a null check, so a null query throws here, before videos is cleared.
        String query = str.toLowerCase(Locale.getDefault());
        // Clearing in place means the caller's list changes too.
        this.videos.clear();
        if (query.length() == 0) {
            this.videos.addAll(this.filteredVideos);
        } else {
            for (VideoItem vd : this.filteredVideos) {
                if (AppController.getViewType().equalsIgnoreCase("folder_viewtype")) {
                    if (!vd.isHeader && vd.bucketName != null && vd.bucketName.toLowerCase(Locale.getDefault()).contains(query)) {
                        this.videos.add(vd);
                    }
                } else if (!vd.isHeader && vd.name != null && vd.name.toLowerCase(Locale.getDefault()).contains(query)) {
                    this.videos.add(vd);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so an id follows the slot rather than the item when
        // filtering reorders the list.
        return position;
    }

    /**
     * Holds the header row's date text, which onBindViewHolder fills from headerText.
     */
    final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView dateText;

        HeaderHolder(View view) {
            super(view);
            this.dateText = (TextView) view.findViewById(R.id.imagesDate);
        }
    }


    /**
     * Looks up every view any video layout might hold. Views missing from the layout that was
     * inflated stay null.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CardView thumbCard;
        ImageView moreButton;
        RelativeLayout selectionLayout;
        TextView nameText;
        TextView durationText;
        TextView locationText, sizeText, resolutionText, dateText, videoCountText, durationSecText;
        LinearLayout lengthLayout;
        AppCompatImageView dummyImage;

        VideoViewHolder(View view) {
            super(view);

            this.thumbnail = (ImageView) view.findViewById(R.id.aspectImage);
            this.dummyImage = (AppCompatImageView) view.findViewById(R.id.dummyImage);
            this.thumbCard = (CardView) view.findViewById(R.id.img_thumb_card);
            this.moreButton = (ImageView) view.findViewById(R.id.more_option);
            this.selectionLayout = (RelativeLayout) view.findViewById(R.id.selectionLayout);
            this.nameText = (TextView) view.findViewById(R.id.txtVideoName);
            this.durationText = (TextView) view.findViewById(R.id.txtDuration);
            this.durationSecText = (TextView) view.findViewById(R.id.txtDurationSec);
            this.locationText = (TextView) view.findViewById(R.id.txtLocation);
            this.dateText = (TextView) view.findViewById(R.id.txtDate);
            this.sizeText = (TextView) view.findViewById(R.id.txtSize);
            this.resolutionText = (TextView) view.findViewById(R.id.txtResolution);
            this.videoCountText = (TextView) view.findViewById(R.id.txtVideoCount);
            this.lengthLayout = (LinearLayout) view.findViewById(R.id.videoLengthLinear);

        }
    }

    /**
     * Only onConvert receives the item. For the other three, the popup menu sets the item's
     * selected flag before calling.
     */
    public interface VideoActionListener {
        void onConvert(VideoItem clip);

        void onDelete();

        void onProperty();

        void onShare();
    }
}
