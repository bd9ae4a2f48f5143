/*
 * Runs the twitter4j OAuth login and then resumes a pending share. onCreate fetches a request
 * token on a worker thread and opens its authorization URL in the browser. When the callback comes
 * back in onNewIntent, the oauth_verifier is exchanged on another worker thread for an access
 * token, which TwitterUtils stores before AppActivity.onShareTwitter gets the text and image path
 * kept in the static fields. Every failure ends in the same toast and closes the activity.
 */
package jp.co.Share.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import jp.co.dalrenex.LWorld.AppActivity;
import jp.co.dalrenex.LWorld.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Logs in to Twitter with OAuth in the browser, then goes on with the share that was kept by
 * setShareContent. The browser comes back through the callback URL, which the manifest routes
 * here; launchMode singleTask makes it arrive in onNewIntent.
 */
public class TwitterOAuthActivity extends Activity {

    /**
     * Static, so setShareContent can run before this activity exists. The values stay until the
     * next call and are read only after a successful login.
     */
    private static String sShareText;
    private static String sShareImagePath;

    /**
     * Read from resources in onCreate, so onNewIntent depends on onCreate having run first.
     */
    private String mCallbackURL;
    private Twitter mTwitter;
    /**
     * Written on the worker thread of startAuthorize and needed again for the verifier exchange.
     * The callback cannot come before it is set, because the browser opens only after the token
     * was fetched.
     */
    private RequestToken mRequestToken;

    public static void setShareContent(String text, String imagePath) {
        sShareText = text;
        sShareImagePath = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCallbackURL = getString(R.string.twitter_callback_url);
        mTwitter = TwitterUtils.getTwitterInstance(this);
        startAuthorize();
    }

    private void startAuthorize() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // A network call, hence the worker thread. The token is kept in the field for
                    // the later access-token exchange.
                    mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
                    return mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    // Hands the URL to the browser; the activity stays open to receive the
                    // callback.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // A TwitterException in doInBackground arrives here as a null URL.
                    onFailure();
                }
            }
        };
        task.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the callback goes on with the login; a second start while logging in changes nothing.
        Uri uri = intent.getData();
        if (uri == null || !uri.toString().startsWith(mCallbackURL)) {
            return;
        }
        // Null when the callback has no such parameter; it is passed on unchanged.
        String verifier = uri.getQueryParameter("oauth_verifier");
        AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(String... params) {
                try {
                    AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
                    // Saved on the worker thread, where the synchronous commit does not block the
                    // UI.
                    TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, accessToken);
                    return accessToken;
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken != null) {
                    // Logged in: the kept share goes on, now with the stored token.
                    AppActivity.onShareTwitter(sShareText, sShareImagePath);
                    finish();
                } else {
                    onFailure();
                }
            }
        };
        task.execute(verifier);
    }

    private void onFailure() {
        // Both failure paths end here: a short toast, then the activity closes without sharing.
        Toast.makeText(this, "Twitter認証失敗", Toast.LENGTH_SHORT).show();
        finish();
    }
}
