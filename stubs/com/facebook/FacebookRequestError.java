package com.facebook;

/** Stand-in for the Facebook SDK's request error (Facebook's servers are not rebuilt). */
public class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + errorMessage;
	}
}
