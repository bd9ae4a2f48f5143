package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' screen view hit builder (an analytics service, not rebuilt). */
public class g {

	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", "screenview");
		return hit;
	}
}
