package net.nend.android;

/** Stand-in for the nend SDK's view binder (an ad service, not rebuilt): the view ids to fill. */
public class NendAdNativeViewBinder {

	final int adImageId;
	final int promotionNameId;
	final int prId;
	final NendAdNative.AdvertisingExplicitly advertisingExplicitly;

	private NendAdNativeViewBinder(Builder builder) {
		adImageId = builder.adImageId;
		promotionNameId = builder.promotionNameId;
		prId = builder.prId;
		advertisingExplicitly = builder.advertisingExplicitly;
	}

	public static class Builder {
		private int adImageId;
		private int promotionNameId;
		private int prId;
		private NendAdNative.AdvertisingExplicitly advertisingExplicitly;

		public Builder adImageId(int id) {
			adImageId = id;
			return this;
		}

		public Builder promotionNameId(int id) {
			promotionNameId = id;
			return this;
		}

		public Builder prId(int id, NendAdNative.AdvertisingExplicitly explicitly) {
			prId = id;
			advertisingExplicitly = explicitly;
			return this;
		}

		public NendAdNativeViewBinder build() {
			return new NendAdNativeViewBinder(this);
		}
	}
}
