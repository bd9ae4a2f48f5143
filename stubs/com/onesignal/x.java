package com.onesignal;

import android.content.Context;
import android.util.Log;

/** Stand-in for the OneSignal push SDK's start-up (a push service, not rebuilt): it logs that it started. */
public class x {

	private final Context context;

	private x(Context context) {
		this.context = context;
	}

	public static x a(Context context) {
		return new x(context);
	}

	public void a() {
		Log.i("OneSignal", "push started for " + context.getPackageName());
	}
}
