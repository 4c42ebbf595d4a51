/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, whose real SDK needs Google Play services.
 * The push host builds it from an FCM-style Bundle: "from", the notification payload under
 * "gcm.notification.title" and "gcm.notification.body", and every other key as data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			if (!key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
				data.put(key, bundle.getString(key));
			}
		}
		return data;
	}

	public Notification getNotification() {
		return bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body") ? new Notification() : null;
	}

	public class Notification {
		public String getTitle() {
			return bundle.getString("gcm.notification.title");
		}

		public String getBody() {
			return bundle.getString("gcm.notification.body");
		}
	}
}
