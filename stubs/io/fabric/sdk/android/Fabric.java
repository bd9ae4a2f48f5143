package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/** Stand-in for Fabric's kit starter (a crash-report service, not rebuilt). */
public class Fabric {

	/**
	 * The library's with takes any number of kits and returns Fabric; this one takes one
	 * Crashlytics kit and returns nothing.
	 */
	public static void with(Context context, Crashlytics kit) {
		kit.start(context);
	}
}
