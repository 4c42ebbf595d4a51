package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altero.pugpigbolt.domain.BoltConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsMixPanelTest {

	// What reaches the local Mixpanel server: each record with its path ("/track/" or "/engage/")
	private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
	// Every record that next has taken
	private final StringBuilder taken = new StringBuilder();
	private HttpServer server;
	private AnalyticsMixPanel mixpanel;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			try {
				JSONArray records = new JSONArray(new String(Base64.getDecoder().decode(form.replaceAll(".*data=([^&]*).*", "$1"))));
				for (int i = 0; i < records.length(); i++) {
					received.add(records.getJSONObject(i).put("path", exchange.getRequestURI().getPath()));
				}
			}
			catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		mixpanel = new AnalyticsMixPanel(new BoltConfig.MixPanelConfig(new JSONObject()
				.put("token", "example-token").put("server", "http://127.0.0.1:" + server.getAddress().getPort())));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	// The next record sent to the path whose JSON holds the text; the ones before it are passed over
	private JSONObject next(String path, String text) throws Exception {
		for (JSONObject record; (record = received.poll(20, TimeUnit.SECONDS)) != null; ) {
			taken.append(record);
			if (record.getString("path").startsWith(path) && record.toString().contains(text)) {
				return record;
			}
		}
		throw new AssertionError("nothing sent to " + path);
	}

	@Test
	public void sendEventIsFlushedWhenAnActivityIsDestroyed() throws Exception {
		mixpanel.sendEvent("BoltArticleView", "Reading", null, Map.of("pugpigSection#2", "News",
				"http://schema.pugpig.com/custom_tags/topic", "Sport", "pugpigSubscriberStatus#4", "active"));
		Robolectric.buildActivity(Activity.class).setup().destroy();

		JSONObject props = next("/track", "BoltArticleView").getJSONObject("properties");
		Map.of("pugpigBoltVersion", "3.18.10", "pugpigConfigurationVersion", "1", "pugpigTimelineVersion", "1.0.0", "category", "Reading",
				"pugpigSection", "News", "topic", "Sport", "Pugpig Publication Name", "Example Publication")
				.forEach((key, value) -> assertEquals(value, props.optString(key)));
		// Subscriber status goes to the People profile, not the event
		assertTrue(!props.has("pugpigSubscriberStatus"));
		assertEquals("active", next("/engage", "pugpigSubscriberStatus").getJSONObject("$set").getString("pugpigSubscriberStatus"));
	}

	@Test
	public void logoutIsTrackedThenResetsTheIdentity() throws Exception {
		MixpanelAPI api = MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "example-token", false);
		String identity = api.getDistinctId();
		mixpanel.sendEvent("BoltLogout", null, null, Map.of());
		assertNotEquals(identity, api.getDistinctId());

		mixpanel.setEnabled(true);
		assertEquals(identity, next("/track", "BoltLogout").getJSONObject("properties").getString("distinct_id"));
	}

	@Test
	public void nothingIsSentWhileOptedOut() throws Exception {
		mixpanel.setEnabled(false);
		mixpanel.sendEvent("BoltHidden", null, null, Map.of());
		mixpanel.setEnabled(true);
		mixpanel.setScreen(null, "Home", new HashMap<>());
		mixpanel.setEnabled(true);

		assertEquals("Home", next("/track", "setScreen").getJSONObject("properties").getString("pugpigScreenName"));
		assertTrue(!taken.toString().contains("BoltHidden"));
	}

	@Test
	public void setUserInfoIdentifiesAndSetsTheProfile() throws Exception {
		mixpanel.setUserInfo(Map.of("http://schema.pugpig.com/user/id", "user-1", "http://schema.pugpig.com/user/email", "a@example.com"), null);
		mixpanel.setEnabled(true);

		assertEquals("user-1", next("/engage", "a@example.com").getString("$distinct_id"));
		assertEquals("user-1", next("/engage", "Example Account").getString("$distinct_id"));
	}
}
