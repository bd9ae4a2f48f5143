/*
 * Downloads an ad list over HTTP, saves the server's reload interval and display rate in shared
 * preferences, and turns each entry of the JSON "ads" array into an AdcAdData. Each parse call
 * resets the per-call record and skip counts, while xmlLoadCount and loadDataList carry over
 * between calls. An article id returned once is left out of later results, and a call accepts new
 * ads only while the load count is below the configured list count. If parsing fails, the load
 * count and loadDataList are put back as they were when the call started, so that call adds none
 * of its ads.
 */
package net.talterel.sdk.xml;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.EnumSet;

import net.talterel.sdk.AdcConstants;
import net.talterel.sdk.AdcController;
import net.talterel.sdk.banner.AdcBanner;
import net.talterel.sdk.conversion.AdcConversionController;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.data.AdcAdData.AdcInterstitialState;
import net.talterel.sdk.exception.AdcXMLRequestErrorExcepsion;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.http.AdcHttpGet;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

final class AdcJSONRequest implements AdcConstants{

	private final static String BASE_URL				= "base_url";
	/**
	 * The same "beacon_url" key is read from the wall object for the wall impression URL and from
	 * each ad for its own impression URL.
	 */
	private final static String IMP_URL					= "beacon_url";
	private final static String WALL					= "wall";
	private final static String WALL_URL				= "beacon_url";
	private final static String CONFIG					= "config";
	private final static String AD_RELOAD				= "ad_reload";
	private final static String RATE					= "rate";
	
	private final static String ADS						= "ads";			/* ad info */
	private final static String	ASP_NAME				= "asp_name";
	private final static String ARTICLE_ID				= "article_id";
	private final static String APP_ID					= "app_id";
	private final static String MARKET_ID				= "store_app_id";
	private final static String TITLE					= "title";			/* app_title */
	private final static String DESCRIPTION				= "description";	/* app_description */
	private final static String CV_CONDITION			= "cv_condition";	/* cv_condition*/
	private final static String REWARD					= "reward";
	private final static String POINT					= "point";			/* point*/
	private final static String ASP_COUNT				= "asp_count";		/* asp_count*/
	private final static String DETAIL					= "detail";
	private final static String TAG						= "tag";
	private final static String LINK_URL				= "link_url";
	private final static String MARKET_DISPLAY			= "display_url";	/* market_display*/
	private final static String IMAGE_ICON				= "image_icon_72";		/* image_icon */
	private final static String IMAGE_ICON_144			= "image_icon_144";
	private final static String IMAGE_INTERSTITIAL_P	= "image_interstitial_p";
	private final static String IMAGE_INTERSTITIAL_L	= "image_interstitial_l";

	private final static String BANNER					= "banner";
	private final static String RECTANGLE				= "rectangle";
	
	private final static String TYPE					= "type";			/* ad type*/
	private final static String CATEGORY				= "category";		/* category */
	private final static String CATEGORY_ID				= "category_id";	/* category id */

	private final static String APP_SEARCHER			= "app_searcher";
	private final static String PRICE					= "price";
	private final static String OLD_PRICE				= "price_old";
	private final static String STORE_APP_SEARCHER		= "store_app_searcher";
	private final static String NO_SEND_CV				= "no_send_cv";

	/**
	 * Number of ads parsed from the latest response, counting already returned and skipped ones
	 * too.
	 */
	private int xmlRecordCount = 0;
	/**
	 * Ads accepted since the last wrap to 0; it persists across calls and is compared with
	 * AdcUtils.getAppListCount.
	 */
	private int xmlLoadCount   = 0;
	/**
	 * New ads dropped in the latest call because the load count had already reached the list
	 * count.
	 */
	private int xmlSkipCount   = 0;

	private AdcController ctlr = null;

	/**
	 * Article ids returned by any earlier call; it only grows, except for the rollback that undoes
	 * a failed call.
	 */
	private ArrayList<String> loadDataList = new ArrayList<String>();
	
	public AdcJSONRequest(AdcController ctlr) {
		this.ctlr = ctlr;
	}

	private boolean isLoadedAdData(String articleId) {
		return this.loadDataList.contains(articleId);
	}
	
	protected int getXmlLoadCount() {
		return this.xmlLoadCount;
	}
	
	protected int getXmlRecordCount() {
		return this.xmlRecordCount;
	}
	
	protected int getXmlSkipCount() {
		return this.xmlSkipCount;
	}
	
