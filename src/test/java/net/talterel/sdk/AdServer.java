/*
 * Starts one FileServer over a temp folder on the first call to start and reuses it afterwards.
 * Every call points the SDK's AdcConfig system properties at that server. write and writeList put
 * files in the folder, while ad and rectangle build JSON fragments for the list. start must run
 * first, because folder and server are null until then and write and ad both read them.
 */
package net.talterel.sdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.talterel.sdk.config.AdcConfig;

import standin.FileServer;

/** Test support: one FileServer for the run in place of the ad service, and the settings that point at it. */
public final class AdServer {

    private static FileServer server;
    private static Path folder;

    private AdServer() {
    }

    /**
     * Synchronized, so concurrent first calls create only one server. The properties are set on
     * every call, not just the first.
     */
    public static synchronized FileServer start() throws IOException {
        if (server == null) {
            folder = Files.createTempDirectory("adserver");
            server = new FileServer(folder);
        }
        System.setProperty(AdcConfig.AD_LIST_URL, server.url("/ads.json"));
        System.setProperty(AdcConfig.CONVERSION_URL, server.url("/cv"));
        System.setProperty(AdcConfig.MEDIA_ID, "m1");
        // Two ads per request, so a list of three needs a second request to reach the third.
        System.setProperty(AdcConfig.LIST_COUNT, "2");
        return server;
    }

    public static void write(String name, byte[] content) throws IOException {
        Files.write(folder.resolve(name), content);
    }

    public static void writeList(String name, String... ads) throws IOException {
        // Wraps the ads in the list document with fixed wall and config parts, ad_reload 0 and
        // rate 1. Passing no ads gives an empty array.
        write(name, ("{\"wall\":{\"beacon_url\":\"w\"},\"config\":{\"ad_reload\":0,\"rate\":1},\"ads\":["
                + String.join(",", ads) + "]}").getBytes(StandardCharsets.UTF_8));
    }

    /** An ad with the required fields (its tag is "<b>id</b>") followed by more, given as ",\"key\":value". */
    public static String ad(String id, String type, String more) {
        // Values are pasted in without escaping, so ids and fragments must not contain quotes or
        // backslashes. Each ad's beacon points at /imp_ plus its id on the server.
        return "{\"article_id\":\"" + id + "\",\"type\":\"" + type + "\",\"detail\":\"d\",\"tag\":\"<b>" + id
                + "</b>\",\"reward\":0,\"category_id\":0,\"beacon_url\":\"" + server.url("/imp_" + id) + "\"" + more + "}";
    }

    /** A "rectangle" banner list with one banner. */
    public static String rectangle(String imageUrl, String linkUrl, String beaconUrl) {
        return ",\"rectangle\":[{\"image_url\":\"" + imageUrl + "\",\"link_url\":\"" + linkUrl
                + "\",\"beacon_url\":\"" + beaconUrl + "\"}]";
    }
}
