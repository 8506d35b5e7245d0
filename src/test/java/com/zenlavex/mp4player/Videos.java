package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;

import java.io.File;

/** Makes real MP4 files, with a test picture and a tone, through the machine's ffmpeg. */
public final class Videos {
    public static File make(File video, int seconds) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-c:v", "mpeg4", "-c:a", "aac",
                "-shortest", video.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return video;
    }
}
