package net.nend.android;

/** Stand-in for the nend SDK's native ad (an ad service, not rebuilt). */
public class NendAdNative {

	/** The word that marks the ad as an advertisement. */
	public enum AdvertisingExplicitly {
		PR("PR");

		private final String text;

		AdvertisingExplicitly(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}

}
