/*
 * A FrameLayout that shows a rectangle ad banner: on construction it sets up the ad SDK
 * controller, creates the banner with itself as listener, and stacks a JavaScript-enabled WebView
 * under a spinning ProgressBar. Callers drive the banner through loadBanner, stopBanner and
 * pauseBanner, and the SDK answers through the listener callbacks, which render the received HTML
 * into the WebView. Both constructors end in initViews, so the scaled flag must be set before that
 * call.
 */
package net.renmevia.eballrectangle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.banner.AdcBanner;
import net.talterel.sdk.banner.AdcBanner.BannerType;
import net.talterel.sdk.data.AdcBannerData;
import net.talterel.sdk.exception.AdcInitNotReachableNextworkExcepsion;
import net.talterel.sdk.exception.AdcSecurityException;
import net.talterel.sdk.listener.AdcBannerListener;

public class RenmeviaRectangleView extends FrameLayout implements
		AdcBannerListener {

	/**
	 * Static, so it is shared by every instance, and each new view replaces it.
	 */
	private static AdcController adcController = null;

	private AdcBanner banner;

	private boolean scaled;

	private WebView webView;
	private ProgressBar progressBar;

	private Context context;
	DisplayMetrics displayMetrics;

	public RenmeviaRectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public RenmeviaRectangleView(Context context, boolean scaled) {
		super(context);
		this.context = context;
		this.scaled = scaled;
		initViews();
	}

	/**
	 * Each SDK step catches its own exception and only prints it, so later steps still run. If
	 * banner construction fails, banner stays null and the load, stop and pause methods skip the
	 * call.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		try {
			AdcController.setup(context);
		} catch (AdcSecurityException e) {
			e.printStackTrace();
		}

		adcController = new AdcController(AdcController.OptionalPropertiesType.DEFAULT);

		try {
			adcController.setActivity(this);
		} catch (AdcInitNotReachableNextworkExcepsion e) {
			e.printStackTrace();
		}

		try {
			banner = new AdcBanner(this, BannerType.RECTANGLE_BANNER);
		} catch (AdcSecurityException e) {
			e.printStackTrace();
		}

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		disp.getMetrics(displayMetrics);

		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);

		// Sized 300 by 250 in scaledDensity units; at scaledDensity 2 that is 600 by 500 pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (300 * displayMetrics.scaledDensity),
				(int) (250 * displayMetrics.scaledDensity));
		addView(webView, params);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.VISIBLE);
		// 100 by 100 raw pixels, centered, and added after the WebView so it draws on top of it.
		FrameLayout.LayoutParams progressbarParams = new LayoutParams(100, 100,
				Gravity.CENTER);
		addView(progressBar, progressbarParams);

		if (scaled) {
			// Scale the banner so that a 320-unit width fills 1080 pixels
			float factor = 1080f / (320 * displayMetrics.scaledDensity);
			// The density cancels out, so on any screen the width is 300 * 1080 / 320 = 1012.5,
			// truncated to 1012 pixels, and the height is 843 pixels.
			FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
					(int) (300 * displayMetrics.scaledDensity * factor),
					(int) (250 * displayMetrics.scaledDensity * factor));
			webView.setLayoutParams(webParams);
		}
	}

	/**
	 * Returns wrap-content params whose gravity is horizontal alone when vertical is 0, else both
	 * flags ORed.
	 */
	public FrameLayout.LayoutParams createLayoutParams(int horizontal,
			int vertical) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		if (vertical == 0) {
			params.gravity = horizontal;
		} else {
			params.gravity = horizontal | vertical;
		}
		return params;
	}

	public void loadBanner() {
		if (banner != null) {
			banner.load();
		}
	}

	public void stopBanner() {
		if (banner != null) {
			banner.stop();
		}
	}

	public void pauseBanner() {
		if (banner != null) {
			banner.pause();
		}
	}

	@Override
	public void onAdcBannerDidFailReceiveAd(AdcBanner.BannerFailResult result) {
		// Failure is only logged; the progress bar stays visible.
		Log.d("", "==onAdcBannerDidFailReceiveAd");
	}

	@Override
	public void onAdcBannerDidFinishLoad(AdcBannerData data) {
		Log.d("", "==onAdcBannerDidFinishLoad");

		// Loads the HTML, then hides the spinner and clears the background so only the ad shows.
		webView.loadDataWithBaseURL(data.getBaseURL(), data.getHtml(),
				"text/html", "UTF-8", null);

		progressBar.setVisibility(View.GONE);
		webView.setBackgroundColor(Color.TRANSPARENT);

	}

	@Override
	public void onAdcBannerDidReceiveAd(AdcBannerData data) {
		Log.d("", "==onAdcBannerDidReceiveAd");

		// Loads the HTML but leaves the progress bar showing until the finish callback.
		webView.loadDataWithBaseURL(data.getBaseURL(), data.getHtml(),
				"text/html", "UTF-8", null);
	}

}
