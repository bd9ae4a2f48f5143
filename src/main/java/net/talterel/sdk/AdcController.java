/*
 * Front object of the ad SDK for one settings file. setup must run first, because it stores the
 * Context that AdcConfig, the network checks and the preferences use. The constructor picks the
 * settings file and creates the AdcXMLController. requestDataList builds the list URL and hands it
 * to that controller, and the ads end up in adDataList. Impressions are sent one per ad, each on
 * its own thread.
 */
package net.talterel.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

import net.talterel.sdk.banner.AdcBanner;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcInitNotReachableNextworkExcepsion;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.http.AdcHttpGet;
import net.talterel.sdk.listener.AdcXMLRequestListener;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.sdk.xml.AdcXMLController;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Requests the ad list under one settings file and keeps the result.
 */
public class AdcController implements AdcConstants {

	/** Query parameters of the ad list URL. */
	private final static String MEDIA_ID_PARAM		= "media_id";
	private final static String BANNER_TYPE_PARAM	= "banner_type";

	/** The settings file to use: DEFAULT or one of the optional files. */
	public enum OptionalPropertiesType {
		/**
		 * Ordinal i selects PropertiesNumberEnum value i. OPTIONAL3 has ordinal 3 and so reads
		 * adcsdk_3.properties.
		 */
		DEFAULT,
		OPTIONAL1,
		OPTIONAL2,
		OPTIONAL3,
		OPTIONAL4,
		OPTIONAL5,
		OPTIONAL6,
		OPTIONAL7,
		OPTIONAL8,
		OPTIONAL9,
		OPTIONAL10,
		OPTIONAL11,
		OPTIONAL12,
		OPTIONAL13,
		OPTIONAL14,
		OPTIONAL15,
		OPTIONAL16,
		OPTIONAL17,
		OPTIONAL18,
		OPTIONAL19
	}

	private final AdcConfig config;

	private final AdcXMLController xmlController;

	/** Impression URL of the ad wall, taken from the first ad list response. */
	private String wallImpUrl = null;

	/**
	 * getAdDataList returns this list itself, not a copy, so callers see later additions and
	 * resetDataList.
	 */
	private ArrayList<AdcAdData> adDataList = new ArrayList<AdcAdData>();

	/**
	 * Keeps the context for the SDK (AdcUtils.getContext), then checks that the app has the
	 * INTERNET permission.
	 *
	 * @throws AdcSecurityException when the permission is missing
	 */
	public static void setup(Context context) {
		// The context is stored before the check, so it stays set even when the exception is
		// thrown.
		AdcUtils.setContext(context);
		if (context.getPackageManager().checkPermission(Manifest.permission.INTERNET,
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new AdcSecurityException();
		}
	}

	public AdcController(OptionalPropertiesType optionalNumber) {
		// OPTIONALn uses the settings file of OPTIONAL_FILEn, DEFAULT the default file.
		this(new AdcConfig());
		// The new AdcConfig has not read a file yet. setPropertiesSuffix drops any cache anyway,
		// so the chosen file is the one read.
		config.setPropertiesSuffix(PropertiesNumberEnum.values()[optionalNumber.ordinal()].getSuffix());
	}

	public AdcController(AdcConfig config) {
		this.config = config;
		this.xmlController = new AdcXMLController(this);
	}

	/**
	 * Called with the object that shows the ads before it starts; checks that a network is
	 * connected. The object is not kept.
	 *
	 * @throws AdcInitNotReachableNextworkExcepsion when no network is connected
	 */
	public void setActivity(Object activity) {
		// Relies on the context stored by setup.
		if (!AdcUtils.isNetworkReachable()) {
			throw new AdcInitNotReachableNextworkExcepsion();
		}
	}

	public AdcXMLController getXmlController() {
		return xmlController;
	}

	public AdcConfig getConfig() {
		return config;
	}

	public String getWallImpUrl() {
		return wallImpUrl;
	}

	public void setWallImpUrl(String wallImpUrl) {
		this.wallImpUrl = wallImpUrl;
	}

	/** The ads received since the last resetDataList. */
	public ArrayList<AdcAdData> getAdDataList() {
		return adDataList;
	}

	public void resetDataList() {
		adDataList.clear();
	}

	/**
	 * Requests the ad list for the media id and the banner type on a worker thread; the ads are
	 * added to getAdDataList and the listener is told the result on the main thread.
	 */
	public void requestDataList(AdcXMLRequestListener listener) {
		String bannerType = "rectangle";
		// Every type other than BANNER is requested as rectangle.
		if (xmlController.getBannerType() == AdcBanner.BannerType.BANNER) {
			bannerType = "banner";
		}
		// appendQueryParameter encodes the values. With media id M1 and the BANNER type, the URL
		// gains media_id=M1&banner_type=banner, joined with & if it already has a query.
		String url = Uri.parse(config.getValue(AdcConfig.AD_LIST_URL)).buildUpon()
				.appendQueryParameter(MEDIA_ID_PARAM, AdcUtils.getAppMediaId(config))
				.appendQueryParameter(BANNER_TYPE_PARAM, bannerType).build().toString();
		AdcLog.debug("ad list url:" + url);
		xmlController.request(url, listener);
	}

	/**
	 * Sends the impression of the ad (a GET of its impression URL) on a worker thread. Failures
	 * are only logged.
	 */
	public void sendImpression(final AdcAdData adData) {
		// A plain thread per impression; the caller never waits and sees no result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DefaultHttpClient httpClient = new AdcHttpClient();
				try {
					HttpResponse response = httpClient.execute(new AdcHttpGet(adData.getImpUrl(), config));
					AdcLog.debug("impression:" + adData.getArticleId() + " HTTP Status code:"
							+ response.getStatusLine().getStatusCode());
				} catch (Exception e) {
					AdcLog.error("impression error:" + e);
				} finally {
					// Runs whether execute succeeded or threw, releasing the client's connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
