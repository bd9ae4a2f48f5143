/*
 * Moves each timer tick onto the banner's Handler thread and counts dataLoadCount down there,
 * skipping ticks while paused. When the count reaches zero it restarts at 300 and calls
 * requestData, unless a list request is still running.
 */
package net.talterel.sdk.banner;

import java.util.TimerTask;

import net.talterel.sdk.util.AdcLog;

/**
 * Timer task that requests the banner data list on the main thread.
 */
class RequestBannerListDataTimerTask extends TimerTask {
	final AdcBanner adcBanner;
	final Object lock = new Object();

	RequestBannerListDataTimerTask(final AdcBanner banner) {
		this.adcBanner = banner;
	}

	@Override
	public void run() {
		adcBanner.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adcBanner.isPause) {
					AdcLog.debug("RequestBannerListDataTimerTask pause!!!!");
					return;
				}

				adcBanner.dataLoadCount--;
				AdcLog.debug("dataLoadCount!!:" + adcBanner.dataLoadCount);
				// The count starts at 0, so the first tick drops it to -1 and requests
				// immediately.
				if (adcBanner.dataLoadCount <= 0) {
					// Request again after 300 ticks
					adcBanner.dataLoadCount = 300;
					
					// The count has already been reset, so a busy request delays the next attempt
					// by a full 300 ticks.
					if (adcBanner.isJsonRequest) {
						AdcLog.debug("JSON\u30ea\u30af\u30a8\u30b9\u30c8\u4e2d...");
						return;
					} else {
						adcBanner.isJsonRequest = true;
						synchronized (lock) {
							adcBanner.requestData();
						}
					}
				}
				
			}
		});
		
	}

}
