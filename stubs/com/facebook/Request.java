package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the Facebook SDK's Request (Facebook's servers are not rebuilt). A photo upload
 * succeeds when the session is open with publish_actions and the file is readable; it is logged
 * with its message, and the callback comes on the main thread.
 */
public class Request {

	private static final String TAG = "Request";

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final File file;
	private final Callback callback;
	private final Bundle parameters = new Bundle();

	private Request(Session session, File file, Callback callback) {
		this.session = session;
		this.file = file;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
			throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath() + " not found");
		}
		return new Request(session, file, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	/**
	 * Unlike the SDK's executeAsync, which returns the RequestAsyncTask it starts, this returns
	 * nothing and sends no request; it only runs the checks on the main looper.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FacebookRequestError error = null;
				if (session == null || !session.isOpened()
						|| !session.getPermissions().contains("publish_actions")) {
					error = new FacebookRequestError("publish_actions is not granted");
				} else if (!file.canRead()) {
					error = new FacebookRequestError(file.getPath() + " is not readable");
				} else {
					Log.i(TAG, "photo " + file.getName() + " uploaded, message: "
							+ parameters.getString("message"));
				}
				callback.onCompleted(new Response(error));
			}
		});
	}
}
