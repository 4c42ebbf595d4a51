/*
 * Sends app analytics events and screen views to Mixpanel as tracked events, and keeps a Mixpanel
 * people profile for the user. Each event carries a property object built by props: version
 * fields, escaped-free dimension values and the app and publication identifiers from the config.
 * Subscriber and notification status are set on the people profile instead, with cached values so
 * an unchanged status is not set again. The instance registers itself for activity lifecycle
 * callbacks and flushes queued events whenever an activity is destroyed.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.JSONUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.util.MPLog;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsMixPanel extends AnalyticsProvider implements Application.ActivityLifecycleCallbacks, AnalyticsUserInfo {

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Flushing here sends queued events each time any activity is destroyed, not only when the
		// app exits.
		mixpanel.flush();
	}

	private final MixpanelAPI mixpanel;

	public AnalyticsMixPanel(BoltConfig.MixPanelConfig config) {
		super(config);

		MPLog.setLevel(AppUtils.isDebugMode() ? MPLog.VERBOSE : MPLog.WARN); // Only warnings and errors on release builds
		// The third argument is the opt-out default, so tracking starts opted in; setEnabled can
		// change this later.
		mixpanel = MixpanelAPI.getInstance(App.getContext(), config.token, false);
		if (!TextUtils.isEmpty(config.server)) {
			mixpanel.setServerURL(config.server);
		}

		// Explicitly identify with the stored distinct ID so the identity is kept across sessions
		mixpanel.identify(mixpanel.getDistinctId());
		mixpanel.getPeople().identify(mixpanel.getDistinctId());

		// Lifecycle callbacks need an Application object
		if (App.getContext() instanceof Application) {
			((Application)App.getContext()).registerActivityLifecycleCallbacks(this);
		}

		App.getLog().i("Mixpanel Identity %s", mixpanel.getDistinctId());
	}

	@Override
	public void sendEvent(String action, String category, String labelKey, Map<String, String> dimensions) {
		JSONObject props = props(category, dimensions);
		mixpanel.track(action, props);
		if ("BoltLogout".equals(action)) {
			// Reset comes after track, so the logout event is still attributed to the logged-in
			// identity before the distinct ID is cleared.
			mixpanel.reset();
		}
	}

	@Override
	public void setScreen(Activity activity, String screenName, Map<String, String> dimensions) {
		// This writes into the caller's map, so dimensions must be mutable and keeps the screen
		// name after the call.
		dimensions.put("pugpigScreenName", screenName);
		// The empty category means props adds no "category" property to screen events.
		sendEvent("setScreen", "", null, dimensions);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mixpanel != null) {
			// Queued events are flushed before the opt-in state changes.
			mixpanel.flush();
			if (enabled) {
				mixpanel.optInTracking();
			}
			else {
				mixpanel.optOutTracking();
			}
		}
	}

	// Builds the JSONObject of event properties sent to Mixpanel
	private JSONObject props(String category, Map<String, String> dimensions) {
		JSONObject props = new JSONObject();
		JSONUtils.put(props, "pugpigBoltVersion", "3.18.10");
		JSONUtils.put(props, "pugpigConfigurationVersion", Integer.toString(App.getConfig().version));
		JSONUtils.put(props, "pugpigTimelineVersion", App.getBoltWebVersion());

		if (!TextUtils.isEmpty(category)) {
			JSONUtils.put(props, "category", category);
		}

		// Dimensions are added after the version fields and before the identifiers, so a dimension
		// with a short key equal to an identifier name is overwritten by it.
		for (Map.Entry<String, String> entry : dimensions.entrySet()) {
			String key = entry.getKey();
			String shortKey = Analytics.Dimension.shortDimensionFor(key);
			String val = entry.getValue();
			// A null subscriber or notification status fails this check and falls through to the
			// else branch, where it is added as an ordinary event property.
			if (val != null && "pugpigSubscriberStatus#4".equals(key)) { // Subscriber status must be set for a Mixpanel user, rather than just being a property
				// Cache to avoid duplicate sets later
				if (!val.equals(cachedSubscriberStatus)) {
					cachedSubscriberStatus = val;
					mixpanel.getPeople().set(Analytics.Dimension.shortDimensionFor(key), entry.getValue());
				}
			}
			else if (val != null && "pugpigNotificationsAllowedStatus".equals(key)) { // and for push notifications status
				if (!val.equals(cachedNotificationStatus)) {
					cachedNotificationStatus = val;
					mixpanel.getPeople().set(Analytics.Dimension.shortDimensionFor(key), entry.getValue());
				}
			}
			else {
				JSONUtils.put(props, shortKey, val);
			}
		}

		BoltConfig.AppIdentifiersConfig identifiers = App.getConfig().appIdentifiers;
		JSONUtils.put(props, "Pugpig App Name", identifiers.app_name);
		JSONUtils.put(props, "Pugpig Account Name", identifiers.account_name);
		JSONUtils.put(props, "Pugpig Account Code", identifiers.account_code);
		JSONUtils.put(props, "Pugpig Account External ID", identifiers.account_external_id);
		JSONUtils.put(props, "Pugpig Publication Name", identifiers.publication_name);
		JSONUtils.put(props, "Pugpig Publication Code", identifiers.publication_code);
		JSONUtils.put(props, "Pugpig Publication External ID", identifiers.publication_external_id);

		return props;
	}

	// We can set subscriber status as a user property, and cache it to avoid duplicate sets later
	private String cachedSubscriberStatus;
	// The same applies for notification status
	private String cachedNotificationStatus;

	@Override
	public void setUserInfo(Map<String, String> parameters, Map<String, List<String>> multiValues) {
		String userId = UserDimension.userID(parameters);
		// Without a user ID the call returns early, so anonymous users get no profile properties
		// or identifiers here.
		if (TextUtils.isEmpty(userId)) {
			return;
		}

		MixpanelAPI.People personProfile = mixpanel.getPeople();
		// identify is only called when the user ID differs from the current distinct ID, so a
		// repeat call with the same ID does not re-identify.
		if (!TextUtils.equals(userId,mixpanel.getDistinctId()))
		{
			mixpanel.identify(userId);
			personProfile.set("User ID", userId);
			App.getLog().d("Mixpanel explicit identity: %s", userId);
		}

		for (String key : parameters.keySet()) {
			// The user ID key is skipped here because it was already handled through identify and
			// the "User ID" property.
			if (!key.equals("http://schema.pugpig.com/user/id")) {
				personProfile.set(UserDimension.shortDimensionFor(key), UserDimension.stringValue(key, parameters));
			}
		}

        BoltConfig.AppIdentifiersConfig identifiers = App.getConfig().appIdentifiers;
        // The same app and publication identifiers sent with every event are also stored on the
        // people profile.
        personProfile.set("Pugpig App Name", identifiers.app_name);
        personProfile.set("Pugpig Account Name", identifiers.account_name);
        personProfile.set("Pugpig Account Code", identifiers.account_code);
        personProfile.set("Pugpig Account External ID", identifiers.account_external_id);
        personProfile.set("Pugpig Publication Name", identifiers.publication_name);
        personProfile.set("Pugpig Publication Code", identifiers.publication_code);
        personProfile.set("Pugpig Publication External ID", identifiers.publication_external_id);
	}
}
