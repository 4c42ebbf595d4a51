package com.altero.pugpigbolt.net.analytics;

import java.util.Map;

public class UserDimension {

	private static final String USER_ID = "http://schema.pugpig.com/user/id";

	// "http://schema.pugpig.com/user/email" becomes "email"
	public static String shortDimensionFor(String key) {
		return key.substring(key.lastIndexOf('/') + 1);
	}

	public static String userID(Map<String, String> parameters) {
		return parameters.get(USER_ID);
	}

	public static String stringValue(String key, Map<String, String> parameters) {
		return parameters.get(key);
	}
}
