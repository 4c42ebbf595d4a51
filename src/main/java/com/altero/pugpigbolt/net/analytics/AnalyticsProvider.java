package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

import com.altero.pugpigbolt.domain.BoltConfig;

import java.util.Map;

public abstract class AnalyticsProvider {

	protected AnalyticsProvider(BoltConfig.EmptyConfig config) {
	}

	public abstract void sendEvent(String action, String category, String labelKey, Map<String, String> dimensions);

	public abstract void setScreen(Activity activity, String screenName, Map<String, String> dimensions);

	public abstract void setEnabled(boolean enabled);
}
