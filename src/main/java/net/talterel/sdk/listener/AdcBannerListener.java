/*
 * Callbacks from AdcBanner: one reports failure with a BannerFailResult, and delivery is split
 * between the first banner and later ones.
 */
package net.talterel.sdk.listener;

import net.talterel.sdk.banner.AdcBanner;
import net.talterel.sdk.data.AdcBannerData;

/**
 * Receives the banners of an AdcBanner.
 */
public interface AdcBannerListener {

	void onAdcBannerDidFailReceiveAd(AdcBanner.BannerFailResult result);

	/** The first banner after load. */
	void onAdcBannerDidFinishLoad(AdcBannerData data);

	/** Each later banner. */
	void onAdcBannerDidReceiveAd(AdcBannerData data);
}
