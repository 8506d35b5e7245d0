// Stand-in for FFmpeg for Android, which no registry serves: runs the machine's ffmpeg command
// with the given arguments and reports the media time it has converted so far, as "HH:MM:SS";
// cancel() ends the running command.
package ffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FFmpeg {
    private static final Pattern TIME = Pattern.compile("time=(\\d+:\\d\\d:\\d\\d)");

    public interface ProgressListener {
        void onProgress(String time);
    }

    private static volatile Process running;

    private FFmpeg() {
    }

    /** Ends the command that is running, if any; its execute then returns ffmpeg's exit code. */
    public static void cancel() {
        Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    /** Returns ffmpeg's exit code, or -1 when it cannot be started. */
    public static int execute(String[] arguments, ProgressListener listener) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            running = process;
            InputStream output = process.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int c; (c = output.read()) >= 0; ) {
                // ffmpeg ends its progress lines with a carriage return
                if (c == '\r' || c == '\n') {
                    Matcher time = TIME.matcher(line);
                    if (time.find()) {
                        listener.onProgress(time.group(1));
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
