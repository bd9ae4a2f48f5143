/*
 * Robolectric tests of AppActivity's rectangle ad against the files AdServer serves. The first
 * test serves a two-ad list and checks both the HTML the WebView loaded and the beacon request.
 * The second saves two conversion records and checks that only one conversion request reaches the
 * server. Images are served as files and are expected back in the HTML inline, as base64 data
 * URIs.
 */
package jp.co.dalrenex.LWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Base64;

import net.talterel.sdk.AdServer;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.data.AdcAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class RectangleAdTest {

    /** The first banner of the ad list reaches the rectangle view's WebView and its beacon is sent. */
    @Test
    public void bannerReachesTheWebView() throws Exception {
        FileServer server = AdServer.start();
        String[] images = new String[2];
        String[] ads = new String[2];
        for (int i = 0; i < 2; i++) {
            // The last byte is the index, so the two images and their base64 forms differ.
            byte[] png = {(byte) 0x89, 'P', 'N', 'G', (byte) i};
            // The exact text each image is expected to appear as in the HTML once downloaded.
            images[i] = "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
            AdServer.write("b" + i + ".png", png);
            // Each ad has its own image, link and beacon, so the banner that was shown can be told
            // from the HTML alone.
            ads[i] = AdServer.ad("a" + i, "1", AdServer.rectangle(server.url("/b" + i + ".png"),
                    "https://shop.example/" + i, server.url("/beacon" + i)));
        }
        AdServer.writeList("ads.json", ads);
        Robolectric.buildActivity(AppActivity.class).setup();

        AppActivity.instance(false, "gravity_center_horizontal", "gravity_bottom");
        AppActivity.loadRectangleView();
        ShadowWebView webView = shadowOf((WebView) AppActivity.rectangleView.getChildAt(0));
        // The banner arrives through loadDataWithBaseURL once the list and the image have been
        // fetched.
        Looping.until(() -> webView.getLastLoadDataWithBaseURL() != null);
        AppActivity.stopRectangleView();

        String html = webView.getLastLoadDataWithBaseURL().data;
        // Either ad may be shown, so the expected link, image and beacon all follow from which
        // data URI the HTML holds.
        int shown = html.contains(images[0]) ? 0 : 1;
        assertTrue(html.contains("<a href=\"https://shop.example/" + shown + "\" target=\"_blank\"><img src=\""
                + images[shown] + "\"></a>"));
        Looping.until(() -> server.requests().contains("/beacon" + shown));
    }

    /** A saved ad whose app gets installed while the app is paused has its conversion sent once. */
    @Test
    public void conversionIsSentOnceWhilePaused() throws Exception {
        FileServer server = AdServer.start();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.instance(false, "gravity_right", null);
        for (String id : new String[] {"x", "y"}) {
            AdcAdData ad = new AdcAdData();
            ad.setArticleId(id);
            ad.setAppSearcher("com.example." + id);
            // Two saved records for two packages. Only x is installed while the activity is
            // paused.
            AdcConversionController.saveConversionData(ad, new AdcConfig());
        }

        app.pause();
        install("com.example.x");
        Looping.until(() -> server.requests().contains("/cv?media_id=m1&article_id=x"));
        // Gives any duplicate request for x time to arrive before resuming.
        Thread.sleep(1500);
        app.resume();
        // Installed after resume. The count below expects no conversion request for it.
        install("com.example.y");
        Thread.sleep(1500);

        ArrayList<String> conversions = new ArrayList<>();
        // Iterates a snapshot array of the recorded requests.
        for (String request : server.requests().toArray(new String[0])) {
            if (request.startsWith("/cv")) {
                conversions.add(request);
            }
        }
        // One request in total: x sent once while paused, and nothing for y.
        assertEquals(1, conversions.size());
    }

    /**
     * From now on, Robolectric's package manager reports the package as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
