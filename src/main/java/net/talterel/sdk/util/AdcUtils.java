/*
 * Holds the one static Context the SDK runs on, and uses it together with AdcConfig. It parses
 * settings values to their types, checks the network and installed packages, applies an ad's
 * package targeting, and turns images into data URIs. Every method that touches the context
 * expects setup, or AdcBanner, to have set it.
 */
package net.talterel.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import net.talterel.sdk.config.AdcConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's context and the helpers that need it or the settings.
 */
public final class AdcUtils {

	/** JSON key of an ad's package targeting: the packages one of which must be installed. */
	private final static String TARGET_PACKAGES = "target_packages";

	/** Set by AdcController.setup, or by AdcBanner from its Activity when no context is set. */
	private static Context context = null;

	private AdcUtils() {
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		AdcUtils.context = context;
	}

	public static String getAppMediaId(AdcConfig config) {
		return config.getValue(AdcConfig.MEDIA_ID);
	}

	/** The most ads one list request returns. */
	public static int getAppListCount(AdcConfig config) {
		// Integer.parseInt throws NumberFormatException when the value is missing or not a number.
		return Integer.parseInt(config.getValue(AdcConfig.LIST_COUNT));
	}

	/** Whether ads for apps that are already installed stay in the list. */
	public static boolean useInstalledListItem(AdcConfig config) {
		// Boolean.parseBoolean is true only for "true" in any case; a missing or different value
		// gives false.
		return Boolean.parseBoolean(config.getValue(AdcConfig.USE_INSTALLED_LIST_ITEM));
	}

	/** True when a network is connected. */
	public static boolean isNetworkReachable() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is checked; a connected network that is not the active one does
		// not count.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the package is installed; a null name is not. */
	public static boolean isPackageInstalled(String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			// Flags 0 asks for no extra data; only whether the lookup succeeds matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** An ad that names a store app is delivered only where that store app is installed. */
	public static boolean canDeliveredAdData(String storeAppSearcher) {
		return isPackageInstalled(storeAppSearcher);
	}

	/**
	 * True unless the ad names packages to target and none of them is installed.
	 */
	public static boolean checkPackageTargeting(JSONObject ad) {
		JSONArray packages = ad.optJSONArray(TARGET_PACKAGES);
		if (packages == null || packages.length() == 0) {
			return true;
		}
		for (int i = 0; i < packages.length(); i++) {
			// optString with a null default makes a missing entry count as not installed. With [a,
			// b] and only b installed, the loop returns true at b; with [a] alone, it ends false.
			if (isPackageInstalled(packages.optString(i, null))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The image as a base64 data URI for png, jpg/jpeg and gif (by the extension, in any case);
	 * null for any other type or when there are no bytes.
	 */
	public static String bitmapToBase64String(byte[] image, String extension) {
		if (image == null || image.length == 0) {
			return null;
		}
		String mimeType;
		if (extension.equalsIgnoreCase("png")) {
			mimeType = "image/png";
		} else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
			mimeType = "image/jpeg";
		} else if (extension.equalsIgnoreCase("gif")) {
			mimeType = "image/gif";
		} else {
			return null;
		}
		// NO_WRAP keeps the base64 on one line, so the data URI has no line breaks. A three-byte
		// png gives data:image/png;base64, followed by four characters.
		return "data:" + mimeType + ";base64," + Base64.encodeToString(image, Base64.NO_WRAP);
	}
}
