package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's UiLifecycleHelper (Facebook sign-in is not rebuilt). The
 * stand-in's sign-in needs no login screen, so the activity's lifecycle calls are only logged.
 */
public class UiLifecycleHelper {

	private static final String TAG = "UiLifecycleHelper";

	/**
	 * The activity and callback are dropped here; the SDK's helper calls the callback when the
	 * active session changes.
	 */
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}

	public void onPause() {
		Log.d(TAG, "onPause");
	}

	public void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
