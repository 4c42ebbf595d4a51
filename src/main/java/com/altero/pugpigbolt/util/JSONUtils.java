package com.altero.pugpigbolt.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	// A null value removes the key, as JSONObject.put does
	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String string(JSONObject json, String key, String fallback) {
		return json.isNull(key) ? fallback : json.optString(key, fallback);
	}

	// Never null: text that is missing or not a JSON object gives an empty object
	public static JSONObject parse(String text) {
		try {
			return new JSONObject(text != null ? text : "");
		}
		catch (JSONException e) {
			return new JSONObject();
		}
	}
}
