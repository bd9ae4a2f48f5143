/*
 * Runs one download per execute. doInBackground fetches the first URL through
 * AdcHttpClient.getImageByte on a worker thread and stores the bytes in ImageCache under that URL.
 * onPostExecute then passes them to the listener on the main thread.
 */
package net.talterel.sdk.task;

import android.os.AsyncTask;

import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.ImageCache;

/**
 * Downloads the image at the URL given to execute into the ImageCache. A failed download is only
 * logged and caches nothing.
 */
@SuppressWarnings("deprecation")
public class AdcImageDownloadTask extends AsyncTask<String, Void, byte[]> {

	/** Told on the main thread with the downloaded bytes, or null when the download failed. */
	public interface AdcImageDownloadListener {
		void onAdcImageDownloaded(byte[] image);
	}

	private final AdcImageDownloadListener listener;

	/** listener may be null. */
	public AdcImageDownloadTask(AdcImageDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected byte[] doInBackground(String... urls) {
		try {
			byte[] image = AdcHttpClient.getImageByte(urls[0]);
			// Reached only after a successful download, so the cache never holds a failed result.
			ImageCache.setImage(urls[0], image);
			return image;
		} catch (Exception e) {
			AdcLog.error("image download error:" + urls[0] + ":" + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(byte[] image) {
		if (listener != null) {
			listener.onAdcImageDownloaded(image);
		}
	}
}
