package net.nend.android;

/** Stand-in for the nend SDK's native ad listener (an ad service, not rebuilt). */
public interface NendAdNativeListener {
	void onReceiveAd(NendAdNative nendAdNative, NendAdNativeClient.NendError error);

	void onClick(NendAdNative nendAdNative);

	void onDisplayAd(Boolean isvideo);
}
