/*
 * Plain holder that a banner is packed into before it reaches AdcBannerListener. HTML banners and
 * image banners share the class, and only some fields have getters.
 */
package net.talterel.sdk.data;

/**
 * A banner ready to show: its HTML and the ad it comes from.
 */
public class AdcBannerData {

	private String html;

	private String articleId;

	/** The tag set with AdcBanner.setTypeTag. */
	private String typeTag;

	/** True for a type "3" (HTML/JS) ad. */
	private boolean js;

	/**
	 * Set on its own; no field here is derived from another.
	 */
	private boolean animatedGIF;

	/** The base URL to load the HTML with: a type "3" ad's base_url. */
	private String baseURL;

	/** The link of an image banner. */
	private String linkUrl;

	/**
	 * Holds the array reference itself, not a copy.
	 */
	private byte[] imageByteArray;

	private String title;

	private String description;

	private String detail;

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public void setTypeTag(String typeTag) {
		this.typeTag = typeTag;
	}

	public void setJS(boolean js) {
		this.js = js;
	}

	public void setAnimatedGIF(boolean animatedGIF) {
		this.animatedGIF = animatedGIF;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageByteArray(byte[] imageByteArray) {
		this.imageByteArray = imageByteArray;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
