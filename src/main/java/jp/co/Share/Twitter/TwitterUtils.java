/*
 * Keeps the Twitter access token in a private preferences file and builds twitter4j clients from
 * it. storeAccessToken writes the token and its secret in one commit. loadAccessToken returns a
 * token only when both keys are present, and hasAccessToken reuses that check. deleteAccessToken
 * clears the whole file.
 */
package jp.co.Share.Twitter;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.dalrenex.LWorld.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtils {

    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    /**
     * A Twitter with the consumer key and secret from the string resources and, when one is
     * stored, the access token. The default TwitterFactory keeps twitter4j's own settings
     * (twitter4j.properties, twitter4j.* system properties) in force.
     */
    public static Twitter getTwitterInstance(Context context) {
        // Both consumer values come from resources, so every client uses the same app credentials.
        String consumerKey = context.getString(R.string.twitter_consumer_key);
        String consumerSecret = context.getString(R.string.twitter_consumer_secret);

        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        // Without a stored token the client can still run the request-token step of the login.
        AccessToken accessToken = loadAccessToken(context);
        if (accessToken != null) {
            twitter.setOAuthAccessToken(accessToken);
        }
        return twitter;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, accessToken.getToken());
        editor.putString(TOKEN_SECRET, accessToken.getTokenSecret());
        // Both keys go into one edit and commit writes synchronously, so a later load sees both of
        // them or neither.
        editor.commit();
    }

    /** The stored access token, or null when there is none. */
    public static AccessToken loadAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        String tokenSecret = preferences.getString(TOKEN_SECRET, null);
        // If either key is missing, the result is null.
        if (token != null && tokenSecret != null) {
            return new AccessToken(token, tokenSecret);
        }
        return null;
    }

    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    public static void deleteAccessToken(Context context) {
        // clear empties the file, so both keys go at once.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
