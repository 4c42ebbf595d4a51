package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.App;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands the push host's tokens and messages on to the app's push provider.
 */
public class KGFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String token) {
		if (App.getPush() != null) {
			App.getPush().onNewToken(token);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (App.getPush() != null) {
			App.getPush().onMessageReceived(remoteMessage);
		}
	}
}
