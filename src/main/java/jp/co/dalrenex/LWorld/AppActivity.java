/*
 * Bridges a Cocos2d-x game to Android services through static methods the game calls, most of
 * which hop onto the UI thread via the activity stored in me and activity during onCreate. It
 * manages an overlay text field for share text, a native ad view placed on a 960x1704 design
 * canvas, a rectangle banner view, a rewarded video whose events reach native code as integer
 * codes 100 to 106, local notifications scheduled with AlarmManager, and Google Analytics hits.
 * Sharing goes to Facebook through a session state machine (login, publish permission, photo
 * upload) or to Twitter through a background AsyncTask. Both share paths use one spinner dialog
 * and end in a toast. onCreate must set the static fields me, activity and sContext before any
 * static method is called.
 */
package jp.co.dalrenex.LWorld;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.res.Resources;

import com.ad_stir.videoreward.AdstirVideoReward;
import com.ad_stir.videoreward.AdstirVideoRewardListener;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.co.Share.Twitter.TwitterOAuthActivity;
import jp.co.Share.Twitter.TwitterUtils;

import net.talterel.sdk.AdcConversionSendWatchdog;
import net.renmevia.eballrectangle.RenmeviaRectangleView;
import net.nend.NendModule.NendInterstitialModule;
import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeListener;
import net.nend.android.NendAdNativeViewBinder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class AppActivity extends Cocos2dxActivity
{
	/**
	 * Created once by initTextField and hosted in mLayout; getTextFieldString returns an empty
	 * string, not null, while it is null.
	 */
	EditText mShareTextField= null;
	/**
	 * Container for the share field, added with addContentView; setTextFieldVisible toggles it,
	 * and setupTxtBox adds nothing while it is null.
	 */
	RelativeLayout mLayout	= null;
	
	/**
	 * Set by onReward and cleared by the next onResume, which only logs it; the game itself learns
	 * of the reward through cbAd.
	 */
	boolean isRewarded= false;
    /**
     * Forwards rewarded-video events to native code as AD_CB_TYPE codes, ignoring the zone id.
     */
    private AdstirVideoRewardListener listener = new AdstirVideoRewardListener()
    {
        @Override
        public void onLoad(int zoneId)
        {
        	cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_LOAD);
        }
        @Override
        public void onFailed(int zoneId)
        {
        	cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_FAILED);
        }
        @Override
        public void onStart(int zoneId)
        {
			cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_START);
        }
        @Override
        public void onStartFailed(int zoneId)
        {
        	cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_START_FAILED);
        }
        @Override
        public void onFinished(int zoneId)
        {
        	// onFinished sends no code; it preloads the next video so showAdstirVideo has one
        	// ready.
        	adstirVideoReward.load();
        }
        @Override
        public void onClose(int zoneId)
        {
        	// Closing the player, not onFinished, is what reports code 104 to native code.
        	cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_FINISHED);
        }
        @Override
        public void onReward(int zoneId)
        {
        	isRewarded= true;
        	cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_REWARD);
        }
        @Override
        public void onRewardCanceled(int zoneId)
        {
        	cbAd(AD_CB_TYPE_ADSTIR_VIDEO_ON_REWARD_CANCELED);
        }
        
    };
	
    /**
     * Implemented on the native game side through JNI; receives the codes declared near the end of
     * the class.
     */
    static native void cbAd(int result);
    private static native void cbReview(int result);
    
    /**
     * Scales by screen density and adds 0.5 so the caller's int cast rounds instead of truncating:
     * 10.5 dp at density 1.5 gives 15.75 + 0.5 = 16.25, cast to 16.
     */
    private static float convertDpToPixel(float dp){
        
        final float scale = me.getResources().getDisplayMetrics().density;
		return dp * scale + 0.5f;
    }

	/**
	 * Builds the native ad container at _x, _y with a width from _w, converting canvas units to
	 * pixels by the ratio of screen height to 1704. It replaces any earlier container but loads no
	 * ad; loadNendNative does that.
	 */
	public static void createNendNative() {
		//広告用View作成
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Display disp = me.getWindowManager().getDefaultDisplay();
				Point sizePt = new Point();
				disp.getSize(sizePt); // 画面サイズ
				
				int d_w = sizePt.x;
				int d_h = sizePt.y;
				
				// 広告配置の基準となる画面サイズ
				final int Max_AD_W = 960;
				final int Max_AD_H = 1704;
				
				// The screen is treated as a 960x1704 design canvas scaled by height. Content
				// wider than that ratio gets extra left offset to center it. Example: 1600x2560
				// gives 2560*960/1704 = 1442 in integer math, so the ad's x is _x + (1600-1442)/2 = _x + 79.
				double x = _x;
				if (d_w > d_h*Max_AD_W/Max_AD_H){
					//横幅の調整
					x += (d_w - d_h*Max_AD_W/Max_AD_H) / 2.0;
				}
				
				int div = 5;
				// Width is always a multiple of 5 and height is 3/5 of it. With _w 270 on a
				// 2560-pixel-high screen: 270 / 5 = 54, 54 * 2560 / 1704 = 81.13, rounded to 81,
				// so the ad is 405x243.
				int ad_scale = (int)Math.round((double)_w / div * d_h / Max_AD_H);
				// Below 90 px wide the scale is forced to 18, giving 90x54; with _w 270 this
				// happens once the screen is under 568 px high.
				if (ad_scale * div < 90) {
					//最低サイズ90
					Log.w("", "****too small!!!");
					ad_scale = (int)Math.round(90.0 / div);
				}
				int ad_w = ad_scale * div;
				int ad_h = ad_scale * 3;

				// Positions use the same height ratio; continuing the 1600x2560 example, x = 99.0
				// gives ad_x = 148 and _y = 20 gives ad_y = 30.
				int ad_x = (int)(x * d_h / Max_AD_H);
				int ad_y = (int)(_y * d_h / Max_AD_H);
				
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(sContext).inflate(R.layout.ad_native_item, null);
                // Removing the previous container from its parent keeps repeated calls from
                // stacking ad views; _adLayout always points at the latest one, which the show,
                // hide and load methods act on.
                if (_adLayout != null) {
                	((ViewGroup) _adLayout.getParent()).removeView(_adLayout);
                	_adLayout = null;
                }
                _adLayout = layout;

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ad_w, ad_h);
				lp.leftMargin	= ad_x;
				lp.topMargin	= ad_y;

				// Margins take effect only inside a RelativeLayout, so the ad is wrapped in one,
				// which is then added over the content view.
				RelativeLayout rl = new RelativeLayout(sContext);
				rl.addView(layout, lp);
				((ViewGroup) me.findViewById(android.R.id.content)).addView(rl);
				
			}
		});
	}

	static RenmeviaRectangleView rectangleView;
	static String adcGravity = null;
	static String adcGravity2 = null;
	
	/**
	 * Requires initTextField to have created the field, since the window token is read from it.
	 */
	public static void deleteKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)me.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	

	/**
	 * If the active session is closed, a new one is made active first; setting mShareConFirst
	 * makes the first opened state continue into executePublish. An already open session goes
	 * through openActiveSession instead.
	 */
	private void doFacebookLogin() {
		Session session= Session.getActiveSession();
		Log.d(getClass().getSimpleName(), "doFacebookLogin: session state is " + session.getState()+
				", isOpend:" + session.isOpened()+
				", isClosed:" + session.isClosed());
		if (!session.isOpened()) {
	    	if (session.isClosed()){
	    		session= new Session(me);
	    		Session.setActiveSession(session);
	    	}
			mShareConFirst= true;
			session.openForRead(new Session.OpenRequest(me).setCallback(statusCallback));
		}
		else {
			//ログイン
			Session.openActiveSession(me, true, statusCallback);
		}
	}
	
    /**
     * Posts at once when the active session already holds publish_actions. Otherwise it asks for
     * that permission, and the resulting OPENED_TOKEN_UPDATED state makes onSessionStateChange
     * post. Without an active session it does nothing.
     */
    private void executePublish() {
        Session session= Session.getActiveSession();

        if (session != null) {
            if (me.hasPublishPermission()) {
            	me.postFacebook();
            } else {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(me, PERMISSIONS));
            }
        }
    }

	/**
	 * After onCreate, sContext, activity and me all hold the same activity, and the static methods
	 * use them interchangeably.
	 */
	static Context sContext = null;
	static AppActivity activity = null;
	
	public static Context getContext() {
		return sContext;
	}
	
	private static PendingIntent getPendingIntent(String message, int notifyId){
		//ブロードキャストを受け取るIntentの作成
	    Intent intent = new Intent(me.getApplicationContext(),LocalNotificationReceiver.class);
	    //通知ID
	    intent.putExtra("notification_id", notifyId);
	    //通知メッセージ
	    intent.putExtra("message", message);
	    // The notification id is the request code, so each id owns its own PendingIntent.
	    // FLAG_UPDATE_CURRENT makes a later registration with the same id replace the stored
	    // message.
	    // BroadcastReceiverへ通知パラメータを持つIntentを送信
	    return PendingIntent.getBroadcast(me, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public static String getTextFieldString() {
		String ret = "";

		if (me.mShareTextField != null) {
			ret = me.mShareTextField.getText().toString();
		}
		
		return ret;
	}
	
	/**
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains("publish_actions");
	}
	
	/**
	 * Does nothing until createNendNative has built the container; the view is hidden, not
	 * removed, so showNendNative can reveal it again.
	 */
	public static void hideNendNative() {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_adLayout != null) {
					_adLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Like the other rectangle methods, this does nothing while rectangleView is null, that is,
	 * before instance or after removeRectangleView.
	 */
	public static void hideRectangleView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (rectangleView != null) {
					rectangleView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Only the first call has effect; later calls return early. x, y, width and height are in dp.
	 * The container starts invisible, so setTextFieldVisible(true) is needed to show it.
	 */
	public static void initTextField(final float x, final float y
			, final float width, final float height, final String hint) {
		if (me.mShareTextField != null) {
			return;
		}
		
		me.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// mLayout must be assigned before setupTxtBox, which returns without adding the
				// field while it is null.
				me.mLayout = new RelativeLayout(me);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
						, RelativeLayout.LayoutParams.WRAP_CONTENT);
				me.addContentView(me.mLayout, param);
				me.mShareTextField = new EditText(me);
				me.mShareTextField.setTextSize(14);
				setupTxtBox(me.mShareTextField, x, y, width, height);
				
				me.mShareTextField.setHint(hint);
				me.mShareTextField.requestFocus();
				
				// Touching the container closes the keyboard; returning false lets the touch
				// continue to other handlers.
				me.mLayout.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(me.mLayout != null && event.getAction() == MotionEvent.ACTION_DOWN){
							InputMethodManager inputMethodManager =
						            (InputMethodManager)me.getSystemService(Context.INPUT_METHOD_SERVICE);
							
				            inputMethodManager.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
						
						return false;
					}
				});
				
				me.mLayout.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Each gravity name is a string resource name whose value is integer text; the value is looked
	 * up, parsed and passed to createLayoutParams. A name that is not a string resource, or a
	 * value that is not an integer, throws on the UI thread.
	 */
	public static void instance(final boolean useRgbFormat, final String adcGravityName, final String adcGravityName2) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				rectangleView = new RenmeviaRectangleView(activity, useRgbFormat);
				
				// Resourcesオブジェクトを取得
			    Resources resources = activity.getResources();
				int gravity = Integer.parseInt(resources.getString(resources.getIdentifier(adcGravityName, "string", activity.getPackageName())));
				// Without a second name the second gravity is 0.
				int gravity2 = 0;
				if (adcGravityName2 != null) {
					gravity2 = Integer.parseInt(resources.getString(resources.getIdentifier(adcGravityName2, "string", activity.getPackageName())));
				}
				adcGravity = adcGravityName;
				adcGravity2 = adcGravityName2;
				activity.addContentView(rectangleView, rectangleView.createLayoutParams(gravity, gravity2));
			}
		});
	}

	public static boolean isBackKeySelected() {
		return backKeySelected;
	}
	
	/**
	 * Loads an ad into the container made by createNendNative; the binder maps the three required
	 * view ids, and a failed load hides the container.
	 */
	public static void loadNendNative() {
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// NendAdNativeViewBinderで広告の表示方法を設定する
				NendAdNativeViewBinder binder = new NendAdNativeViewBinder.Builder()
				        .adImageId      (R.id.nend_native_ad_image)  // 必須
				        .promotionNameId(R.id.nend_native_promo)     // 必須
				        .prId           (R.id.nend_native_pr, NendAdNative.AdvertisingExplicitly.PR)      // 必須
				        .build();

				// 広告枠ID, Apikeyはnendの管理コンソールに登録されている値を指定。
				NendAdNativeClient nendAdNativeClient = new NendAdNativeClient(sContext, 532929, "YOUR_NEND_API_KEY");
				nendAdNativeClient.loadAd(_adLayout, binder);
				nendAdNativeClient.setListener(new NendAdNativeListener() {

				    /**
				     * 広告受取成功/失敗時に通知されるリスナー
				     *
				     * 広告の受取に成功した場合、<code>error</code>はnullになります。
				     *
				     * @param nendAdNative
				     * @param error
				     */
				    @Override
				    public void onReceiveAd(final NendAdNative nendAdNative, final NendAdNativeClient.NendError error) {
				        if (error == null) {
				        	//成功
				            Log.d(this.getClass().getSimpleName(), "広告取得成功");
				        } else {
				        	//失敗
				            Log.d(this.getClass().getSimpleName(), "広告取得失敗 " + error.getMessage());
				            _adLayout.setVisibility(View.INVISIBLE);
				        }
				    }

				    /**
				     * 広告クリック時に通知される
				     *
				     * @param nendAdNative
				     */
				    @Override
				    public void onClick(final NendAdNative nendAdNative) {
				    	Log.d(this.getClass().getSimpleName(), "クリック");
				    }

				    /**
				     * 広告インプレッション(Viewに表示)時に通知される
				     *
				     * @param isvideo
				     */
				    @Override
				    public void onDisplayAd(final Boolean isvideo) {
				        Log.d(this.getClass().getSimpleName(), "広告表示 = " + isvideo);
				    }
				});
			}
		});		
	}
	
	public static void loadRectangleView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (rectangleView != null) {
					rectangleView.loadBanner();
				}
			}
		});
	}
	
	/**
	 * Cancels alarms for ids 1 through num - 1, so num 5 cancels 1 to 4, and num 1 or less cancels
	 * none. The null message does not matter because PendingIntent matching ignores extras; the
	 * id, used as the request code, selects each alarm.
	 */
	public static void onCancelAll(int num) {
		for (int i = 1; i < num; i++) {
			PendingIntent pending = getPendingIntent(null, i);
			//アラームマネージャーへ設定
			AlarmManager am = (AlarmManager)me.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pending);
		}
	}

	/**
	 * Needs a prior onShowIndicator, which sets loadingIndicator.
	 */
	public static void onHideIndicator() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {	
			@Override
			public void run() {
                loadingIndicator.dismiss();
            }
        });
	}
	
	public static void onInitNotification() {}
	
	public static void onLaunchBrowser(String adress) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adress));
		me.startActivity(intent);
	}
	
	/**
	 * Schedules one broadcast to LocalNotificationReceiver sec seconds from now, with the fraction
	 * dropped (90.7 becomes 90). RTC_WAKEUP uses wall-clock time and wakes the device, and
	 * registering the same notifyId again replaces the earlier alarm.
	 */
	public static void onRegisterNotificationOnce(float sec, String message, int notifyId) {
		PendingIntent pending = getPendingIntent(message, notifyId);

		//設定時間の作成
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, (int)sec);
		
		//アラームマネージャーへ設定
		AlarmManager am = (AlarmManager)me.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
	}

	/**
	 * Receives every session change through statusCallback. Cancellation and authorization errors
	 * are only logged. A token update after a permission grant posts directly. Otherwise the first
	 * opened state after a login started here runs executePublish once, and mShareConFirst is
	 * cleared so later changes do not post again.
	 */
	final void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException) {
			Log.w(me.getClass().getSimpleName(), "error occured:" + exception.getMessage());
		}
		else {
			if (state == SessionState.OPENED_TOKEN_UPDATED) {
				me.postFacebook();
			}
			else if ( session.isOpened()
					&& mShareConFirst
					){
				mShareConFirst= false;
				me.executePublish();
			}
		}
	}
	
	public static void onShareApp() {}
	
	static String mShareText;
	static String mShareImagePath;
	private static boolean mShareConFirst= false;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Stores the text and image for the later upload, then picks a path. A newly created session
	 * with a cached token opens for read and returns, and the callback continues from there. An
	 * unopened session goes to doFacebookLogin, and an open one goes straight to executePublish.
	 */
	public static void onShareFacebook(String text, String imagePath) {
		mShareConFirst= false;
		mShareText= text;
		mShareImagePath= imagePath;

		Session session= Session.getActiveSession();
		if ( session == null ){
			if ( mSavedInstanceState != null) {
				session = Session.restoreSession(me, null, me.statusCallback, mSavedInstanceState);
			}
			if (session == null) {
				session= new Session(me);
			}
			Session.setActiveSession(session);
			if ( session.getState().equals(SessionState.CREATED_TOKEN_LOADED) ) {
				mShareConFirst= true;
				session.openForRead(new Session.OpenRequest(me).setCallback(me.statusCallback));
				return;
			}
		}

		if (!session.isOpened()) {
			me.doFacebookLogin();
		}
		else {
			me.executePublish();
		}
	}
	
	/**
	 * Without a stored token, hands the content to the OAuth activity and returns. Otherwise it
	 * shows the spinner and posts on a background thread, and the status code returns to the UI
	 * thread in onPostExecute.
	 */
	public static void onShareTwitter(final String text, final String imagePath) {
        if ( !TwitterUtils.hasAccessToken(me) ) {
            Intent intent = new Intent(me, TwitterOAuthActivity.class);
            TwitterOAuthActivity.setShareContent(text, imagePath);
            me.startActivity(intent);
            return;
        }

        onShowIndicator(shareIndicator);

        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return postTweet(params);
            }

            protected Integer postTweet(String... params) {
            	// 200 is this method's own success marker; a TwitterException replaces it with the
            	// exception's error code.
            	Integer ret = 200;	//ok
        		try {
        			StatusUpdate status = new StatusUpdate(params[0]);
        			File f = new File(imagePath);
                    // A missing image file still posts the text alone.
                    if (f.exists()) {
                        status.media(f);
                    } else {
                        status.media(null);
                    }
                    TwitterUtils.getTwitterInstance(me).updateStatus(status);

        		} catch (TwitterException te) {
        			te.printStackTrace();
        			ret= te.getErrorCode();
        		}
                return ret;
            }

            @Override
            protected void onPostExecute(Integer result) {
                onTweetResult(result);
            }

            private void onTweetResult(Integer result) {
                onHideIndicator();
                switch (result) {
                    // The stored token is deleted so the OAuth activity starts fresh, with the
                    // same text and image to post afterwards.
                    case 89:
                        // トークンが無効なため再認証する
                        TwitterUtils.deleteAccessToken(me);
                        Intent intent = new Intent(me, TwitterOAuthActivity.class);
                        TwitterOAuthActivity.setShareContent(text, imagePath);
                        me.startActivity(intent);
                        break;
                    case 200:
                        showToast("ツイート完了");
                        break;
                    default:
                        showToast("ツイート失敗");
                        break;
                }
            }
        };
        task.execute(text);
    }
	
	/**
	 * Creates a new non-cancelable spinner on each call, so the user cannot dismiss it; only
	 * onHideIndicator closes it.
	 */
	public static void onShowIndicator(final String message) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
        	@Override
			public void run() {
        		loadingIndicator = new ProgressDialog(me);
                loadingIndicator.setCancelable(false);
                loadingIndicator.setMessage(message);
                loadingIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingIndicator.show();
            }
        });
    }
	
	public static void pauseRectangleView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (rectangleView != null) {
					rectangleView.pauseBanner();
				}
			}
		});
	}

    /**
     * Uploads the stored image with the stored text as its message. A missing file ends in a
     * failure toast before any request is made; otherwise the result arrives in showPublishResult.
     */
    private void postFacebook() {
    	me.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				onShowIndicator(shareIndicator);

				Log.d(getClass().getSimpleName(), "postFacebook");
		    	
		    	File file = new File(mShareImagePath);
		    	Request request = null;
		        try {
		            request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, new Request.Callback() {
		                @Override
		                public void onCompleted(Response response) {
		                    showPublishResult(response.getError());
		                }
		            });
		        } catch (FileNotFoundException e) {
		        	Log.e(getClass().getSimpleName(), e.getMessage());
		        	onHideIndicator();
		        	showToast("Facebook投稿失敗");
		        	return;
		        }

		        // The caption goes into the built request's parameters, since
		        // newUploadPhotoRequest takes only the session, file and callback.
		        Bundle params = request.getParameters();
		        params.putString("message", mShareText);
		        request.executeAsync();

			}
		});
    }
	
	/**
	 * After removal rectangleView is null, so the other rectangle methods do nothing until
	 * instance runs again.
	 */
	public static void removeRectangleView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.d("", "==removeIconView");
				if (rectangleView != null) {
					ViewGroup parentView = (ViewGroup) rectangleView.getParent();
					parentView.removeView(rectangleView);
					rectangleView = null;
				}
			}
		});
	}

	/**
	 * Sends an event hit with a fixed value of 1; the cast requires the application object to be
	 * an AnalyticsApplication.
	 */
	public static void sendEvent(String category, String action, String label)
	{
		System.out.println("[ghost] google analytics Event invoked");
		
		// Get tracker.
	    Tracker t = ((AnalyticsApplication) getContext().getApplicationContext()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);

	    // Build and send an Event.
	    t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(1L).build());
	}
	
	/**
	 * The screen name stays set on the tracker, so later hits from the same tracker carry it too.
	 */
	public static void sendScreen(String screenName)
	{
		System.out.println("[ghost] google analytics: " + screenName);

		Tracker t = ((AnalyticsApplication) getContext().getApplicationContext()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		
		// Set screen name.
		t.setScreenName(screenName);

		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());       
	}

	public static void setBackKeySelected(boolean isBackKeySelected) {
		backKeySelected= isBackKeySelected;
	}

	/**
	 * Must follow initTextField, as the field is used without a null check.
	 */
	public static void setTextFieldString(final String text) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(getClass().getSimpleName(), "[DEBUG] setTextFieldString text: " + text);
				me.mShareTextField.setText(text);
			}
		});
	}
	
	/**
	 * Shows or hides the whole container rather than only the field; requires initTextField to
	 * have run.
	 */
	public static void setTextFieldVisible(final boolean visible) {
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (visible) {
					me.mLayout.setVisibility(View.VISIBLE);
				}
				else {
					me.mLayout.setVisibility(View.INVISIBLE);						
				}
			}
		});
	}
	
	/**
	 * Sizes and places the box in pixels converted from dp. DONE and NEXT both fall through to
	 * hiding the container, and returning false leaves the editor's default action handling in
	 * place.
	 */
	static void setupTxtBox(EditText txtBox, float x, float y, float width, float height){
       if (me.mLayout == null) {
           return;
       }
       RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)convertDpToPixel(width), (int)convertDpToPixel(height));
       param.setMargins((int)convertDpToPixel(x), (int)convertDpToPixel(y), 0, 0);
       me.mLayout.addView(txtBox, param);

		txtBox.setBackgroundColor(Color.TRANSPARENT);
		txtBox.setGravity(Gravity.TOP | Gravity.LEFT);
		
		txtBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int action, KeyEvent event) {
	            // Masking with IME_MASK_ACTION keeps only the action bits of the value.
	            switch(action & EditorInfo.IME_MASK_ACTION) {
	            case EditorInfo.IME_ACTION_DONE:
	                //完了ボタン押下時の動作
	            case EditorInfo.IME_ACTION_NEXT:
	                //次へボタン押下時の動作
	            	me.mLayout.setVisibility(View.INVISIBLE);
	                break;
	            }
	            return false;
	        }
		});
		
    }

	/**
	 * Plays the video preloaded in onCreate or after the previous onFinished.
	 */
	public static void showAdstirVideo() {
		Log.d(me.getClass().getSimpleName(), "showAdstirVideo called");
		adstirVideoReward.showRewardVideo();
	}
	
	/**
	 * Reveals the existing container and loads a fresh ad into it each time; it does nothing until
	 * createNendNative has run.
	 */
	public static void showNendNative() {
		//広告表示
		me.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (_adLayout != null) {
					_adLayout.setVisibility(View.VISIBLE);
					loadNendNative();
				}
			}
		});	
	}

	/**
	 * Any request error gives the failure toast, and the spinner is closed either way.
	 */
	final void showPublishResult(FacebookRequestError error) {
		Log.d(getClass().getSimpleName(), "showPublishResult");
        onHideIndicator();
    	if (error == null) {
    		// 成功
    		showToast("Facebook投稿完了");
    	}
    	else {
    		// 失敗
            showToast("Facebook投稿失敗");

        }
    }
	
	public static void showRectangleView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (rectangleView != null) {
					rectangleView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    String toastMsg;

	/**
	 * The message reaches the UI-thread runnable through the toastMsg field, which the runnable
	 * reads when it runs.
	 */
	public static void showToast(String msg) {
    	me.toastMsg= msg;
    	me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(me, me.toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
	public static void stopRectangleView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (rectangleView != null) {
					rectangleView.stopBanner();
				}
			}
		});
	}
    
	static AdstirVideoReward adstirVideoReward;

	/**
	 * Records whether the current key event is the back key, for isBackKeySelected; releasing the
	 * back key also shows the interstitial. Every event still goes on to normal dispatch.
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getAction() == KeyEvent.ACTION_DOWN){
        // キーを押したとき
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
            setBackKeySelected(true);
        }else{
                setBackKeySelected(false);
        }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
        // キーを離したとき
        if(event.getKeyCode()== KeyEvent.KEYCODE_BACK){
            setBackKeySelected(true);
            NendInterstitialModule.showNADInterstitialViewFromBackKey();
        }else{
                setBackKeySelected(false);
        }
        } else {
        setBackKeySelected(false);
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwards results to the lifecycle helper so a Facebook login or permission screen can
        // update the session and fire statusCallback.
        super.onActivityResult(requestCode, resultCode, data);
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Sets me, activity and sContext before anything else can use them. It then starts the session
     * lifecycle helper, crash reporting, analytics, the rewarded video (preloaded here) and push
     * setup.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	me = this;
    	activity= me;
        mUiHelper = new UiLifecycleHelper(this, statusCallback);
        mUiHelper.onCreate(savedInstanceState);
        
        Fabric.with(this, new Crashlytics());
        //Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        sContext = this;
		setBackKeySelected(false);

		
		
		//Video
	    AdstirVideoReward.setMediaUserID("user");
	    AdstirVideoReward.init(this, "YOUR_ADSTIR_MEDIA_ID", new int[]{1});
	    adstirVideoReward = new AdstirVideoReward(this, "YOUR_ADSTIR_MEDIA_ID", 1);
	    adstirVideoReward.setAdstirVideoRewardListener(listener);
	    adstirVideoReward.load();
	    
	    
	    OneSignal.startInit(this).init();
        
	}

    /**
     * Releases the video object before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
    	
    	if(adstirVideoReward != null){
    		adstirVideoReward.destroy();
    	}
    	
        super.onDestroy();
        mUiHelper.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	if(adstirVideoReward != null){
    		adstirVideoReward.pause();
    	}
    	

        super.onPause();
        mUiHelper.onPause();
        // The watchdog is started on pause only when a rectangle view exists, and onResume stops
        // it.
        if (rectangleView != null) {
        	Log.d("", "==AdcConversionSendWatchdog onPause");
        	AdcConversionSendWatchdog.start();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
         
        // The try block also catches the null pointer thrown when the text field was never
        // created.
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager)me.getSystemService(Context.INPUT_METHOD_SERVICE);
             
            inputMethodManager.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
    	if(adstirVideoReward != null){
    		adstirVideoReward.resume();
    	}

    	// The reward flag is only logged and cleared here.
    	if(isRewarded){
			isRewarded= false;
	       Log.d("adstir", "Reward success.");
		}
    	
        super.onResume();
        mUiHelper.onResume();
        if (rectangleView != null) {
        	Log.d("", "==AdcConversionSendWatchdog onResume");
        	AdcConversionSendWatchdog.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Codes sent to native code by the video listener; the native side has to use the same values.
     */
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_LOAD				= 100;
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_FAILED				= 101;
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_START				= 102;
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_START_FAILED		= 103;
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_FINISHED			= 104;
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_REWARD				= 105;
    private static final int AD_CB_TYPE_ADSTIR_VIDEO_ON_REWARD_CANCELED		= 106;

	/**
	 * Assigned in onCreate; the static methods here rely on it or on activity being set.
	 */
	static AppActivity me = null;
	private static boolean backKeySelected;

	// method for FB
	private UiLifecycleHelper mUiHelper;

   /**
    * Used by the lifecycle helper and by session opens and restores; every state change ends in
    * onSessionStateChange.
    */
   private Session.StatusCallback statusCallback = new Session.StatusCallback() {
    	@Override
    	public void call(Session session, SessionState state, Exception exception) {
    		onSessionStateChange(session, state, exception);    
    	}
	};
	
    /**
     * Shared by onShowIndicator and onHideIndicator; only the most recently shown spinner is
     * tracked.
     */
    static ProgressDialog loadingIndicator;
    
    private static Bundle mSavedInstanceState;
    /**
     * Message shown in the spinner while a post is in progress.
     */
    public static final String shareIndicator = "投稿処理中...";
	public static final String saveImage = "画像保存中...";

	//NEND
	static double _x = 20;	//縦横固定
	/**
	 * _x, _y and _w are the native ad's origin and width in 960x1704 canvas units, converted to
	 * pixels in createNendNative.
	 */
	static double _y = 20;
	static int _w = 270;
	/**
	 * Latest native ad container; null until createNendNative has run on the UI thread.
	 */
	static View _adLayout = null;

}
