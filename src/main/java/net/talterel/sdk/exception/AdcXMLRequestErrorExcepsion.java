/*
 * Unchecked. One constructor takes a plain message; the other keeps the underlying exception as
 * the cause, reachable through getCause.
 */
package net.talterel.sdk.exception;

/**
 * Thrown when the ad list request fails: an HTTP error, a status other than 200 or a response
 * that cannot be read.
 */
public class AdcXMLRequestErrorExcepsion extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AdcXMLRequestErrorExcepsion(String message) {
		super(message);
	}

	public AdcXMLRequestErrorExcepsion(Throwable cause) {
		super(cause);
	}
}
