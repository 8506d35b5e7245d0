/*
 * Plays one video or a list of videos in a landscape activity built on ExoPlayer. onCreate turns
 * the launching intent into the items list: a viewed URI, shared clip data, or app extras with the
 * static playlist. initPlayer then joins the playable items into one concatenated source so that a
 * window index picks its entry in items, and showResumeDialog chooses the start position. Two
 * player listeners keep the toolbar title, the control buttons, the repeat and favorite menu
 * entries, and the audioTracks and subtitleTracks maps up to date, and the option menu dialogs
 * read those maps back to change the track selector. controls and trackSelector must exist before
 * initPlayer runs, and the resume position is saved before the player is released.
 */
package com.zenlavex.mp4player.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.CustomViews.FloatSeekBar;
import com.zenlavex.mp4player.Utils.MediaUtils;
import com.zenlavex.mp4player.model.Clip;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the fullscreen button, whose id is checked in onClick, and as a
 * text output that forwards subtitle cues to the player view.
 */
public class DemoPlayer extends AppCompatActivity implements View.OnClickListener, TextOutput {

	/**
	 * Static list a caller fills before starting the activity. It is read only on the no-action,
	 * non-stream path of onCreate, and only its non-excluded, non-header entries whose files exist
	 * are copied into items.
	 */
	public static ArrayList<VideoItem> playlist;
	public SimpleExoPlayer player;
	public PlayerView playerView;
	/**
	 * Entries in the same order as the windows of the concatenated source, so
	 * player.getCurrentWindowIndex() is used directly as an index into this list.
	 */
	public ArrayList<VideoItem> items;
	/**
	 * Index in items of the video that was asked for. It stays 0 when nothing matches or when the
	 * activity was started from an outside intent.
	 */
	private int currentIndex = 0;
	/**
	 * Chooses between local file sources and HTTP-capable sources in buildMediaSource, and hides
	 * the favorite menu entry when true.
	 */
	private boolean isStream = false;
	/**
	 * Path or URL of the video that was launched. It gives the toolbar title and is the key
	 * showResumeDialog uses to look up a saved position.
	 */
	String videoPath;
	private Toolbar toolbar;
	private int startPosition = -1;
	/**
	 * Shared by the player and the audio and subtitle dialogs. This code treats renderer index 1
	 * as audio and 2 as text.
	 */
	DefaultTrackSelector trackSelector;
	/**
	 * Kept so onDestroy can remove the second listener. The subtitle listener added first in
	 * initPlayer is not stored.
	 */
	private Player.EventListener playerListener;
	boolean isReady = false;
	public boolean isPlaying = false;
	/**
	 * Maps a dialog label to a language code, in insertion order, so row n of the audio dialog is
	 * value n. The value may be null, and a final "Disabled" entry maps to itself.
	 */
	LinkedHashMap<String, String> audioTracks;
	/**
	 * Maps a dialog label to a text track group index, with -1 for the final "Disabled" row.
	 */
	LinkedHashMap<String, Integer> subtitleTracks;
	MenuItem audioItem;
	MenuItem subtitleItem;
	MenuItem batteryClockItem;
	/**
	 * Row positions in the key order of the two maps. They preselect a row when a dialog reopens
	 * and pick the value when OK is pressed.
	 */
	int selectedAudio = 0;
	int selectedSubtitle = 0;
	/**
	 * Sticky battery broadcast returned at registration, so the menu can show a level before the
	 * next battery update arrives.
	 */
	private Intent batteryIntent;
	MenuItem favoriteItem;
	/**
	 * Tracks whether the current item is a favorite, so the same menu entry either adds or removes
	 * it.
	 */
	boolean isFavorite = false;
	private SubMenu repeatMenu;

	/**
	 * Matches only ASCII letters, and the empty string also passes. "English" passes, while a
	 * display name containing a space, a hyphen or an accented letter fails and is shown as
	 * unknown.
	 */
	public static boolean isLettersOnly(String text) {
		String pattern = "^[a-zA-Z]*$";
		return text.matches(pattern);
	}

