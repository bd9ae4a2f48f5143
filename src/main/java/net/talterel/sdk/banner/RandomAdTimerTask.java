package net.talterel.sdk.banner;

import java.util.TimerTask;

import net.talterel.sdk.util.AdcLog;

/**
 * Timer task that shows the next banner on the main thread.
 */
class RandomAdTimerTask extends TimerTask {

	final AdcBanner adcBanner;
	final Object lock = new Object();

	RandomAdTimerTask(final AdcBanner banner) {
		this.adcBanner = banner;
	}

	@Override
	public void run() {

		// Runs on the thread that created the AdcBanner's Handler, so the counters and randomAd
		// are only touched there.
		adcBanner.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adcBanner.isPause) {
					AdcLog.debug("RandomAdTimerTask pause!!!!");
					return;
				}

				adcBanner.randomAdCount--;

				AdcLog.debug("randomAdCount:" + adcBanner.randomAdCount);
				
				// After the first banner, rotate only every adReload ticks
				if (adcBanner.isRandomAdStart) {
					if (adcBanner.randomAdCount > 0) {
						return;
					} else {
						// Example: adReload 30 rotates the banner every 30 one-second ticks.
						// Paused ticks are not counted.
						adcBanner.randomAdCount = adcBanner.adReload;
					}
				}

				synchronized (lock) {
					adcBanner.randomAd();
				}
				
			}
		});
		
	}

}
