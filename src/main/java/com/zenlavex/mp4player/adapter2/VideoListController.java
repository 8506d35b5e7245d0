/*
 * Drives a RecyclerView grid of VideoItem rows for a MainActivity or a SubFolderActivity. A setup
 * method stores the view and list, builds a VideoListAdapter and calls refresh. refresh sorts the
 * list in place from the AppController sort settings, inserts header rows in the time view, and
 * then rebuilds the grid layout. The items field is read by the span lookup, the contextual action
 * mode and the adapter listener, which share, play, delete or show properties for every entry
 * whose selected flag is set. Deletes report to DeleteCallback, property dialogs to
 * FileOpCallback, and conversions go to Mp3Converter.
 */
package com.zenlavex.mp4player.adapter2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlavex.mp4player.Activity.SubFolderActivity;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.MainActivity;
import com.zenlavex.mp4player.Utils.MediaUtils;
import com.zenlavex.mp4player.Utils.Mp3Converter;
import com.zenlavex.mp4player.VideoPlayer.DemoPlayer;
import com.zenlavex.mp4player.task.DeleteTask;
import com.zenlavex.mp4player.filemanager.FileDeleter;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public final class VideoListController {
  public VideoListAdapter adapter;
  public ActionMode actionMode;
  public MainActivity.FolderChangeListener refreshListener;
  final Context context;
  final AppCompatActivity activity;
  /**
   * Sorted list that, in the time view, also holds the inserted header rows; DeleteCallback
   * removes from it at the same index it removes from the adapter's filteredVideos, so both must
   * stay in step.
   */
  ArrayList<VideoItem> items;
  /**
   * Custom title view inflated in onCreateActionMode; onPrepareActionMode reads the count view
   * from it, so it is only usable once the mode has been created.
   */
  View actionModeView;
  private final FileDeleter fileOperator;
  final Mp3Converter mediaStore;
  private GridLayoutManager layoutManager;
  public ActionMode.Callback actionModeCallback =
      new ActionMode.Callback() {
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
          // Returning true lets the mode start; the custom view takes the title area and the
          // contextual menu supplies the actions handled in onActionItemClicked.
          MenuInflater inflater = mode.getMenuInflater();
          actionModeView =
              activity
                  .getLayoutInflater()
                  .inflate(R.layout.actionmode, null);
          mode.setCustomView(actionModeView);
          inflater.inflate(R.menu.contextual, menu);
          return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
          TextView selectedItem = actionModeView.findViewById(R.id.item_count);
          // The selected count is shown both in the custom view and as the mode title, and any
          // click listener on the count view is removed.
          selectedItem.setText("" + adapter.selectedCount);
          selectedItem.setOnClickListener(null);
          mode.setTitle(adapter.selectedCount + "");
          return true;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
          // returnValue is never set to true in this branch, so the selection is not cleared here;
          // only the action mode is finished below.
          boolean returnValue = false;
          switch (item.getItemId()) {
            case R.id.menu_share:
              try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND_MULTIPLE);
                share.setType("video/*");
                ArrayList<Uri> imageUris = new ArrayList<>();
                for (VideoItem vi : items) {
                  if (vi.selected) {
                    File fileWithinMyDir = new File(vi.path);
                    Uri fileUri =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(context, context.getPackageName()+".provider", fileWithinMyDir)
                            : Uri.fromFile(fileWithinMyDir);
                    imageUris.add(fileUri);
                  }
                }
                // Read permission is granted on the shared URIs; the shared items are the entries
                // whose selected flag is set.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                // Any failure while building URIs or starting the chooser, such as a path outside
                // the provider's configured roots, is caught and reported by a toast.
                context.startActivity(Intent.createChooser(share, "Share Files"));
              } catch (Exception ex) {
                Toast.makeText(
                        context,
                        "Can't share video." + "Please try again later.",
                        Toast.LENGTH_SHORT)
                    .show();
              }
              if (returnValue) {
                adapter.clearSelection();
              }

              if (adapter.actionMode != null) {
                adapter.actionMode.finish();
              }
              return true;
            case R.id.menu_unlock:
              return true;
            case R.id.menu_lock:
              return true;
            case R.id.menu_play:
              ArrayList<VideoItem> selectedFiles = new ArrayList<>();
              for (VideoItem vi : items) {
                if (vi.selected) {
                  selectedFiles.add(vi);
                }
              }
              // The static playlist is assigned even when it is empty; the player starts only with
              // at least one selected item and opens the first selected path as a local,
              // non-stream file.
              DemoPlayer.playlist = selectedFiles;
              if (selectedFiles.size() > 0) {
                Intent intent = new Intent(context, DemoPlayer.class);
                intent.putExtra("videoPath", selectedFiles.get(0).path);
                intent.putExtra("isStream", false);
                context.startActivity(intent);
              } else {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show();
              }

              if (adapter.actionMode != null) {
                adapter.actionMode.finish();
              }
              return true;
            case R.id.menu_delete:
              ArrayList<String> filesToDelete = new ArrayList<>();
              ArrayList<Integer> indexesToDelete = new ArrayList<>();
              // The loop index i indexes items, and adapter.getVideoIndex(i) maps it to a
              // display position; indexesToDelete is built but not passed to the task.
              for (int i = 0; i < items.size() ; i++) {
                if (items.get(i).selected) {
                  filesToDelete.add(items.get(i).path);
                  indexesToDelete.add(adapter.getVideoIndex(i));
                }
              }
              // finishAction is false here, so a cancelled delete keeps the selection; after a
              // successful delete DeleteCallback updates the list and finishes the adapter's
              // action mode.
              DeleteTask dt = new DeleteTask(activity);
              dt.listener = new DeleteCallback(VideoListController.this, false);
              dt.delete(filesToDelete);
              return true;
            case R.id.menu_property:
              ArrayList<File> files = new ArrayList<>();
              for (VideoItem vi : items) {
                if (vi.selected) {
                  files.add(new File(vi.path));
                }
              }

              if (files.size() > 0) {
                // With finishAction false the selection survives the dismissal of the properties
                // dialog.
                fileOperator.showProperties(context, files, new FileOpCallback(VideoListController.this, false));
              } else
                Toast.makeText(context, "Please select file", Toast.LENGTH_SHORT).show();
              return true;
            default:
              // Items not handled here return false so they can be dispatched elsewhere.
              return false;
          }
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
          // Ending the mode clears the stored reference and the adapter's selection, so no row
          // stays marked after the bar closes.
          VideoListController.this.actionMode = null;
          adapter.clearSelection();
        }
      };
  /**
   * Runs the same operations when they are triggered from the adapter rather than the action bar;
   * each callback here passes finishAction true, so cancelling a delete or dismissing properties
   * also clears the selection.
   */
  VideoListAdapter.VideoActionListener adapterListener =
      new VideoListAdapter.VideoActionListener() {
        @Override
        public final void onDelete() {
          ArrayList<String> filesToDelete = new ArrayList<>();
          ArrayList<Integer> indexesToDelete = new ArrayList<>();
          for (int i = 0; i < items.size() ; i++) {
            if (items.get(i).selected) {
              filesToDelete.add(items.get(i).path);
              indexesToDelete.add(adapter.getVideoIndex(i));
            }
          }
          DeleteTask dt = new DeleteTask(activity);
          dt.listener = new DeleteCallback(VideoListController.this, true);
          dt.delete(filesToDelete);
        }

        @Override
        public final void onShare() {
          // returnValue is fixed at true, so the selection is cleared after sharing whether or not
          // the chooser could be started.
          boolean returnValue = true;
          try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND_MULTIPLE);
            share.setType("video/*");
            ArrayList<Uri> imageUris = new ArrayList<>();
            for (VideoItem vi : items) {
              if (vi.selected) {
                File fileWithinMyDir = new File(vi.path);
                Uri fileUri =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(context, context.getPackageName()+".provider", fileWithinMyDir)
                        : Uri.fromFile(fileWithinMyDir);
                imageUris.add(fileUri);
              }
            }
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            context.startActivity(Intent.createChooser(share, "Share Files"));
          } catch (Exception ex) {
            Toast.makeText(
                    context,
                    "Can't share video." + "Please try again later.",
                    Toast.LENGTH_SHORT)
                .show();
          }
          if (returnValue) {
            adapter.clearSelection();
          }
          if (adapter.actionMode != null) {
            adapter.actionMode.finish();
          }
        }

        @Override
        public final void onProperty() {
          ArrayList<File> files = new ArrayList<>();
          for (VideoItem vi : items) {
            if (vi.selected) {
              files.add(new File(vi.path));
            }
          }

          if (files.size() > 0) {
            fileOperator.showProperties(context, files, new FileOpCallback(VideoListController.this, true));
          } else
            Toast.makeText(context, "Please select file", Toast.LENGTH_SHORT).show();
        }

        @Override
        public final void onConvert(VideoItem item) {
          // Conversion works on the one item passed in and does not depend on the selection.
          mediaStore.startConversion(item);
        }
      };

  /**
   * The context must be an AppCompatActivity or the cast throws ClassCastException; the activity
   * is then used for inflation, grid layouts, delete tasks and the converter.
   */
  public VideoListController(Context context) {
    this.context = context;
    this.activity = (AppCompatActivity) this.context;
    this.fileOperator = new FileDeleter();
    this.mediaStore = new Mp3Converter(activity);
  }
  /**
   * Set by setupForMain or setupForSubFolder; refresh and configureLayout use it without a null
   * check, so one of those must run first.
   */
  private RecyclerView recyclerView;
  public final void setupForMain(
      final RecyclerView listView, ArrayList<VideoItem> data, final MainActivity activity) {
    this.recyclerView = listView;
    // On a first setup adapter is still null, so configureLayout attaches no adapter and skips the
    // notify; the span lookup reads items only when asked, so assigning items afterwards is
    // enough.
    configureLayout();
    this.items = data;

    adapter = new VideoListAdapter(this.context, items, activity);

    adapter.listener = adapterListener;
    adapter.setActionMode(this.actionMode, actionModeCallback);
    // refresh sorts the list and adds headers before the adapter is attached to the view.
    refresh(items);

    listView.setAdapter(adapter);
  }

  public final void setupForSubFolder(
      RecyclerView recyclerView, ArrayList<VideoItem> items, final SubFolderActivity activity) {
    this.recyclerView = recyclerView;
    configureLayout();
    this.items = items;
    adapter = new VideoListAdapter(this.context, this.items, activity);
    adapter.listener = adapterListener;
    adapter.setActionMode(this.actionMode, actionModeCallback);
    refresh(this.items);

    recyclerView.setAdapter(adapter);
  }

  public final void refresh(ArrayList<VideoItem> newItems) {
    // sortList works in place and returns the object it received, so items ends up as the list the
    // caller passed.
    this.items = sortList(newItems);
    configureLayout();
    // Clearing the pool makes rows be bound afresh instead of reusing cached views built for the
    // previous layout, whose column count and header rows may differ.
    recyclerView.getRecycledViewPool().clear();
    adapter.notifyDataSetChanged();
    // Runs after the list is final; DeleteCallback compares filteredVideos with items by size to
    // choose between in-place removal and a full reload.
    adapter.syncFilteredVideos();
    adapter.loadDisplayOptions();
  }

  private void configureLayout() {
    if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
      // headers span the full row of the grid
      GridLayoutManager.SpanSizeLookup spanSizeLookup =
          new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
              try {
                if (position < items.size()) {
                  if (items.get(position).isHeader) return 3;
                  else return 1;
                } else return 1;
              } catch (Exception ex) {
                return 1;
              }
            }
          };
      layoutManager = new GridLayoutManager(activity, 3);
      layoutManager.setSpanSizeLookup(spanSizeLookup);
    } else {
      // Outside the time view the grid has a single column, so it lays out as a plain list.
      layoutManager = new GridLayoutManager(activity, 1);
    }
    recyclerView.setLayoutManager(layoutManager);
    // Setting the adapter again makes the view lay out with the new manager; the null check covers
    // a first setup, where no adapter exists yet.
    recyclerView.setAdapter(adapter);
    try {
      if (adapter != null) adapter.notifyDataSetChanged();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private static ArrayList<VideoItem> addDateHeaders(ArrayList<VideoItem> songList) {
    if (songList == null || songList.size() == 0) return songList;
    if (!AppController.getViewType().equalsIgnoreCase("time_viewtype")) return songList;
    // The first item's date seeds a header at index 0; each later item whose formatted date
    // differs from the current header gets a new header inserted in front of it.
    String firstDate = MediaUtils.formatDateLong(songList.get(0).date);
    VideoItem vi = new VideoItem();
    vi.isHeader = true;
    vi.headerText = firstDate;
    songList.add(0, vi);
    for (int i = 0; i < songList.size(); i++) {
      if (songList.get(i).isHeader) continue;
      // Items without a date get neither a header nor headerText.
      if (songList.get(i).date == null) continue;

      String date = MediaUtils.formatDateLong(songList.get(i).date);
      if (!firstDate.equalsIgnoreCase(date)) {
        VideoItem vii = new VideoItem();
        vii.isHeader = true;
        vii.headerText = date;
        firstDate = date;
        // Inserting at i pushes the item to i+1, where the next pass finds its date equal to
        // firstDate and tags it. For dates A, A, B the list becomes [H(A), A, A, B] and then
        // [H(A), A, A, H(B), B], each video carrying its header's text.
        songList.add(i, vii);
      } else {
        songList.get(i).headerText = firstDate;
      }
    }

    return songList;
  }

  private static ArrayList<VideoItem> addNameHeaders(ArrayList<VideoItem> songList) {
    if (songList == null || songList.size() == 0) return songList;
    if (!AppController.getViewType().equalsIgnoreCase("time_viewtype")) return songList;

    // Groups by the first character of name, compared ignoring case, in the same way
    // addDateHeaders groups by date; every name needs at least one character for charAt(0).
    String firstDate = String.valueOf(songList.get(0).name.charAt(0));

    VideoItem vi = new VideoItem();
    vi.isHeader = true;
    vi.headerText = firstDate;
    songList.add(0, vi);

    for (int i = 0; i < songList.size(); i++) {
      if (songList.get(i).isHeader) continue;
      if (String.valueOf(songList.get(i).name.charAt(0)) == null) continue;

      String date = String.valueOf(songList.get(i).name.charAt(0));
      if (!firstDate.equalsIgnoreCase(date)) {
        VideoItem vii = new VideoItem();
        vii.isHeader = true;
        vii.headerText = date;
        firstDate = date;

        songList.add(i, vii);
      } else {
        songList.get(i).headerText = firstDate;
      }
    }

    return songList;
  }

  /**
   * Removing at i shifts the next element into i, so i is stepped back to look at it too.
   */
  public static ArrayList<VideoItem> removeHeaders(ArrayList<VideoItem> songList) {
    if (songList == null || songList.size() == 0) return songList;

    for (int i = 0; i < songList.size(); i++) {
      // Items whose date is null are removed along with the headers.
      if (songList.get(i).isHeader || songList.get(i).date == null) songList.remove(i--);
    }

    return songList;
  }

  private ArrayList<VideoItem> sortList(ArrayList<VideoItem> newItems) {
    items = sortItems(newItems);
    // Headers are added only in the time view and only for date or name sort; a size sort in the
    // time view gets none.
    if (AppController.getViewType().equalsIgnoreCase("time_viewtype")) {
      if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
        items = addDateHeaders(items);
      } else if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
        items = addNameHeaders(items);
      }
    }
    // Sorting and header insertion both change newItems in place, so it is the same object as
    // items here.
    return newItems;
  }

  private static ArrayList<VideoItem> sortItems(ArrayList<VideoItem> songList) {
    // Any exception from the settings lookup or from a sort is swallowed, and the list is returned
    // in whatever order it had reached.
    try {
      // In the folder view, name sort uses folderName and size sort uses videoCount instead of
      // each video's own name and size.
      if (AppController.getSortType().equalsIgnoreCase("sort_name")) {
        if (AppController.getViewType().equalsIgnoreCase("folder_viewtype"))
          Collections.sort(songList, (x, y) -> compareFolderTitles(x, y));
          else Collections.sort(songList, (x, y) -> compareNames(x, y));
      } else if (AppController.getSortType().equalsIgnoreCase("sort_date")) {
        Collections.sort(songList, (x, y) -> compareDates(x, y));
      } else if (AppController.getSortType().equalsIgnoreCase("sort_size")) {
        if (AppController.getViewType().equalsIgnoreCase("folder_viewtype"))
          Collections.sort(songList, (x, y) -> compareCounts(x, y));
          else Collections.sort(songList, (x, y) -> compareSizes(x, y));
      }
      // The comparators sort in ascending order, so the list is reversed when the sort is
      // descending.
      if (AppController.isSortDesc()) {
        Collections.reverse(songList);
      }
    } catch (Exception ex) {
    }

    return songList;
  }

  private static int compareFolderTitles(VideoItem x, VideoItem y) {
    // Keys are lowercased to compare without regard to case; a null key on either side makes the
    // pair compare as equal.
    return (x.folderName != null && y.folderName != null)
        ? (x.folderName.toLowerCase().compareTo(y.folderName.toLowerCase()))
        : 0;
  }
  private static int compareNames(VideoItem x, VideoItem y) {
    return (x.name != null && y.name != null)
      ? (x.name.toLowerCase().compareTo(y.name.toLowerCase()))
      : 0;
  }

  private static int compareDates(VideoItem x, VideoItem y) {
    // A null date on either side makes the pair compare as equal.
    return (x.date != null && y.date != null) ? (x.date.compareTo(y.date)) : 0;
  }

  private static int compareCounts(VideoItem x, VideoItem y) {
    // A zero count sorts as the smallest, on either side.
    return Integer.compare(x.videoCount, y.videoCount);
  }

  private static int compareSizes(VideoItem x, VideoItem y) {
    // Explicit comparisons give -1, 0 or 1 without the overflow that subtracting sizes could
    // cause; for sizes 5 and 9 the result is -1.
    return (x.size < y.size) ? (-1) : ((x.size == y.size) ? (0) : (1));
  }
}
