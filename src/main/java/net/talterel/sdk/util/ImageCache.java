/*
 * Keeps image bytes in one static map keyed by URL, shared by all threads through a synchronized
 * wrapper. Entries are never removed.
 */
package net.talterel.sdk.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Image bytes per URL, kept in memory for the life of the process.
 */
public final class ImageCache {

	private static final Map<String, byte[]> images = Collections
			.synchronizedMap(new HashMap<String, byte[]>());

	private ImageCache() {
	}

	/** The cached bytes of the image at url, or null when it was not downloaded. */
	public static byte[] getImageByte(String url) {
		return images.get(url);
	}

	public static void setImage(String url, byte[] image) {
		// A later put for the same URL replaces the earlier bytes. A null image is stored as null,
		// which getImageByte cannot tell apart from a URL never stored.
		images.put(url, image);
	}
}
