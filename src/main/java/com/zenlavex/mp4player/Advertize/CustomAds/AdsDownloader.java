/*
 * Turns a JSON photo-set response into a list of ad entries and stores it for the ads screens.
 * ResponseHandler.onSuccess requires stat to be ok. For each photo it then takes an icon URL,
 * splits the title into package and app name, and skips this app's own package. It also queues the
 * icon's download into the hidden folder AdsAdapter reads from. The list is serialized with Gson
 * into AppController's ad1 or ad2 slot, chosen by the handler's adType. Handlers share the outer
 * context, Gson and h instance.
 */
package com.zenlavex.mp4player.Advertize.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.c.a.h;
import com.google.gson.Gson;
import cz.msebera.android.httpclient.Header;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.mp4player.model.VideoDetails;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdsDownloader {
    final Context context;
    final Gson gson;
    h downloadManager;
    /**
     * Overwritten by each queued icon, so it holds only the id from the last request made.
     */
    int downloadId;
    Type listType = new TypeToken<List<VideoDetails>>() {
    }.getType();

    public AdsDownloader(Context context) {
        this.context = context;

        this.gson = new Gson();
        this.downloadManager = new h('\0');
    }

    /**
     * Unlike AdsAdapter's copy, an IOException propagates here and is swallowed by the caller's
     * catch, which skips that icon's download.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    public final class ResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Selects the storage slot: "ad1" or "ad2", compared ignoring case; any other value parses
         * the response but stores nothing.
         */
        String adType = "";

        public ResponseHandler(String adType) {
            this.adType = adType;
        }

        @Override
        public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Log.e("Banner", "Banner" + response);

                ArrayList<VideoDetails> arrayList = new ArrayList<>();
                arrayList.clear();
                JSONObject jsonObject = new JSONObject(response);
                // A stat other than ok stores nothing; a missing stat or photoset key throws to
                // the outer catch with the same result.
                if (jsonObject.getString("stat").equalsIgnoreCase("ok")) {
                    JSONArray photos = jsonObject.getJSONObject("photoset").getJSONArray("photo");

                    File file = new File(Environment.getExternalStorageDirectory() + "/." + AdsDownloader.this.context.getPackageName());
                    if (!file.exists()) {
                        file = new File(Environment.getExternalStorageDirectory() + "/." + AdsDownloader.this.context.getPackageName());
                        file.mkdir();
                    }
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject photo = photos.getJSONObject(i);
                        VideoDetails videoDetails = new VideoDetails();
                        String imageUrl = "";
                        try {
                            // getString throws JSONException for a missing key, so a photo without
                            // url_s reaches the catch, which retries url_o; if both are missing,
                            // imageUrl stays empty and no icon is queued.
                            if (photo.getString("url_s") != null) {
                                videoDetails.bucketId = photo.getString("url_s");
                                imageUrl = photo.getString("url_s").trim();
                            } else {
                                videoDetails.bucketId = photo.getString("url_o");
                                imageUrl = photo.getString("url_o").trim();
                            }
                        } catch (Exception e) {
                            try {
                                videoDetails.bucketId = photo.getString("url_o");
                                imageUrl = photo.getString("url_o").trim();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        // The title holds the package name and the app name, separated by the last "_"
                        String title = photo.getString("title");
                        // An entry whose title has no "_" is skipped. Example: "a.b.c_My App"
                        // gives package "a.b.c" and name "My App".
                        if (title.lastIndexOf("_") < 0) {
                            continue;
                        }
                        String appPackage = title.substring(0, title.lastIndexOf("_")).trim().toString();
                        String appName = title.substring(title.lastIndexOf("_") + 1, title.length());
                        Log.d("Data", i + " onSuccess: " + appPackage + " - " + appName);
                        // The app never lists itself: an entry whose package matches this app's
                        // own package, ignoring case, is dropped.
                        if (appPackage.equalsIgnoreCase(AdsDownloader.this.context.getPackageName())) {
                            continue;
                        } else {

                            // Replaces the untrimmed URL set above with the trimmed one.
                            videoDetails.bucketId = imageUrl;
                            try {
                                // The description is optional; when it is absent, bucketName is
                                // not assigned and the entry is still listed.
                                videoDetails.bucketName = photo.getJSONObject("description").getString("_content");
                                Log.d("Data", "Desc: - " + videoDetails.bucketName);
                            } catch (Exception e5) {
                                e5.printStackTrace();
                            }

                            String iconUrl = imageUrl;
                            if (!(iconUrl == null || iconUrl.equalsIgnoreCase(""))) {
                                // Cache the app icon on external storage if it is not there yet
                                try {
                                    // Any exception in this block is swallowed, including the
                                    // IOException from isInsideFolder and the
                                    // IllegalStateException below. The entry is still listed, and
                                    // AdsAdapter then loads its icon from the URL.
                                    File iconFolder = new File(Environment.getExternalStorageDirectory() + "/." + AdsDownloader.this.context.getPackageName());
                                    File iconFile = new File(Environment.getExternalStorageDirectory() + "/." + AdsDownloader.this.context.getPackageName() + "/" + appPackage.trim() + ".jpg");
                                    // Downloads only when no cached file exists and the path built
                                    // from the ad's package name resolves inside the folder; an
                                    // existing file is reused as is.
                                    if (!iconFile.exists() && isInsideFolder(iconFolder, iconFile)) {
                                        Uri parse = Uri.parse(iconUrl);
                                        Uri part = Uri.parse(Environment.getExternalStorageDirectory() + "/." + AdsDownloader.this.context.getPackageName() + "/" + appPackage.trim() + ".jpg");
                                        // The request is built from the icon URL, and its fields
                                        // receive the cache-file URI and an AdsDownloadListener
                                        // that logs the outcome.
                                        com.c.a.c mRequest = new com.c.a.c(parse);
                                        mRequest.j.put("Auth-Token", "YourTokenApiKey");
                                        mRequest.e = new com.c.a.a_2();
                                        mRequest.d = part;
                                        mRequest.k = com.c.a.c.a_2.c;
                                        mRequest.i = new AdsDownloadListener(AdsDownloader.this);
                                        h downloadManager = AdsDownloader.this.downloadManager;
                                        if ((downloadManager.a == null ? 1 : 0) != 0) {
                                            throw new IllegalStateException("add(...) called on a released ThinDownloadManager.");
                                        }
                                        AdsDownloader.this.downloadId = downloadManager.a.a(mRequest);
                                    }
                                } catch (Exception e5) {
                                }
                            }

                            // AdsAdapter relies on this mapping: title is the package, used for
                            // the store link and the icon file name, and path is the display name.
                            videoDetails.title = appPackage.trim();
                            videoDetails.path = appName.trim();
                            arrayList.add(videoDetails);
                        }
                    }
                    // The stored list is replaced each time, so an empty photo array stores "[]".
                    if (this.adType.equalsIgnoreCase("ad1")) {
                        com.zenlavex.mp4player.AppController.setAdsData1(AdsDownloader.this.gson.toJson(arrayList));

                    } else if (this.adType.equalsIgnoreCase("ad2")) {
                        com.zenlavex.mp4player.AppController.setAdsData2(AdsDownloader.this.gson.toJson(arrayList));
                        Log.d("adsData", "onSuccess: " + arrayList.size());
                        // Only the ad2 result is announced; receivers of DataLoaded are not
                        // notified when ad1 is stored.
                        Intent intent = new Intent("DataLoaded");
                        AdsDownloader.this.context.sendBroadcast(intent);
                    }
                }
            } catch (Exception e6) {
                // A parse failure outside the per-photo guards aborts the whole response, and
                // since storing happens last, nothing is stored.
                e6.printStackTrace();
            }
        }

        @Override
        public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
            // Network or HTTP failures are only logged, and any previously stored ad data is left
            // as it was.
            Log.d("Error", "Error :- " + throwable.getMessage());
        }
    }
}
