/*
 * An unchecked exception with only the default constructor, so it carries no message or cause.
 */
package net.talterel.sdk.exception;

/**
 * Thrown when the SDK has no context: AdcController.setup was not called and the banner receiver
 * is not an Activity.
 */
public class AdcContextNullPointerException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
