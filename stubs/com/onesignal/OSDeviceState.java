/*
 * Stand-in for OneSignal 4's device state: the push token that registration gave.
 */
package com.onesignal;

public class OSDeviceState {

	private final String pushToken;

	OSDeviceState(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getPushToken() {
		return pushToken;
	}
}
