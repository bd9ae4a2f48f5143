package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Session (Facebook sign-in is a service that is not rebuilt). A
 * session opens at once with read permissions, takes publish permissions when asked, and calls its
 * status callback on the main thread.
 */
public class Session {

	private static Session activeSession;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private StatusCallback callback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** No session is ever saved into a bundle here, so there is none to restore. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy,
			StatusCallback callback, Bundle bundle) {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * The SDK passes through OPENING and may show a login screen; this goes straight to OPENED
	 * with public_profile as the only permission.
	 */
	public void openForRead(OpenRequest request) {
		callback = request.callback;
		permissions.add("public_profile");
		changeState(SessionState.OPENED);
	}

	/**
	 * Every permission asked for is granted at once here, whereas the SDK's request can be
	 * declined by the user and then reports an error.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/** A session of this stand-in is never closed. */
	public boolean isClosed() {
		return false;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	private void changeState(final SessionState newState) {
		state = newState;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}
}
