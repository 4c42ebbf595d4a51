package com.altero.pugpigbolt.net.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

	public final List<AnalyticsProvider> providers;

	public Analytics(List<AnalyticsProvider> providers) {
		this.providers = providers;
	}

	public void trackNotificationOpen(String campaign) {
		Map<String, String> dimensions = new HashMap<>();
		dimensions.put("pugpigCampaign", campaign);
		for (AnalyticsProvider provider : providers) {
			provider.sendEvent("BoltNotificationOpen", "Notification", null, dimensions);
		}
	}

	public static class Dimension {
		private static final String CUSTOM_ANALYTICS = "http://schema.pugpig.com/custom_analytics/";
		private static final String CUSTOM_TAGS = "http://schema.pugpig.com/custom_tags/";

		// The key without a trailing "#N" index, so "pugpigSubscriberStatus#4" becomes "pugpigSubscriberStatus"
		public static String stringDimensionFor(String key) {
			return key.replaceFirst("#\\d+$", "");
		}

		// As stringDimensionFor, and custom analytics and custom tags keep only the name after the last '/'
		public static String shortDimensionFor(String key) {
			String dimension = stringDimensionFor(key);
			if (dimension.startsWith(CUSTOM_ANALYTICS) || dimension.startsWith(CUSTOM_TAGS)) {
				return dimension.substring(dimension.lastIndexOf('/') + 1);
			}
			return dimension;
		}
	}
}
