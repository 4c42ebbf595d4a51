package com.altero.pugpigbolt.net.analytics;

import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpigbolt.ui.BaseActivity;

public interface Push {

	void onNewToken(String token);

	void onMessageReceived(RemoteMessage remoteMessage);

	void requestPermission(BaseActivity activity);

	String getPushIdentifier();

	String retrieveValueFromPayload(RemoteMessage remoteMessage, String key);

	Uri getDeeplinkfromBundle(Bundle bundle);
}
