/*
 * Shows folders in a RecyclerView and lets the user hide or show each one. Each row binds an
 * item's folder name and folder path plus a status label: "Show" in the accent color with the path
 * struck through while the folder is excluded, "Hide" in black otherwise. Tapping the label stores
 * the change in AppController by folder id, flips the item's flag in the list given to the
 * constructor and rebinds every row.
 */
package com.zenlavex.mp4player.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.util.ArrayList;

public final class ExcludeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final AppCompatActivity activity;
    /**
     * Kept by reference, so flags flipped here are seen by anything else holding the same list.
     */
    private ArrayList<VideoItem> excludedList;

    public ExcludeListAdapter(Context context, ArrayList<VideoItem> excludedList) {
        this.context = context;
        // The cast throws ClassCastException unless the context is an AppCompatActivity.
        activity = (AppCompatActivity) context;
        this.excludedList = excludedList;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.exclude_list_item, parent, false);
        return new ExcludeViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItem item = excludedList.get(position);
        ExcludeViewHolder vh = (ExcludeViewHolder) holder;

        vh.nameText.setText(item.folderName);
        vh.countText.setText(item.folderPath);

        // Both branches set label, color and strike-through, because a recycled holder keeps the
        // previous row's state; OR adds the flag, and AND with its complement removes it while
        // leaving other paint flags alone.
        if (item.excluded) {
            vh.statusText.setText("Show");
            vh.statusText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            vh.countText.setPaintFlags(vh.countText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            vh.statusText.setText("Hide");
            vh.statusText.setTextColor(ContextCompat.getColor(context, R.color.black));
            vh.countText.setPaintFlags(vh.countText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // A new listener is made on each bind, so it acts on the item now bound to this holder.
        vh.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.isForeground = true;
                if (item.excluded) {
                    AppController.removeFromExcluded(item.folderId);
                } else {
                    AppController.addToExcluded(item.folderId);
                }
                // The flag is flipped only after AppController is updated, so item.excluded always
                // names the state that was just stored.
                item.excluded = !item.excluded;
                // Rebinds all rows rather than only this one, redrawing label, color and
                // strike-through from the new flag.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return (excludedList == null) ? 0 : excludedList.size();
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so an id does not follow its item if the list changes.
        return i;
    }

    final class ExcludeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        TextView countText;
        TextView statusText;

        ExcludeViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.aspectImage);
            nameText = (TextView) view.findViewById(R.id.txtVideoName);
            countText = (TextView) view.findViewById(R.id.txtVideoCount);
            statusText = (TextView) view.findViewById(R.id.folderStatus);
        }
    }
}
