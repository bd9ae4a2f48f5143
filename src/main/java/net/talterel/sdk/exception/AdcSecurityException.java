/*
 * Unchecked, so callers of setup need not declare it; it carries no message.
 */
package net.talterel.sdk.exception;

/**
 * Thrown by AdcController.setup when the app lacks the INTERNET permission.
 */
public class AdcSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
