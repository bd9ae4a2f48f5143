package net.nend.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the nend SDK's native ad client (an ad service, not rebuilt). loadAd binds a plain
 * ad into the bound views on the next main-looper turn: a promotion name, the PR word and a solid
 * placeholder image; a view that lacks a bound id gets an error instead.
 */
public class NendAdNativeClient {

	public enum NendError {
		INVALID_VIEW("the ad view lacks a view the binder names");

		private final String message;

		NendError(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int spotId;
	private NendAdNativeListener listener;

	public NendAdNativeClient(Context context, int spotId, String apiKey) {
		this.spotId = spotId;
	}

	public void setListener(NendAdNativeListener listener) {
		this.listener = listener;
	}

	public void loadAd(final View view, final NendAdNativeViewBinder binder) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				View image = view.findViewById(binder.adImageId);
				View promotion = view.findViewById(binder.promotionNameId);
				View pr = view.findViewById(binder.prId);
				if (!(image instanceof ImageView) || !(promotion instanceof TextView)
						|| !(pr instanceof TextView)) {
					listener.onReceiveAd(null, NendError.INVALID_VIEW);
					return;
				}
				((ImageView) image).setImageDrawable(new ColorDrawable(0xFF1565C0));
				((TextView) promotion).setText("Ad spot " + spotId);
				((TextView) pr).setText(binder.advertisingExplicitly.getText());
				listener.onReceiveAd(new NendAdNative(), null);
			}
		});
	}
}
