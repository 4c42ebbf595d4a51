/*
 * Stand-in for the OneSignal 4 SDK, whose real SDK needs Google Play services and OneSignal's
 * servers. It keeps what it is told (app id, external user id, tags merged) as its server would,
 * registers the device with a new push token when the app id is set, and opens a notification from
 * its payload as the SDK does when one is tapped.
 */
package com.onesignal;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class OneSignal {

	public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

	public interface OSNotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenedResult result);
	}

	private static Context context;
	private static String appId;
	private static OSDeviceState deviceState;
	private static String externalUserId;
	private static JSONObject tags = new JSONObject();
	private static OSNotificationOpenedHandler notificationOpenedHandler;

	public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
	}

	public static void initWithContext(Context context) {
		OneSignal.context = context.getApplicationContext();
	}

	// Registration gives the device a new push token and an empty record
	public static void setAppId(String appId) {
		OneSignal.appId = appId;
		deviceState = new OSDeviceState(UUID.randomUUID().toString());
		externalUserId = null;
		tags = new JSONObject();
	}

	public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
		notificationOpenedHandler = handler;
	}

	public static OSDeviceState getDeviceState() {
		return deviceState;
	}

	public static void setExternalUserId(String externalUserId) {
		OneSignal.externalUserId = externalUserId;
	}

	// New tags are merged into the ones already kept
	public static void sendTags(JSONObject newTags) {
		try {
			for (Iterator<String> keys = newTags.keys(); keys.hasNext(); ) {
				String key = keys.next();
				tags.put(key, newTags.get(key));
			}
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String getExternalUserId() {
		return externalUserId;
	}

	public static JSONObject getTags() {
		return tags;
	}

	// A tap on a notification: payload "custom" (an object or its JSON text) holds the launch URL
	// under "u" and the additional data under "a". The handler is called, then the app's launch
	// activity is started.
	public static void openNotification(JSONObject payload) throws JSONException {
		JSONObject custom = new JSONObject(payload.optString("custom", "{}"));
		if (notificationOpenedHandler != null) {
			OSNotification notification = new OSNotification(custom.optString("u", null), custom.optJSONObject("a"));
			notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public record OSNotification(String getLaunchURL, JSONObject getAdditionalData) {
	}

	public record OSNotificationOpenedResult(OSNotification getNotification) {
	}
}
