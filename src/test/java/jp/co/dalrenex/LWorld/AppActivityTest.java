/*
 * Robolectric tests of AppActivity's static bridge methods and lifecycle hooks. Each test launches
 * a fresh activity and checks what a call left behind: in Robolectric shadows (alarms,
 * notifications, dialogs, toasts, started intents), in library log lines collected by tag, or in
 * codes printed to System.out. launch redirects System.out into nativeOut before the activity is
 * built, and restoreOut puts the real stream back after every test. Work that completes on other
 * threads is awaited with Looping.until.
 */
package jp.co.dalrenex.LWorld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Kept so restoreOut can put the real stream back. Without it, later tests would keep printing
     * into the previous test's buffer.
     */
    private final PrintStream systemOut = System.out;
    /** What the native stand-in printed: the codes that reached the game's library. */
    private final ByteArrayOutputStream nativeOut = new ByteArrayOutputStream();
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // Redirected before setup, so codes printed while the activity starts, such as cbAd 100,
        // land in nativeOut. Autoflush makes each println visible at once.
        System.setOut(new PrintStream(nativeOut, true));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    /**
     * Joins every message logged under one tag, each followed by a newline. A test can then check
     * two messages on adjacent lines, in order, with a single contains.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void startWiresTheServicesAndLifecycleReachesThem() {
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertTrue(logs("Crashlytics").contains("started"));
        assertTrue(logs("FlurryAgent").contains("YOUR_FLURRY_API_KEY"));
        assertTrue(logs("OneSignal").contains("started"));
        assertTrue(nativeOut.toString().contains("cbAd 100"));

        // One pause and resume cycle. The log checks below expect each library to see the two
        // calls in that order on adjacent lines.
        controller.pause().resume();
        assertTrue(logs("AdstirVideoReward").contains("pause\nresume"));
        assertTrue(logs("UiLifecycleHelper").contains("onPause\nonResume"));
    }

    @Test
    public void notificationIsScheduledPostedAndCancelled() {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // A 2.9 s delay. The window of more than 1000 and at most 2000 ms expects the seconds cut
        // to 2, giving 2000 ms, less the time elapsed before triggerAtTime is read.
        AppActivity.onRegisterNotificationOnce(2.9f, "Come back", 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals("Come back", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
        long delay = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 1000 && delay <= 2000);

        // Firing delivers the alarm's saved intent. The notification appears later through the
        // main looper, so the test waits for id 2.
        alarms.fireAlarm(alarm);
        Looping.until(() -> shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(2) != null);
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("LWorld", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must reopen AppActivity.
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Three alarms with ids 1 to 3. After onCancelAll(3), only the alarm carrying
        // notification_id 3 is expected to remain scheduled.
        AppActivity.onRegisterNotificationOnce(60, "one", 1);
        AppActivity.onRegisterNotificationOnce(60, "two", 2);
        AppActivity.onRegisterNotificationOnce(60, "three", 3);
        AppActivity.onCancelAll(3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(3, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()
                .getIntExtra("notification_id", 0));
    }

    @Test
    public void shareTextFieldIsPlacedHiddenSetReadAndHiddenByDone() {
        assertEquals("", AppActivity.getTextFieldString());
        AppActivity.initTextField(10, 20, 200, 40, "Say something");
        // Expected to be ignored: the hint stays from the first call, so the field is set up only
        // once.
        AppActivity.initTextField(0, 0, 1, 1, "ignored");
        // The field starts hidden. Only setTextFieldVisible(true) shows its layout.
        assertEquals(View.INVISIBLE, activity.mLayout.getVisibility());
        assertEquals("Say something", activity.mShareTextField.getHint().toString());
        assertEquals(activity.mLayout, activity.mShareTextField.getParent());

        AppActivity.setTextFieldString("hello");
        AppActivity.setTextFieldVisible(true);
        assertEquals("hello", AppActivity.getTextFieldString());
        assertEquals(View.VISIBLE, activity.mLayout.getVisibility());

        // The IME Done action alone is expected to hide the layout again, without a further bridge
        // call.
        activity.mShareTextField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.INVISIBLE, activity.mLayout.getVisibility());
    }

    @Test
    public void indicatorShowsAndHidesAndToastShows() {
        AppActivity.onShowIndicator(AppActivity.shareIndicator);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppActivity.onHideIndicator();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppActivity.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserOpensTheUrl() {
        // The URL is expected to go out unchanged as the data of an ACTION_VIEW intent.
        AppActivity.onLaunchBrowser("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/page"), intent.getData());
    }

    @Test
    public void analyticsHitsGoThroughOneCachedTracker() {
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        // Two lookups of the same tracker name must return the same object, so all hits share one
        // tracker.
        assertSame(application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER),
                application.getTracker(AnalyticsApplication.TrackerName.APP_TRACKER));

        // Dry run: the library logs each hit instead of sending it.
        GoogleAnalytics.getInstance(application).setDryRun(true);
        // The checked fields follow from these arguments: category stage, action clear, label
        // stage1. The value of 1 is expected although none is passed.
        AppActivity.sendEvent("stage", "clear", "stage1");
        AppActivity.sendScreen("Title");
        // Waits only for the screen view. The checks rely on the event hit, sent first, being
        // logged by then.
        Looping.until(() -> logs("GAv4").contains("t=screenview"));
        String hits = logs("GAv4");
        assertTrue(hits, hits.contains("ea=clear, ec=stage, el=stage1, ev=1,"));
        assertTrue(hits, hits.contains("t=event, tid=UA-00000000-0"));
        assertTrue(hits, hits.contains("cd=Title"));
    }

    @Test
    public void facebookShareLogsInGetsPublishPermissionAndPosts() throws Exception {
        // Clearing the active session forces the share through login, which must end with
        // publish_actions granted.
        Session.setActiveSession(null);
        File image = File.createTempFile("share", ".png");
        // An empty but existing image file. Only the later .missing path is absent.
        new FileOutputStream(image).close();

        AppActivity.onShareFacebook("my score", image.getPath());
        Looping.until(() -> "Facebook投稿完了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertTrue(logs("Request").contains("message: my score"));

        // A second share while the session is already open. After it posts, the progress dialog
        // must be closed again.
        AppActivity.onShareFacebook("again", image.getPath());
        Looping.until(() -> logs("Request").contains("message: again"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The image path does not exist, so the share must end with the failure toast and still
        // close the dialog.
        AppActivity.onShareFacebook("lost", image.getPath() + ".missing");
        Looping.until(() -> "Facebook投稿失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nativeAdIsPlacedOnTheDesignCanvasBoundShownAndHidden() {
        AppActivity.createNendNative();
        AppActivity.createNendNative();
        AppActivity.loadNendNative();
        View ad = AppActivity._adLayout;
        // The ad content arrives asynchronously. A non-empty PR label is the sign that binding has
        // finished.
        Looping.until(() -> ((TextView) ad.findViewById(R.id.nend_native_pr)).getText().length() > 0);
        assertEquals("PR", ((TextView) ad.findViewById(R.id.nend_native_pr)).getText().toString());
        assertTrue(((TextView) ad.findViewById(R.id.nend_native_promo)).getText().length() > 0);
        assertNotNull(((ImageView) ad.findViewById(R.id.nend_native_ad_image)).getDrawable());
        // The default 320x470 screen makes a unit of round(54 * 470 / 1704) = 15, under the 90 px floor.
        assertEquals(90, ad.getLayoutParams().width);
        assertEquals(54, ad.getLayoutParams().height);
        // Centred on the 264 px wide canvas, a second call included: (20 + (320 - 264) / 2) * 470 / 1704 = 13.
        assertEquals(13, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).leftMargin);

        // INVISIBLE rather than GONE, so the ad keeps its place in the layout while hidden.
        AppActivity.hideNendNative();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        AppActivity.showNendNative();
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void backKeyFollowsTheKeyAndReleaseAsksForTheInterstitial() {
        // Pressing back down sets the flag but must not request the interstitial yet. Any other
        // key clears the flag, and only the back release logs the request.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        assertEquals("", logs("NendInterstitialModule"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        assertTrue(logs("NendInterstitialModule").contains("back key"));
    }

    @Test
    public void rewardVideoReportsCodesAndTheRewardIsLoggedOnResume() {
        // Cleared first so the cbAd 100 printed at start-up cannot satisfy the wait below.
        nativeOut.reset();
        AppActivity.showAdstirVideo();
        Looping.until(() -> nativeOut.toString().contains("cbAd 100"));
        // The whole sequence must arrive in this order, ending with 100, the code the wait looks
        // for.
        assertEquals("cbAd 102\ncbAd 105\ncbAd 104\ncbAd 100\n", nativeOut.toString());
        assertTrue(activity.isRewarded);

        // The reward is held in isRewarded until the next resume, which must clear it and log the
        // success.
        controller.pause().resume();
        assertFalse(activity.isRewarded);
        assertTrue(logs("adstir").contains("Reward success."));
    }
}
