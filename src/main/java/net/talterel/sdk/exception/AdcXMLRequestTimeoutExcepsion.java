/*
 * Unchecked wrapper whose only constructor keeps the underlying read-timeout exception as its
 * cause.
 */
package net.talterel.sdk.exception;

/**
 * Thrown when the ad list request times out while reading.
 */
public class AdcXMLRequestTimeoutExcepsion extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AdcXMLRequestTimeoutExcepsion(Throwable cause) {
		super(cause);
	}
}
