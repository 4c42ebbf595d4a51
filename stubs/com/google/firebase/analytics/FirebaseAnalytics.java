/*
 * Stand-in for Firebase Analytics, whose real SDK needs Google Play services and Google's servers.
 * It writes what it receives to logcat (tag FirebaseAnalytics) and drops events while collection
 * is off. Only the members that the app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";

	private boolean collectionEnabled = true;

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
		if (collectionEnabled) {
			Log.i(TAG, "logEvent " + name + " " + params);
		}
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
	}

	public void setUserProperty(String name, String value) {
		Log.i(TAG, "setUserProperty " + name + "=" + value);
	}

	public void setUserId(String id) {
		Log.i(TAG, "setUserId " + id);
	}

	public static class Param {
		public static final String SCREEN_NAME = "screen_name";
		public static final String SCREEN_CLASS = "screen_class";
	}

	public static class Event {
		public static final String SCREEN_VIEW = "screen_view";
	}
}
