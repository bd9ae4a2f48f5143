package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Flurry analytics agent (an analytics service, not rebuilt): it logs its key. */
public class FlurryAgent {

	public static void init(Context context, String apiKey) {
		Log.i("FlurryAgent", "init " + apiKey);
	}
}