	/**
	 * Returns the ads accepted by this call, or an empty list when the response body is empty. A
	 * socket timeout surfaces as AdcXMLRequestTimeoutExcepsion, and any other request or parse
	 * error surfaces as AdcXMLRequestErrorExcepsion.
	 */
	public ArrayList<AdcAdData> parse(String url) {
		// ロードが上限まで達している場合は、一旦カウンターを戻す
		if (this.xmlLoadCount == AdcUtils.getAppListCount(ctlr.getConfig())) {
			// Example: with a list count of 20 and 20 ads accepted earlier, the counter wraps to 0
			// so this call can accept 20 more; ids already in loadDataList stay excluded.
			this.xmlLoadCount = 0;
		}
		
		this.xmlRecordCount = 0;
		this.xmlSkipCount = 0;
		// Snapshots used by the catch block to undo this call's additions.
		int loadCount = this.xmlLoadCount;
		int loadDataSize = this.loadDataList.size();
		
		ArrayList<AdcAdData> adList = new ArrayList<AdcAdData>();
			
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		byte[] bData = null;

		int dataLength = 0;

		// A fresh client is built on every call, and its connection manager is shut down in the
		// finally block.
		DefaultHttpClient httpClient = new AdcHttpClient();

		try{
			AdcHttpGet httpGet      = new AdcHttpGet(url, this.ctlr.getConfig());
			HttpResponse response   = httpClient.execute( httpGet );
			int res = response.getStatusLine().getStatusCode();
			AdcLog.debug( "HTTP Status code:" + res );
			// Any status other than 200 is treated as a failure before the body is read.
			if ( res != HttpStatus.SC_OK ){
				// 処理エラー
				AdcLog.error("HTTP Status code:" + res);
				throw new AdcXMLRequestErrorExcepsion("Http Status Error:" + res);
			}

			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the body in 1024-byte chunks until read returns -1, which marks the end of
			// the stream.
			while(true) {
				int n = is.read(buffer);
				if(n == -1) {
					break;
				}
				bos.write(buffer, 0, n);
			}
			
			bData = bos.toByteArray();

			dataLength = bData.length;

		} catch (SocketTimeoutException e) {
			AdcLog.error("SocketTimeoutException", e);
			throw new AdcXMLRequestTimeoutExcepsion(e);

		} catch(Exception e) {
			AdcLog.error("xmk request error:" + e);
			throw new AdcXMLRequestErrorExcepsion(e);
			
		} finally {
            // Close errors are only logged, and the connection shutdown still runs after them.
            try {
				if(is != null) is.close();
				if(bos != null) bos.close();
			} catch (Exception e) {
				AdcLog.error(e.getMessage());
			}
			httpClient.getConnectionManager().shutdown();
		}

		// レスポンスデータなし
		if (dataLength == 0) {
            // An empty body returns an empty list, with the record and skip counts already at 0.
            return adList;
        	
		}
		
		try {
			// The body is decoded as UTF-8 before JSON parsing.
			String jsonString = new String(bData, "UTF-8");
			
			JSONObject jobj = new JSONObject(jsonString);
			
			// Wall用のインプレッションURLを取得
			if (this.ctlr.getWallImpUrl() == null) {
				JSONObject template = jobj.getJSONObject(WALL);
				if (template != null) {
					this.ctlr.setWallImpUrl(template.getString(IMP_URL));
					AdcLog.debug("Wall Imp URL:" + this.ctlr.getWallImpUrl());
				}
			}
			
			// Both values are stored under the media id key in two separate preference files. A
			// missing ad_reload or rate key makes getInt throw, which fails the whole call.
			JSONObject configObj = jobj.getJSONObject(CONFIG);
			if(configObj != null) {
				SharedPreferences sharedPref = AdcUtils.getContext().getSharedPreferences("ADC_AD_RELOAD", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(AdcUtils.getAppMediaId(ctlr.getConfig()), configObj.getInt(AD_RELOAD));
				editor.commit();
				AdcLog.debug("Config AD_RELOAD:[" + AdcUtils.getAppMediaId(ctlr.getConfig()) + "]" + configObj.getInt(AD_RELOAD));

				SharedPreferences sharedPref2 = AdcUtils.getContext().getSharedPreferences("ADC_DISPLAY_RATE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = sharedPref2.edit();
				editor2.putInt(AdcUtils.getAppMediaId(ctlr.getConfig()), configObj.getInt(RATE));
				editor2.commit();
				AdcLog.debug("Config RATE:[" + AdcUtils.getAppMediaId(ctlr.getConfig()) + "]" + configObj.getInt(RATE));
			}
			
			// JSON Array
			JSONArray arrayObj = jobj.getJSONArray(ADS);
			AdcLog.debug("ARRAY COUNT:" + arrayObj.length());

			// Each ad must carry article_id, type, reward, category_id and beacon_url, plus tag
			// for type "3" or detail otherwise; one missing key throws and aborts the whole
			// response.
			for (int i = 0; i < arrayObj.length(); i++) {
				JSONObject obj = arrayObj.getJSONObject(i);
				AdcLog.debug("JSON INFO:" + obj.toString());

				AdcAdData addata = new AdcAdData();

				// 広告ID
				addata.setArticleId(obj.getString(ARTICLE_ID));
				if (obj.has(APP_ID)) {
					addata.setAppId(obj.getString(APP_ID));
				}
				// マーケットID
				if (obj.has(MARKET_ID)) {
					addata.setMarketId(obj.getString(MARKET_ID));
				}

				if (obj.has(TITLE)) {
					addata.setTitle(obj.getString(TITLE));
				}
				// For type "3", asp_name overrides title, tag stands in for detail, and base_url
				// is used instead of link_url.
				if (obj.getString(TYPE).equals("3") && obj.has(ASP_NAME)) {
					addata.setTitle(obj.getString(ASP_NAME));
				}

				if (obj.has(DESCRIPTION)) {
					addata.setDescription(obj.getString(DESCRIPTION));
				}
				if (obj.getString(TYPE).equals("3")) {
					addata.setDetail(obj.getString(TAG));
				} else {
					addata.setDetail(obj.getString(DETAIL));
				}
				if (obj.has(CV_CONDITION)) {
					addata.setCvCondition(obj.getString(CV_CONDITION));
				}
				// リンクURL
				if (obj.getString(TYPE).equals("3")) {
					if (obj.has(BASE_URL)) {
						addata.setLinkUrl(obj.getString(BASE_URL));
					}
				} else {
					if (obj.has(LINK_URL)) {
						addata.setLinkUrl(obj.getString(LINK_URL));
					}
				}

				if (obj.has(MARKET_DISPLAY)) {
					addata.setMarketName(obj.getString(MARKET_DISPLAY));
				}
				
				// アプリアイコン
				addata.setType(obj.getString(TYPE));
				if (obj.has(IMAGE_ICON)) {
					addata.setImageIcon(obj.getString(IMAGE_ICON));
				}
				if (obj.has(IMAGE_ICON_144)) {
					addata.setImageIcon144(obj.getString(IMAGE_ICON_144));
				}
				
				// アプリ検索用
				if (obj.has(APP_SEARCHER)) {
					addata.setAppSearcher(obj.getString(APP_SEARCHER));
				}

				// ポイント
				addata.setReward(obj.getInt(REWARD));
				if(obj.has(POINT)) {
					addata.setPoint((float) obj.getDouble(POINT));
				}
				// カテゴリ
				if (obj.has(CATEGORY)) {
					addata.setCategory(obj.getString(CATEGORY));
				}
				addata.setCategoryId(obj.getInt(CATEGORY_ID));
				
				// インプレッションURL
				addata.setImpUrl(obj.getString(IMP_URL));

				if (obj.has(PRICE)) {
					addata.setPrice(obj.getInt(PRICE));
				} 
				
				// For type "3" with asp_count, the count overwrites both price and old price.
				// Example: price 120, price_old 240 and asp_count 5 leave both at 5.
				if (obj.getString(TYPE).equals("3") && obj.has(ASP_COUNT)) {
					addata.setPrice(obj.getInt(ASP_COUNT));
				}

				if (obj.has(OLD_PRICE)) {
					addata.setOldPrice(obj.getInt(OLD_PRICE));
				} 
				if (obj.getString(TYPE).equals("3") && obj.has(ASP_COUNT)) {
					addata.setOldPrice(obj.getInt(ASP_COUNT));
				}

				// ストアアプリかどうかの判定
				boolean storeApp = true;
				// storeApp stays true unless store_app_searcher is present. Type "3" ads bypass
				// this check at the filter further down.
				if (obj.has(STORE_APP_SEARCHER)) {
					storeApp = AdcUtils.canDeliveredAdData(obj.getString(STORE_APP_SEARCHER));
				}
				if (obj.has(NO_SEND_CV)) {
					addata.setConversionActionType(obj.getString(NO_SEND_CV));
				}
				// The landscape interstitial image doubles as the native banner.
				if (obj.has(IMAGE_INTERSTITIAL_L)) {
					addata.setNativeBannerUrl(obj.getString(IMAGE_INTERSTITIAL_L));
					addata.setHasNativeBanner(true);
				} else {
					addata.setHasNativeBanner(false);
				}
				
				// Example: with only image_interstitial_p the set becomes {HAS_PORTRAIT}; with
				// both images it becomes {HAS_PORTRAIT, HAS_LANDSCAPE, HAS_BOTH}; with neither it
				// stays {HAS_NONE}.
				EnumSet<AdcInterstitialState> regionSet = EnumSet.of(AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
				if (obj.has(IMAGE_INTERSTITIAL_P)) {
					addata.setInterstitialP(obj.getString(IMAGE_INTERSTITIAL_P));
					regionSet.remove(AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
					regionSet.add(AdcInterstitialState.ADC_INTERSTITIAL_HAS_PORTRAIT);
				} 
				if (obj.has(IMAGE_INTERSTITIAL_L)) {
					addata.setInterstitialL(obj.getString(IMAGE_INTERSTITIAL_L));
					regionSet.remove(AdcInterstitialState.ADC_INTERSTITIAL_HAS_NONE);
					regionSet.add(AdcInterstitialState.ADC_INTERSTITIAL_HAS_LANDSCAPE);
				}
				if (obj.has(IMAGE_INTERSTITIAL_P) && obj.has(IMAGE_INTERSTITIAL_L)) {
					regionSet.add(AdcInterstitialState.ADC_INTERSTITIAL_HAS_BOTH);
				}
				addata.setInterstitialState(regionSet);

				// 配信カウント
				this.xmlRecordCount++;

				// 既に取得済みデータは対象外
				if (! isLoadedAdData(addata.getArticleId())) {

					// 指定レコード数以上の場合は、一時カウンターのみ更新して次に進む
					if (this.xmlLoadCount >= AdcUtils.getAppListCount(ctlr.getConfig())) {
						// Example: with a list count of 10 and 15 new ads, the first 10 that reach
						// this check are taken and the other 5 are counted as skipped; ads dropped
						// later by the install or targeting filters are not counted here.
						this.xmlSkipCount ++;
						continue;
					}

					if (obj.getString(TYPE).equals("3") || storeApp) {
						// インストールチェック
						boolean installed = AdcUtils.isPackageInstalled(addata.getAppSearcher());
						// A sent conversion marks the ad as installed even when no package is
						// found. The local installed flag keeps the package result only, and the
						// listing decision below uses that flag.
						addata.setInstalled(installed);

						// コンバージョンリストなど情報更新
						if (AdcConversionController.isSendedConversionData(addata, this.ctlr.getConfig())) {
							addata.setInstalled(true);
						}
						
						// Conversion data is saved once per ad, whether or not the ad ends up in
						// the list.
						if (! AdcConversionController.isSavedConversionData(addata, this.ctlr.getConfig())) {
							AdcConversionController.saveConversionData(addata, this.ctlr.getConfig());
						}

						// Installed apps are listed only when the config allows installed items.
						if (! installed ||
								(installed == true && AdcUtils.useInstalledListItem(ctlr.getConfig()))) {

							//パッケージターゲティング
							if (AdcUtils.checkPackageTargeting(obj)) {
								// 一覧表示件数の調整のため件数カウント
								this.xmlLoadCount++;
								
								// Non-type-3 ads take their banner list from the "banner" or
								// "rectangle" array, chosen by the controller's banner type. A
								// missing array throws, and any other banner type leaves the list
								// unset.
								if (! obj.getString(TYPE).equals("3")) {
									AdcBanner.BannerType bannerType = this.ctlr.getXmlController().getBannerType();
									if (bannerType == AdcBanner.BannerType.BANNER) {
										addata.setBannerList(obj.getJSONArray(BANNER));
									} else if (bannerType == AdcBanner.BannerType.RECTANGLE_BANNER) {
										addata.setBannerList(obj.getJSONArray(RECTANGLE));
									}
								}

								adList.add(addata);
								// Recording the id keeps this ad out of later calls.
								this.loadDataList.add(addata.getArticleId());
							}
							
						}

					} else {
						AdcLog.debug("deivered NG:" + addata.getTitle());

					}
				}

			}
			
		} catch (Exception e) {
			AdcLog.error("xml parse exception", e);
			// Ads counted before the failure are taken back, so a later call can return them.
			this.xmlLoadCount = loadCount;
			// Example: if the list held 5 ids before the call and 8 at the failure, entries 5 to 7
			// are removed.
			this.loadDataList.subList(loadDataSize, this.loadDataList.size()).clear();
			throw new AdcXMLRequestErrorExcepsion(e);
			
		}
		
		// The ads come back in the same order as the JSON array.
		return adList;
	}
	
}
