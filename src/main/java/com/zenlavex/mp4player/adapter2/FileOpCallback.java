/*
 * Receives the dismissal of the properties dialog opened through FileDeleter and clears the
 * adapter's selection only when built with finishAction set.
 */
package com.zenlavex.mp4player.adapter2;

import com.zenlavex.mp4player.filemanager.FileDeleter;

final class FileOpCallback implements FileDeleter.DeleteCallback {
  final boolean finishAction;
  final VideoListController controller;

  FileOpCallback(VideoListController controller, boolean finishAction) {

    this.controller = controller;
    this.finishAction = finishAction;
  }

  @Override
  public final void onDismissed() {
    if (finishAction) controller.adapter.clearSelection();
  }
}
