/*
 * Each key in -Dkeys goes through AppHost.press, so it settles just like a test press. The loop
 * then settles every 200 ms until the time runs out, so a running service keeps answering
 * broadcasts while a client is connected.
 */
package com.torsatia.ftpserverprotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: runs the app in Robolectric, presses the key codes given in -Dkeys
 * (comma-separated), prints the main page and keeps running for -Dseconds, so that an FTP client
 * on this machine can connect. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Activity activity = AppHost.launch(Intent.CATEGORY_LAUNCHER);
		// Empty entries, including the one from the default empty property, are skipped.
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.trim().isEmpty()) {
				AppHost.press(activity, Integer.parseInt(key.trim()));
			}
		}
		System.out.println("--- " + activity.getClass().getSimpleName() + " ---\n" + AppHost.screen(activity) + "\n---");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		// seconds defaults to 0, so without it the loop never runs and the server stops at once.
		long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("seconds", "0"));
		while (System.currentTimeMillis() < end) {
			AppHost.settle();
			Thread.sleep(200);
		}
		AppHost.stopAll();
	}
}
