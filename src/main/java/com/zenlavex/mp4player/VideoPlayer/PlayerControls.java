/*
 * Runs a custom control layer for a video activity. It finds the activity's views, sends their
 * clicks through one onClick switch, and turns gestures on the touch view into seeking, volume and
 * brightness changes. Two main-thread loops run through handlers: progressRunnable refreshes the
 * time labels and seek bar every 200 ms and stops at track end, and sleepTickRunnable advances the
 * sleep timer once a second. The locked and controlsVisible flags decide whether a tap or a lock
 * change calls updateControlsVisibility or showControls. messageHandler defers auto-hide, seek
 * application and hiding of the gesture overlays. The constructor needs the DemoPlayer activity
 * itself, with its playerView, player and items already set.
 */
package com.zenlavex.mp4player.VideoPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.Equalizer.EqualizerControl;

import hd.player.videoplayer.R;

/**
 * The single click listener for every control button registered in the constructor; all views come
 * from the activity layout, not from this class.
 */
public final class PlayerControls implements View.OnClickListener {
    /**
     * Delay in milliseconds before message 2 is sent after updateControlsVisibility shows the
     * controls; zero skips scheduling it.
     */
    private int hideTimeoutMs = 5000;
    /**
     * Read once at construction; a scroll that starts beyond half of it drives volume, otherwise
     * brightness.
     */
    private final int screenWidth;
    private int sdkVersion;
    int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
    private final ViewFinder viewFinder;
    /**
     * -1 means no value has been captured for the current gesture. The first left-half vertical
     * step reads the window brightness into it, and the touch listener resets it on finger up, so
     * each drag is measured from where it began.
     */
    private float startBrightness = -1.0f;
    /**
     * -1 until the first right-half vertical step of a gesture reads the music stream volume;
     * reset on finger up so every drag is relative to its own start.
     */
    private int startVolume = -1;
    /**
     * Pending seek position in milliseconds from a horizontal drag, or -1 when none. It is applied
     * only on finger up through message 3, not while dragging.
     */
    private long seekTarget = -1;
    Context context = null;
    private boolean locked = false;
    /**
     * Set true by updateControlsVisibility and false by the unlocked path of showControls; a
     * single tap reads it to pick which of the two to call.
     */
    private boolean controlsVisible = false;
    /**
     * Highest index of the music stream, used to convert gesture and dialog percentages into
     * volume steps.
     */
    final int maxVolume;
    /**
     * Runs on the main looper. what=2 calls showControls and is scheduled by
     * updateControlsVisibility; 3 applies seekTarget; 4 hides the volume, brightness and seek
     * overlays 500 ms after a touch ends.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    PlayerControls.this.showControls();
                    return;
                case 3:
                    // A -1 target means nothing is pending, so a stray message 3 does nothing;
                    // resetting to -1 after seeking keeps the next finger up from seeking again.
                    if (PlayerControls.this.seekTarget >= 0) {
                        PlayerControls.this.player.player.seekTo((long) (int) PlayerControls.this.seekTarget);
                        PlayerControls.this.seekTarget = -1L;
                        return;
                    }
                    return;
                case 4:
                    PlayerControls.this.viewFinder.findView(R.id.app_video_volume_box).hide();
                    PlayerControls.this.viewFinder.findView(R.id.app_video_brightness_box).hide();
                    PlayerControls.this.viewFinder.findView(R.id.app_video_fastForward_box).hide();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * The hosting activity, cast from context. Its window, action bar, resources, items list and
     * resume helpers are all reached through it.
     */
    DemoPlayer player = null;
    final PlayerView playerView;
    private TextView positionText = null;
    private TextView durationText = null;
    public SeekBar progressBar = null;
    protected LinearLayout bufferingLayout = null;
    protected LinearLayout bottomLayout = null;
    protected AppCompatImageView playButton = null;
    protected ImageButton rewindButton = null;
    protected ImageButton fastForwardButton = null;
    protected ImageButton nextButton = null;
    protected ImageButton prevButton = null;
    protected AppCompatImageView volumeButton = null;
    protected AppCompatImageView sleepButton = null;
    protected TextView sleepTimeText = null;
    protected ImageView rotateButton = null;
    protected ImageView lockButton = null;
    ImageView fullscreenButton = null;
    final AudioManager audioManager;
    /**
     * Position chosen in the sleep timer list. 0 means off, and 5 makes tickSleepTimer follow the
     * current video's remaining time instead of sleepSecondsLeft.
     */
    int sleepTimerIndex = 0;
    /**
     * Seconds left for the fixed-length timer choices; tickSleepTimer decrements it once per tick.
     */
    int sleepSecondsLeft = 0;
    final SimpleExoPlayer exoPlayer;
    protected final EqualizerControl equalizer;
    /**
     * Posted on progressHandler; updateProgress reposts it every 200 ms while playback runs.
     */
    protected final Runnable progressRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            PlayerControls.this.updateProgress();
        }
    };
    /**
     * Hides the action bar while the player view's own controller is visible and shows it
     * otherwise.
     */
    PlayerControlView.VisibilityListener visibilityListener = new PlayerControlView.VisibilityListener() {
        @Override
        public final void onVisibilityChange(int visibility) {
            if (visibility == View.VISIBLE) {
                PlayerControls.this.setActionBarVisible(false);
                return;
            }
            PlayerControls.this.setActionBarVisible(true);
        }
    };
    /**
     * Created near the end of the constructor, before the first post. updateProgress, the play
     * toggle and tickSleepTimer all post to it, so it must exist before any of them runs.
     */
    protected Handler progressHandler = null;
    protected Handler sleepHandler = null;
    /**
     * Started by a sleep timer selection, then reposted on sleepHandler once a second by
     * tickSleepTimer.
     */
    protected final Runnable sleepTickRunnable = new Runnable() {
        @Override // java.lang.Runnable
        public final void run() {
            PlayerControls.this.tickSleepTimer();
        }
    };
    /**
     * Receives every event from the touch view's listener; its GestureListener turns taps and
     * scrolls into control actions.
     */
    public GestureDetector gestureDetector = null;

    /**
     * Chained helper over activity views. findView stores the found view in the shared field and
     * the other calls act on it, so each chain must begin with findView. Missing views are skipped
     * instead of failing, and setText ignores views that are not TextViews.
     */
    final class ViewFinder {
        View view;
        private final Activity activity;

        public ViewFinder(Activity a) {
            this.activity = a;
        }

        public final ViewFinder findView(int id) {
            this.view = this.activity.findViewById(id);
            return this;
        }

        public final ViewFinder show() {
            if (this.view != null) {
                this.view.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public final ViewFinder hide() {
            if (this.view != null) {
                this.view.setVisibility(View.GONE);
            }
            return this;
        }

        public final ViewFinder setText(CharSequence text) {
            if (this.view != null && (this.view instanceof TextView)) {
                ((TextView) this.view).setText(text);
            }
            return this;
        }
    }

    /**
     * Handles gestures on the touch view. A scroll gesture is classified once, at its first
     * onScroll, and keeps that classification until the next onDown.
     */
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean horizontalScroll;
        private boolean rightHalf;
        private boolean scrollStarted;

        public GestureListener() {
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public final boolean onDown(MotionEvent event) {
            // Marks a new gesture so the next onScroll chooses direction and screen half afresh.
            this.scrollStarted = true;
            return super.onDown(event);
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public final boolean onSingleTapUp(MotionEvent event) {
            Log.d("VideoPlayerControls", "onSingleTapUp: " + PlayerControls.this.controlsVisible);
            // Acts as a toggle. When controlsVisible is true, the immersive flags are applied and
            // showControls hides the control root, clearing the flag. Otherwise
            // updateControlsVisibility shows the controls, sets the flag and restarts the hide
            // timer.
            if (PlayerControls.this.controlsVisible) {
                PlayerControls.this.sdkVersion = Build.VERSION.SDK_INT;
                if (PlayerControls.this.sdkVersion >= Build.VERSION_CODES.KITKAT) {
                    // Sticky immersive flags; the listener below re-applies them whenever the
                    // system bars come back (fullscreen flag cleared).
                    PlayerControls.this.player.getWindow().getDecorView().setSystemUiVisibility(5894);
                    final View decorView = PlayerControls.this.player.getWindow().getDecorView();
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override // android.view.View.OnSystemUiVisibilityChangeListener
                        public final void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(5894);
                            }
                        }
                    });
                }
                PlayerControls.this.showControls();
            } else {
                PlayerControls.this.updateControlsVisibility();
                PlayerControls.this.player.getWindow().getDecorView().setSystemUiVisibility(1792);
            }
            return true;
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Offsets are measured from the gesture's start point, not the previous event. startY
            // is positive when the finger has moved up, and offsetX is positive when it has moved
            // left.
            float x = e1.getX();
            float startY = e1.getY() - e2.getY();
            float offsetX = x - e2.getX();
            if (this.scrollStarted) {
                // Direction uses only the first scroll step's deltas, so a drag that starts
                // slightly sideways stays a seek for its whole length.
                this.horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                // The half split uses the screen width, while the seek fraction below uses the
                // player view's width.
                this.rightHalf = x > ((float) PlayerControls.this.screenWidth) * 0.5f;
                this.scrollStarted = false;
            }
            if (this.horizontalScroll) {
                // Example: on a 1080 px wide view, dragging 270 px right gives percent 0.25. At
                // position 60000 of 600000 ms the cap is 100000, so the offset is 25000, the
                // target 85000, and the overlay shows +25s.
                float percent = (-offsetX) / PlayerControls.this.playerView.getWidth();
                long position = PlayerControls.this.playerView.getPlayer().getCurrentPosition();
                long duration = PlayerControls.this.playerView.getPlayer().getDuration();
                // The cap is the smaller of 100 seconds and the time left to the end. It scales
                // drags in both directions, so near the end even a backward drag moves only a
                // little.
                long maxOffset = Math.min(100000L, duration - position);
                long progressOffset = (long) (percent * maxOffset);
                long target = position + progressOffset;
                if (target > duration) {
                    target = duration;
                } else if (target <= 0) {
                    target = 0;
                    progressOffset = -position;
                }
                PlayerControls.this.seekTarget = target;
                // Integer division truncates toward zero, so an offset under one second either way
                // shows no overlay; -999 ms gives 0 and 25999 ms gives 25.
                int seek = (int) (progressOffset) / 1000;
                if (seek != 0) {
                    PlayerControls.this.viewFinder.findView(R.id.app_video_fastForward_box).show();
                    String seekText = String.valueOf(seek);
                    if (seek > 0) {
                        seekText = "+" + seekText;
                    }
                    PlayerControls.this.viewFinder.findView(R.id.app_video_fastForward).setText(seekText + "s");
                    PlayerControls.this.viewFinder.findView(R.id.app_video_fastForward_target).setText(PlayerControls.formatTime(PlayerControls.this.seekTarget) + "/");
                    PlayerControls.this.viewFinder.findView(R.id.app_video_fastForward_all).setText(PlayerControls.formatTime(duration));
                }
                PlayerControls.this.playerView.hideController();
            } else {
                // Fraction of the view height moved upward; positive raises volume or brightness,
                // negative lowers it.
                float percent1 = startY / PlayerControls.this.playerView.getHeight();
                if (this.rightHalf) {
                    // Any exception from the audio or view calls is swallowed and that scroll step
                    // is dropped.
                    try {
                        // The stream volume is read only at the gesture's first vertical step, so
                        // later steps add to the same starting level.
                        if (PlayerControls.this.startVolume == -1) {
                            PlayerControls.this.startVolume = PlayerControls.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            if (PlayerControls.this.startVolume < 0) {
                                PlayerControls.this.startVolume = 0;
                            }
                        }
                        PlayerControls.this.showControls();
                        // Example: with maxVolume 15 and start 5, a drag up half the height adds
                        // (int)(0.5 * 15) = 7, giving index 12. That shows as (int)(12 / 15 * 100)
                        // = 80%. The index is clamped to 0..maxVolume.
                        int index = (int) (percent1 * PlayerControls.this.maxVolume) + PlayerControls.this.startVolume;
                        if (index > PlayerControls.this.maxVolume) {
                            index = PlayerControls.this.maxVolume;
                        } else if (index < 0) {
                            index = 0;
                        }
                        PlayerControls.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                        int i = (int) (((index * 1.0d) / PlayerControls.this.maxVolume) * 100.0d);
                        String str = i + "%";
                        // Zero percent shows the off text and the muted icon.
                        if (i == 0) {
                            str = "off";
                        }
                        ViewFinder iconView = PlayerControls.this.viewFinder.findView(R.id.app_video_volume_icon);
                        int drawableId = i == 0 ? R.drawable.ic_volume_off_white_36dp : R.drawable.ic_volume_up_white_36dp;
                        if (iconView.view instanceof ImageView) {
                            ((ImageView) iconView.view).setImageResource(drawableId);
                        }
                        PlayerControls.this.viewFinder.findView(R.id.app_video_brightness_box).hide();
                        PlayerControls.this.viewFinder.findView(R.id.app_video_volume_box).show();
                        PlayerControls.this.viewFinder.findView(R.id.app_video_volume).setText(str).show();
                        PlayerControls.this.playerView.hideController();
                    } catch (Exception e) {
                    }
                } else {
                    // A non-positive window brightness, such as the default of no override, starts
                    // the drag from 0.5. A positive value below 0.01 is raised to 0.01.
                    if (PlayerControls.this.startBrightness < 0.0f) {
                        PlayerControls.this.startBrightness = PlayerControls.this.player.getWindow().getAttributes().screenBrightness;
                        if (PlayerControls.this.startBrightness <= 0.0f) {
                            PlayerControls.this.startBrightness = 0.5f;
                        } else if (PlayerControls.this.startBrightness < 0.01f) {
                            PlayerControls.this.startBrightness = 0.01f;
                        }
                    }
                    PlayerControls.this.viewFinder.findView(R.id.app_video_brightness_box).show();
                    WindowManager.LayoutParams attributes = PlayerControls.this.player.getWindow().getAttributes();
                    // Example: starting at 0.5, a drag up a quarter of the height sets 0.75, shown
                    // as 75%. The result is kept within 0.01..1.0.
                    attributes.screenBrightness = PlayerControls.this.startBrightness + percent1;
                    if (attributes.screenBrightness > 1.0f) {
                        attributes.screenBrightness = 1.0f;
                    } else if (attributes.screenBrightness < 0.01f) {
                        attributes.screenBrightness = 0.01f;
                    }
                    PlayerControls.this.viewFinder.findView(R.id.app_video_brightness).setText(((int) (attributes.screenBrightness * 100.0f)) + "%");
                    // Changes to the LayoutParams take effect only once they are written back to
                    // the window.
                    PlayerControls.this.player.getWindow().setAttributes(attributes);
                    PlayerControls.this.playerView.hideController();
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
        public final boolean onDoubleTap(MotionEvent e) {
            // Claims double taps without acting on them.
            return true;
        }
    }

    /**
     * Refreshes the position and duration labels and the seek bar, then reposts itself after 200
     * ms. The loop ends when the formatted position equals the formatted duration. It also ends
     * when an exception is thrown before the repost, because the outer catch swallows it.
     */
    public final void updateProgress() {
        long duration;
        try {
            long position = 0;
            if (this.exoPlayer == null) {
                duration = 0;
            } else {
                duration = this.exoPlayer.getDuration();
            }
            if (this.exoPlayer != null) {
                position = this.exoPlayer.getCurrentPosition();
            }
            String durationString = formatTime(duration);
            String positionString = formatTime(position);
            this.positionText.setText(positionString);
            this.durationText.setText(durationString);
            this.progressBar.setProgress((int) this.exoPlayer.getCurrentPosition());
            // The repost comes before the end check, so the removeCallbacks below cancels exactly
            // this post once the track has ended.
            this.progressHandler.postDelayed(this.progressRunnable, 200L);
            // The comparison is made at whole-second resolution, so this can fire up to a second
            // before the true end. It waits until the duration is known.
            if (duration > 0 && durationString.equalsIgnoreCase(positionString)) {
                this.progressHandler.removeCallbacks(this.progressRunnable);
                try {
                    Log.d("VideoPlayerControls", "updateProgressBar: CompletedTrack.");
                    // The finished item is looked up at the window index the player reports, so
                    // items is indexed the same way as the playlist; a null or empty path is not
                    // recorded.
                    if (this.player.items != null && this.player.items.size() > 0) {
                        String str = this.player.items.get(this.exoPlayer.getCurrentWindowIndex()).path;
                        if (str != null && !str.equalsIgnoreCase("")) {
                            AppController.markVideoCompleted(str);
                        }
                    }
                } catch (Exception e) {
                }
                // With auto-play-next on, the progress loop stays stopped and the activity stays
                // open; otherwise the activity finishes.
                if (AppController.isAutoPlayNext()) {
                    return;
                }
                this.player.finish();
            }
        } catch (Exception e2) {
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.volume_control:
                // Builds a fresh dialog on every click. Its seek bar runs 0..100 as a percentage
                // of maxVolume.
                final Dialog dialog = new Dialog(this.context);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.volumecontrol_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                ImageView volumeCloseButton = (ImageView) dialog.findViewById(R.id.volumeControl_close);
                final TextView volumeText = (TextView) dialog.findViewById(R.id.txt_currentVolume);
                final SeekBar volumeSeekBar = (SeekBar) dialog.findViewById(R.id.playbackspeed_progress);
                volumeSeekBar.setMax(100);
                // Example: stream volume 7 of 15 gives 7 * 100 / 15 = 46 in integer math.
                volumeSeekBar.setProgress((this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / this.maxVolume);
                volumeText.setText(volumeSeekBar.getProgress() + "%");
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override // android.widget.SeekBar.OnSeekBarChangeListener
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override // android.widget.SeekBar.OnSeekBarChangeListener
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override // android.widget.SeekBar.OnSeekBarChangeListener
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Converts back to a volume step with integer division; for example 46 *
                        // 15 / 100 = 6, so a round trip can land one step below where it started.
                        int newProgressValue = (PlayerControls.this.maxVolume * progress) / 100;
                        String str = String.valueOf(progress) + "%";
                        volumeText.setText(str);
                        PlayerControls.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newProgressValue, 0);
                    }
                });
                volumeCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public final void onClick(View v2) {
                        dialog.dismiss();
                    }
                });
                // A failure to show the dialog is logged and otherwise ignored.
                try {
                    dialog.show();
                    return;
                } catch (Exception e) {
                    Log.d("VideoPlayerControls", "VolumeControlDialog: ");
                    e.printStackTrace();
                    return;
                }
            case R.id.sleep_timer:
                // The selected index maps straight onto the cases below, so the order of the
                // sleeptimerlist array must match them.
                final String[] sleepTimerTexts = this.player.getResources().getStringArray(R.array.sleeptimerlist);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context);
                builder.theme(Theme.LIGHT);
                builder.title(R.string.sleep_timer).items(sleepTimerTexts).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public final void onSelection(MaterialDialog dialog, View itemView, int index, CharSequence text) {
                        Toast.makeText(PlayerControls.this.context, sleepTimerTexts[index] + " ", Toast.LENGTH_SHORT).show();
                        PlayerControls.this.sleepTimerIndex = index;
                        // Loads the countdown in seconds for the chosen entry; tickSleepTimer
                        // displays it as formatTime(seconds * 1000). Index 5 also loads a value,
                        // but tickSleepTimer handles 5 from the video's remaining time instead. An
                        // index outside 0..5 leaves the count unchanged.
                        switch (index) {
                            case 0:
                                PlayerControls.this.sleepSecondsLeft = 0;
                                break;
                            case 1:
                                PlayerControls.this.sleepSecondsLeft = 58;
                                break;
                            case 2:
                                PlayerControls.this.sleepSecondsLeft = 1798;
                                break;
                            case 3:
                                PlayerControls.this.sleepSecondsLeft = 2698;
                                break;
                            case 4:
                                PlayerControls.this.sleepSecondsLeft = 3598;
                                break;
                            case 5:
                                PlayerControls.this.sleepSecondsLeft = 898;
                                break;
                        }
                        // Removing pending ticks before posting keeps at most one tick queued, so
                        // a new choice restarts the countdown rather than adding a second one.
                        if (PlayerControls.this.sleepTimerIndex == 0) {
                            PlayerControls.this.sleepTimeText.setVisibility(View.GONE);
                            PlayerControls.this.sleepHandler.removeCallbacks(PlayerControls.this.sleepTickRunnable);
                        } else {
                            PlayerControls.this.sleepTimeText.setVisibility(View.VISIBLE);
                            PlayerControls.this.sleepHandler.removeCallbacks(PlayerControls.this.sleepTickRunnable);
                            PlayerControls.this.sleepHandler.postDelayed(PlayerControls.this.sleepTickRunnable, 1000L);
                        }
                    }
                });
                builder.show();
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public final void onClick(MaterialDialog dialog2, DialogAction which) {
                        dialog2.dismiss();
                    }
                });
                return;
            case R.id.exo_prev_custom:
                // Saves the current item's resume position before switching away from it.
                this.player.saveResumePosition();
                // At index 0 there is no previous item and only a toast is shown.
                int previousIndex = this.exoPlayer.getCurrentWindowIndex() - 1;
                if (previousIndex >= 0) {
                    // Starts the previous window at 0, then passes the index and path of the item
                    // at the same position to showResumeDialog.
                    this.exoPlayer.seekTo(previousIndex, 0L);
                    String previousPath = this.player.items.get(previousIndex).path;
                    if (previousPath != null && !previousPath.equalsIgnoreCase("")) {
                        this.player.showResumeDialog(previousIndex, previousPath);
                        return;
                    }
                    return;
                }
                Toast.makeText(this.context, "No more prev Videos", Toast.LENGTH_SHORT).show();
                return;
            case R.id.exo_rew_custom:
                long rewindPosition = 0;
                // Steps back 10 s, or to the start when under 10 s have played; 25000 becomes
                // 15000 and 7000 becomes 0.
                if (this.exoPlayer != null && this.exoPlayer.getCurrentPosition() >= 10000) {
                    rewindPosition = this.exoPlayer.getCurrentPosition() - 10000;
                }
                this.player.player.seekTo((long) (int) rewindPosition);
                return;
            case R.id.exo_play_custom:
                // player.isPlaying is the shared play state. Pausing also stops the progress loop,
                // and playing restarts it after 200 ms.
                if (this.player.isPlaying) {
                    this.player.isPlaying = false;
                    this.exoPlayer.setPlayWhenReady(false);
                    this.playButton.setImageResource(R.drawable.ic_play_video);
                    this.progressHandler.removeCallbacks(this.progressRunnable);
                    return;
                }
                this.player.isPlaying = true;
                this.exoPlayer.setPlayWhenReady(true);
                this.playButton.setImageResource(R.drawable.exo_controls_pause);
                this.progressHandler.postDelayed(this.progressRunnable, 200L);
                return;
            case R.id.exo_ffwd_custom:
                long ffPosition = 0;
                if (this.exoPlayer != null) {
                    // Steps forward 10 s, clamped to the duration; 595000 of 600000 goes to
                    // 600000.
                    if (this.exoPlayer.getCurrentPosition() + 10000 <= this.exoPlayer.getDuration()) {
                        ffPosition = this.exoPlayer.getCurrentPosition() + 10000;
                    } else {
                        ffPosition = this.exoPlayer.getDuration();
                    }
                }
                this.player.player.seekTo((long) (int) ffPosition);
                return;
            case R.id.exo_next_custom:
                try {
                    this.player.saveResumePosition();
                    // Mirrors the previous-item branch: saves the resume position, then moves to
                    // the next window if one exists. Any exception is swallowed.
                    int nextIndex = this.exoPlayer.getCurrentWindowIndex() + 1;
                    if (nextIndex < this.player.items.size()) {
                        this.exoPlayer.seekTo(nextIndex, 0L);
                        String nextPath = this.player.items.get(nextIndex).path;
                        if (nextPath != null && !nextPath.equalsIgnoreCase("")) {
                            this.player.showResumeDialog(nextIndex, nextPath);
                            return;
                        }
                        return;
                    }
                    Toast.makeText(this.context, "No more next Videos", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e3) {
                    return;
                }
            case R.id.exo_rotate_controller:
                // Requests the opposite of the current orientation; any orientation other than
                // portrait switches to portrait.
                if (this.player.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    this.player.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                } else {
                    this.player.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
            case R.id.exo_lock_controller:
                // Same effect as setLocked(!locked). Locking hides the bottom bar and rotate
                // button and makes the touch view unclickable; unlocking goes through
                // updateControlsVisibility.
                this.locked = !this.locked;
                this.lockButton.setImageResource(this.locked ? R.drawable.lock : R.drawable.unlock);
                if (this.locked) {
                    showControls();
                    return;
                } else {
                    updateControlsVisibility();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Called with false by the equalizer button. It works like the lock button but sets the state
     * instead of toggling it.
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
        this.lockButton.setImageResource(this.locked ? R.drawable.lock : R.drawable.unlock);
        if (this.locked) {
            showControls();
        } else {
            updateControlsVisibility();
        }
    }

    /**
     * Sets controlsVisible true in both branches. When locked, it only hides the bottom bar and
     * rotate button and makes the touch view unclickable. When unlocked, it hides the action bar,
     * shows the control root and queues message 2 so that showControls runs after hideTimeoutMs.
     */
    private void updateControlsVisibility() {
        if (this.locked) {
            this.viewFinder.findView(R.id.touch_view).view.setClickable(false);
            this.bottomLayout.setVisibility(View.GONE);
            this.rotateButton.setVisibility(View.GONE);
        } else {
            setActionBarVisible(false);
            this.viewFinder.findView(R.id.touch_view).view.setClickable(true);
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.rotateButton.setVisibility(View.VISIBLE);
            this.viewFinder.findView(R.id.custom_control_root).show();
            if (this.hideTimeoutMs != 0) {
                // Clearing pending message 2 first means each call restarts the hide delay instead
                // of stacking timers.
                this.messageHandler.removeMessages(2);
                this.messageHandler.sendMessageDelayed(this.messageHandler.obtainMessage(2), this.hideTimeoutMs);
            }
        }
        this.controlsVisible = true;
    }

    /**
     * Shows the action bar first. In the locked case it returns early and leaves controlsVisible
     * unchanged. In the unlocked case it hides custom_control_root and clears controlsVisible;
     * message 2 and a tap while controlsVisible is true both lead here.
     */
    protected final void showControls() {
        setActionBarVisible(true);
        if (this.locked) {
            this.viewFinder.findView(R.id.touch_view).view.setClickable(false);
            this.bottomLayout.setVisibility(View.GONE);
            this.rotateButton.setVisibility(View.GONE);
            return;
        }
        this.viewFinder.findView(R.id.touch_view).view.setClickable(true);
        this.bottomLayout.setVisibility(View.VISIBLE);
        this.rotateButton.setVisibility(View.VISIBLE);
        this.viewFinder.findView(R.id.custom_control_root).hide();
        this.controlsVisible = false;
    }

    /**
     * Passes the same flag to setWindowFullscreen, so showing the action bar also sets the
     * fullscreen window flags and hiding it clears them.
     */
    private void setActionBarVisible(boolean visible) {
        if (this.player instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar ab = this.player.getSupportActionBar();
            if (ab != null) {
                if (visible) {
                    ab.show();
                } else {
                    ab.hide();
                }
            }
        }
        setWindowFullscreen(visible);
    }

    /**
     * Setting this true adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; setting it false clears
     * both flags.
     */
    private void setWindowFullscreen(boolean visible) {
        if (this.player != null) {
            WindowManager.LayoutParams attrs = this.player.getWindow().getAttributes();
            if (visible) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // The changed attributes apply only once they are written back with setAttributes.
                this.player.getWindow().setAttributes(attrs);
                this.player.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                return;
            }
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.player.getWindow().setAttributes(attrs);
            this.player.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up; non-positive input gives 00:00.
     * Example: 3725000 ms is 3725 s, giving 01:02:05, while 65000 gives 01:05.
     */
    private static String formatTime(long timeMs) {
        if (timeMs <= 0) {
            return "00:00";
        }
        try {
            int totalSeconds = (int) (timeMs / 1000);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            if (hours <= 0) {
                return String.format("%02d:%02d", minutes, seconds);
            }
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } catch (Exception e) {
            return "00:00";
        }
    }

    /**
     * context is cast directly to DemoPlayer, so it must be that activity. Its playerView, player
     * and items are read here and must be ready before construction.
     */
    public PlayerControls(final Context context) {
        this.context = context;
        this.player = (DemoPlayer) this.context;
        this.viewFinder = new ViewFinder(this.player);
        this.screenWidth = this.player.getResources().getDisplayMetrics().widthPixels;
        this.playerView = this.player.playerView;
        this.exoPlayer = this.player.player;
        // The equalizer is bound to the player's audio session. Its button unlocks the controls
        // and hides the equalizer.
        this.equalizer = new EqualizerControl(context, this.exoPlayer.getAudioSessionId());
        this.equalizer.button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                PlayerControls.this.setLocked(false);
                PlayerControls.this.equalizer.setVisible(false);
            }
        });
        this.audioManager = (AudioManager) this.player.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.gestureDetector = new GestureDetector(this.player, new GestureListener());
        // Every touch goes to the gesture detector first. A finger-up it does not consume ends the
        // gesture: start levels reset, a pending seek is applied at once, and the overlays hide
        // 500 ms later. Returning false lets the view's own touch handling still run.
        this.viewFinder.findView(R.id.touch_view).view.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public final boolean onTouch(View v, MotionEvent event) {
                if (PlayerControls.this.gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    Log.d("VideoPlayerControls", "onTouch: End");
                    PlayerControls.this.startVolume = -1;
                    PlayerControls.this.startBrightness = -1.0f;
                    if (PlayerControls.this.seekTarget >= 0) {
                        // Clearing any earlier message 3 before sending keeps one seek per finger
                        // up.
                        PlayerControls.this.messageHandler.removeMessages(3);
                        PlayerControls.this.messageHandler.sendEmptyMessage(3);
                    }
                    PlayerControls.this.messageHandler.removeMessages(4);
                    PlayerControls.this.messageHandler.sendEmptyMessageDelayed(4, 500L);
                }
                return false;
            }
        });
        this.bufferingLayout = (LinearLayout) this.player.findViewById(R.id.buffering_progress_layout);
        this.bottomLayout = (LinearLayout) this.player.findViewById(R.id.bottom_playback_controller_root);
        // Both progress layouts are inflated without attaching, and only the one chosen by the
        // setting is added to the bottom bar.
        View progressBelowButtons = LayoutInflater.from(this.context).inflate(R.layout.progressbelowbutton, this.bottomLayout, false);
        View progressAboveButtons = LayoutInflater.from(this.context).inflate(R.layout.progressabovebutton, this.bottomLayout, false);
        if (AppController.isProgressbarBelowButtons()) {
            this.bottomLayout.addView(progressBelowButtons);
        } else {
            this.bottomLayout.addView(progressAboveButtons);
        }
        this.playButton = (AppCompatImageView) this.player.findViewById(R.id.exo_play_custom);
        this.rewindButton = (ImageButton) this.player.findViewById(R.id.exo_rew_custom);
        this.fastForwardButton = (ImageButton) this.player.findViewById(R.id.exo_ffwd_custom);
        this.nextButton = (ImageButton) this.player.findViewById(R.id.exo_next_custom);
        this.prevButton = (ImageButton) this.player.findViewById(R.id.exo_prev_custom);
        this.volumeButton = (AppCompatImageView) this.player.findViewById(R.id.volume_control);
        this.sleepButton = (AppCompatImageView) this.player.findViewById(R.id.sleep_timer);
        this.sleepTimeText = (TextView) this.player.findViewById(R.id.txt_sleep_time);
        Log.d("VideoPlayerControls", "onTimelineChanged: CurrentPosistion : " + this.exoPlayer.getCurrentWindowIndex());
        this.rotateButton = (ImageView) this.player.findViewById(R.id.exo_rotate_controller);
        this.lockButton = (ImageView) this.player.findViewById(R.id.exo_lock_controller);
        this.playButton.setOnClickListener(this);
        this.rewindButton.setOnClickListener(this);
        this.fastForwardButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.volumeButton.setOnClickListener(this);
        this.sleepButton.setOnClickListener(this);
        this.rotateButton.setOnClickListener(this);
        this.lockButton.setOnClickListener(this);
        // Previous is disabled on the first item; these enabled states are set once here from the
        // starting window index.
        if (this.exoPlayer.getCurrentWindowIndex() == 0) {
            this.prevButton.setEnabled(false);
        } else {
            this.prevButton.setEnabled(true);
        }
        // Next is off on the last item of the list.
        if (this.player.items.size() - 1 == this.exoPlayer.getCurrentWindowIndex()) {
            this.nextButton.setEnabled(false);
        } else {
            this.nextButton.setEnabled(true);
        }
        this.positionText = (TextView) this.player.findViewById(R.id.exo_position_custom);
        this.durationText = (TextView) this.player.findViewById(R.id.exo_duration_custom);
        this.fullscreenButton = (ImageView) this.player.findViewById(R.id.exo_fullscreen);
        this.progressBar = (SeekBar) this.player.findViewById(R.id.exo_progress_custom);
        // Type 0 uses the flat drawable with no thumb; any other value uses the thumbed style.
        if (AppController.getProgressBarType() == 0) {
            this.progressBar.setProgressDrawable(this.player.getResources().getDrawable(R.drawable.custom_flat_progressbar));
            this.progressBar.setThumb(null);
        } else {
            this.progressBar.setProgressDrawable(this.player.getResources().getDrawable(R.drawable.custom_progress));
            this.progressBar.setThumb(this.player.getResources().getDrawable(R.drawable.customseekbar_thumb));
        }
        // The max is the duration read at construction, in milliseconds, matching the positions
        // updateProgress writes.
        this.progressBar.setMax((int) this.player.player.getDuration());
        this.progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from updateProgress also arrive here
                // but fail the fromUser check.
                if (fromUser) {
                    PlayerControls.this.exoPlayer.seekTo(seekBar.getProgress());
                    PlayerControls.this.updateProgress();
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Both handlers use the constructing thread's looper. The progress loop starts 200 ms
        // later, and the final call shows the controls and starts the hide timer.
        this.sleepHandler = new Handler();
        this.progressHandler = new Handler();
        this.progressHandler.postDelayed(this.progressRunnable, 200L);
        updateControlsVisibility();
    }

    /**
     * Runs once a second. Index 0 hides the label and cancels ticks. Index 5 shows the current
     * video's remaining time and finishes the activity when that formats as 00:00 or when position
     * and duration format the same. Every other index counts sleepSecondsLeft down and finishes at
     * zero.
     */
    protected final void tickSleepTimer() {
        long position;
        long duration;
        if (this.sleepTimerIndex == 0) {
            this.sleepTimeText.setVisibility(View.GONE);
            this.sleepHandler.removeCallbacks(this.sleepTickRunnable);
        } else if (this.sleepTimerIndex == 5) {
            if (this.exoPlayer == null) {
                duration = 0;
            } else {
                duration = this.exoPlayer.getDuration();
            }
            if (this.exoPlayer == null) {
                position = 0;
            } else {
                position = this.exoPlayer.getCurrentPosition();
            }
            // Example: duration 600000 and position 540500 leave 59500 ms, shown as 00:59.
            String remainingString = formatTime(duration - position);
            this.sleepTimeText.setText(remainingString);
            String durationString = formatTime(duration);
            String positionString = formatTime(position);
            if (remainingString.equalsIgnoreCase("00:00") && this.player != null) {
                this.player.finish();
            }
            if (durationString.equalsIgnoreCase(positionString)) {
                if (this.player != null) {
                    this.player.finish();
                }
                this.progressHandler.removeCallbacks(this.progressRunnable);
                this.sleepHandler.removeCallbacks(this.sleepTickRunnable);
            }
        } else {
            // Example: with 58 left this tick shows 00:57, and the 58th tick reaches zero and
            // finishes.
            this.sleepSecondsLeft--;
            this.sleepTimeText.setText(formatTime(this.sleepSecondsLeft * 1000));
            if (this.sleepSecondsLeft <= 0) {
                if (this.player != null) {
                    this.player.finish();
                }
                this.progressHandler.removeCallbacks(this.progressRunnable);
                this.sleepHandler.removeCallbacks(this.sleepTickRunnable);
            }
        }
        // The repost runs on every path, including after the removals above.
        this.sleepHandler.postDelayed(this.sleepTickRunnable, 1000L);
    }
}
