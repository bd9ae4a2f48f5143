/*
 * Robolectric tests of AdcBanner against the lists AdServer serves. The test class is itself the
 * banner listener, collecting every delivered banner and every failure in order. load writes the
 * list, starts a RECTANGLE_BANNER load and waits until one more result has arrived than before.
 * logged counts exact messages under the AdcSdk log tag, so tests can check what happened even
 * when the listener heard nothing.
 */
package net.talterel.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.dalrenex.LWorld.Looping;

import net.talterel.sdk.AdServer;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.banner.AdcBanner.BannerFailResult;
import net.talterel.sdk.banner.AdcBanner.BannerType;
import net.talterel.sdk.data.AdcBannerData;
import net.talterel.sdk.listener.AdcBannerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AdcBannerTest implements AdcBannerListener {

    private final ArrayList<AdcBannerData> banners = new ArrayList<>();
    private final ArrayList<BannerFailResult> failures = new ArrayList<>();
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        AdcController.setup(RuntimeEnvironment.getApplication());
    }

    /** Loads a banner on a list of the ads and waits for its first result. */
    private AdcBanner load(String... ads) throws Exception {
        AdServer.writeList("ads.json", ads);
        AdcBanner banner = new AdcBanner(this, BannerType.RECTANGLE_BANNER);
        // Counted before the load, so the wait ends on this banner's first result even if the
        // lists already hold results from earlier loads.
        int results = banners.size() + failures.size();
        banner.load();
        Looping.until(() -> banners.size() + failures.size() > results);
        return banner;
    }

    @Test
    public void typeThreeAdShowsItsHtmlAspCountTimesInARow() throws Exception {
        // Two type 3 ads with asp_count 2 each. The first delivery plus three randomAd calls give
        // four banners, expected as ppqq or qqpp since either ad may come first.
        AdcBanner banner = load(AdServer.ad("p", "3", ",\"asp_name\":\"p\",\"base_url\":\"https://p.example/\",\"asp_count\":2"),
                AdServer.ad("q", "3", ",\"asp_name\":\"q\",\"base_url\":\"https://q.example/\",\"asp_count\":2"));
        for (int i = 0; i < 3; i++) {
            banner.randomAd();
        }
        banner.stop();

        String order = "";
        for (AdcBannerData data : banners) {
            order += data.getArticleId();
            assertEquals("https://" + data.getArticleId() + ".example/", data.getBaseURL());
            // The HTML carries a fixed size of 300 and the ad's asp_name, which equals its id
            // here.
            assertTrue(data.getHtml().contains("var chk_size = 300;\nvar chk_asp_name = \"" + data.getArticleId()
                    + "\";"));
            assertTrue(data.getHtml().contains("<b>" + data.getArticleId() + "</b>"));
        }
        assertTrue(order, order.equals("ppqq") || order.equals("qqpp"));
    }

    @Test
    public void unsupportedImageAndEmptyListFail() throws Exception {
        AdServer.write("b.bmp", new byte[] {'B', 'M'});
        // A .bmp image is not supported. The banner must fail with ERROR_NO_SUPPORT_IMAGE and
        // never request its beacon.
        load(AdServer.ad("i", "1", AdServer.rectangle(server.url("/b.bmp"), "l", server.url("/bmp_beacon")))).stop();
        // An empty list gives ERROR_NOT_FOUND.
        load().stop();

        assertEquals(Arrays.asList(BannerFailResult.ERROR_NO_SUPPORT_IMAGE, BannerFailResult.ERROR_NOT_FOUND), failures);
        assertTrue(banners.isEmpty());
        assertFalse(server.requests().contains("/bmp_beacon"));
    }

    @Test
    public void offlineRequestFailsWithNetworkErrorAndFreesTheNextRequest() throws Exception {
        // A null active network makes the device count as offline, so the result is ERROR_NETWORK.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AdcBanner banner = load(AdServer.ad("o", "1", ""));
        assertEquals(Arrays.asList(BannerFailResult.ERROR_NETWORK), failures);
        // The flag must be cleared after the failure, so a later request is not blocked.
        assertFalse(banner.isJsonRequest);
        banner.stop();
    }

    @Test
    public void listResultAfterStopIsDropped() throws Exception {
        AdServer.writeList("ads.json", AdServer.ad("s", "3", ""));
        AdcBanner banner = new AdcBanner(this, BannerType.RECTANGLE_BANNER);
        banner.load();
        // Waits until the list request is in flight, then stops the banner before the result comes
        // back.
        Looping.until(() -> banner.isJsonRequest);
        banner.stop();
        // The request still completes, as the log shows, but the stopped banner must not pass its
        // result to the listener.
        Looping.until(() -> logged("onAdcXMLRequestSucceful--") == 1);
        assertTrue(banners.isEmpty() && failures.isEmpty());
    }

    @Test
    public void periodicRotationIsScheduledOnceWhenTheFirstDeliveryFailed() throws Exception {
        // Stores a reload value of 30 under m1, the media id AdServer sets.
        RuntimeEnvironment.getApplication().getSharedPreferences("ADC_AD_RELOAD", 0).edit().putInt("m1", 30).commit();
        AdServer.write("r.bmp", new byte[] {'B', 'M'});
        String bmp = AdServer.rectangle(server.url("/r.bmp"), "l", "b");
        // Two ads a request: the refresh brings the third.
        AdcBanner banner = load(AdServer.ad("r1", "1", bmp), AdServer.ad("r2", "1", bmp), AdServer.ad("r3", "1", bmp));
        assertEquals(BannerFailResult.ERROR_NO_SUPPORT_IMAGE, failures.get(0));
        // A second list request after the failed first delivery. The count after stop expects the
        // logged message exactly once across both results.
        banner.requestData();
        Looping.until(() -> logged("onAdcXMLRequestSucceful--") == 2);
        banner.stop();
        assertEquals(1, logged("\u5b9a\u671f\u7684"));
    }

    /** How often the SDK logged the message. */
    private static long logged(String message) {
        return ShadowLog.getLogsForTag("AdcSdk").stream().filter(log -> log.msg.equals(message)).count();
    }

    @Override
    public void onAdcBannerDidFailReceiveAd(BannerFailResult result) {
        failures.add(result);
    }

    @Override
    public void onAdcBannerDidFinishLoad(AdcBannerData data) {
        banners.add(data);
    }

    @Override
    public void onAdcBannerDidReceiveAd(AdcBannerData data) {
        banners.add(data);
    }
}
