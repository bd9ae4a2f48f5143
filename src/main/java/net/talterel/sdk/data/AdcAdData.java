/*
 * Mutable holder of one ad, filled field by field through its setters. AdcController keeps a list
 * of them. sendImpression reads impUrl and articleId. AdcConversionController reads articleId,
 * appSearcher and conversionActionType to save a conversion record. Only some fields have getters.
 */
package net.talterel.sdk.data;

import java.util.EnumSet;

import org.json.JSONArray;

/**
 * One ad of the ad list.
 */
public class AdcAdData {

	/** Which interstitial images an ad has. */
	public enum AdcInterstitialState {
		/**
		 * interstitialState holds a set of these, so one ad can carry several at once.
		 */
		ADC_INTERSTITIAL_HAS_NONE,
		ADC_INTERSTITIAL_HAS_PORTRAIT,
		ADC_INTERSTITIAL_HAS_LANDSCAPE,
		ADC_INTERSTITIAL_HAS_BOTH
	}

	/**
	 * Joined with the media id to key the ad's conversion records, and logged with its impression.
	 */
	private String articleId;

	private String appId;

	private String marketId;

	private String title;

	private String description;

	private String detail;

	private String cvCondition;

	private String linkUrl;

	private String marketName;

	/**
	 * Kept as the server's text code, not a number. The price fields and bannerList depend on
	 * whether it is "3".
	 */
	private String type;

	private String imageIcon;

	private String imageIcon144;

	/** Package name of the advertised app, used for the install check and conversions. */
	private String appSearcher;

	/**
	 * The numeric fields stay zero until their setters run.
	 */
	private int reward;

	private float point;

	private String category;

	private int categoryId;

	/** Impression beacon URL. */
	private String impUrl;

	/** For type "3" (HTML) ads, the number of showings in a row (asp_count). */
	private int price;

	/** For type "3" ads, the showings left before the ad moves to the tail of the list. */
	private int oldPrice;

	/** no_send_cv of the ad: "1" means no conversion is sent for it. */
	private String conversionActionType;

	/**
	 * Set separately from hasNativeBanner; nothing here ties the flag to this URL being present.
	 */
	private String nativeBannerUrl;

	private boolean hasNativeBanner;

	/**
	 * Portrait and landscape interstitial sources. interstitialState is set on its own and is not
	 * derived from them.
	 */
	private String interstitialP;

	private String interstitialL;

	/**
	 * Null until setInterstitialState is called.
	 */
	private EnumSet<AdcInterstitialState> interstitialState;

	/** Whether the advertised app is installed or its conversion was sent. */
	private boolean installed;

	/** The banners of a non-HTML ad for the requested banner type (image_url, link_url, beacon_url). */
	private JSONArray bannerList;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setCvCondition(String cvCondition) {
		this.cvCondition = cvCondition;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public void setImageIcon144(String imageIcon144) {
		this.imageIcon144 = imageIcon144;
	}

	public String getAppSearcher() {
		return appSearcher;
	}

	public void setAppSearcher(String appSearcher) {
		this.appSearcher = appSearcher;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getImpUrl() {
		return impUrl;
	}

	public void setImpUrl(String impUrl) {
		this.impUrl = impUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getOldPrice() {
		return oldPrice;
	}

	public void setOldPrice(int oldPrice) {
		this.oldPrice = oldPrice;
	}

	public String getConversionActionType() {
		return conversionActionType;
	}

	public void setConversionActionType(String conversionActionType) {
		this.conversionActionType = conversionActionType;
	}

	public void setNativeBannerUrl(String nativeBannerUrl) {
		this.nativeBannerUrl = nativeBannerUrl;
	}

	public void setHasNativeBanner(boolean hasNativeBanner) {
		this.hasNativeBanner = hasNativeBanner;
	}

	public void setInterstitialP(String interstitialP) {
		this.interstitialP = interstitialP;
	}

	public void setInterstitialL(String interstitialL) {
		this.interstitialL = interstitialL;
	}

	/**
	 * Keeps the given set itself, not a copy.
	 */
	public void setInterstitialState(EnumSet<AdcInterstitialState> interstitialState) {
		this.interstitialState = interstitialState;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public JSONArray getBannerList() {
		return bannerList;
	}

	/**
	 * Stores the array reference, so later changes to the array show here.
	 */
	public void setBannerList(JSONArray bannerList) {
		this.bannerList = bannerList;
	}
}
