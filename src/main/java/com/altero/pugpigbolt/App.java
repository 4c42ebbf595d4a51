package com.altero.pugpigbolt;

import android.app.Application;
import android.content.Context;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsFirebase;
import com.altero.pugpigbolt.net.analytics.AnalyticsMixPanel;
import com.altero.pugpigbolt.net.analytics.AnalyticsOneSignal;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {

	private static App instance;
	private static final Log log = new Log();

	private BoltConfig config;
	private Analytics analytics;
	private Push push;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		try (InputStream in = getAssets().open("bolt_config.json")) {
			config = new BoltConfig(JSONUtils.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		catch (IOException e) {
			throw new IllegalStateException("bolt_config.json can't be read", e);
		}

		// One provider for each configured service
		List<AnalyticsProvider> providers = new ArrayList<>();
		if (config.firebase != null) {
			providers.add(new AnalyticsFirebase(config.firebase));
		}
		if (config.mixpanel != null) {
			providers.add(new AnalyticsMixPanel(config.mixpanel));
		}
		if (config.onesignal != null) {
			providers.add(new AnalyticsOneSignal(config.onesignal));
		}

		// The first provider that handles push gets the messages and tokens
		for (AnalyticsProvider provider : providers) {
			log.i("App: analytics provider %s", provider.getClass().getSimpleName());
			if (push == null && provider instanceof Push) {
				push = (Push) provider;
			}
		}

		analytics = new Analytics(providers);
	}

	public static Context getContext() {
		return instance;
	}

	public static Log getLog() {
		return log;
	}

	public static BoltConfig getConfig() {
		return instance.config;
	}

	public static String getBoltWebVersion() {
		return instance.config.webVersion;
	}

	public static Analytics getAnalytics() {
		return instance.analytics;
	}

	public static Push getPush() {
		return instance.push;
	}

	/**
	 * Formats and writes the app's log lines to logcat.
	 */
	public static class Log {
		private static final String TAG = "App";

		public void i(String format, Object... args) {
			android.util.Log.i(TAG, String.format(format, args));
		}

		public void d(String format, Object... args) {
			android.util.Log.d(TAG, String.format(format, args));
		}

		public void w(String format, Object... args) {
			android.util.Log.w(TAG, String.format(format, args));
		}
	}
}
