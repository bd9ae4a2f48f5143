/*
 * Robolectric tests of the Twitter share flow started by AppActivity.onShareTwitter, run against
 * TwitterApiServer. With no stored token, the app starts TwitterOAuthActivity, which opens an
 * authorization page. Sending that activity the callback intent with the same request token
 * completes login and posts the tweet, which the server records. shareThroughLogin drives that
 * whole path and waits on the main looper for the completion toast. A stored token the server does
 * not know is expected to be deleted and login started again.
 */
package jp.co.Share.Twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import jp.co.dalrenex.LWorld.AppActivity;
import jp.co.dalrenex.LWorld.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterApiServer;
import twitter4j.auth.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    // One stand-in for the run: twitter4j reads its settings once, on first use.
    private static final TwitterApiServer SERVER = startServer();

    /**
     * Runs during class initialisation, before any test, so the properties are in place before
     * twitter4j first reads them. The checked IOException is rethrown unchecked because a static
     * field initialiser cannot throw it.
     */
    private static TwitterApiServer startServer() {
        try {
            TwitterApiServer server = new TwitterApiServer();
            System.setProperty("twitter4j.restBaseURL", server.url());
            // The OAuth paths are appended straight to server.url(), so the same base serves both
            // the REST calls and the token endpoints.
            System.setProperty("twitter4j.oauth.requestTokenURL", server.url() + "oauth/request_token");
            System.setProperty("twitter4j.oauth.accessTokenURL", server.url() + "oauth/access_token");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void withoutTokenLoginThenTweetWithImage() throws IOException {
        // A three-byte file in a fresh temp directory. Because it exists, the tweet is expected to
        // carry media.
        File image = new File(Files.createTempDirectory("share").toFile(), "share.png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        shareThroughLogin("画像つきツイート", image.getPath(), true);
    }

    @Test
    public void missingImageTweetsTextAlone() {
        // This path does not exist, so the tweet is expected as text alone, with media false.
        shareThroughLogin("文字だけのツイート", "/no/such/share.png", false);
    }

    @Test
    public void unknownTokenIsDeletedAndLoginStartsAgain() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Stored before the share, so the app first takes the logged-in path with a token the
        // server rejects.
        TwitterUtils.storeAccessToken(activity, new AccessToken("unknown", "secret"));

        AppActivity.onShareTwitter("ツイート", "/no/such/share.png");
        Looping.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(TwitterOAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The rejected token must be gone from storage, not just bypassed.
        assertFalse(TwitterUtils.hasAccessToken(activity));
    }

    private void shareThroughLogin(String text, String imagePath, boolean media) {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.onShareTwitter(text, imagePath);
        // The intent AppActivity started is used to build TwitterOAuthActivity, as Android would
        // on startActivity. getNextStartedActivity consumes it, so later peeks see only newer
        // starts.
        ActivityController<TwitterOAuthActivity> oauth =
                Robolectric.buildActivity(TwitterOAuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        // The browser opens the authorization URL; the user's approval comes back as the callback.
        Looping.until(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
        // The request token is read from the oauth_token parameter of the authorization URL the
        // activity opened, so the callback below answers that same token.
        String requestToken = shadowOf(oauth.get()).getNextStartedActivity().getData().getQueryParameter("oauth_token");
        // newIntent delivers the callback to the activity already running, as a redirect to the
        // lworldtwitter scheme would. The verifier is fixed text.
        oauth.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("lworldtwitter://callback?oauth_token=" + requestToken + "&oauth_verifier=verifier")));

        Looping.until(() -> "ツイート完了".equals(ShadowToast.getTextOfLatestToast()));
        // SERVER is shared by every test in the run and keeps earlier tweets, so the last one
        // recorded is this call's.
        TwitterApiServer.Tweet tweet = SERVER.tweets().get(SERVER.tweets().size() - 1);
        assertEquals(text, tweet.text);
        assertEquals(media, tweet.media);
        // After a successful post, the OAuth activity is expected to finish itself.
        assertTrue(oauth.get().isFinishing());
    }
}
