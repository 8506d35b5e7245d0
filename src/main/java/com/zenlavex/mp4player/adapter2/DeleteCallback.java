package com.zenlavex.mp4player.adapter2;

import android.widget.Toast;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.task.DeleteTask;

/**
 * Updates the list after a DeleteTask. When the shown items and the adapter's unfiltered snapshot
 * have different sizes, as under a filter, indexes cannot be shared, so a full reload is requested
 * instead.
 */
final class DeleteCallback implements DeleteTask.DeleteTaskListener {
  final boolean finishAction;
  final VideoListController controller;

  DeleteCallback(VideoListController controller, boolean finishAction) {

    this.controller = controller;
    this.finishAction = finishAction;
  }

  @Override
  public final void onCancelled() {
    if (finishAction) controller.adapter.clearSelection();
  }

  @Override
  public final void onDeleted() {
    if (controller.items.size() != controller.adapter.filteredVideos.size() && controller.refreshListener != null) {
      controller.refreshListener.onSearchClosed();
    } else {
      // Walks backwards so removals do not shift the indexes still to be visited; the same index
      // is removed from the shown list and from the adapter's snapshot of it.
      for (int i = controller.items.size() - 1; i >= 0; i--) {
        if (controller.items.get(i).selected) {
          controller.items.remove(i);
          controller.adapter.filteredVideos.remove(i);
          controller.adapter.notifyItemRemoved(i);
        }
      }

      // drop headers left without items
      if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
        // Deletes a header whose following row is another header, or which is the last row,
        // because that header is left with no items.
        int lastPosition = controller.items.size();
        for (int i = controller.items.size() - 1; i >= 0; i--) {
          if (controller.items.get(i).isHeader) {
            if (lastPosition == i + 1) {
              controller.items.remove(i);
              controller.adapter.filteredVideos.remove(i);
              controller.adapter.notifyItemRemoved(i);
            }
            lastPosition = i;
          }
        }
      }
    }

    if (controller.adapter.actionMode != null) controller.adapter.actionMode.finish();
    if (finishAction) controller.adapter.clearSelection();

    // Show toast message
    Toast.makeText(controller.context, "Files are deleted successfully.", Toast.LENGTH_LONG)
        .show();
    try {
      AppController.getInterstitialIntervalTime();
    } catch (Exception ex) {
    }
  }
}
