/*
 * An HttpGet whose constructor also takes the settings. AdcController.sendImpression builds its
 * impression requests with it.
 */
package net.talterel.sdk.http;

import net.talterel.sdk.config.AdcConfig;

import org.apache.http.client.methods.HttpGet;

/**
 * A GET request of the SDK for url, made under the settings config. The request itself needs
 * only the URL; the settings are not sent.
 */
public class AdcHttpGet extends HttpGet {

	public AdcHttpGet(String url, AdcConfig config) {
		super(url);
	}
}
