/*
 * Tracks ad conversions in two private preference files, both keyed by media id and article id.
 * SAVED_DATA holds a JSON record for each listed ad, and SENDED_DATA holds a flag for each sent
 * one. saveConversionData writes the record. sendInstalledConversionData, which
 * AdcConversionSendWatchdog runs, walks the records, checks whether the app is installed, sends a
 * GET and marks the key in SENDED_DATA. All methods use the context in AdcUtils.
 */
package net.talterel.sdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Map;

import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps, per media id, the ads that were listed (saved) and those whose conversion was sent, in
 * private preferences keyed by media id and article id. A saved ad keeps what sending its
 * conversion needs.
 */
public final class AdcConversionController {

	private final static String SAVED_DATA		= "ADC_CONVERSION_SAVED";
	private final static String SENDED_DATA		= "ADC_CONVERSION_SENDED";

	private final static String MEDIA_ID		= "media_id";
	private final static String ARTICLE_ID		= "article_id";
	private final static String APP_SEARCHER	= "app_searcher";
	private final static String NO_SEND_CV		= "no_send_cv";
	private final static String CONVERSION_URL	= "conversion_url";

	private AdcConversionController() {
	}

	private static SharedPreferences getPreferences(String name) {
		return AdcUtils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String getKey(AdcAdData adData, AdcConfig config) {
		// Media id M1 and article 42 give the key M1:42, so the same article under another media
		// id is tracked separately.
		return AdcUtils.getAppMediaId(config) + ":" + adData.getArticleId();
	}

	public static boolean isSendedConversionData(AdcAdData adData, AdcConfig config) {
		return getPreferences(SENDED_DATA).contains(getKey(adData, config));
	}

	public static boolean isSavedConversionData(AdcAdData adData, AdcConfig config) {
		return getPreferences(SAVED_DATA).contains(getKey(adData, config));
	}

	public static void saveConversionData(AdcAdData adData, AdcConfig config) {
		JSONObject data = new JSONObject();
		try {
			data.put(MEDIA_ID, AdcUtils.getAppMediaId(config));
			data.put(ARTICLE_ID, adData.getArticleId());
			data.put(APP_SEARCHER, adData.getAppSearcher());
			data.put(NO_SEND_CV, adData.getConversionActionType());
			// The conversion URL is copied in now, so the later send needs no AdcConfig.
			data.put(CONVERSION_URL, config.getValue(AdcConfig.CONVERSION_URL));
		} catch (JSONException e) {
			AdcLog.error(e.getMessage());
			return;
		}
		// putString replaces any earlier record with the same key.
		getPreferences(SAVED_DATA).edit().putString(getKey(adData, config), data.toString()).commit();
	}

	/**
	 * Sends the conversion of each saved ad whose app is now installed, that is not sent yet and
	 * not marked no_send_cv ("1"): a GET of the conversion URL with the media id and the article
	 * id. An ad is marked sent once the server answered; a failed send is tried again next time.
	 */
	public static void sendInstalledConversionData() {
		SharedPreferences sended = getPreferences(SENDED_DATA);
		// The records are read anew on each run. The SENDED_DATA check comes first, so records
		// already sent are not parsed.
		for (Map.Entry<String, ?> entry : getPreferences(SAVED_DATA).getAll().entrySet()) {
			if (sended.contains(entry.getKey())) {
				continue;
			}
			DefaultHttpClient httpClient = null;
			try {
				JSONObject data = new JSONObject((String) entry.getValue());
				// A missing no_send_cv does not equal "1", so it does not block the send. A
				// missing app_searcher gives null, which counts as not installed.
				if ("1".equals(data.optString(NO_SEND_CV))
						|| !AdcUtils.isPackageInstalled(data.optString(APP_SEARCHER, null))) {
					continue;
				}
				// getString throws JSONException when a field is missing. The catch logs it, and
				// the record is tried again on the next run.
				String url = Uri.parse(data.getString(CONVERSION_URL)).buildUpon()
						.appendQueryParameter(MEDIA_ID, data.getString(MEDIA_ID))
						.appendQueryParameter(ARTICLE_ID, data.getString(ARTICLE_ID)).build().toString();
				httpClient = new AdcHttpClient();
				HttpResponse response = httpClient.execute(new HttpGet(url));
				AdcLog.debug("conversion:" + url + " HTTP Status code:" + response.getStatusLine().getStatusCode());
				// Marked after any response, whatever its status. Only an exception leaves the
				// record unmarked.
				sended.edit().putBoolean(entry.getKey(), true).commit();
			} catch (Exception e) {
				AdcLog.error("conversion error:" + e);
			} finally {
				// httpClient is still null when the record was skipped or failed before the
				// request.
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}
}
