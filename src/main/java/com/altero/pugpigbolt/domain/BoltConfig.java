package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONObject;

/**
 * The app's configuration, read at start from a JSON asset. A service whose section is absent is
 * null here, so it gets no provider.
 */
public class BoltConfig {

	public final int version;
	public final String webVersion;
	public final AppIdentifiersConfig appIdentifiers;
	public final EmptyConfig firebase;
	public final MixPanelConfig mixpanel;
	public final OneSignalConfig onesignal;

	public BoltConfig(JSONObject json) {
		version = json.optInt("version");
		webVersion = JSONUtils.string(json, "webVersion", null);
		JSONObject identifiers = json.optJSONObject("appIdentifiers");
		appIdentifiers = new AppIdentifiersConfig(identifiers != null ? identifiers : new JSONObject());
		firebase = json.has("firebase") ? new EmptyConfig() : null;
		mixpanel = json.has("mixpanel") ? new MixPanelConfig(json.optJSONObject("mixpanel")) : null;
		onesignal = json.has("onesignal") ? new OneSignalConfig(json.optJSONObject("onesignal")) : null;
	}

	public static class EmptyConfig {
	}

	public static class MixPanelConfig extends EmptyConfig {
		public final String token;
		public final String server;

		public MixPanelConfig(JSONObject json) {
			token = JSONUtils.string(json, "token", null);
			server = JSONUtils.string(json, "server", null);
		}
	}

	public static class OneSignalConfig extends EmptyConfig {
		public final String appId;

		public OneSignalConfig(JSONObject json) {
			appId = JSONUtils.string(json, "appId", null);
		}
	}

	public static class AppIdentifiersConfig {
		public final String app_name;
		public final String account_name;
		public final String account_code;
		public final String account_external_id;
		public final String publication_name;
		public final String publication_code;
		public final String publication_external_id;

		public AppIdentifiersConfig(JSONObject json) {
			app_name = JSONUtils.string(json, "app_name", null);
			account_name = JSONUtils.string(json, "account_name", null);
			account_code = JSONUtils.string(json, "account_code", null);
			account_external_id = JSONUtils.string(json, "account_external_id", null);
			publication_name = JSONUtils.string(json, "publication_name", null);
			publication_code = JSONUtils.string(json, "publication_code", null);
			publication_external_id = JSONUtils.string(json, "publication_external_id", null);
		}
	}
}
