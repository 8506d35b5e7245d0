/*
 * Binds a list of videos to a RecyclerView, plays a tapped video, and runs a multi-select mode
 * started by a long press. Which detail fields a row shows is read once at construction from
 * AppController's selected-field ids into the show flags; on each bind, AppController's current
 * view type decides which views those flags affect. Selection lives in each VideoItem's selected
 * flag plus the public selectedSize and selectedCount totals, kept up by the click handlers and
 * refreshed in the host's ActionMode through invalidate. Popup actions other than play and trim
 * are passed to actionListener, which must be set before the popup menu is used.
 */
package com.zenlavex.mp4player.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlavex.mp4player.Activity.TrimmerActivity;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.Utils.MediaUtils;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.util.ArrayList;

public final class VideoFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final Context context;
    final AppCompatActivity activity;
    /**
     * Held by reference: selection flags are written into these items, and the same list becomes
     * DemoPlayer's playlist.
     */
    ArrayList<VideoItem> videoList;
    /**
     * Display flags, all false until the constructor maps field ids: 0 thumbnail card, 1 duration
     * layout, 2 full name, 3 resolution, 4 location, 5 size, 6 date.
     */
    protected boolean showCardThumb = false;
    protected boolean showDurationLayout = false;
    protected boolean showFullName = false;
    protected boolean showResolution = false;
    protected boolean showVideoCount = false;
    protected boolean showLocation = false;
    protected boolean showSize = false;
    protected boolean showDate = false;
    /**
     * Set when a long press starts selection while actionModeCallback is non-null; finished when a
     * tap deselects the last selected item.
     */
    public ActionMode actionMode;
    public ActionMode.Callback actionModeCallback;
    public ActionListener actionListener;
    public boolean inSelectionMode = false;
    /**
     * Running totals rather than recomputed sums. Example: long press a 10 MB item gives 10 MB and
     * 1, tapping a 5 MB item gives 15 MB and 2, tapping the first again gives 5 MB and 1.
     */
    public long selectedSize = 0;
    public int selectedCount = 0;

    public VideoFilesAdapter(Context context, ArrayList<VideoItem> videoList) {
        this.context = context;
        this.activity = (AppCompatActivity) context;
        this.videoList = videoList;
        showCardThumb = false;
        showDurationLayout = false;
        showFullName = false;
        showResolution = false;
        showVideoCount = false;
        showLocation = false;
        showSize = false;
        showDate = false;
        // Flags only turn on here: duplicate ids set the same flag again, ids outside 0 to 6 match
        // no branch, and an empty array leaves every flag false.
        Integer[] selectedIds = AppController.getSelectedFields();
        for (int i = 0; i < selectedIds.length; i++) {
            if (selectedIds[i] == 0) {
                showCardThumb = true;
            } else if (selectedIds[i] == 1) {
                showDurationLayout = true;
            } else if (selectedIds[i] == 2) {
                showFullName = true;
            } else if (selectedIds[i] == 3) {
                showResolution = true;
            } else if (selectedIds[i] == 4) {
                showLocation = true;
            } else if (selectedIds[i] == 5) {
                showSize = true;
            } else if (selectedIds[i] == 6) {
                showDate = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike deselecting the last item by tap, this leaves actionMode open; only the flags and
     * totals are reset.
     */
    public final void clearSelection() {
        inSelectionMode = false;
        for (int i = 0; i < videoList.size(); i++) {
            videoList.get(i).selected = false;
        }
        selectedSize = 0;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    // Index of the given position among non-header items.
    public final int countVisibleBefore(int position) {
        // Counts non-header items up to and including position, then drops one. Example: for
        // [header, video, video, header, video] and position 4, count reaches 3 and 2 is returned.
        // If position is a header or past the end there is no break, so the result is the index of
        // the last non-header item.
        int count = 0;
        try {
            for (int i = 0; i < videoList.size(); i++) {
                if (!videoList.get(i).isHeader) {
                    count++;
                    if (i == position) {
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // The guard keeps an empty count at 0 instead of -1; an exception caught above returns
        // whatever count had been reached.
        return count > 0 ? count - 1 : count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_filesview_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Listeners are rebuilt on every bind and capture this item and position; visibility and
        // background are set in every branch below because holders are recycled.
        VideoItem item = videoList.get(position);
        VideoViewHolder vh = (VideoViewHolder) holder;

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap toggles this item and adjusts the totals instead of
                // playing it.
                if (inSelectionMode) {
                    item.selected = !item.selected;
                    // On deselect, the whole list is scanned for any item still selected; if none
                    // remain, selection mode ends and the totals are zeroed rather than
                    // decremented.
                    if (!item.selected) {
                        boolean hasSelected = false;
                        int i = 0;
                        while (true) {
                            if (i >= videoList.size()) {
                                break;
                            }
                            if (videoList.get(i).selected) {
                                hasSelected = true;
                                break;
                            }
                            i++;
                        }
                        if (!hasSelected) {
                            inSelectionMode = false;
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            selectedSize = 0;
                            selectedCount = 0;
                        } else {
                            selectedSize -= item.size;
                            selectedCount--;
                        }
                    } else {
                        selectedSize += item.size;
                        selectedCount++;
                    }
                    // invalidate makes the ActionMode run its prepare callback again, so it can
                    // show the new totals.
                    if (actionMode != null) {
                        actionMode.invalidate();
                    }
                    notifyItemChanged(position);
                } else {
                    // Outside selection mode the full list goes to DemoPlayer through its static
                    // playlist field, and the tapped path picks the starting video.
                    DemoPlayer.playlist = videoList;
                    Intent intent = new Intent(context, DemoPlayer.class);
                    intent.putExtra("videoPath", item.path);
                    intent.putExtra("isStream", false);
                    context.startActivity(intent);
                }
            }
        });

        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    // Only the first long press enters selection mode, resetting the totals to
                    // this one item; later long presses are consumed by returning true without
                    // changing anything, so further items are added by tapping.
                    if (!inSelectionMode) {
                        System.out.println(">>>> onLongClick adapter item::::" + position);
                        inSelectionMode = true;
                        item.selected = true;
                        selectedSize = item.size;
                        selectedCount = 1;
                        if (actionModeCallback != null) {
                            // With no callback set, selection mode still starts but no ActionMode
                            // is shown.
                            actionMode = activity.startSupportActionMode(actionModeCallback);
                        }
                        notifyItemChanged(position);
                    }
                } catch (Exception ignored) {
                }
                return true;
            }
        });

        vh.moreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context, vh.moreOption);
                popupMenu.getMenuInflater().inflate(R.menu.video_item_menu, popupMenu.getMenu());
                // The unfavorite entry is made visible for every item.
                popupMenu.getMenu().findItem(R.id.op_menu_unfavorite).setVisible(true);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item1) {
                        switch (item1.getItemId()) {
                            case R.id.op_menu_convrtmp3:
                                actionListener.convertToMp3(item);
                                break;
                            case R.id.op_menu_unfavorite:
                                // Passes the adapter position as captured at bind time, not the
                                // item.
                                actionListener.removeFavorite(position);
                                break;
                            case R.id.op_menu_delete:
                                // Delete, share and properties take no item argument, so this item
                                // is first marked selected for the listener to act on.
                                item.selected = true;
                                actionListener.deleteSelected();
                                break;
                            case R.id.op_menu_share:
                                item.selected = true;
                                actionListener.shareSelected();
                                break;
                            case R.id.op_menu_play:
                                DemoPlayer.playlist = videoList;
                                Intent playIntent = new Intent(context, DemoPlayer.class);
                                playIntent.putExtra("videoPath", item.path);
                                playIntent.putExtra("isStream", false);
                                context.startActivity(playIntent);
                                break;
                            case R.id.op_menu_property:
                                item.selected = true;
                                actionListener.showProperties();
                                break;
                            case R.id.op_menu_cutvideo:
                                Intent trimIntent = new Intent(activity, TrimmerActivity.class);
                                // Integer division by 1000 truncates, e.g. a duration of "125400"
                                // gives 125; a duration string that is not a number throws
                                // NumberFormatException.
                                trimIntent.putExtra("EXTRA_VIDEO_DURATION", (int) (Long.parseLong(item.duration) / 1000));
                                trimIntent.putExtra("EXTRA_VIDEO_PATH", item.path);
                                activity.startActivityForResult(trimIntent, 100);
                                break;
                        }
                        return false;
                    }
                });
                // The menu is built on every tap but shown only outside selection mode.
                if (!inSelectionMode) {
                    popupMenu.show();
                }
            }
        });

        // In list view a selected row is shown by its background color; in other view types by the
        // selection overlay.
        if (item.selected) {
            if (!AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
                vh.selectionLayout.setVisibility(View.VISIBLE);
            } else {
                vh.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selection_color));
                vh.selectionLayout.setVisibility(View.GONE);
            }
        } else {
            if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
                vh.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            vh.selectionLayout.setVisibility(View.GONE);
        }

        vh.nameText.setText(item.name);
        vh.durationText.setText(MediaUtils.formatDuration(item.duration));

        // Glide loads the thumbnail straight from the video's file path.
        Glide.with(context)
                .load(item.path)
                .centerCrop()
                .crossFade()
                .into(vh.thumbnail);

        // The detail texts are filled in before the flags below decide their visibility, so a flag
        // only changes whether a text shows.
        if (AppController.getViewType().equalsIgnoreCase("list_viewtype")) {
            vh.durationSecText.setText("Length " + MediaUtils.formatDuration(item.duration));
            vh.locationText.setText(item.folderPath);
            vh.dateText.setText(MediaUtils.formatDate(item.date));
            vh.sizeText.setText(MediaUtils.formatFileSize(item.size));

            if (showCardThumb) {
                vh.cardThumb.setVisibility(View.VISIBLE);
                vh.placeholderImage.setVisibility(View.GONE);
            } else {
                vh.cardThumb.setVisibility(View.GONE);
                vh.placeholderImage.setVisibility(View.VISIBLE);
            }

            // With both thumbnail and duration flags on, this secondary length text stays hidden
            // and only lengthLayout shows the duration.
            if (showDurationLayout && !showCardThumb) {
                vh.durationSecText.setVisibility(View.VISIBLE);
            } else {
                vh.durationSecText.setVisibility(View.GONE);
            }

            if (showFullName) {
                vh.nameText.setText(item.name);
            } else {
                // Cuts at the last dot, e.g. "clip.final.mp4" becomes "clip.final"; a name with no
                // dot is kept whole.
                int dotIndex = item.name.lastIndexOf(".");
                String nameWithoutExt = dotIndex >= 0 ? item.name.substring(0, dotIndex) : item.name;
                vh.nameText.setText(nameWithoutExt);
            }

            if (showResolution) {
                vh.resolutionText.setVisibility(View.VISIBLE);
                // Keeps the text after the last '*' and appends "p", e.g. "1920 * 1080" becomes
                // "1080p"; with no '*', lastIndexOf gives -1 and the whole string is used.
                String res = item.resolution.substring(item.resolution.lastIndexOf("*") + 1, item.resolution.length()).trim();
                vh.resolutionText.setText(res + "p");
            } else {
                vh.resolutionText.setVisibility(View.GONE);
            }

            if (showLocation) {
                vh.locationText.setVisibility(View.VISIBLE);
            } else {
                vh.locationText.setVisibility(View.GONE);
            }

            if (showDate) {
                vh.dateText.setVisibility(View.VISIBLE);
            } else {
                vh.dateText.setVisibility(View.GONE);
            }

            if (showSize) {
                vh.sizeText.setVisibility(View.VISIBLE);
            } else {
                vh.sizeText.setVisibility(View.GONE);
            }
        }

        // Time view toggles the thumbnail image itself, where list view toggles its card.
        if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
            if (showCardThumb) {
                vh.thumbnail.setVisibility(View.VISIBLE);
                vh.placeholderImage.setVisibility(View.GONE);
            } else {
                vh.thumbnail.setVisibility(View.GONE);
                vh.placeholderImage.setVisibility(View.VISIBLE);
            }
        }

        // Applies in every view type, unlike the blocks above.
        if (showDurationLayout) {
            vh.lengthLayout.setVisibility(View.VISIBLE);
        } else {
            vh.lengthLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return (videoList == null) ? 0 : videoList.size();
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so an id does not follow its item if the list changes.
        return i;
    }

    /**
     * Looks up the row's child views once per holder, so binding does not search the layout again.
     */
    final class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CardView cardThumb;
        AppCompatImageView placeholderImage;
        ImageView moreOption;
        TextView nameText;
        TextView durationText;
        TextView videoCountText;
        LinearLayout lengthLayout;
        TextView durationSecText;
        TextView resolutionText;
        TextView locationText;
        TextView dateText;
        TextView sizeText;
        RelativeLayout selectionLayout;

        VideoViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.aspectImage);
            placeholderImage = (AppCompatImageView) view.findViewById(R.id.dummyImage);
            cardThumb = (CardView) view.findViewById(R.id.img_thumb_card);
            moreOption = (ImageView) view.findViewById(R.id.more_option);
            selectionLayout = (RelativeLayout) view.findViewById(R.id.selectionLayout);
            nameText = (TextView) view.findViewById(R.id.txtVideoName);
            durationText = (TextView) view.findViewById(R.id.txtDuration);
            durationSecText = (TextView) view.findViewById(R.id.txtDurationSec);
            locationText = (TextView) view.findViewById(R.id.txtLocation);
            dateText = (TextView) view.findViewById(R.id.txtDate);
            sizeText = (TextView) view.findViewById(R.id.txtSize);
            resolutionText = (TextView) view.findViewById(R.id.txtResolution);
            videoCountText = (TextView) view.findViewById(R.id.txtVideoCount);
            lengthLayout = (LinearLayout) view.findViewById(R.id.videoLengthLinear);
        }
    }

    /**
     * Implemented by the host; removeFavorite receives the adapter position, convertToMp3 receives
     * the item, and the other calls follow this adapter marking the item selected.
     */
    public interface ActionListener {
        void deleteSelected();
        void removeFavorite(int position);
        void convertToMp3(VideoItem item);
        void shareSelected();
        void showProperties();
    }
}
