/*
 * Fetches an ad list on a new worker thread and hands every outcome back to the main looper.
 * Listener callbacks and changes to the controller's ad data list therefore always run on the main
 * thread. Each call to request starts its own thread, and all of them use the one jsonRequest
 * built in the constructor. bannerType is only stored and returned here.
 */
package net.talterel.sdk.xml;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.banner.AdcBanner;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.listener.AdcXMLRequestListener;
import net.talterel.sdk.util.AdcUtils;

/**
 * Runs the ad list requests of one controller. It keeps one AdcJSONRequest, so that successive
 * requests page through the ads without repeats.
 */
public final class AdcXMLController {

	private final AdcController ctrl;

	private final AdcJSONRequest jsonRequest;

	/** Chooses which banner list of an ad is read. */
	private AdcBanner.BannerType bannerType;

	/**
	 * Bound to the main looper, so every posted Runnable runs on the main thread whichever thread
	 * posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdcXMLController(AdcController ctrl) {
		this.ctrl = ctrl;
		this.jsonRequest = new AdcJSONRequest(ctrl);
	}

	public AdcBanner.BannerType getBannerType() {
		return bannerType;
	}

	public void setBannerType(AdcBanner.BannerType bannerType) {
		this.bannerType = bannerType;
	}

	/**
	 * On a worker thread, reads the ad list at url unless no network is connected. On the main
	 * thread the ads are added to the controller's data list and the listener is told: not
	 * reachable, succeeded, timeout or error.
	 */
	public void request(final String url, final AdcXMLRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The offline case posts its own callback and returns before parse. No request is
				// made and the data list is left unchanged.
				if (!AdcUtils.isNetworkReachable()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdcRequestNotReachableStatusError();
						}
					});
					return;
				}
				try {
					// Parsing and the network read happen on the worker thread. The final local
					// lets the posted Runnable capture the result.
					final ArrayList<AdcAdData> adList = jsonRequest.parse(url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The list is changed only inside the posted Runnable, so this class
							// touches the controller's list from the main thread alone. The
							// listener hears of success only after the ads are in it.
							ctrl.getAdDataList().addAll(adList);
							listener.onAdcXMLRequestSucceful();
						}
					});
				} catch (final AdcXMLRequestTimeoutExcepsion e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdcXMLRequestTimeout(e);
						}
					});
				} catch (final AdcXMLRequestErrorExcepsion e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdcXMLRequestError(e);
						}
					});
				}
			}
		}).start();
	}
}
