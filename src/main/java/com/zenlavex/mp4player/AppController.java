/*
 * Starts the app process: opens a private preferences file, starts the Audience Network ad SDK and
 * sets a default font, then serves every setting through static getters and setters over that one
 * store. Simple settings are stored as single booleans, ints or strings. Lists (favorites,
 * recently played clips, excluded folders, selected fields) are stored as Gson JSON strings. The
 * list-changing methods read the whole list, change it in memory and write it all back with
 * commit. Every static accessor uses prefs and prefsEditor, which are only assigned in onCreate,
 * so none may be called before the Application is created.
 */
package com.zenlavex.mp4player;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.mp4player.model.Clip;
import com.zenlavex.mp4player.model.VideoItem;

import hd.player.videoplayer.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class AppController extends Application {

    /**
     * Nothing in this class assigns these. While screenWidth keeps its default of 0,
     * scaleForScreen returns 0 for any input.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Set in onCreate. getInstance returns null until then.
     */
    private static AppController instance;
    public static boolean isForeground = false;
    /**
     * One editor is shared by every setter. Each setter calls commit, which writes to disk
     * synchronously before returning, and the boolean result is ignored.
     */
    static SharedPreferences.Editor prefsEditor;
    static SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("settings", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Starts the ad SDK once per process, before any activity runs.
        AudienceNetworkAds.initialize(this);

        // Makes the Calligraphy font the default for inflated text. Layouts can pick another font
        // through the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/circular_std_book.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    /**
     * The lock only covers reading the field. It gives no ordering guarantee beyond onCreate
     * having run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public static boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean("privacy_policy_accepted", false);
    }

    /**
     * The boxed Boolean is unboxed by putBoolean, so passing null throws a NullPointerException.
     */
    public static void setPrivacyPolicyAccepted(Boolean isaccepted) {
        prefsEditor.putBoolean("privacy_policy_accepted", isaccepted).commit();
    }

    /**
     * When nothing is stored, the view type defaults to "time_viewtype".
     */
    public static String getViewType() {
        return prefs.getString("viewType", "time_viewtype");
    }

    public static void setViewType(String viewType) {
        prefsEditor.putString("viewType", viewType).commit();
    }

    /**
     * When nothing is stored, sorting defaults to "sort_date". isSortDesc defaults to false, so
     * the default order is ascending.
     */
    public static String getSortType() {
        return prefs.getString("sortType", "sort_date");
    }

    public static void setSortType(String sortType) {
        prefsEditor.putString("sortType", sortType).commit();
    }

    public static boolean isSortDesc() {
        return prefs.getBoolean("sortDESC", false);
    }

    public static void setSortDesc(boolean desc) {
        prefsEditor.putBoolean("sortDESC", desc).commit();
    }

    /**
     * Scales a size designed for a 720-wide layout to the real screen width. Multiplying before
     * dividing keeps precision: with value 40 and screenWidth 1080, 40*1080 = 43200, and 43200/720
     * = 60. The integer division truncates any remainder.
     */
    public static int scaleForScreen(int value) {
        return value * screenWidth / 720;
    }

    /**
     * Returns null when no URI has been saved. The key string must stay as written so that values
     * already stored can still be found.
     */
    public static String getDocumentsUri() {
        return prefs.getString("documnts_uri", null);
    }

    public static void setDocumentsUri(String  uri) {
        prefsEditor.putString("documnts_uri", uri).commit();
    }

    public static boolean isFloatingButtonVisible() {
        return prefs.getBoolean("floatingButtonVisible", true);
    }

    public static void setFloatingButtonVisible(boolean visible) {
        prefsEditor.putBoolean("floatingButtonVisible", visible).commit();
    }

    public static boolean isProgressbarBelowButtons() {
        return prefs.getBoolean("progressbarBelowButtons", true);
    }
    public static void setProgressbarBelowButtons(boolean belowButtons) {
        prefsEditor.putBoolean("progressbarBelowButtons", belowButtons).commit();
    }



    public static boolean isBatteryClockVisible() {
        return prefs.getBoolean("BatteryClockVisible", false);
    }
    public static void setBatteryClockVisible(boolean visible) {
        prefsEditor.putBoolean("BatteryClockVisible", visible).commit();
    }

    /**
     * Defaults to 2 when unset.
     */
    public static int getResumeOptions() {
        return prefs.getInt("ResumeOptions", 2);
    }
    public static void setResumeOptions(int resumeOption) {
        prefsEditor.putInt("ResumeOptions", resumeOption).commit();
    }


    /**
     * Defaults to 0 when unset.
     */
    public static int getProgressBarType() {
        return prefs.getInt("ProgressBarType", 0);
    }
    public static void setProgressBarType(int progressBarType) {
        prefsEditor.putInt("ProgressBarType", progressBarType).commit();
    }


    public static boolean isAutoPlayNext() {
        return prefs.getBoolean("AutoPlayNext", true);
    }
    public static void setAutoPlayNext(boolean autoPlayNext) {
        prefsEditor.putBoolean("AutoPlayNext", autoPlayNext).commit();
    }

    /**
     * Serializes the array as a JSON array string. For example, {0,1,2} is stored as "[0,1,2]".
     */
    public synchronized static void saveSelectedFields(Integer[] selectedFields) {
        String model = new Gson().toJson(selectedFields, new TypeToken<Integer[]>() {
        }.getType());
        prefsEditor.putString("selectedFields", model).commit();
    }

    public synchronized static Integer[] getSelectedFields() {
        String model = prefs.getString("selectedFields", "");
        Integer[] selectedFields = new Integer[]{0, 1, 2};
        // An empty string means nothing was saved, so the default {0,1,2} is returned. If parsing
        // fails, the exception is printed and the same default is kept.
        if (model != null && (!model.equalsIgnoreCase(""))) {
            Gson gson = new Gson();
            try {
                selectedFields = gson.fromJson(model, new TypeToken<Integer[]>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return selectedFields;

    }

    /**
     * Both ad strings are stored as given and default to an empty string.
     */
    public static String getAdsData1() {
        return prefs.getString("adsData1", "");
    }

    public static void setAdsData1(String Data1) {
        prefsEditor.putString("adsData1", Data1).commit();
    }

    public static String getAdsData2() {
        return prefs.getString("adsData2", "");
    }

    public static void setAdsData2(String Data2) {
        prefsEditor.putString("adsData2", Data2).commit();
    }

    public static boolean isPinLockEnabled() {
        return prefs.getBoolean("pinlockenable", false);
    }

    public static void setPinLockEnabled(Boolean lockenable) {
        prefsEditor.putBoolean("pinlockenable", lockenable).commit();
    }

    public static boolean isFingerLockEnabled() {
        return prefs.getBoolean("fingerlockenable", false);
    }

    public static void setFingerLockEnabled(Boolean lockenable) {
        prefsEditor.putBoolean("fingerlockenable", lockenable).commit();
    }

    /**
     * This flag is stored separately from the pin and finger flags. This class keeps no link
     * between the three.
     */
    public static boolean isLockEnabled() {
        return prefs.getBoolean("lockenable", false);
    }

    public static void setLockEnabled(Boolean lockenable) {
        prefsEditor.putBoolean("lockenable", lockenable).commit();
    }

    public static String getTxtPassword() {
        return prefs.getString("txt_password", "");
    }

    public static void setTxtPassword(String password) {
        prefsEditor.putString("txt_password", password).commit();
    }

    ///favorites

    public synchronized static void removeFromFav(String itemPath) {
        // Removes only the first entry whose path matches, ignoring case. The remaining list is
        // then written back under "favVideos". Any exception is logged and the stored list is left
        // as it was.
        try {
            ArrayList<VideoItem> items = getFavVideos();
            if (items == null || items.size() == 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).path.equalsIgnoreCase(itemPath)) {
                    items.remove(i);
                    break;
                }
            }

            try {
                String recentImages = new Gson().toJson(items, new TypeToken<ArrayList<JSONObject>>() {
                }.getType());
                if (recentImages == null) {
                    recentImages = "";
                }
                prefsEditor.putString("favVideos", recentImages).commit();
            } catch (Exception e) {
                Log.d("AppController", "deleteFromFavIfExist: ");
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.d("AppController", "deleteFromFavIfExist: ");
            e.printStackTrace();
        }
    }

    /**
     * Scans from the end, so only the last case-insensitive match is removed. Exceptions inside
     * the loop are caught here, so the declared JSONException never reaches the caller.
     */
    private synchronized static void removeFromFavList(ArrayList<VideoItem> recentImages, String uri) throws JSONException {
        try {
            for (int i = recentImages.size() - 1; i >= 0; i--) {
                if (recentImages.get(i).path.equalsIgnoreCase(uri)) {
                    recentImages.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any existing entry with the same path is removed first, so re-adding a video moves it to the
     * end instead of duplicating it.
     */
    public synchronized static void addToFav(VideoItem fav) {
        try {
            ArrayList<VideoItem> recentImages = getFavVideos();

            try {
                removeFromFavList(recentImages, fav.path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Trims by removing entries from the front until 50 remain, and then appends the new
            // item. A list of 51 after removing the duplicate becomes 50, and with the new item 51
            // entries are stored. So the stored list never grows past 51.
            if (recentImages.size() > 50) {
                Log.d("AppController", "addVideoInFav: > 50");
                for (int i = 0; i < recentImages.size(); i++) {
                    if (recentImages.size() > 50) {
                        recentImages.remove(i);
                    } else {
                        break;
                    }
                }
            } else {
                Log.d("AppController", "addVideoInFav: < 80 : " + recentImages.size());
            }
            try {
                if (recentImages == null) {
                    recentImages = new ArrayList<>();
                }
                recentImages.add(fav);
                // The whole list, including the new item, replaces the previous "favVideos" value.
                // If serialization throws, nothing is written.
                String recent = new Gson().toJson(recentImages, new TypeToken<ArrayList<VideoItem>>() {
                }.getType());
                if (recent == null) {
                    recent = "";
                }
                prefsEditor.putString("favVideos", recent).commit();
            } catch (Exception e) {
                Log.d("AppController", "addVideoInFav: ");
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.d("AppController", "addVideoInFav: ");
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. A missing value, an empty string or JSON that fails to parse all yield a
     * new empty list, and the parse error is only printed.
     */
    public synchronized static ArrayList<VideoItem> getFavVideos() {
        String favItems = prefs.getString("favVideos", "");
        ArrayList<VideoItem> recentImages = null;
        if (favItems != null && (!favItems.equalsIgnoreCase(""))) {
            Gson gson = new Gson();
            try {
                recentImages = gson.fromJson(favItems, new TypeToken<ArrayList<VideoItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recentImages == null) {
            recentImages = new ArrayList<>();
        }
        return recentImages;
    }

    /**
     * Linear, case-insensitive match on path. It returns true at the first hit.
     */
    public static boolean isInFav(String uri) {
        ArrayList<VideoItem> favs = getFavVideos();
        for (int i=0; i<favs.size(); i++) {
            if (favs.get(i).path.equalsIgnoreCase(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike removeFromFav, this method is not synchronized and lets exceptions reach the caller.
     * It returns true only when a matching entry was found, removed and written back, and false
     * when no path matched.
     */
    public static boolean tryRemoveFromFav(String filePath) {
        ArrayList<VideoItem> favs = getFavVideos();
        for (int i = 0; i < favs.size(); i++) {
            if (favs.get(i).path.equalsIgnoreCase(filePath)) {
                favs.remove(i);
                if (favs == null) {
                    favs = new ArrayList<>();
                }
                String Favorites = new Gson().toJson(favs, new TypeToken<ArrayList<VideoItem>>() {
                }.getType());
                if (Favorites == null) {
                    Favorites = "";
                }
                prefsEditor.putString("favVideos", Favorites).commit();
                return true;
            }
        }
        return false;
    }
    /////////////////////////// Recently Played

    public synchronized static void removeFromRecent(String itemPath) {
        // Same steps as removeFromFav, but matches on Clip.uri and writes under "recentImages".
        try {
            ArrayList<Clip> items = getRecentImages();
            if (items == null || items.size() == 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).uri.equalsIgnoreCase(itemPath)) {
                    items.remove(i);
                    break;
                }
            }

            try {
                String recentImages = new Gson().toJson(items, new TypeToken<ArrayList<JSONObject>>() {
                }.getType());
                if (recentImages == null) {
                    recentImages = "";
                }
                prefsEditor.putString("recentImages", recentImages).commit();
            } catch (Exception e) {
                Log.d("AppController", "deleteFromRecentIfExist: ");
                e.printStackTrace();
            }

        } catch (Exception e) {
            Log.d("AppController", "deleteFromRecentIfExist: ");
            e.printStackTrace();
        }
    }


    /**
     * The JSON is built inside the guarded block and written afterwards. Every failure before that
     * returns early, so the stored list is never replaced with partial data. An error during the
     * final write is ignored silently.
     */
    public synchronized static void addToRecent(Clip image) {
        String recent;
        try {
            ArrayList<Clip> recentImages = getRecentImages();

            try {
                // Removing the earlier entry for the same uri means replaying a clip moves it to
                // the end of the list.
                removeRecentEntry(recentImages, image.uri);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The same front trimming as addToFav, so at most 51 clips are stored.
            if (recentImages.size() > 50) {
                Log.d("AppController", "addImageInRecent: > 50");
                for (int i = 0; i < recentImages.size(); i++) {
                    if (recentImages.size() > 50) {
                        recentImages.remove(i);
                    } else {
                        break;
                    }
                }
            } else {
                Log.d("AppController", "addImageInRecent: < 80 : " + recentImages.size());

            }
            try {
                if (recentImages == null) {
                    recentImages = new ArrayList<>();
                }
                recentImages.add(image);
                recent = new Gson().toJson(recentImages, new TypeToken<ArrayList<Clip>>() {
                }.getType());
                if (recent == null) {
                    recent = "";
                }
            } catch (Exception e) {
                Log.d("AppController", "addImageInRecent: ");
                e.printStackTrace();
                return;
            }

        } catch (Exception e) {
            Log.d("AppController", "addImageInRecent: ");
            e.printStackTrace();
            return;
        }
        try {
            prefsEditor.putString("recentImages", recent).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same non-null contract as getFavVideos. Missing, empty or unparsable data gives
     * an empty list.
     */
    public synchronized static ArrayList<Clip> getRecentImages() {
        String recentItems = prefs.getString("recentImages", "");
        ArrayList<Clip> recentImages = null;
        if (recentItems != null && (!recentItems.equalsIgnoreCase(""))) {
            Gson gson = new Gson();
            try {
                recentImages = gson.fromJson(recentItems, new TypeToken<ArrayList<Clip>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (recentImages == null) {
            recentImages = new ArrayList<>();
        }
        return recentImages;
    }

    /**
     * Removes only the last case-insensitive uri match. It catches its own exceptions.
     */
    private synchronized static void removeRecentEntry(ArrayList<Clip> recentImages, String uri) throws JSONException {
        try {
            for (int i = recentImages.size() - 1; i >= 0; i--) {
                if (recentImages.get(i).uri.equalsIgnoreCase(uri)) {
                    recentImages.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first clip whose uri matches the path, ignoring case. It returns null when the
     * list is empty, when nothing matches or when any exception occurs, so callers must check for
     * null.
     */
    public synchronized static Clip getRecentImage(String path) {
        try {
            ArrayList<Clip> recentImages = getRecentImages();
            if (recentImages == null || recentImages.size() == 0) {
                return null;
            }
            for (int i = 0; i < recentImages.size(); i++) {
                if (recentImages.get(i).uri.equalsIgnoreCase(path)) {
                    return recentImages.get(i);
                }
            }
        } catch (Exception e) {
            Log.d("AppController", "getRecentlyPlayedModel: ");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A video played to its end starts over next time: its recent entry keeps its place with the
     * saved position set to 0.
     */
    public synchronized static void markVideoCompleted(String path) {
        ArrayList<Clip> recentImages = getRecentImages();
        // Every entry whose uri matches is updated, not just the first. The list is written back
        // in its original order even when nothing matched.
        for (Clip clip : recentImages) {
            if (clip.uri.equalsIgnoreCase(path)) {
                clip.size = 0;
            }
        }
        prefsEditor.putString("recentImages", new Gson().toJson(recentImages, new TypeToken<ArrayList<Clip>>() {
        }.getType())).commit();
    }

    /**
     * Unlike the other list readers, this one does not catch parse errors, so malformed stored
     * JSON throws to the caller. An empty or missing value gives an empty list.
     */
    public static ArrayList<String> getExcludedList() {
        ArrayList<String> excludedFolders = null;
        String str = prefs.getString("excluded", "");
        if (str != null && (!str.equalsIgnoreCase(""))) {
            Gson gson = new Gson();
            excludedFolders = gson.fromJson(str, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
        if (excludedFolders == null) {
            excludedFolders = new ArrayList<>();
        }
        return excludedFolders;
    }

    /**
     * Removes any case-insensitive duplicate and then appends the path, so each folder appears
     * only once. For example, ["/a","/B"] plus "/b" removes "/B" and gives ["/a","/b"].
     */
    public static void addToExcluded(String path) {
        ArrayList<String> list = getExcludedList();

        try {
            removeExcludedEntry(list, path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list.add(path);

        String excludeEnabledCategories = new Gson().toJson(list, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (excludeEnabledCategories == null) {
            excludeEnabledCategories = "";
        }
        prefsEditor.putString("excluded", excludeEnabledCategories).commit();
    }

    /**
     * ArrayList.remove(Object) uses equals, so only an exact, case-sensitive match is removed, and
     * only its first occurrence. A stored "/B" stays when "/b" is passed, even though
     * addToExcluded would treat the two as the same.
     */
    public static void removeFromExcluded(String path) {
        ArrayList<String> list = getExcludedList();
        list.remove(path);

        String excludeEnabledCategories = new Gson().toJson(list, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (excludeEnabledCategories == null) {
            excludeEnabledCategories = "";
        }
        prefsEditor.putString("excluded", excludeEnabledCategories).commit();
    }

    /**
     * Scans from the end and removes the last case-insensitive match. It catches its own
     * exceptions.
     */
    private synchronized static void removeExcludedEntry(ArrayList<String> recentImages, String path) throws JSONException {
        try {
            for (int i = recentImages.size() - 1; i >= 0; i--) {
                if (recentImages.get(i).equalsIgnoreCase(path)) {
                    recentImages.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 5 when unset. This class has no setter for it.
     */
    public static int getInterstitialIntervalTime() {
        return prefs.getInt("interstitialIntervalTime", 5);
    }


}
