/*
 * Checks that both launcher entries, phone and TV, open the right activity subclass with the
 * server page first and the server stopped, and that the D-pad pages between the server and about
 * pages and back.
 */
package com.torsatia.ftpserverprotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	@Test
	public void launcherAndLeanbackActivitiesShowServerAndAboutPages() throws Exception {
		Activity phone = AppHost.launch(Intent.CATEGORY_LAUNCHER);
		Activity tv = AppHost.launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
		assertEquals(FtpserverprotvActivity.class, phone.getClass());
		assertEquals(FtpserverprotvLeanbackActivity.class, tv.getClass());
		for (Activity activity : new Activity[] { phone, tv }) {
			// Stopped state: title Server, button text Start, and an empty connection row.
			assertEquals("Server\nStart\n", AppHost.screen(activity));
			assertTrue(activity.findViewById(R.id.imageView1).isShown());

			AppHost.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
			assertEquals("About", AppHost.text(activity, R.id.viewflowindic));
			// isShown turns false once the flow has paged away from the server page.
			assertFalse(activity.findViewById(R.id.imageView1).isShown());

			AppHost.press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals("Server", AppHost.text(activity, R.id.viewflowindic));
		}
	}
}
