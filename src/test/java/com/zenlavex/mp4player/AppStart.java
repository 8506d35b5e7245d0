package com.zenlavex.mp4player;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the app under Robolectric over the videos in the folder named by -Dvideos=DIR (see the
 * README), prints what each screen shows and saves the main screen as target/main-screen.png. Not
 * part of the test suite: surefire runs it only when it is named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void run() throws IOException {
        String videos = System.getProperty("videos");
        if (videos == null || !new File(videos).isDirectory()) {
            throw new IllegalArgumentException("Name a folder of videos with -Dvideos=DIR");
        }
        AppHost.install(new File(videos));
        Activity main = AppHost.launch(AppStart::print);
        AppHost.settle(() -> false, 3000);
        print(main);
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
