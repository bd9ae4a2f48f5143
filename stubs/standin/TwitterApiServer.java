package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.JSONObject;

/**
 * Stand-in for Twitter's REST API and OAuth endpoints (api.twitter.com), a service that is not
 * rebuilt here. It listens on 127.0.0.1 at a free port and answers oauth/request_token,
 * oauth/access_token, statuses/update.json and statuses/update_with_media.json under url(); point
 * twitter4j at it with its settings twitter4j.restBaseURL, twitter4j.oauth.requestTokenURL and
 * twitter4j.oauth.accessTokenURL. It issues tokens without checking signatures, accepts a tweet
 * only from an access token it issued and answers any other token with HTTP 401 and error
 * code 89. Accepted tweets are recorded.
 */
public class TwitterApiServer {

    public static class Tweet {
        public final String text;
        public final boolean media;

        Tweet(String text, boolean media) {
            this.text = text;
            this.media = media;
        }
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final Set<String> requestTokens = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final List<Tweet> tweets = Collections.synchronizedList(new ArrayList<Tweet>());
    private long lastId = 1000;

    public TwitterApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Tweet> tweets() {
        return tweets;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> oauth = new HashMap<>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = OAUTH_PARAM.matcher(authorization == null ? "" : authorization);
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        String token = oauth.get("oauth_token");
        long id = ++lastId;

        if (path.endsWith("oauth/request_token")) {
            requestTokens.add("request" + id);
            answer(exchange, 200, "oauth_token=request" + id + "&oauth_token_secret=secret" + id
                    + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("oauth/access_token") && requestTokens.remove(token)) {
            accessTokens.add("access" + id);
            answer(exchange, 200, "oauth_token=access" + id + "&oauth_token_secret=secret" + id
                    + "&user_id=1&screen_name=lworld");
        } else if (path.contains("statuses/update") && accessTokens.contains(token)) {
            String text = statusOf(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            tweets.add(new Tweet(text, body.contains("name=\"media[]\"")));
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            answer(exchange, 200, "{\"id\":" + id + ",\"text\":" + JSONObject.quote(text)
                    + ",\"created_at\":\"" + format.format(new Date())
                    + "\",\"user\":{\"id\":1,\"name\":\"LWorld\",\"screen_name\":\"lworld\"}}");
        } else {
            // An unknown path also gets 401 with code 89 here, where Twitter answers 404.
            answer(exchange, 401, "{\"errors\":[{\"message\":\"Invalid or expired token.\",\"code\":89}]}");
        }
    }

    /** The "status" field of a form or multipart body. */
    private static String statusOf(String body, String contentType) throws IOException {
        if (contentType.startsWith("multipart/")) {
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"status\"")) + 4;
            return body.substring(start, body.indexOf("\r\n--", start));
        }
        for (String pair : body.split("&")) {
            if (pair.startsWith("status=")) {
                return URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
