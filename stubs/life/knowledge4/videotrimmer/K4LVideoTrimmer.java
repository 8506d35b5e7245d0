// Stand-in for the video trimmer library (not served), under the names its caller uses. A view
// that loads an MP4, lets the user pick the start and end (in seconds, at most the max duration
// apart) and saves the range as a new MP4 beside the original, cut with the served mp4parser
// library on a background thread.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import org.mp4parser.IsoFile;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class K4LVideoTrimmer extends LinearLayout {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    final SeekBar startBar;
    final SeekBar endBar;
    final TextView infoText;
    final Button saveButton;
    final Button cancelButton;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;
    private String path;
    private int maxDuration = 100;
    int durationSeconds;

    /**
     * The layout here is only a text, two seek bars and two buttons; the library's trimmer instead
     * shows a video preview with a frame timeline and draggable range handles.
     */
    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        infoText = new TextView(context);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        saveButton = new Button(context);
        saveButton.setText("Save");
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        for (android.view.View view : new android.view.View[]{infoText, startBar, endBar, saveButton, cancelButton}) {
            addView(view);
        }
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                keepRange(seekBar == startBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);
        saveButton.setOnClickListener(v -> save());
        cancelButton.setOnClickListener(v -> {
            if (trimListener != null) {
                trimListener.j();
            }
        });
    }

    /** Moves the other end so that the range stays ordered and at most maxDuration long. */
    void keepRange(boolean startMoved) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (end < start || end - start > maxDuration) {
            if (startMoved) {
                endBar.setProgress(Math.min(start + maxDuration, durationSeconds));
            } else {
                startBar.setProgress(Math.max(end - maxDuration, 0));
            }
        }
        infoText.setText(startBar.getProgress() + " s - " + endBar.getProgress() + " s of " + durationSeconds + " s");
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        this.videoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setVideoURI(Uri uri) {
        path = uri.getPath();
        try (IsoFile isoFile = new IsoFile(path)) {
            durationSeconds = (int) (isoFile.getMovieBox().getMovieHeaderBox().getDuration()
                    / isoFile.getMovieBox().getMovieHeaderBox().getTimescale());
        } catch (Exception e) {
            if (trimListener != null) {
                trimListener.a("Can't read the video: " + e.getMessage());
            }
            return;
        }
        startBar.setMax(durationSeconds);
        endBar.setMax(durationSeconds);
        endBar.setProgress(Math.min(maxDuration, durationSeconds));
        keepRange(false);
        // The listener fires as soon as the file's header has been read, because this stub has no
        // player; the library calls it once its preview player is prepared.
        if (videoListener != null) {
            videoListener.k();
        }
    }

    void save() {
        final double start = startBar.getProgress();
        final double end = endBar.getProgress();
        final File source = new File(path);
        final File destination = new File(source.getParent(), "trim_" + System.currentTimeMillis() + ".mp4");
        if (trimListener != null) {
            trimListener.i();
        }
        worker.execute(() -> {
            try {
                trim(source, destination, start, end);
                post(() -> trimListener.a(Uri.fromFile(destination)));
            } catch (Exception e) {
                destination.delete();
                post(() -> trimListener.a("Trimming failed: " + e.getMessage()));
            }
        });
    }

    /** Keeps the samples of every track that fall between start and end seconds. */
    static void trim(File source, File destination, double start, double end) throws Exception {
        Movie movie = MovieCreator.build(source.getPath());
        List<Track> clipped = new ArrayList<>();
        for (Track track : movie.getTracks()) {
            double timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            long first = -1;
            long last = durations.length;
            double time = 0;
            // Each track is cut at the first sample whose start time reaches each bound, without
            // moving the bounds to sync samples as the library's own trimming does. A video track
            // can therefore begin on a frame that is not a key frame.
            for (int i = 0; i < durations.length; i++) {
                if (first < 0 && time >= start) {
                    first = i;
                }
                if (time >= end) {
                    last = i;
                    break;
                }
                time += durations[i] / timescale;
            }
            if (first >= 0 && last > first) {
                clipped.add(new ClippedTrack(track, first, last));
            }
        }
        if (clipped.isEmpty()) {
            throw new IllegalArgumentException("the range holds no video");
        }
        movie.setTracks(clipped);
        try (FileOutputStream out = new FileOutputStream(destination)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** Called when the trimmer closes; each trim ends by itself, so there is nothing to release. */
    public static void a() {
    }
}
