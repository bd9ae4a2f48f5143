/*
 * Wraps android.util.Log with the fixed tag AdcSdk, so all SDK output can be filtered by one tag.
 */
package net.talterel.sdk.util;

import android.util.Log;

/**
 * The SDK's log. A null message is logged as "null".
 */
public final class AdcLog {

	private static final String TAG = "AdcSdk";

	private AdcLog() {
	}

	public static void debug(String message) {
		// String.valueOf always hands Log a non-null string.
		Log.d(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void error(String message, Throwable throwable) {
		Log.e(TAG, String.valueOf(message), throwable);
	}
}
