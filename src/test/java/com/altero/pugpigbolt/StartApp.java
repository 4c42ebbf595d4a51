package com.altero.pugpigbolt;

import com.altero.pugpigbolt.ui.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: Robolectric creates App from the manifest, then LauncherActivity opens.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Robolectric.buildActivity(LauncherActivity.class).setup();
	}
}
