package com.altero.pugpigbolt.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;

public class AppUtils {

	private static final String NOTIFICATION_CHANNEL = "notifications";

	public static boolean isDebugMode() {
		return (App.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void showNotification(Context context, int id, String title, String body, Bitmap largeIcon, PendingIntent intent) {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, NOTIFICATION_CHANNEL)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(body)
				.setLargeIcon(largeIcon)
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);
	}

	// A tap opens LauncherActivity with the extras that it and getDeeplinkfromBundle read
	public static PendingIntent getNotificationPendingIntent(Uri deepLink, String campaign) {
		Intent intent = new Intent(App.getContext(), LauncherActivity.class)
				.putExtra("deepLink", deepLink != null ? deepLink.toString() : null)
				.putExtra("PPCampaign", campaign);
		return PendingIntent.getActivity(App.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
