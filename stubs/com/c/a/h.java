// Stand-in for the icon downloader library (not served): the download manager. Its queue (a)
// downloads each request's URL to its destination on a background thread, with the request's
// headers, and reports to the request's listener on the main thread.
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class h {
    public RequestQueue a = new RequestQueue();

    public h(char unused) {
    }

    public static class RequestQueue {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final AtomicInteger ids = new AtomicInteger();
        private final Handler mainThread = new Handler(Looper.getMainLooper());

        public int a(final c request) {
            request.b = ids.incrementAndGet();
            executor.execute(() -> {
                try {
                    download(request);
                    if (request.i != null) {
                        mainThread.post(() -> request.i.a(request));
                    }
                } catch (Exception ex) {
                    if (request.i != null) {
                        mainThread.post(() -> request.i.a(request, String.valueOf(ex)));
                    }
                }
            });
            return request.b;
        }

        private static void download(c request) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.a.toString()).openConnection();
            for (Map.Entry<String, String> header : request.j.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            File destination = new File(request.d.getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
