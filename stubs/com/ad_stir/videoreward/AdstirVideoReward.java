package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the AdStir reward-video SDK (an ad service, not rebuilt). It plays no video: load()
 * reports onLoad, and showRewardVideo() after a load reports onStart, onFinished, onReward and
 * onClose, before a load onStartFailed; every report comes on the main thread.
 */
public class AdstirVideoReward {

	private static final String TAG = "AdstirVideoReward";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int zoneId;
	private AdstirVideoRewardListener listener;
	private boolean loaded;

	public static void setMediaUserID(String mediaUserId) {
		Log.d(TAG, "media user id " + mediaUserId);
	}

	public static void init(Activity activity, String mediaId, int[] zoneIds) {
		Log.d(TAG, "init " + mediaId + " zones " + Arrays.toString(zoneIds));
	}

	public AdstirVideoReward(Activity activity, String mediaId, int zoneId) {
		this.zoneId = zoneId;
	}

	public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
		this.listener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				listener.onLoad(zoneId);
			}
		});
	}

	public void showRewardVideo() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!loaded) {
					listener.onStartFailed(zoneId);
					return;
				}
				loaded = false;
				listener.onStart(zoneId);
				listener.onFinished(zoneId);
				listener.onReward(zoneId);
				listener.onClose(zoneId);
			}
		});
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void resume() {
		Log.d(TAG, "resume");
	}

	public void destroy() {
		Log.d(TAG, "destroy");
	}
}
