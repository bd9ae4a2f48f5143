/*
 * Callbacks for AdcController.requestDataList: success, error and timeout, plus the inherited
 * no-network notice.
 */
package net.talterel.sdk.listener;

/**
 * Told on the main thread how an ad list request ended.
 */
public interface AdcXMLRequestListener extends AdcNetworkNotifyListener {

	/** The list was received and is kept by the controller (AdcController.getAdDataList). */
	void onAdcXMLRequestSucceful();

	void onAdcXMLRequestError(Exception e);

	void onAdcXMLRequestTimeout(Exception exception);
}
