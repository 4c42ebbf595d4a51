package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.analytics.Push;

public class LauncherActivity extends BaseActivity {

	// A deep link from a notification that was opened before this activity started; opened once
	public static Uri futureDeepLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Push push = App.getPush();
		Uri deepLink = null;

		if (push != null) {
			push.requestPermission(this);
			deepLink = push.getDeeplinkfromBundle(intent.getExtras());
		}

		// The notification's tap intent always carries the campaign extra, even when it is null
		if (intent.hasExtra("PPCampaign")) {
			App.getAnalytics().trackNotificationOpen(intent.getStringExtra("PPCampaign"));
		}

		if (deepLink == null) {
			deepLink = futureDeepLink;
			futureDeepLink = null;
		}

		if (deepLink != null) {
			App.getLog().i("LauncherActivity: opening %s", deepLink);
			startActivity(new Intent(Intent.ACTION_VIEW, deepLink));
		}
	}
}
