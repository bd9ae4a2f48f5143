package com.facebook;

/** Stand-in for the Facebook SDK's session states (Facebook sign-in is not rebuilt). */
public enum SessionState {
	/**
	 * The SDK's enum also has OPENING, CLOSED_LOGIN_FAILED and CLOSED; without them, no state here
	 * is ever closed.
	 */
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	OPENED_TOKEN_UPDATED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
