package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker (an analytics service, not rebuilt): a(String) sets the
 * screen name, a(Map) sends a hit, which is logged with the property id and the screen name.
 */
public class Tracker {

	private static final String TAG = "Tracker";

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/** A tracker setting that AnalyticsApplication turns on; the stand-in only logs it. */
	public void c(boolean enabled) {
		Log.d(TAG, trackingId + " setting c " + enabled);
	}

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map<String, String> hit) {
		Log.i(TAG, "hit " + trackingId + " screen=" + screenName + " " + hit);
	}
}
