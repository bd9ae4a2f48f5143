package net.nend.NendModule;

import android.util.Log;

/**
 * Stand-in for the nend SDK's interstitial module (an ad service, not rebuilt): it shows no ad and
 * logs that it was asked to.
 */
public class NendInterstitialModule {

	public static void showNADInterstitialViewFromBackKey() {
		Log.i("NendInterstitialModule", "interstitial asked from the back key");
	}
}
