/*
 * Looks up SDK settings by key. A JVM system property wins; otherwise the value comes from a
 * Properties file in the app's assets, read once and cached for the chosen suffix. It reaches the
 * assets through the context stored in AdcUtils.
 */
package net.talterel.sdk.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.talterel.sdk.AdcConstants;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.util.AdcUtils;

/**
 * The SDK settings: the file adcsdk{suffix}.properties in assets, read on first use. A Java
 * system property of the same key overrides a value of the file.
 */
public class AdcConfig implements AdcConstants {

	public final static String MEDIA_ID					= "adc.media_id";
	public final static String LIST_COUNT				= "adc.list_count";
	public final static String USE_INSTALLED_LIST_ITEM	= "adc.use_installed_list_item";
	public final static String AD_LIST_URL				= "adc.ad_list_url";
	public final static String CONVERSION_URL			= "adc.conversion_url";

	private String propertiesSuffix = PropertiesNumberEnum.DEFAULT.getSuffix();

	private Properties properties = null;

	/** Chooses the settings file; see PropertiesNumberEnum.getSuffix. */
	public void setPropertiesSuffix(String suffix) {
		this.propertiesSuffix = suffix;
		// With the cache dropped, the next getValue reads the newly named file.
		this.properties = null;
	}

	/** The value of key, or null when neither the system properties nor the file set it. */
	public String getValue(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		if (properties == null) {
			// A missing file leaves the values unset.
			properties = new Properties();
			// A suffix of _2, for example, reads adcsdk_2.properties.
			String fileName = "adcsdk" + propertiesSuffix + ".properties";
			try {
				InputStream is = AdcUtils.getContext().getAssets().open(fileName);
				try {
					properties.load(is);
				} finally {
					// Closed in finally even when load throws; that IOException then reaches the
					// outer catch.
					is.close();
				}
			} catch (IOException e) {
				AdcLog.debug("no settings file:" + fileName);
			}
		}
		// After a missing file the cache stays empty, and the file is not looked for again until
		// the suffix changes.
		return properties.getProperty(key);
	}
}
