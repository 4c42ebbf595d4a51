package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.util.JSONUtils;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsOneSignal extends AnalyticsProvider implements Push, AnalyticsUserInfo {
	public AnalyticsOneSignal(BoltConfig.OneSignalConfig config) {
		super(config);

		// The Logcat level follows debug mode, and no on-screen log alerts are shown.
		OneSignal.setLogLevel(AppUtils.isDebugMode() ? OneSignal.LOG_LEVEL.VERBOSE : OneSignal.LOG_LEVEL.WARN, OneSignal.LOG_LEVEL.NONE);
		OneSignal.initWithContext(App.getContext());
		OneSignal.setAppId(config.appId);

		// Intercept opened notifications with a launch URL and hand the deep link to LauncherActivity.futureDeepLink
		OneSignal.setNotificationOpenedHandler(result -> {
			String launchURL = result.getNotification().getLaunchURL();
			// Only notifications with a launch URL are tracked and turned into a deep link. The
			// campaign is null when the notification has no additional data.
			if (!TextUtils.isEmpty(launchURL)) {
				JSONObject data = result.getNotification().getAdditionalData();
				App.getAnalytics().trackNotificationOpen(data != null ? JSONUtils.string(data, "PPCampaign", null) : null);
				App.getLog().d("AnalyticsOneSignal: handling deep link %s", launchURL);
				LauncherActivity.futureDeepLink = Uri.parse(launchURL);
			}
		});

		App.getLog().d("AnalyticsOneSignal: Set up complete");

	}

	// Push

	/**
	 * Called when the push token is updated. Only logged here.
	 *
	 * @param token
	 */
	@Override
	public void onNewToken(String token) {
		App.getLog().w("AnalyticsOneSignal: new token %s", token);
	}

	/**
	 * Called when the app receives a data message. Only logged here.
	 *
	 * @param message
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {
		App.getLog().w("AnalyticsOneSignal: message received: %s", message != null ? message.getData().toString() : "(null)");
	}

	/**
	 * Called by Bolt to allow permission to be requested by the app.
	 *
	 * @param activity
	 */
	@Override
	public void requestPermission(BaseActivity activity) {
		activity.askNotificationPermission();
	}

	/**
	 * @return The string representing the current Push Notification identifier in use, or null if representation cannot be provided
	 */
	@Override
	public String getPushIdentifier() {
		OSDeviceState deviceState = OneSignal.getDeviceState();
		return deviceState != null ? deviceState.getPushToken() : null;
	}

	@Override
	public String retrieveValueFromPayload(RemoteMessage remoteMessage, String key) {
		// OneSignal puts custom values under an "a" key inside its "custom" payload
		return JSONUtils.parse(JSONUtils.parse(remoteMessage.getData().get("custom")).optString("a")).optString(key);
	}

	// AnalyticsUserInfo

	@Override
	public void setUserInfo(Map<String, String> parameters, Map<String, List<String>> multiValues) {
		JSONObject tags = new JSONObject();
		// authToken is sent as an empty string on every call.
		JSONUtils.put(tags, "authToken", "");

		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			if ("http://schema.pugpig.com/user/id".equals(entry.getKey())) {
				// The user id becomes the OneSignal external user id, not a tag.
				OneSignal.setExternalUserId(entry.getValue());
			}
			else {
				String stringValue = UserDimension.stringValue(entry.getKey(), parameters);
				if (stringValue != null) {
					// Null values are skipped, and every tag value is cut to its first 250
					// characters.
					JSONUtils.put(tags, UserDimension.shortDimensionFor(entry.getKey()), StringUtils.prefix(stringValue, 250));
				}
			}
		}

		OneSignal.sendTags(tags);
	}

	@Override
	public Uri getDeeplinkfromBundle(Bundle bundle) {
		return null; // Deep links handled within the notification opened handler
	}

	// AnalyticsProvider

	@Override
	public void sendEvent(String action, String category, String labelKey, Map<String, String> dimensions) { // Noop - OneSignal is only used for push
	}

	@Override
	public void setScreen(Activity activity, String screenName, Map<String, String> dimensions) {// Noop - OneSignal is only used for push
	}

	@Override
	public void setEnabled(boolean enabled) {// Noop - OneSignal is only used for push
	}
}
