package com.altero.pugpigbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.altero.pugpigbolt.net.analytics.AnalyticsFirebase;
import com.altero.pugpigbolt.net.analytics.AnalyticsFirebaseTest;
import com.altero.pugpigbolt.net.analytics.AnalyticsMixPanel;
import com.altero.pugpigbolt.net.analytics.AnalyticsOneSignal;
import com.altero.pugpigbolt.net.analytics.KGFirebaseMessagingService;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final AnalyticsOneSignal oneSignal = (AnalyticsOneSignal) App.getAnalytics().providers.get(2);

	// The push host starts the messaging service with an intent
	private static void deliver(Intent intent) {
		Robolectric.buildService(KGFirebaseMessagingService.class, intent).create().startCommand(0, 1);
	}

	private static LauncherActivity launch(Intent intent) {
		return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
	}

	@Test
	public void startCreatesTheConfiguredProvidersAndAsksForPermission() {
		assertEquals(List.of(AnalyticsFirebase.class, AnalyticsMixPanel.class, AnalyticsOneSignal.class),
				App.getAnalytics().providers.stream().map(Object::getClass).collect(Collectors.toList()));
		assertTrue(App.getPush() instanceof AnalyticsFirebase);

		LauncherActivity activity = launch(new Intent());
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void aTappedFirebaseNotificationOpensItsDeepLinkAndTracksTheCampaign() {
		Bundle message = new Bundle();
		message.putString("gcm.notification.title", "Payload title");
		message.putString("gcm.notification.body", "Body");
		message.putString("title", "Title");
		message.putString("deepLink", "https://example.com/a");
		message.putString("PPCampaign", "spring");
		deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(message));

		Notification notification = shadowOf(App.getContext().getSystemService(NotificationManager.class)).getNotification(101);
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));

		LauncherActivity activity = launch(shadowOf(notification.contentIntent).getSavedIntent());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a", view.getDataString());
		assertTrue(AnalyticsFirebaseTest.received().contains("logEvent BoltNotificationOpen Bundle[{KGCampaign=spring, category=Notification}]"));
	}

	@Test
	public void aMessageWithoutTitleOrBodyPostsNothing() {
		Bundle message = new Bundle();
		message.putString("title", "Title");
		deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(message));

		assertEquals(0, shadowOf(App.getContext().getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void aOneSignalOpenLeavesTheDeepLinkForTheLauncherOnce() throws Exception {
		OneSignal.openNotification(new JSONObject().put("custom", new JSONObject()
				.put("u", "https://example.com/b").put("a", new JSONObject().put("PPCampaign", "autumn")).toString()));
		assertTrue(AnalyticsFirebaseTest.received().contains("KGCampaign=autumn"));

		LauncherActivity activity = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("https://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(LauncherActivity.futureDeepLink);
	}

	@Test
	public void pushIdentifiers() {
		deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1"));

		assertEquals("token-1", App.getPush().getPushIdentifier());
		assertEquals(OneSignal.getDeviceState().getPushToken(), oneSignal.getPushIdentifier());
	}

	@Test
	public void valuesAreReadFromPushPayloads() {
		Bundle payload = new Bundle();
		payload.putString("article", "42");
		payload.putString("custom", "{\"a\": {\"article\": \"43\"}}");
		assertEquals("42", App.getPush().retrieveValueFromPayload(new RemoteMessage(payload), "article"));
		assertEquals("43", oneSignal.retrieveValueFromPayload(new RemoteMessage(payload), "article"));

		payload.putString("custom", "not json");
		assertEquals("", oneSignal.retrieveValueFromPayload(new RemoteMessage(payload), "article"));
	}

	@Test
	public void oneSignalUserInfoSetsTheExternalIdAndCutTags() {
		oneSignal.setUserInfo(Map.of("http://schema.pugpig.com/user/id", "user-1", "http://schema.pugpig.com/user/name", "n".repeat(300)), null);

		assertEquals("user-1", OneSignal.getExternalUserId());
		assertEquals("{\"authToken\":\"\",\"name\":\"" + "n".repeat(250) + "\"}", OneSignal.getTags().toString());
	}
}
