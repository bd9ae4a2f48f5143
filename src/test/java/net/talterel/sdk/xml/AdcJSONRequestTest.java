/*
 * Checks that AdcJSONRequest.parse turns a JSON ad list fetched over local HTTP into AdcAdData,
 * pages through it without repeats, maps a type-3 ad's fields, and throws or returns empty on bad
 * input. setUp builds a new request for each test, so paging state carries over only between calls
 * within one test.
 */
package net.talterel.sdk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.talterel.sdk.AdServer;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AdcJSONRequestTest {

    private FileServer server;
    private AdcJSONRequest request;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        AdcController.setup(RuntimeEnvironment.getApplication());
        request = new AdcJSONRequest(new AdcController(new AdcConfig()));
    }

    /**
     * Serves the ads as list.json, parses them once and joins the article ids, so ads a and b give
     * "ab" and no ads give "".
     */
    private String parse(String... ads) throws Exception {
        AdServer.writeList("list.json", ads);
        String ids = "";
        for (AdcAdData ad : request.parse(server.url("/list.json"))) {
            ids += ad.getArticleId();
        }
        return ids;
    }

    @Test
    public void pagesByListCountWithoutRepeats() throws Exception {
        String[] ads = {AdServer.ad("a", "1", ""), AdServer.ad("b", "1", ""), AdServer.ad("c", "1", "")};
        // Each call returns only ads not yet returned: first a and b with a skip count of 1, then
        // c with 0, then nothing.
        assertEquals("ab", parse(ads));
        assertEquals(1, request.getXmlSkipCount());
        assertEquals("c", parse(ads));
        assertEquals(0, request.getXmlSkipCount());
        assertEquals("", parse(ads));
    }

    @Test
    public void typeThreeAdTakesItsHtmlFields() throws Exception {
        AdServer.writeList("list.json", AdServer.ad("h", "3",
                ",\"title\":\"t\",\"asp_name\":\"asp\",\"base_url\":\"https://base.example/\",\"price\":9,\"asp_count\":3"));
        AdcAdData ad = request.parse(server.url("/list.json")).get(0);
        // The title comes from asp_name, not from title, and the link comes from base_url.
        assertEquals("asp", ad.getTitle());
        assertEquals("<b>h</b>", ad.getDetail());
        assertEquals("https://base.example/", ad.getLinkUrl());
        // Both prices take asp_count (3), not price (9).
        assertEquals(3, ad.getPrice());
        assertEquals(3, ad.getOldPrice());
    }

    @Test
    public void failuresAndEmptyBody() throws Exception {
        String noReward = AdServer.ad("n", "1", "").replace("\"reward\":0,", "");
        // One ad that lacks reward makes the whole list fail, even though the ad before it is well
        // formed.
        assertThrows(AdcXMLRequestErrorExcepsion.class, () -> parse(AdServer.ad("ok", "1", ""), noReward));
        // A 404 from the server throws the same exception.
        assertThrows(AdcXMLRequestErrorExcepsion.class, () -> request.parse(server.url("/missing.json")));
        AdServer.write("empty.json", new byte[0]);
        // An empty body gives an empty list, not an error.
        assertTrue(request.parse(server.url("/empty.json")).isEmpty());
    }
}
