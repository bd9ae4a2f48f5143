package com.onesignal;

import android.content.Context;
import android.util.Log;

/** Stand-in for the OneSignal push SDK's start-up (a push service, not rebuilt): it logs that it started. */
public class OneSignal {

	public static Builder startInit(Context context) {
		return new Builder(context);
	}

	public static class Builder {

		private final Context context;

		private Builder(Context context) {
			this.context = context;
		}

		public void init() {
			Log.i("OneSignal", "push started for " + context.getPackageName());
		}
	}
}
