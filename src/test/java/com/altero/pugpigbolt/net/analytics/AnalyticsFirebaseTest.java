package com.altero.pugpigbolt.net.analytics;

import static org.junit.Assert.assertEquals;

import com.altero.pugpigbolt.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFirebaseTest {

	private final AnalyticsFirebase firebase = (AnalyticsFirebase) App.getAnalytics().providers.get(0);

	// What the FirebaseAnalytics stand-in has received, a line a call
	public static String received() {
		return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void sendEventSendsStatusValuesOnceAsUserProperties() {
		firebase.sendEvent("pugpig Article/View", "News", "title", Map.of("title", "Headline", "pugpigSection#2", "Sport", "pugpigSubscriberStatus#4", "active"));
		firebase.sendEvent("BoltArticleView", "", null, Map.of("pugpigSubscriberStatus#4", "active", "pugpigNotificationsAllowedStatus", "on"));

		assertEquals("setUserProperty KGSubscriberStatus=active\n"
				+ "logEvent KG_Article_View Bundle[{KGLabel=Headline, category=News, title=Headline, KGSection=Sport}]\n"
				+ "setUserProperty KGNotificationsAllowedSt=on\n"
				+ "logEvent BoltArticleView Bundle[{}]", received());
	}

	@Test
	public void keysAreEscapedAndCut() {
		String a50 = "a".repeat(50);
		firebase.sendEvent("BoltEvent", null, null, Map.of("http://schema.pugpig.com/custom_analytics/my-key", "1",
				"http://schema.pugpig.com/custom_tags/topic", "2", "google_raw key", "3", "@@odd key!", "4", a50, "5"));
		firebase.setUserInfo(Map.of("http://schema.pugpig.com/user/" + a50, "6"), null);

		assertEquals("logEvent BoltEvent Bundle[{KGU_my_key=1, google_raw key=3, " + "a".repeat(40) + "=5, KGT_topic=2, odd_key_=4}]\n"
				+ "setUserProperty " + "a".repeat(24) + "=6", received());
	}

	@Test
	public void audioLabelsKeepTheirEnd() {
		// "@" escapes to an empty key, so only the label is sent
		String label = "x".repeat(50) + "y".repeat(100);
		firebase.sendEvent("BoltAudioPlay", null, "@", Map.of("@", label));
		firebase.sendEvent("BoltArticleView", null, "@", Map.of("@", label));

		assertEquals("logEvent BoltAudioPlay Bundle[{KGLabel=" + "y".repeat(100) + "}]\n"
				+ "logEvent BoltArticleView Bundle[{KGLabel=" + label.substring(0, 100) + "}]", received());
	}

	@Test
	public void setScreenLogsAScreenView() {
		firebase.setScreen(null, "Home", Map.of("pugpigSection#2", "Sport"));

		assertEquals("logEvent screen_view Bundle[{screen_class=Home, screen_name=Home, KGSection=Sport}]", received());
	}

	@Test
	public void eventsAreDroppedWhileCollectionIsOff() {
		firebase.setEnabled(false);
		firebase.sendEvent("BoltHidden", null, null, Map.of());
		firebase.setEnabled(true);
		firebase.sendEvent("BoltShown", null, null, Map.of());

		assertEquals("setAnalyticsCollectionEnabled false\nsetAnalyticsCollectionEnabled true\nlogEvent BoltShown Bundle[{}]", received());
	}

	@Test
	public void setUserInfoSetsTheUserIdAndProperties() {
		firebase.setUserInfo(Map.of("http://schema.pugpig.com/user/id", "user-1"), null);
		firebase.setUserInfo(Map.of("http://schema.pugpig.com/user/email", "a@example.com"), null);

		assertEquals("setUserId user-1\nsetUserProperty email=a@example.com", received());
	}
}
