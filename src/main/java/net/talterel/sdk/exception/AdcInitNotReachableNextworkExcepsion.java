/*
 * Unchecked and without a message, so callers of setActivity need not declare it.
 */
package net.talterel.sdk.exception;

/**
 * Thrown by AdcController.setActivity when no network is connected.
 */
public class AdcInitNotReachableNextworkExcepsion extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
