package com.zenlavex.mp4player;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Runs the app under Robolectric over the videos in the folder named by -Dvideos=DIR (see the
 * README), and prints what each screen shows. Not part of the test suite: surefire runs it only
 * when it is named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() {
        String videos = System.getProperty("videos");
        if (videos == null || !new File(videos).isDirectory()) {
            throw new IllegalArgumentException("Name a folder of videos with -Dvideos=DIR");
        }
        AppHost.install(new File(videos));
        Activity main = AppHost.launch(AppStart::print);
        AppHost.settle(() -> false, 3000);
        print(main);
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
