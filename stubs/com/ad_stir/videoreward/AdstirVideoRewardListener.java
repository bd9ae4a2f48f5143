package com.ad_stir.videoreward;

/** Stand-in for the AdStir reward-video SDK's listener (an ad service, not rebuilt). */
public interface AdstirVideoRewardListener {
	void onLoad(int zoneId);

	void onFailed(int zoneId);

	void onStart(int zoneId);

	void onStartFailed(int zoneId);

	void onFinished(int zoneId);

	void onClose(int zoneId);

	void onReward(int zoneId);

	void onRewardCanceled(int zoneId);
}