	/**
	 * Writes the "level" extra (default 0) as a percentage. batteryText stays null until the
	 * options menu has been created, so updates before then are dropped.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			if (DemoPlayer.this.batteryText != null) {
				DemoPlayer.this.batteryText.setText(String.valueOf(level) + "%");
			}
		}
	};

	/**
	 * Registered only for ACTION_TIME_TICK, which arrives once a minute. onCreateOptionsMenu
	 * writes the first value, so the clock is not blank until the next tick.
	 */
	BroadcastReceiver clockReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// compareTo returning 0 means the action string equals ACTION_TIME_TICK.
			if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0 && DemoPlayer.this.clockText != null) {
				String meredian;
				// HOUR runs 0–11, where 0 shows as 12, and MINUTE is padded to two digits, so 14:05
				// shows as "2:05 PM".
				if (String.valueOf(Calendar.getInstance().get(Calendar.AM_PM)).equals("1")) {
					meredian = "PM";
				} else {
					meredian = "AM";
				}
				DemoPlayer.this.clockText.setText(
						String.valueOf((Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1) + ":" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)) + " " + meredian);
			}
		}
	};
	/**
	 * Both views live in the battery and clock menu item's action view and are assigned in
	 * onCreateOptionsMenu.
	 */
	TextView batteryText;
	TextView clockText;

	/**
	 * Saves the current item and position to the recent list unless the duration and the position
	 * format to the same string, which skips videos stopped at their end as shown. Any failure,
	 * such as a null player making items.get throw, is silently ignored.
	 */
	protected final void saveResumePosition() {
		try {
			// With a null player both values are 0, which format alike, so nothing is saved.
			long duration = player == null ? 0 : player.getDuration();
			long position = player == null ? 0 : player.getCurrentPosition();
			if (!MediaUtils.formatDurationMillis(duration).equalsIgnoreCase(MediaUtils.formatDurationMillis(position))) {
				Clip clip = new Clip();
				VideoItem myVideoItem = items.get(player.getCurrentWindowIndex());
				clip.name = myVideoItem.name;
				clip.uri = myVideoItem.path;
				// clip.size receives the value from player.getCurrentPosition(). showResumeDialog later seeks to
				// clip.size when resuming.
				clip.size = position;
				AppController.addToRecent(clip);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Attaches two listeners, builds the concatenated source and seeks to the chosen item. Must
	 * run after items, trackSelector, player and controls are set, because the listeners
	 * dereference controls and items.
	 */
	private void initPlayer() {
		player.addListener(new Player.EventListener() {
			@Override
			public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				// A fresh map on every track change, so entries from the previous video never
				// linger.
				subtitleTracks = new LinkedHashMap();
				// Index 2 is the same renderer index the subtitle dialog disables or overrides,
				// so the list and the selection read the same groups.
				// While a seek to another video is pending, its tracks are not mapped yet.
				if (trackSelector.getCurrentMappedTrackInfo() == null) {
					return;
				}
				TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
				int count = 0;
				for (int i = 0; i < groups.length; i++) {
					try {
						// A group with no language on its first format is labelled Default. Any
						// exception while reading it falls back to the same label in the catch
						// below.
						if (groups.get(i).getFormat(0) == null || groups.get(i).getFormat(0).language == null) {
							subtitleTracks.put("Subtitle #" + (count + 1) + " - Default", i);
						} else {
							// getDisplayLanguage follows the device locale, so a track tagged "de"
							// shows as "German" on an English-language device.
							subtitleTracks.put("Subtitle #" + (count + 1) + " - " + new Locale(groups.get(i).getFormat(0).language).getDisplayLanguage(), i);
							Log.d("DemoPlayer", "Track :- Text : " + groups.get(i).getFormat(0).language);
						}
					} catch (Exception e) {
						subtitleTracks.put("Subtitle #" + (count + 1) + " - Default", i);
					}
					// Incremented for every group, so the label number is always the group index
					// plus one, matching the value stored.
					count++;
				}
				if (subtitleTracks.size() > 0) {
					if (subtitleItem != null)
						subtitleItem.setVisible(true);
					// Added only after at least one real group exists, so it is always the last
					// dialog row. With no groups the subtitle menu entry is hidden.
					subtitleTracks.put("Disabled", -1);
				} else if (subtitleItem != null)
					subtitleItem.setVisible(false);
			}

			@Override
			public final void onSeekProcessed() {
			}

			@Override
			public final void onPlaybackStateChanged(int playbackState) {
			}

			@Override
			public final void onTimelineChanged(Timeline timeline, int reason) {
			}

			@Override
			public final void onPlayerError(ExoPlaybackException error) {
			}

			@Override
			public final void onPositionDiscontinuity(int reason) {
			}
		});
		// Each source added here becomes one window, in the same order as the loop over items.
		ConcatenatingMediaSource mediaSource = new ConcatenatingMediaSource();
		for (VideoItem video : items) {
			if (!video.excluded && !video.isHeader) {
				// Excluded items and header rows are never added. Local paths are added only if the
				// file exists right now, and a missing file is skipped without notice. Stream paths
				// are parsed as URIs without any check.
				if (!isStream) {
					if (video.path != null) {
						File file = new File(video.path);
						if (file.exists()) {
							mediaSource
									.addMediaSource(buildMediaSource(Uri.fromFile(file)));
						}
					}
				} else
					mediaSource.addMediaSource(
							buildMediaSource(Uri.parse(video.path)));
			}
		}
		Log.d("DemoPlayer", "prepareExoPlayerFromFileUri :- " + mediaSource.getSize());
		// setMediaSource then prepare, and only then the seek. The seek starts the chosen item at
		// 0 ms, and showResumeDialog may seek it again.
		player.setMediaSource(mediaSource);
		player.prepare();
		player.seekTo(currentIndex, 0L);
		playerListener = new Player.EventListener() {
			// Remembers the last item index seen, so position changes inside one video can be told
			// apart from moves to another video.
			private int windowIndex = currentIndex;

			@Override
			public final void onTimelineChanged(Timeline timeline, int reason) {
				Log.d("DemoPlayer", "onTimelineChanged: Current" + player.getCurrentWindowIndex());
				Log.d("DemoPlayer", "onTimelineChanged: windowCount : " + timeline.getWindowCount() + " windowPeriodIndex : " + timeline.getPeriodCount());
			}

			@Override
			public final void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				// Built from the groups the player reports, not from a single renderer, so only
				// the MIME check below limits it to audio.
				audioTracks = new LinkedHashMap();
				int count = 0;
				for (int i = 0; i < trackGroups.length; i++) {
					// Only groups whose first format's sampleMimeType contains "audio" are listed,
					// so the label numbers count audio groups only.
					if (trackGroups.get(i).getFormat(0).sampleMimeType.contains("audio")) {
						String lang = "unknown";
						try {
							if (trackGroups.get(i).getFormat(0).language != null) {
								Log.d("DemoPlayer", "Track :- Audio : " + trackGroups.get(i).getFormat(0).language);
								lang = new Locale(trackGroups.get(i).getFormat(0).language).getDisplayLanguage();
								// "und" is the undetermined language code. It is shown as unknown,
								// although the raw code is still stored as the value.
								if (trackGroups.get(i).getFormat(0).language.equalsIgnoreCase("und")) {
									lang = "unknown";
								}
								if (!DemoPlayer.isLettersOnly(lang)) {
									lang = "unknown";
								}
							}
						} catch (Exception e) {
							lang = "unknown";
						}
						// The label carries the running count, so keys stay unique even when two
						// tracks share a language. With groups tagged "en" and "und", the keys are
						// "Audio track #1 - English" and "Audio track #2 - unknown".
						audioTracks.put("Audio track #" + (count + 1) + " - " + lang, trackGroups.get(i).getFormat(0).language);
						count++;
					}
				}
				if (audioTracks.size() > 0) {
					// This value is compared by text in the audio dialog to disable the audio
					// renderer.
					audioTracks.put("Disabled", "Disabled");
				}
			}

			@Override
			public final void onPlaybackStateChanged(int playbackState) {
				// Buffering shows the spinner, ready hides it and resets the progress range, and
				// idle and ended hide it.
				if (playbackState == Player.STATE_READY) {
					controls.bufferingLayout.setVisibility(View.GONE);
					// The duration in milliseconds is cast to int and becomes the progress bar
					// range.
					controls.progressBar.setMax((int) player.getDuration());
					controls.updateProgress();
				} else if (playbackState == Player.STATE_BUFFERING) {
					controls.bufferingLayout.setVisibility(View.VISIBLE);
				} else if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
					controls.bufferingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public final void onPlayerError(ExoPlaybackException error) {
				// Any playback error ends the activity after a short notice.
				Toast.makeText(DemoPlayer.this, "Playing Error", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public final void onPositionDiscontinuity(int reason) {
				Log.d("DemoPlayer", "onPositionDiscontinuity: " + player.getCurrentWindowIndex());
				if (items != null && items.size() > 0) {
					// The title follows the item now playing, looked up by window index.
					toolbar.setTitle(items.get(player.getCurrentWindowIndex()).name);
					controls.progressBar.setMax((int) player.getDuration());
					controls.updateProgress();
					// After any position change, every repeat mode except repeat-all falls back to
					// off. Repeat-once therefore lasts only until the next item, and only
					// repeat-all carries over, also when it wraps to the first item.
					if (player.getRepeatMode() != Player.REPEAT_MODE_ALL) {
						player.setRepeatMode(Player.REPEAT_MODE_OFF);
					}
					try {
						if (player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
							repeatMenu.findItem(R.id.sub_repeat_once).setChecked(true);
						} else if (player.getRepeatMode() == Player.REPEAT_MODE_ALL) {
							repeatMenu.findItem(R.id.sub_repeat_all).setChecked(true);
						} else if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
							repeatMenu.findItem(R.id.sub_repeat_none).setChecked(true);
						}
					} catch (Exception e) {
					}
					try {
						if (favoriteItem != null) {
							if (AppController
									.isInFav(items.get(player.getCurrentWindowIndex()).path)) {
								favoriteItem.setTitle("Unfavorite");
								isFavorite = true;
							} else {
								favoriteItem.setTitle(
										getResources().getString(R.string.addfavorite));
								isFavorite = false;
							}
						}
					} catch (Exception e2) {
					}
					// The first item disables and dims the previous button, and the last item does
					// the same to next. A single item disables both.
					if (player.getCurrentWindowIndex() == 0) {
						controls.prevButton.setEnabled(false);
						controls.prevButton.setAlpha(0.5f);
					} else {
						controls.prevButton.setEnabled(true);
						controls.prevButton.setAlpha(1.0f);
					}
					if (player.getCurrentWindowIndex() == items.size() - 1) {
						controls.nextButton.setEnabled(false);
						controls.nextButton.setAlpha(0.5f);
					} else {
						controls.nextButton.setEnabled(true);
						controls.nextButton.setAlpha(1.0f);
					}
					// On a change of item (not a seek within one), a speed picked in the speed
					// dialog goes back to the 1.0 values its reset button also uses.
					if (player.getCurrentWindowIndex() != windowIndex) {
						windowIndex = player.getCurrentWindowIndex();
						player.setPlaybackParameters(new PlaybackParameters(1.0f, 1.0f));
					}
				}
			}

			@Override
			public final void onSeekProcessed() {
			}
		};
		player.addListener(playerListener);
	}

	/**
	 * Rounds dp times the screen density. At density 2.0, 25 dp gives 50 px, and at 1.5, 25 dp
	 * gives 37.5, rounded to 38.
	 */
	private int dpToPx(int dp) {
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	/**
	 * Pauses first, then applies the stored resume option. 2 asks with a dialog, 0 seeks to the
	 * saved position, 1 seeks to the start, and any other value just plays from the initPlayer
	 * seek. The dialog path leaves playback to its buttons, and every other path resumes playback
	 * before returning.
	 */
	public final void showResumeDialog(final int index, String path) {
		setPlaying(Boolean.FALSE);
		if (AppController.getResumeOptions() == 2) {
			// The saved clip is looked up by the launch path, and its size field holds the
			// position in milliseconds. With no saved clip there is nothing to ask, so playback
			// resumes at once.
			final Clip clip = AppController.getRecentImage(path);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout ll_main = new LinearLayout(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_main.setLayoutParams(layoutParams);
			ll_main.setOrientation(LinearLayout.VERTICAL);
			TextView textView = new TextView(this);
			textView.setTextSize(16.0f);
			textView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.black));
			textView.setText("Do you wish to resume from where you stopped?");
			final AppCompatCheckBox defaultCheckBox = new AppCompatCheckBox(this);
			defaultCheckBox.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.black));
			defaultCheckBox.setText("Use by default");
			textView.setPadding(dpToPx(25), dpToPx(4), dpToPx(20), 0);
			ll_main.addView(textView);
			ll_params.setMargins(dpToPx(22), dpToPx(20), 0, 0);
			defaultCheckBox.setLayoutParams(ll_params);
			ll_main.addView(defaultCheckBox);
			if (clip != null) {
				setPlaying(Boolean.FALSE);
				MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
				builder.theme(Theme.LIGHT);
				builder.title(R.string.resume).customView(ll_main, false)
						.positiveText("RESUME")
						.negativeText("START OVER")
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public final void onClick(MaterialDialog dialog, DialogAction action) {
								player.seekTo(index, clip.size);
								setPlaying(Boolean.TRUE);
								// A ticked box stores the choice, so later openings skip the
								// dialog: RESUME stores option 0 and START OVER stores option 1.
								if (defaultCheckBox.isChecked()) {
									AppController.setResumeOptions(0);
								}
							}
						})
						.onNegative(new MaterialDialog.SingleButtonCallback() {
							@Override
							public final void onClick(MaterialDialog dialog, DialogAction action) {
								player.seekTo(index, 0L);
								setPlaying(Boolean.TRUE);
								if (defaultCheckBox.isChecked()) {
									AppController.setResumeOptions(1);
								}
							}
						});
				builder.show();
				return;
			}
			setPlaying(Boolean.TRUE);
			return;
		}
		if (AppController.getResumeOptions() == 0) {
			Clip clip = AppController.getRecentImage(path);
			if (clip != null) {
				player.seekTo(index, clip.size);
			}
			setPlaying(Boolean.TRUE);
			return;
		}
		if (AppController.getResumeOptions() == 1) {
			player.seekTo(index, 0L);
		}
		setPlaying(Boolean.TRUE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		batteryIntent = registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(this.clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		items = new ArrayList();
		File currentFile;
		VideoItem myVideoItem;
		if (getIntent().getAction() != null) {
			if (getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
				Uri data = getIntent().getData();
				if (data != null) {
					// A URI matching Patterns.WEB_URL is treated as a stream and played as given.
					// Anything else is resolved through MediaUtils to a file path.
					boolean isValidUrl = Patterns.WEB_URL.matcher(data.toString()).matches();
					if (TextUtils.isEmpty(data.toString()) || !isValidUrl) {
						isStream = false;
						try {
							videoPath = MediaUtils.getPathFromUri(this, data);
							if (videoPath != null) {
								currentFile = new File(videoPath);
								myVideoItem = new VideoItem();
								myVideoItem.path = currentFile.getAbsolutePath();
								myVideoItem.name = currentFile.getName();
								myVideoItem.parentPath = currentFile.getParent();
								items.add(myVideoItem);
								Log.d("DemoPlayer", "externalPlay: " + videoPath);
							} else {
								Toast.makeText(this, "Playing Error", Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (Exception e) {
							Toast.makeText(this, "Play video from our app.", Toast.LENGTH_SHORT).show();
							finish();
						}
					} else {
						Log.d("DemoPlayer", "onCreate: RealPath" + data.toString());
						isStream = true;
						videoPath = data.toString();
						myVideoItem = new VideoItem();
						myVideoItem.path = videoPath;
						myVideoItem.name = videoPath;
						myVideoItem.parentPath = videoPath;
						items.add(myVideoItem);
					}
				}
			} else if (getIntent().getType() != null && getIntent().getType().startsWith("video/") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ClipData cd = getIntent().getClipData();
				if (cd != null) {
					if (cd.getItemCount() > 0) {
						// The first clip gives the title and resume key, and currentIndex stays 0,
						// so playback starts with it. Clips whose path cannot be resolved are
						// skipped.
						videoPath = MediaUtils.getPathFromUri(this, cd.getItemAt(0).getUri());
					}
					for (int i = 0; i < cd.getItemCount(); i++) {
						String tempPath = MediaUtils.getPathFromUri(this, cd.getItemAt(i).getUri());
						if (tempPath != null) {
							currentFile = new File(tempPath);
							myVideoItem = new VideoItem();
							myVideoItem.path = currentFile.getAbsolutePath();
							myVideoItem.name = currentFile.getName();
							myVideoItem.parentPath = currentFile.getParent();
							items.add(myVideoItem);
							Log.d("DemoPlayer", "externalPlay Clip: " + tempPath);
						}
					}
				}
			} else {
				Toast.makeText(this, "Playing Error", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			// Extras from the app's own launch. "position" defaults to -1 when absent.
			isStream = getIntent().getBooleanExtra("isStream", false);
			videoPath = getIntent().getStringExtra("videoPath");
			startPosition = getIntent().getIntExtra("position", -1);
			if (videoPath != null) {
				if (!isStream) {
					Log.d("DemoPlayer", "internalPlay: " + videoPath);
					if (playlist != null) {
						// Missing files are left out too, as the player's sources leave them out,
						// so each item keeps the index of its source.
						for (VideoItem item : playlist) {
							if (!item.excluded && !item.isHeader && item.path != null && new File(item.path).exists()) {
								items.add(item);
							}
						}
						// The loop never breaks, so with duplicate paths the last case-insensitive
						// match wins.
						for (int i2 = 0; i2 < items.size(); i2++) {
							String itemPath = items.get(i2).path;
							if (videoPath.equalsIgnoreCase(itemPath)) {
								currentIndex = i2;
							}
						}
					} else {
						// Without a playlist, the given file alone is played.
						myVideoItem = new VideoItem();
						myVideoItem.path = videoPath;
						myVideoItem.name = new File(videoPath).getName();
						items.add(myVideoItem);
					}
				} else {
					Log.d("DemoPlayer", "URLPlay: " + videoPath);
					myVideoItem = new VideoItem();
					myVideoItem.path = videoPath;
					myVideoItem.name = videoPath;
					myVideoItem.parentPath = videoPath;
					items.add(myVideoItem);
				}
			} else {
				Toast.makeText(this, "Playing error", Toast.LENGTH_SHORT).show();
			}
		}
		toolbar = findViewById(R.id.toolbar);
		String videoName = "";
		try {
			videoName = new File(videoPath).getName().toString();
		} catch (Exception e3) {
		}
		toolbar.setTitle(videoName);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		playerView = (PlayerView) findViewById(R.id.player_view);
		trackSelector = new DefaultTrackSelector(this, new AdaptiveTrackSelection.Factory());
		// The selector must be attached at build time so that the dialogs' parameter changes reach
		// this player.
		player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
		controls = new PlayerControls(this);
		initPlayer();
		playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
		playerView.setKeepScreenOn(true);
		playerView.setPlayer(player);
		// Runs last, once the source is prepared and the listeners exist, so its seek targets a
		// real window.
		showResumeDialog(currentIndex, videoPath);
	}

	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(5894);
		}
	}

	private PlayerControls controls;
	private int sdkVersion;

	/**
	 * Keeps playWhenReady, the isPlaying flag and the play button icon in step: a pause icon while
	 * playing, a play icon while paused.
	 */
	public final void setPlaying(Boolean v) {
		player.setPlayWhenReady(v.booleanValue());
		isPlaying = v;
		int i = v.booleanValue() ? R.drawable.exo_controls_pause : R.drawable.ic_play_video;
		this.controls.playButton.setImageResource(i);
	}

	@Override
	public void onPause() {
		super.onPause();
		setPlaying(Boolean.FALSE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs before player.release() because the save still reads the player's values.
		saveResumePosition();
		try {
			if (controls != null && controls.progressHandler != null && controls.progressRunnable != null) {
				controls.progressHandler.removeCallbacks(controls.progressRunnable);
			}
		} catch (Exception e) {
		}
		player.removeListener(playerListener);
		player.release();
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		if (clockReceiver != null) {
			unregisterReceiver(clockReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
			// Immersive fullscreen; re-applied whenever the system bars come back
			getWindow().getDecorView().setSystemUiVisibility(5894);
			final View v = getWindow().getDecorView();
			v.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public final void onSystemUiVisibilityChange(int visibility) {
					// The listener checks only the fullscreen bit. Whenever the bars come back, it
					// writes the same flags that onResume set.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						v.setSystemUiVisibility(5894);
					}
				}
			});
		}
	}

	/**
	 * Opens and closes the file once as a probe. A failure is only printed, and the source is
	 * still built.
	 */
	private MediaSource buildMediaSource(Uri uri) {
		DataSpec dataSpec = new DataSpec(uri);
		final FileDataSource dataSource = new FileDataSource();
		try {
			dataSource.open(dataSpec);
			dataSource.close();
		} catch (FileDataSource.FileDataSourceException e) {
			e.printStackTrace();
		}
		// For local files, the factory hands back the single instance opened and closed above
		// every time it is asked, and the player opens it again.
		DataSource.Factory dataSourceFactory = new DataSource.Factory() {
			@Override
			public final DataSource createDataSource() {
				return dataSource;
			}
		};
		DefaultDataSourceFactory defaultHttpDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "CloudinaryExoplayer"));
		if (!isStream) {
			// Local files read through the file data source above. Streams use
			// DefaultDataSourceFactory, which handles http as well as local schemes.
			return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
					.createMediaSource(MediaItem.fromUri(uri));
		}
		System.out.println(">>> online url::::" + dataSource.getUri());
		return new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory, new DefaultExtractorsFactory())
				.createMediaSource(MediaItem.fromUri(uri));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.exo_fullscreen) {
			PlayerControls playerControls = this.controls;
			// Each tap moves the resize mode through the cycle fit → fill → zoom → fixed width →
			// fixed height → fit. Any other value is left alone and simply applied again.
			switch (playerControls.resizeMode) {
			case AspectRatioFrameLayout.RESIZE_MODE_FIT:
				playerControls.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
				// The icon set in each case stands for the new mode. Fit and zoom share one icon,
				// and fixed width and fixed height share another.
				playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_origin);
				break;
			case AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH:
				playerControls.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT;
				playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_adaptive);
				break;
			case AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT:
				playerControls.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
				playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_fit);
				break;
			case AspectRatioFrameLayout.RESIZE_MODE_FILL:
				playerControls.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
				playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_fit);
				break;
			case AspectRatioFrameLayout.RESIZE_MODE_ZOOM:
				playerControls.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
				playerControls.fullscreenButton.setImageResource(R.drawable.player_screen_adaptive);
				break;
			default:
				break;
			}
			playerControls.playerView.setResizeMode(playerControls.resizeMode);
		}
	}

	@Override
	public final void onCues(List<Cue> cueGroup) {
		if (this.playerView.getSubtitleView() != null) {
			this.playerView.getSubtitleView().setCues(cueGroup);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.videoplayer_menu, menu);
		subtitleItem = menu.findItem(R.id.menu_subtitle);
		batteryClockItem = menu.findItem(R.id.menu_battery_clock);
		LinearLayout itemLayout = (LinearLayout) batteryClockItem.getActionView();
		batteryText = (TextView) itemLayout.findViewById(R.id.menu_battery_per);
		clockText = (TextView) itemLayout.findViewById(R.id.menu_clock);
		audioItem = menu.findItem(R.id.menu_audiotrack);
		// With the battery and clock shown, the audio item goes to the overflow. Without them, the
		// audio item is always shown as an action.
		if (AppController.isBatteryClockVisible()) {
			audioItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			batteryClockItem.setVisible(true);
		} else {
			audioItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			batteryClockItem.setVisible(false);
		}
		if (clockText != null) {
			String meredian;
			if (String.valueOf(Calendar.getInstance().get(Calendar.AM_PM)).equals("1")) {
				meredian = "PM";
			} else {
				meredian = "AM";
			}
			clockText.setText(String.valueOf((Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1) + ":" + String.format("%02d", Calendar.getInstance().get(Calendar.MINUTE)) + " " + meredian);
		}
		if (this.batteryIntent != null) {
			int level = this.batteryIntent.getIntExtra("level", 0);
			if (this.batteryText != null) {
				this.batteryText.setText(String.valueOf(level) + "%");
			}
		}
		this.repeatMenu = menu.findItem(R.id.menu_repeat_mode).getSubMenu();
		// The menu ticks the repeat item that matches the player's current mode.
		if (this.player.getRepeatMode() == Player.REPEAT_MODE_ONE) {
			this.repeatMenu.findItem(R.id.sub_repeat_once).setChecked(true);
		} else if (this.player.getRepeatMode() == Player.REPEAT_MODE_ALL) {
			this.repeatMenu.findItem(R.id.sub_repeat_all).setChecked(true);
		} else if (this.player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
			this.repeatMenu.findItem(R.id.sub_repeat_none).setChecked(true);
		}
		try {
			this.favoriteItem = menu.findItem(R.id.menu_favorite);
			// The favorite title follows the item at the current window index. Any failure, such
			// as an out-of-range index, leaves the entry untouched.
			if (this.items.size() > 0) {
				if (AppController.isInFav(this.items.get(this.player.getCurrentWindowIndex()).path)) {
					this.favoriteItem.setTitle("Unfavorite");
					this.isFavorite = true;
				} else {
					this.favoriteItem.setTitle(getResources().getString(R.string.addfavorite));
					this.isFavorite = false;
				}
			} else {
				this.favoriteItem.setTitle(getResources().getString(R.string.addfavorite));
				this.isFavorite = false;
			}
		} catch (Exception e) {
		}
		// Streams have no favorite entry, since favorites are keyed by a local path.
		if (this.isStream) {
			this.favoriteItem.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			try {
				AppController.getInterstitialIntervalTime();
			} catch (Exception e3) {
				e3.printStackTrace();
			}
			break;
		case R.id.menu_audiotrack:
			if (audioTracks != null) {
				MaterialDialog.Builder audioDialog = new MaterialDialog.Builder(this);
				audioDialog.theme(Theme.LIGHT);
				// The selection callback accepts every tap, and alwaysCallSingleChoiceCallback
				// reports each change, so the index read on OK is the last row touched.
				audioDialog.title(R.string.audio).items(this.audioTracks.keySet()).itemsCallbackSingleChoice(this.selectedAudio, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public final boolean onSelection(MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
						return true;
					}
				}).positiveText(R.string.ok).alwaysCallSingleChoiceCallback();
				audioDialog.show();
				audioDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public final void onClick(MaterialDialog dialog, DialogAction which) {
						DemoPlayer.this.selectedAudio = dialog.getSelectedIndex();
						if (audioTracks.values().size() > 0) {
							// The selected row indexes the map values in insertion order. With
							// rows "en", "und", "Disabled", row 2 disables renderer 1 and row 0
							// sets the preferred audio language to the normalized "en".
							String trackId = (String) new ArrayList(DemoPlayer.this.audioTracks.values()).get(DemoPlayer.this.selectedAudio);
							if (audioTracks.size() > 0 && trackId != null && audioTracks.containsValue(trackId)) {
								if (trackId.equalsIgnoreCase("Disabled")) {
									trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(1, true));
								} else {
									trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(1, false)
											.setPreferredAudioLanguage(Util.normalizeLanguageCode(trackId)));
								}
							}
						}
					}
				});
				audioDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
						materialDialog.dismiss();
					}
				});
			}
			break;
		case R.id.menu_equalizer:
			// The controls are locked before the equalizer panel opens.
			this.controls.setLocked(true);
			this.controls.equalizer.show(true);
			break;
		case R.id.menu_favorite:
			// Favorites are keyed by the entry in items at the index returned by player.getCurrentWindowIndex().
			String videoPath = this.items.get(this.player.getCurrentWindowIndex()).path;
			if (this.isFavorite) {
				AppController.tryRemoveFromFav(videoPath);
				this.isFavorite = false;
				item.setTitle(getResources().getString(R.string.addfavorite));
				break;
			}
			// Adding stores the whole item, while removing needs only its path.
			AppController.addToFav(this.items.get(this.player.getCurrentWindowIndex()));
			this.isFavorite = true;
			item.setTitle("Unfavorite");
			break;
		case R.id.menu_playbackspeed: {
			PlayerControls playerControls = this.controls;
			// The dialog is built on the controls' context and starts at 1.0x on every opening,
			// whatever speed is in use.
			Dialog dialog = new Dialog(playerControls.context);
			dialog.setCancelable(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.playbackspeed_layout);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			ImageView resetButton = (ImageView) dialog.findViewById(R.id.playbackspeed_reset);
			final TextView speedText = (TextView) dialog.findViewById(R.id.txt_current_playbackspeed);
			final FloatSeekBar speedBar = (FloatSeekBar) dialog.findViewById(R.id.playbackspeed_progress);
			speedBar.setValue(1.0F);
			speedText.setText(speedBar.getValue() + "x");
			speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					speedText.setText(speedBar.getValue() + "x");
					// Speed follows the bar's float value with pitch fixed at 1.0. The next change
					// of item sets both back to 1.0 through the position listener.
					player.setPlaybackParameters(new PlaybackParameters(speedBar.getValue(), 1.0F));
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			ImageView minusButton = (ImageView) dialog.findViewById(R.id.playbackspeed_minus);
			ImageView plusButton = (ImageView) dialog.findViewById(R.id.playbackspeed_plus);
			minusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap steps the bar by 0.1 from its current value.
					speedBar.setValue(speedBar.getValue() - 0.1F);
				}
			});
			plusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					speedBar.setValue(speedBar.getValue() + 0.1F);
				}
			});
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					speedBar.setValue(1.0F);
				}
			});
			try {
				dialog.show();
			} catch (Exception e1) {
				Log.d("VideoPlayerControls", "PlayBackSpeedDialog: ");
				e1.printStackTrace();
			}
			break;
		}
		case R.id.menu_subtitle:
			MaterialDialog.Builder subtitleDialog = new MaterialDialog.Builder(this);
			subtitleDialog.theme(Theme.LIGHT);
			// The subtitle list is whatever the first track listener built for the current video,
			// with "Disabled" as its last row.
			subtitleDialog.title(R.string.subtitle).items(this.subtitleTracks.keySet()).itemsCallbackSingleChoice(this.selectedSubtitle, new MaterialDialog.ListCallbackSingleChoice() {
				@Override
				public final boolean onSelection(MaterialDialog materialDialog, View itemView, int which, CharSequence text) {
					return true;
				}
			}).positiveText(R.string.ok).alwaysCallSingleChoiceCallback();
			subtitleDialog.show();
			subtitleDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public final void onClick(MaterialDialog dialog, DialogAction which) {
					DemoPlayer.this.selectedSubtitle = dialog.getSelectedIndex();
					if (DemoPlayer.this.subtitleTracks.values() != null && DemoPlayer.this.subtitleTracks.values().size() > 0) {
						// The row index picks a group index from the map values. With two text
						// groups the rows give 0, 1 and then -1 for Disabled.
						int trackIndex = (Integer) new ArrayList(DemoPlayer.this.subtitleTracks.values()).get(DemoPlayer.this.selectedSubtitle);
						if (subtitleTracks.size() > 0) {
							// Mapped track info is read at click time, so the override targets the
							// groups of the video playing now.
							TrackGroupArray textTrackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
							if (trackIndex == -1) {
								trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, true));
								return;
							}
							// Re-enables the text renderer and selects track 0, the first track,
							// of the chosen group.
							trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(2, false)
									.setSelectionOverride(2, textTrackGroups, new DefaultTrackSelector.SelectionOverride(trackIndex, 0)));
						}
					}
				}
			});
			subtitleDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
					materialDialog.dismiss();
				}
			});
			break;
		// The repeat values here are the same ones the position-change listener and
		// onCreateOptionsMenu read back.
		case R.id.sub_repeat_all:
			item.setChecked(true);
			this.player.setRepeatMode(Player.REPEAT_MODE_ALL);
			break;
		case R.id.sub_repeat_none:
			item.setChecked(true);
			this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
			break;
		case R.id.sub_repeat_once:
			item.setChecked(true);
			this.player.setRepeatMode(Player.REPEAT_MODE_ONE);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			AppController.getInterstitialIntervalTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
