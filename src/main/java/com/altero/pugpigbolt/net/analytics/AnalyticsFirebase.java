/*
 * Sends app analytics events, screen views and user properties to Firebase Analytics, and handles
 * Firebase Cloud Messaging tokens and incoming messages. Event names, parameter keys and values
 * pass through escapedKey and escapedValue so they fit Firebase's length limits. Dimensions go
 * through addDimensions: most become event parameters, but subscriber and notification status
 * become user properties, and cached fields stop the same value being set twice. Incoming messages
 * are merged from the notification and data payloads and shown as a local notification.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFirebase extends AnalyticsProvider implements Push, AnalyticsUserInfo {

	private final FirebaseAnalytics analytics;

	public AnalyticsFirebase(BoltConfig.EmptyConfig config) {
		super(config);
		analytics = FirebaseAnalytics.getInstance(App.getContext());
	}

	// AnalyticsProvider

	@Override
	public void sendEvent(String action, String category, final String labelKey, final Map<String, String> dimensions) {
		Map<String, String> params = new HashMap<>();
		// Audio play and pause labels are cut from the end rather than the start. The dimensions
		// map must not be null, since addDimensions iterates it anyway.
		if (labelKey != null && !TextUtils.isEmpty(dimensions.get(labelKey))) {
			params.put("KGLabel", escapedValue(dimensions.get(labelKey), action.equals("BoltAudioPlay") || action.equals("BoltAudioPause")));
		}

		if (!TextUtils.isEmpty(category)) {
			params.put("category", escapedValue(category, false));
		}

		// Dimensions are added after KGLabel and category, so a dimension that escapes to either
		// key overwrites it.
		addDimensions(params, dimensions);
		Bundle bundle = buildEventBundle(params);

		analytics.logEvent(escapedKey(action, MAX_EVENTNAME_LENGTH), bundle);
	}

	@Override
	public void setScreen(Activity activity, String screenName, Map<String, String> dimensions) {
		Map<String, String> params = new HashMap<>();

		String escapedScreenName = escapedValue(screenName, false);
		// Screen name and screen class both get the same escaped name.
		params.put(FirebaseAnalytics.Param.SCREEN_NAME, escapedScreenName);
		params.put(FirebaseAnalytics.Param.SCREEN_CLASS, escapedScreenName);
		addDimensions(params, dimensions);

		Bundle bundle = buildEventBundle(params);

		analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	@Override
	public void setEnabled(boolean enabled) {
		analytics.setAnalyticsCollectionEnabled(enabled);
	}

	// Push

	private String firebaseFCMToken;

	@Override
	public void onNewToken(String token) {
		// The token is held only in memory, so getPushIdentifier returns null until the first
		// onNewToken call.
		firebaseFCMToken = token;
	}

	@Override
	public String getPushIdentifier() {
		return firebaseFCMToken;
	}

	@Override
	public void requestPermission(BaseActivity activity) {
		activity.askNotificationPermission();
	}

	@Override
	public String retrieveValueFromPayload(RemoteMessage remoteMessage, String key) {
		return remoteMessage.getData().get(key);
	}


	/**
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		App.getLog().i("KGFirebaseMessagingService: From: %s", remoteMessage.getFrom());

		String title = null;
		String body = null;
		String deepLink = null;
		String campaign = null;

		RemoteMessage.Notification message = remoteMessage.getNotification();

		if (message != null) {
			title = message.getTitle();
			body = message.getBody();
		}

		// Values in the data payload take precedence over the notification payload
		if (remoteMessage.getData().size() > 0) {
			Map<String, String> data = remoteMessage.getData();
			App.getLog().i("KGFirebaseMessagingService: Message data payload: %s", data);

			// A data value replaces a notification value only when it is non-null, so a data
			// payload without "title" keeps the notification title.
			if (data.get("title") != null) {
				title = data.get("title");
			}

			if (data.get("body") != null) {
				body = data.get("body");
			}

			deepLink = data.get("deepLink");
			campaign = data.get("PPCampaign");
		}

		// A notification is shown only when both a title and a body were found; deep link and
		// campaign come only from the data payload and may be null.
		if (title != null && body != null) {
			sendNotification(title, body, deepLink != null ? Uri.parse(deepLink) : null, campaign);
		}
	}

	private void sendNotification(String title, String body, Uri deepLink, String campaign) {

		App.getLog().i("Firebase custom notification: %s %s ; %s", title, body, deepLink);
		AppUtils.showNotification(App.getContext(), 101, title, body, null, AppUtils.getNotificationPendingIntent(deepLink, campaign));
	}

	private Bundle buildEventBundle(Map<String, String> dimensions) {
		Bundle bundle = new Bundle();
		for (String key : dimensions.keySet()) {
			String value = dimensions.get(key);
			// Null values are left out of the bundle rather than stored as null strings.
			if (value != null) {
				bundle.putString(key, value);
			}
		}

		return bundle;
	}

	private void addDimensions(Map<String, String> params, Map<String, String> dimensions) {
		for (Map.Entry<String, String> entry : dimensions.entrySet()) {
			String trackerKey = entry.getKey();
			// This key is escaped with the 40-character parameter limit; for the two status
			// dimensions it only serves the emptiness check, and their user-property key is
			// escaped again with the 24-character limit.
			String firebaseKey = escapedKey(Analytics.Dimension.stringDimensionFor(trackerKey), MAX_PARAMKEY_LENGTH);
			String value = entry.getValue();

			// A key made only of non-alphanumeric characters escapes to "", because all its
			// underscores are leading ones, so the entry is skipped.
			if (!firebaseKey.isEmpty() && value != null) {
				if ("pugpigSubscriberStatus#4".equals(trackerKey)) { // Special hardcoded handling for subscriber status, which needs to be a user property, hence not included in params map
					// The cache starts null, so the first status always reaches setUserProperty;
					// later calls with an equal value do nothing.
					if (!value.equals(cachedSubscriberStatus)) { // Cache to avoid duplicate sets later
						cachedSubscriberStatus = value;
						analytics.setUserProperty(escapedKey(Analytics.Dimension.stringDimensionFor(trackerKey), MAX_USERKEY_LENGTH), entry.getValue());
					}
				}
				else if ("pugpigNotificationsAllowedStatus".equals(trackerKey)) { // and for push notifications status
					if (!value.equals(cachedNotificationStatus)) { // Cache to avoid duplicate sets later
						cachedNotificationStatus = value;
						analytics.setUserProperty(escapedKey(Analytics.Dimension.stringDimensionFor(trackerKey), MAX_USERKEY_LENGTH), entry.getValue());
					}
				}
				else {
					params.put(firebaseKey, escapedValue(value, false));
				}
			}
		}
	}

	// Firebase length limits

	private static final int MAX_EVENTNAME_LENGTH = 40;
	private static final int MAX_PARAMKEY_LENGTH = 40;
	private static final int MAX_USERKEY_LENGTH = 24;
	private static final int MAX_VALUE_LENGTH = 100;

	private static String escapedKey(String key, int maxLength) {
		// Reserved-prefix keys are returned untouched, with no character replacement or
		// truncation.
		if (key.startsWith("google_") || key.startsWith("ga_") || key.startsWith("firebase")) { // These Firebase key prefixes are reserved
			return key;
		}
		else {
			// Firebase doesn't like keys with too many non-alphanumeric characters, so replace with underscore
			if (key.startsWith("http://schema.pugpig.com/custom_analytics/")) {
				key = "KGU_" + key.substring(42);
			}
			else if (key.startsWith("http://schema.pugpig.com/custom_tags/")) {
				key = "KGT_" + key.substring(37);
			}
			else if (key.startsWith("pugpig")) {
				key = "KG" + key.substring(6);
			}

			StringBuilder sb = new StringBuilder(key.length());
			for (int i = 0; i < key.length(); ++i) {
				char c = key.charAt(i);
				if (!Character.isLetterOrDigit(c)) {
					c = '_';
				}

				// Leading underscores are dropped, but later runs of underscores are kept, so
				// "pugpig Screen" becomes "KG_Screen".
				if (c != '_' || sb.length() > 0) {
					sb.append(c);
				}
			}

			// Truncation happens after prefix rewriting and character replacement, so the limit
			// counts characters of the final key.
			return StringUtils.prefix(sb.toString(), maxLength);
		}
	}

	private static String escapedValue(String value, boolean fromEnd) {
		// The 100-character limit goes to StringUtils.suffix when fromEnd is set, otherwise to
		// StringUtils.prefix.
		return fromEnd ? StringUtils.suffix(value, MAX_VALUE_LENGTH) : StringUtils.prefix(value, MAX_VALUE_LENGTH);
	}

	// We can set subscriber status as a user property, and cache it to avoid duplicate sets later
	private String cachedSubscriberStatus;
	// The same applies for notification status
	private String cachedNotificationStatus;

	@Override
	public Uri getDeeplinkfromBundle(Bundle bundle) {
		if (bundle!=null) {

			// Only the "deepLink" string extra is read; a null bundle or a missing extra gives
			// null.
			String link = bundle.getString("deepLink");
			if (link != null) {
				return Uri.parse(link);
			}
		}

		return null;
	}


	@Override
	public void setUserInfo(Map<String, String> parameters, Map<String, List<String>> multiValues) {
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String key = entry.getKey();

			switch (key) {
				// The user ID key goes to setUserId, not to a user property.
				case "http://schema.pugpig.com/user/id":
					analytics.setUserId(entry.getValue());
					break;
				default:
					// User properties use the short dimension name and the 24-character user-key
					// limit, unlike event parameters, which use stringDimensionFor.
					analytics.setUserProperty(escapedKey(UserDimension.shortDimensionFor(entry.getKey()), MAX_USERKEY_LENGTH), entry.getValue());
					break;
			}
		}
	}
}
