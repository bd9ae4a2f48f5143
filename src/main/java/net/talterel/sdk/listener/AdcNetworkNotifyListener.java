/*
 * Base callback for the no-network case, extended by AdcXMLRequestListener.
 */
package net.talterel.sdk.listener;

/**
 * Told when a request finds no connected network.
 */
public interface AdcNetworkNotifyListener {

	void onAdcRequestNotReachableStatusError();
}
