/*
 * Robolectric tests of the ad slots, the exit dialog and the more-apps screen. main() puts one
 * generated video in a temporary Movies folder, serves it as the media store through AppHost,
 * accepts the privacy policy, forces list view, and waits for one row. One test runs a loopback
 * HTTP server to hand icon bytes to the ads downloader. It then checks the stored feed, the cached
 * icon and the more-apps grid.
 */
package com.zenlavex.mp4player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.zenlavex.mp4player.Activity.FavoriteActivity;
import com.zenlavex.mp4player.Activity.SettingsActivity;
import com.zenlavex.mp4player.Advertize.CustomAds.AdsDownloader;
import com.zenlavex.mp4player.Advertize.CustomAds.CustomAdsActivity;
import com.zenlavex.mp4player.Utils.FacebookAdsManager;

import hd.player.videoplayer.R;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Must run before any MainActivity is built: the media store and permissions are in place
     * before the first query.
     */
    MainActivity main() throws Exception {
        Videos.make(new File(folder.newFolder("Movies"), "alps.mp4"), 1);
        AppHost.install(folder.getRoot());
        AppController.setPrivacyPolicyAccepted(true);
        AppController.setViewType("list_viewtype");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the looper for up to 5 seconds until exactly one row is listed. The test does not
        // check the return value, so a timeout shows up only in later asserts.
        AppHost.settle(() -> LibraryTest.rows(main).size() == 1, 5000);
        return main;
    }

    @Test
    public void withoutALoadedInterstitialATapLoadsANewOneAndLeavesNoProgress() throws Exception {
        MainActivity main = main();
        InterstitialAd before = FacebookAdsManager.getInterstitialAd();
        LibraryTest.list(main).getChildAt(0).performClick();
        // A new interstitial object after the tap shows that a tap without a loaded ad starts a
        // fresh load.
        assertNotSame(before, FacebookAdsManager.getInterstitialAd());
        main.findViewById(R.id.favouritesLinear).performClick();
        AppHost.settle(() -> false, 200);
        Dialog latest = ShadowDialog.getLatestDialog();
        // No dialog at all also passes. Either way, no progress dialog is left on screen after 200
        // ms.
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void nativeSlotsShowWhenTheLoadEnds() throws Exception {
        MainActivity main = main();
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameNativeAdContainer).getVisibility());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.frameNativeAdContainer).getVisibility());
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // The favourites screen needs the looper idled before its native slot becomes visible.
        AppHost.settle(() -> false, 100);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.frameNativeAdContainer).getVisibility());
    }

    @Test
    public void backOpensTheExitDialogWhereCancelStaysAndExitCloses() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(View.VISIBLE, exit.findViewById(R.id.frameNativeAdContainer).getVisibility());
        // Cancel must dismiss the dialog and leave the activity running.
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The Exit button is taken from the dialog found after the first back press.
        exit.findViewById(R.id.exitApp).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFeedBecomesTheStoredAppsWithTheirIconsAndMoreAppsShowsThem() throws Exception {
        // Port 0 lets the system choose a free local port, which is read back at 631 to build the
        // icon URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Five arbitrary bytes. Only their count is compared with the cached file at 646.
        byte[] icon = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        server.createContext("/icon.jpg", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
        try {
            String iconUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.jpg";
            MainActivity main = main();
            AdsDownloader.ResponseHandler handler = new AdsDownloader(main).new ResponseHandler("ad1");
            // A reply whose stat is not "ok" leaves the stored feed as the empty string.
            handler.onSuccess(200, null, "{\"stat\":\"fail\"}".getBytes(StandardCharsets.UTF_8));
            assertEquals("", AppController.getAdsData1());

            // Three entries: one under the app's own package, one with url_s and a description,
            // and one with only url_o. The title's part before the underscore is the package.
            String feed = "{\"stat\":\"ok\",\"photoset\":{\"photo\":["
                    + "{\"title\":\"com.zenlavex.mp4player_Ourselves\",\"url_s\":\"" + iconUrl + "\"},"
                    + "{\"title\":\"org.example.notes_Notes\",\"url_s\":\"" + iconUrl + "\",\"description\":{\"_content\":\"Take notes\"}},"
                    + "{\"title\":\"org.example.maps_Maps\",\"url_o\":\"" + iconUrl + "\"}]}}";
            handler.onSuccess(200, null, feed.getBytes(StandardCharsets.UTF_8));
            assertTrue(AppController.getAdsData1(), AppController.getAdsData1().contains("org.example.notes"));
            // The entry for the app's own package is left out of the stored feed.
            assertFalse(AppController.getAdsData1().contains("Ourselves"));
            // Icons are cached in a hidden folder on external storage, named after the package.
            // The maps entry checks that url_o is used when url_s is missing.
            File cached = new File(Environment.getExternalStorageDirectory(), ".com.zenlavex.mp4player/org.example.maps.jpg");
            // The icon download is asynchronous, so the test waits until the file holds all five
            // bytes.
            AppHost.settle(() -> cached.length() == icon.length, 5000);
            assertEquals(icon.length, cached.length());

            main.findViewById(R.id.moreAppsLinear).performClick();
            assertEquals(CustomAdsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            CustomAdsActivity more = Robolectric.buildActivity(CustomAdsActivity.class).setup().get();
            RecyclerView list = more.findViewById(R.id.excludeRecyclerView);
            // An explicit measure and layout make the RecyclerView create its child views so they
            // can be read.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 2000);
            assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
            // The first cell shows only the name from the title, "Notes". The description is not
            // among its visible texts.
            assertEquals("[Notes]", AppHost.visibleTexts(list.getChildAt(0)).toString());
            list.getChildAt(1).performClick();
            // The second cell is the maps entry, so the stored list keeps the feed's order after
            // dropping the app's own entry.
            assertTrue(Shadows.shadowOf(more).getNextStartedActivity().getDataString().endsWith("id=org.example.maps"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void moreAppsWithoutStoredAppsShowsTheEmptyLayout() {
        CustomAdsActivity more = Robolectric.buildActivity(CustomAdsActivity.class).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.no_vdo_found_layout).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.swipe_refresh).getVisibility());
        assertTrue(AppHost.visibleTexts(more.findViewById(R.id.no_vdo_found_layout)).contains("No apps found"));
    }
}
