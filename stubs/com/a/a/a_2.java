package com.a.a;

import android.content.Context;
import android.util.Log;

/** Stand-in for the crash-report kit (a crash-report service, not rebuilt): it logs that it started. */
public class a_2 {

	public void a(Context context) {
		Log.i("CrashKit", "crash reporting started for " + context.getPackageName());
	}
}
