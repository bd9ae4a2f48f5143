/*
 * Fetches a list of ads through AdcController and rotates banners built from it, handing each one
 * as HTML to the receiving object. load() starts a Timer whose list-request task calls
 * requestData, and the results come back through the AdcXMLRequestListener callbacks. The first
 * non-empty list schedules a rotation task on the same timer, which calls randomAd on the
 * Handler's thread to pick an ad, cache its images, build the HTML, send an impression and notify
 * the receiver. Both timer tasks share state with this class through package-private counters and
 * flags. pause() makes the tasks skip their ticks, and stop() cancels the timer and resets that
 * state.
 */
package net.talterel.sdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;

import net.talterel.sdk.AdcConstants;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.AdcController.OptionalPropertiesType;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.data.AdcBannerData;
import net.talterel.sdk.exception.AdcContextNullPointerException;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.listener.AdcBannerListener;
import net.talterel.sdk.listener.AdcNetworkNotifyListener;
import net.talterel.sdk.listener.AdcXMLRequestListener;
import net.talterel.sdk.task.AdcImageDownloadTask;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.sdk.util.ImageCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdcBanner implements AdcConstants,
		AdcNetworkNotifyListener, AdcXMLRequestListener {

	/** The banner size: a 320-wide banner or a 300x250 rectangle. */
	public enum BannerType {
		BANNER,
		RECTANGLE_BANNER
	}

	/** Why no banner was delivered. */
	public enum BannerFailResult {
		/** No network, or the list request timed out. */
		ERROR_NETWORK,
		/** The list request failed or returned no ads. */
		ERROR_NOT_FOUND,
		/** The chosen banner image is not png, jpg/jpeg or gif. */
		ERROR_NO_SUPPORT_IMAGE
	}

	/**
	 * Built in init from the config. It sends the list requests, holds the resulting ad list and
	 * sends impressions.
	 */
	private AdcController ctrl;

	/**
	 * Copied into every AdcBannerData that randomAd builds. It stays null unless setTypeTag is
	 * called.
	 */
	private String typeTag = null;

	private BannerType bannerType;

	private boolean isFirstRequest;

	/** True while a data list request is running. */
	boolean isJsonRequest;

	/**
	 * Null until the first successful list result, which is also what schedules randomAd. Each
	 * later result replaces it with a freshly block-shuffled list, and randomAd reorders it in
	 * place after each delivery.
	 */
	private ArrayList<AdcAdData> dataList;

	/** Ticks left until the next data list request. */
	int dataLoadCount;

	/** Ticks left until the next banner rotation. */
	int randomAdCount;

	/** True once the first banner has been delivered. */
	boolean isRandomAdStart;

	/** Rotation interval in timer ticks; 0 means show a banner only once. */
	int adReload;
	
	/**
	 * Null before load() and after stop(). load() uses that null to choose between starting the
	 * timer and resuming it.
	 */
	private Timer mainTimer;

	/** True once the rotation task is scheduled on mainTimer. */
	private boolean isRandomAdTimerStart;

	/**
	 * Results are reported only when this object implements AdcBannerListener; otherwise successes
	 * and failures are dropped. If AdcUtils has no context yet, it must be an Activity.
	 */
	private Object bannerReceiveObject;

	/**
	 * Created during construction, so it posts to the Looper of the thread that built this banner.
	 * Both timer tasks run their work through it.
	 */
	Handler mHandler = new Handler();

	/**
	 * Uses the default properties suffix.
	 */
	public AdcBanner(Object bannerReceiveObject, BannerType type) {
		AdcConfig config = new AdcConfig();
		config.setPropertiesSuffix(PropertiesNumberEnum.DEFAULT.getSuffix());
		init(bannerReceiveObject, type, config);
	}

	public AdcBanner(Object bannerReceiveObject, BannerType type,
			OptionalPropertiesType optionalNumber) {
		// Passes a null config, so the delegated constructor creates a fresh AdcConfig.
		this(bannerReceiveObject, type, null, optionalNumber);
	}

	public AdcBanner(Object bannerReceiveObject, BannerType type,
			AdcConfig config) {

		// A config passed in keeps whatever properties suffix it already has.
		if (config == null) {
			config = new AdcConfig();
		}
		init(bannerReceiveObject, type, config);
	}

	public AdcBanner(Object bannerReceiveObject, BannerType type,
			AdcConfig config, OptionalPropertiesType optionalNumber) {
		if (config == null) {
			config = new AdcConfig();
		}
		// Maps each OPTIONALn value to the matching OPTIONAL_FILEn suffix; any other value gets
		// the default suffix. A null optionalNumber makes the switch throw NullPointerException.
		switch (optionalNumber) {
		case OPTIONAL1:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE1
					.getSuffix());
			break;
		case OPTIONAL2:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE2
					.getSuffix());
			break;
		case OPTIONAL3:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE3
					.getSuffix());
			break;
		case OPTIONAL4:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE4
					.getSuffix());
			break;
		case OPTIONAL5:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE5
					.getSuffix());
			break;
		case OPTIONAL6:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE6
					.getSuffix());
			break;
		case OPTIONAL7:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE7
					.getSuffix());
			break;
		case OPTIONAL8:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE8
					.getSuffix());
			break;
		case OPTIONAL9:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE9
					.getSuffix());
			break;
		case OPTIONAL10:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE10
					.getSuffix());
			break;
		case OPTIONAL11:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE11
					.getSuffix());
			break;
		case OPTIONAL12:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE12
					.getSuffix());
			break;
		case OPTIONAL13:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE13
					.getSuffix());
			break;
		case OPTIONAL14:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE14
					.getSuffix());
			break;
		case OPTIONAL15:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE15
					.getSuffix());
			break;
		case OPTIONAL16:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE16
					.getSuffix());
			break;
		case OPTIONAL17:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE17
					.getSuffix());
			break;
		case OPTIONAL18:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE18
					.getSuffix());
			break;
		case OPTIONAL19:
			config.setPropertiesSuffix(PropertiesNumberEnum.OPTIONAL_FILE19
					.getSuffix());
			break;
		default:
			config.setPropertiesSuffix(PropertiesNumberEnum.DEFAULT.getSuffix());
			break;
		}
		init(bannerReceiveObject, type, config);
	}

	/**
	 * Shuffles the list in consecutive blocks of up to five entries,
	 * keeping the block order.
	 */
	private ArrayList<AdcAdData> adcSort(ArrayList<AdcAdData> adcAdVector) {

		// Lists of zero or one entry are returned unchanged.
		if (adcAdVector.size() > 1) {

			int step;
			int adNum = adcAdVector.size();
			if (adNum <= 5) {
				step = adNum;
			} else {
				step = 5;
			}
			// Example: 12 entries gives a step of 5 and ceil(12/5) = 3 blocks of 5, 5 and 2, each
			// shuffled on its own. An entry can move at most within its block, so earlier entries
			// stay ahead of later blocks.
			int fullDevide = (int)Math.ceil((double)adcAdVector.size() / step);
			ArrayList<AdcAdData> concatVector = new ArrayList<AdcAdData>();

			for (int i = 0; i < fullDevide; i++) {
				ArrayList<AdcAdData> shuffleVector = new ArrayList<AdcAdData>();

				// Shrinks the last block to whatever is left, e.g. 2 of the 12.
				if (step > adcAdVector.size()) {
					step = adcAdVector.size();
				}

				for (int ii = 0; ii < step; ii++) {
					// Moves entries out of the input list, which ends up empty; only the returned
					// list holds the entries.
					shuffleVector.add(adcAdVector.remove(0));
				}
				Collections.shuffle(shuffleVector);
				concatVector.addAll(shuffleVector);
			}
			return concatVector;
		}
		return adcAdVector;
	}

	private void init(final Object bannerReceiveObject, final BannerType type,
			final AdcConfig config) {
		// The context has to be set before the controller is built. With no stored context and a
		// non-Activity receiver, construction fails with AdcContextNullPointerException.
		if (AdcUtils.getContext() == null) {
			if (bannerReceiveObject instanceof Activity) {
				AdcUtils.setContext((Activity) bannerReceiveObject);
			} else {
				throw new AdcContextNullPointerException();
			}
		}
		ctrl = new AdcController(config);
		// The controller is told the banner type as well, alongside the local copy that randomAd
		// uses to pick the width.
		ctrl.getXmlController().setBannerType(type);
		this.bannerType = type;

		this.bannerReceiveObject = bannerReceiveObject;

		// The same state that stop() resets, so a new instance starts as if freshly stopped.
		isFirstRequest = true;

		isJsonRequest = false;

		isPause = false;

		isRandomAdStart = false;

		adReload = 0;

		dataLoadCount = 0;

		randomAdCount = 0;

		// Preload the information icons into the image cache
		if (ImageCache.getImageByte("http://img.adsdk.example/adimage/info.png") == null) {
			// The icons download asynchronously. If they are not cached by the time a banner is
			// built, randomAd uses their URLs instead of inline data.
			AdcImageDownloadTask task = new AdcImageDownloadTask(null);
			task.execute("http://img.adsdk.example/adimage/info.png");
		}
		if (ImageCache.getImageByte("http://img.adsdk.example/adimage/info_l.png") == null) {
			AdcImageDownloadTask task = new AdcImageDownloadTask(null);
			task.execute("http://img.adsdk.example/adimage/info_l.png");
		}
	}

	/** Escapes a value for use inside a double-quoted JavaScript string. */
	private static String escapeJsString(String value) {
		// Null passes through as null.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Escapes a value for use inside a double-quoted HTML attribute. */
	private static String escapeHtmlAttribute(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first, so the entities added afterwards are not escaped a
		// second time; for example a"b becomes a&quot;b.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Shuffles the array in place (Fisher-Yates) and returns it. */
	private static JSONArray shuffleJsonArray(JSONArray jsonArray)
			throws JSONException {

		Random random = new Random();

		// Walks from the last index down, swapping each slot with a random index in [0, i]; at i =
		// 0 the swap is with itself. The passed array is reordered in place.
		for (int i = jsonArray.length() - 1; i >= 0; i--) {
			int rand = random.nextInt(i + 1);
			Object object = jsonArray.get(rand);
			jsonArray.put(rand, jsonArray.get(i));
			jsonArray.put(i, object);
		}
		return jsonArray;
	}

	/**
	 * Starts the request timer, or resumes it after {@link #pause()}.
	 */
	public void load() {
		// The first call creates the timer; a call after stop() creates a new one.
		if (mainTimer == null) {

			mainTimer = new Timer();
			// The reload interval is read from the ADC_AD_RELOAD preferences under the app media
			// id, defaulting to 0.
			adReload = AdcUtils.getContext().getSharedPreferences("ADC_AD_RELOAD", Activity.MODE_PRIVATE)
					.getInt(AdcUtils.getAppMediaId(ctrl.getConfig()), 0);
			AdcLog.debug("this.adReload:" + adReload);
			// With 0, the list is requested once, immediately. Otherwise the task ticks every 1000
			// ms from time zero, and its 300-tick countdown refreshes the list about every 300
			// seconds.
			if (adReload == 0) {
				mainTimer.schedule(new RequestBannerListDataTimerTask(this), 0L);
			} else {
				mainTimer.schedule(new RequestBannerListDataTimerTask(this), 0L, 1000L);
			}
		} else {
			// Resuming only clears the flag. The tasks kept ticking while paused and simply
			// skipped their work.
			isPause = false;
		}
	}

	@Override
	public void onAdcRequestNotReachableStatusError() {
		// Each failure callback clears isJsonRequest, so the list task can request again on its
		// next due tick.
		AdcLog.debug("onAdcRequestNotReachableStatusError");
		if (bannerReceiveObject instanceof AdcBannerListener) {
			((AdcBannerListener) bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NETWORK);
		}
		isJsonRequest = false;
	}

	@Override
	public void onAdcXMLRequestError(Exception e) {
		AdcLog.debug("onAdcXMLRequestError");
		if (bannerReceiveObject instanceof AdcBannerListener) {
			((AdcBannerListener) bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NOT_FOUND);
		}
		isJsonRequest = false;
	}

	@Override
	public void onAdcXMLRequestSucceful() {
		AdcLog.debug("onAdcXMLRequestSucceful--");

		// An empty result still replaces dataList, so a running rotation task finds no ads and
		// delivers nothing until a later result has some.
		dataList = ctrl.getAdDataList();
		if (dataList.size() == 0) {
			if (bannerReceiveObject instanceof AdcBannerListener) {
				((AdcBannerListener) bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NOT_FOUND);
			}
		} else {
			// adcSort consumes the controller's list and returns a new one.
			dataList = adcSort(dataList);

			// The rotation task is scheduled once per timer, even when its first delivery failed.
			// Later list refreshes just replace dataList, which the running task picks up. A result
			// that arrives after stop() schedules nothing.
			if (!isRandomAdTimerStart && mainTimer != null) {
				isRandomAdTimerStart = true;
				if (adReload == 0) {
					mainTimer.schedule(new RandomAdTimerTask(this), 0L);
					AdcLog.debug("1\u56de\u306e\u307f");
				} else {
					mainTimer.schedule(new RandomAdTimerTask(this), 0L, 1000L);
					AdcLog.debug("\u5b9a\u671f\u7684");
				}
			}
		}
		// Cleared on both paths, so the list task can start its next request.
		isJsonRequest = false;

	}

	@Override
	public void onAdcXMLRequestTimeout(Exception exception) {
		AdcLog.debug("onAdcXMLRequestTimeout");
		if (bannerReceiveObject instanceof AdcBannerListener) {
			((AdcBannerListener) bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NETWORK);
		}
		isJsonRequest = false;

	}

	boolean isPause;

	/**
	 * Suspends the timer tasks without cancelling the timer.
	 */
	public void pause() {
		// Has no effect before load(), because the flag is only set when a timer exists.
		if (mainTimer != null) {
			isPause = true;
		}
	}

	/**
	 * Picks the next banner, builds its HTML and hands it to the listener.
	 */
	public void randomAd() {

		// Returns without notifying the receiver when the list is empty.
		int adCount = dataList.size();
		if (adCount == 0) {
			return;
		}

		// Set when an ad of type "3" (HTML/JS ad) is in the list
		boolean isTokuteibi = false;
		AdcAdData adcAdData = null;
		JSONObject bannerJson = null;
		// Scans the ads in list order and stops at the first non-"3" ad whose banners all reach
		// the cache. Ads of type "3" only set the flag and are passed over, so one anywhere in the
		// list switches the output to the script template built from the first entry.
		for (int adIndex = 0; adIndex < dataList.size(); adIndex++) {
			adcAdData = dataList.get(adIndex);
			if (!adcAdData.getType().equals("3")) {
				// An ad without a banner array is skipped.
				JSONArray bannerArray = adcAdData.getBannerList();
				if (bannerArray != null) {
					try {
						AdcLog.debug("=====\u30b7\u30e3\u30c3\u30d5\u30eb\u524d=====");
						for (int i = 0; i < bannerArray.length(); i++) {
							AdcLog.debug(bannerArray.getJSONObject(i).getString("image_url"));
						}

						bannerArray = shuffleJsonArray(bannerArray);

						AdcLog.debug("=====\u30b7\u30e3\u30c3\u30d5\u30eb\u5f8c=====");
						for (int i = 0; i < bannerArray.length(); i++) {
							AdcLog.debug(bannerArray.getJSONObject(i).getString("image_url"));
						}

						// Cleared by any banner of this ad that fails to load.
						boolean isSuccess = true;

						// Every banner of the ad is fetched into the cache. bannerJson ends on the
						// last banner of the array, or null if that last one threw or failed to load.
						for (int bannerArrayCount = 0; bannerArrayCount < bannerArray .length(); bannerArrayCount++) {
							try {
								bannerJson = bannerArray.getJSONObject(bannerArrayCount);
								AdcLog.debug("\u8868\u793a\u5bfe\u8c61:" + adcAdData.getArticleId() + ":" + bannerJson.getString("image_url"));
								
								final JSONObject imageJson = bannerJson;
								// One latch per banner, released by the worker thread.
								CountDownLatch latch = new CountDownLatch(1);
								// Load the image into the cache on a worker thread and wait for it
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// Already-cached images are not downloaded again.
											if (ImageCache.getImageByte(imageJson.getString("image_url")) == null) {
												byte[] imageByte = AdcHttpClient.getImageByte(imageJson.getString("image_url"));
												ImageCache.setImage(imageJson.getString("image_url"), imageByte);
											}
										} catch (Exception err) {
											AdcLog.error(err.getMessage());
											return;
										} finally {
											latch.countDown();
										}
									}
								}).start();
								// Blocks the calling thread until the worker finishes. countDown
								// sits in finally, so a failed download still releases the wait;
								// its image is then missing from the cache and the next ad is tried.
								latch.await();
								// A cache miss after the wait means the download failed or threw.
								if (ImageCache.getImageByte(imageJson.getString("image_url")) == null) {
									isSuccess = false;
									bannerJson = null;
								}
								
							} catch (Exception err) {
								AdcLog.error(err.getLocalizedMessage());
								isSuccess = false;
								bannerJson = null;
							}
						}

						// Stops at the first non-HTML ad whose banners all loaded; otherwise the next ad
						// is tried.
						if (isSuccess) {
							break;
						}
						
					} catch (JSONException e) {
						AdcLog.error(e.getLocalizedMessage());
					}
				}
			} else {
				isTokuteibi = true;
			}
		}

		AdcBannerData bannerData = new AdcBannerData();
		if (isTokuteibi) {
			adcAdData = dataList.get(0);

			// Slots: {0} stylesheet, {1} width, {2} JS-escaped title, {3} script, {4} the ad's
			// detail as the body content.
			MessageFormat formatter = new MessageFormat("<html>\n<head>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"{0}\">\n<script type=\"text/javascript\">\nvar chk_size = {1};\nvar chk_asp_name = \"{2}\";\nvar chk_os = \"android\";\n</script>\n<script type=\"text/javascript\" src=\"{3}\" charset=\"utf8\">\n</script>\n</head>\n<body style=\"margin:0px;\">\n<div style=\"margin: 0px ! important; overflow: hidden ! important; width: 100%; height: 100%;\">\n{4}\n</div>\n</body>\n</html>");
			// BANNER is 320 wide and every other type is 300.
			if (bannerType == BannerType.BANNER) {
				bannerData.setHtml(formatter.format(new String[] {
						"https://img.adsdk.example/adimage/banner.css", "320",
						escapeJsString(adcAdData.getTitle()),
						"https://img.adsdk.example/adimage/banner.js",
						adcAdData.getDetail(), }));
			} else {
				bannerData.setHtml(formatter.format(new String[] {
						"https://img.adsdk.example/adimage/banner.css", "300",
						escapeJsString(adcAdData.getTitle()),
						"https://img.adsdk.example/adimage/banner.js",
						adcAdData.getDetail(), }));
			}

			bannerData.setArticleId(adcAdData.getArticleId());
			bannerData.setTypeTag(typeTag);
			bannerData.setJS(true);
			bannerData.setAnimatedGIF(false);
			bannerData.setBaseURL(adcAdData.getLinkUrl());
			// The impression is sent with the whole ad entry.
			ctrl.sendImpression(adcAdData);
		} else {
			// Nothing loaded: returns without notifying or rotating, so the next tick scans the
			// same order again.
			if (bannerJson == null) {
				return;
			}
			try {
				bannerData.setLinkUrl(bannerJson.getString("link_url"));
				byte[] image = ImageCache.getImageByte(bannerJson.getString("image_url"));
				bannerData.setImageByteArray(image);

				bannerData.setArticleId(adcAdData.getArticleId());
				bannerData.setTypeTag(typeTag);
				bannerData.setJS(false);
				String url = bannerJson.getString("image_url");

				// getFileExtensionFromUrl returns an empty string when there is no extension, and
				// that is treated as not a GIF.
				if (MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase().equals("gif")) {
					bannerData.setAnimatedGIF(true);
				} else {
					bannerData.setAnimatedGIF(false);
				}
				bannerData.setTitle(adcAdData.getTitle());
				bannerData.setDescription(adcAdData.getDescription());
				bannerData.setDetail(adcAdData.getDetail());

				// The image is embedded into the HTML as base64
				AdcLog.debug("#### URL:" + bannerJson.getString("image_url"));
				// A null result is reported as ERROR_NO_SUPPORT_IMAGE, and the list is left
				// unrotated.
				String htmlText = AdcUtils.bitmapToBase64String(image,
						MimeTypeMap.getFileExtensionFromUrl(bannerJson.getString("image_url")));

				AdcLog.debug("#### URL htmlText:" + htmlText);
				if (htmlText == null) {
					AdcLog.debug("onAdcBannerDidFailReceiveAd" + ":" + bannerData.getArticleId() + ",Image:" + bannerJson.getString("image_url"));
					if (bannerReceiveObject instanceof AdcBannerListener) {
						((AdcBannerListener) bannerReceiveObject).onAdcBannerDidFailReceiveAd(BannerFailResult.ERROR_NO_SUPPORT_IMAGE);
					}
					return;
				}
				// Use the cached icons inline; otherwise fall back to their URLs
				String infoIcon = "http://img.adsdk.example/adimage/info.png";
				if (ImageCache.getImageByte("http://img.adsdk.example/adimage/info.png") != null) {
					infoIcon = AdcUtils.bitmapToBase64String(ImageCache.getImageByte("http://img.adsdk.example/adimage/info.png"), MimeTypeMap.getFileExtensionFromUrl("http://img.adsdk.example/adimage/info.png"));
				}
				String infoLargeIcon = "http://img.adsdk.example/adimage/info_l.png";
				if (ImageCache.getImageByte("http://img.adsdk.example/adimage/info_l.png") != null) {
					infoLargeIcon = AdcUtils.bitmapToBase64String(ImageCache.getImageByte("http://img.adsdk.example/adimage/info_l.png"), MimeTypeMap.getFileExtensionFromUrl("http://img.adsdk.example/adimage/info_l.png"));
				}

				// Slots: {0} stylesheet, {1} width, {2} empty name, {3} script, {4} small info
				// icon, {5} information page, {6} large info icon, {7} attribute-escaped link, {8}
				// image data.
				MessageFormat formatter = new MessageFormat("<html>\n<head>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"{0}\">\n<script type=\"text/javascript\">\nvar chk_size = {1};\nvar chk_asp_name = \"{2}\";\nvar chk_os = \"android\";\n</script>\n<script type=\"text/javascript\" src=\"{3}\" charset=\"utf8\">\n</script>\n</head>\n<body style=\"margin:0px;\">\n<div style=\"margin: 0px ! important; overflow: hidden ! important; width: 100%; height: 100%;\">\n<div style=\"position:relative !important; right: 0 !important; top: 0 !important; display:block;\" id=\"informationicon\">\n<p onclick=\"open_info();\" style=\"cursor:help;display: block; margin: 0px ! important; padding: 0px ! important; position: absolute; right: 0px; top: 0px; width: 15.5px; height: 15.5px; background: transparent url({4}) no-repeat right top; background-size: 15.5px 15.5px;\" id=\"adc_info_panel\"></p>\n<a style=\"border:0px none;padding:0px;margin:0px;height:auto;-webkit-border-radius: 0px!important\" target=\"_blank\" href=\"{5}\"><p style=\"cursor:help;display:none; margin:0px !important; padding:0px !important; position: absolute; right: 0; top: 0; width: 75px; height: 15.5px; background: url({6}) no-repeat right top; background-size: 75px 15.5px;\" id=\"adc_info_panel_L\"></p></a>\n</div>\n<a href=\"{7}\" target=\"_blank\"><img src=\"{8}\"></a>\n</div>\n</body>\n</html>");
				if (bannerType == BannerType.BANNER) {
					bannerData.setHtml(formatter.format(new String[] {
							"https://img.adsdk.example/adimage/banner.css", "320",
							"", "https://img.adsdk.example/adimage/banner.js", infoIcon,
							"https://info.adsdk.example/informationm/", infoLargeIcon,
							escapeHtmlAttribute(bannerData.getLinkUrl()), htmlText }));
				} else {
					bannerData.setHtml(formatter.format(new String[] {
							"https://img.adsdk.example/adimage/banner.css", "300",
							"", "https://img.adsdk.example/adimage/banner.js", infoIcon,
							"https://info.adsdk.example/informationm/", infoLargeIcon,
							escapeHtmlAttribute(bannerData.getLinkUrl()), htmlText }));
				}
				// This impression carries only the article id and this banner's beacon_url, so it
				// is counted per banner, not per ad.
				AdcAdData impressionData = new AdcAdData();
				impressionData.setArticleId(adcAdData.getArticleId());
				impressionData.setImpUrl(bannerJson.getString("beacon_url"));
				ctrl.sendImpression(impressionData);
			} catch (JSONException err) {
				AdcLog.error(err.getLocalizedMessage());
				return;
			}

		}

		// The first banner is reported as loaded, later ones as received
		if (bannerReceiveObject instanceof AdcBannerListener) {
			// isRandomAdStart only becomes true below, so exactly the first delivery since init or
			// stop() goes to onAdcBannerDidFinishLoad.
			if (!isRandomAdStart) {
				((AdcBannerListener) bannerReceiveObject).onAdcBannerDidFinishLoad(bannerData);
			} else {
				((AdcBannerListener) bannerReceiveObject).onAdcBannerDidReceiveAd(bannerData);
			}
		}
		// Rotate the list; the first HTML ad stays on top for its remaining count
		if (isTokuteibi) {
			// oldPrice serves as the remaining show count. Example: with price 3 and oldPrice 1, 1
			// - 1 = 0, so oldPrice resets to 3 and the entry moves to the end; with oldPrice 2, it
			// becomes 1 and the entry stays first.
			adcAdData = dataList.get(0);
			if (adcAdData.getOldPrice() - 1 <= 0) {
				adcAdData.setOldPrice(adcAdData.getPrice());
				dataList.remove(0);
				dataList.add(adcAdData);
			} else {
				adcAdData.setOldPrice(adcAdData.getOldPrice() - 1);
			}
		} else {
			// The head entry moves to the end, whichever ad supplied the banner.
			adcAdData = dataList.remove(0);
			dataList.add(adcAdData);
		}
		// Makes the rotation task wait adReload ticks before the next call.
		isRandomAdStart = true;
	}

	public void requestData() {
		AdcLog.debug("requestData");
		// The controller's list is cleared before the request, and the result arrives through this
		// object's listener callbacks.
		ctrl.resetDataList();
		ctrl.requestDataList(this);
	}

	public void setTypeTag(String typeTag) {
		// Applies to banners built after this call.
		this.typeTag = typeTag;
	}

	/**
	 * Cancels the timer and resets the state.
	 */
	public void stop() {
		if (mainTimer != null) {
			// Cancelling discards both timer tasks. A list result that arrives later sees a null
			// timer and schedules nothing.
			mainTimer.cancel();
			mainTimer = null;
		}
		// After this reset, the next load() starts over: a new timer, an immediate list request, a
		// newly scheduled rotation, and a first banner reported as loaded. dataList is kept.
		isFirstRequest = true;
		isJsonRequest = false;
		isRandomAdStart = false;
		isRandomAdTimerStart = false;
		isPause = false;
		dataLoadCount = 0;
		randomAdCount = 0;
	}
}
