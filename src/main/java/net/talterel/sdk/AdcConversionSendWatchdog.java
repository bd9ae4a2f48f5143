/*
 * Owns one static Timer whose task runs the conversion check every CHECK_PERIOD milliseconds, the
 * first time after one period. start and stop are synchronized on the class, so the timer field
 * only changes under one lock.
 */
package net.talterel.sdk;

import java.util.Timer;
import java.util.TimerTask;

import net.talterel.sdk.conversion.AdcConversionController;

/**
 * While the app is paused, checks the saved ads every second and sends the conversions of the
 * apps that got installed (AdcConversionController.sendInstalledConversionData).
 */
public final class AdcConversionSendWatchdog {

	private final static long CHECK_PERIOD = 1000L;

	private static Timer timer = null;

	private AdcConversionSendWatchdog() {
	}

	/** Starts the checks; does nothing while they run. */
	public static synchronized void start() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					AdcConversionController.sendInstalledConversionData();
				}
			}, CHECK_PERIOD, CHECK_PERIOD);
		}
	}

	/** Cancels the checks. */
	public static synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			// Cleared so that a later start creates a fresh Timer; a cancelled Timer cannot be
			// scheduled again.
			timer = null;
		}
	}
}
