/*
 * Drives the real widget provider through Robolectric's widget manager, and through the broadcasts
 * another app can send, and checks the drawable and description that show the state. Because views
 * are recreated on every update, image looks the view up again each time instead of keeping it.
 * Each test takes a free port first and stops every service afterwards.
 */
package com.torsatia.ftpserverprotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.torsatia.ftpserverlib.FTPService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private int port;
	private ShadowAppWidgetManager widgets;
	private int widget;

	@Before
	public void setUp() throws Exception {
		port = AppHost.useFreePort();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Every update rebuilds the views, so what the test reads always comes from the latest
		// update.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		widget = widgets.createWidget(WidgetFtpServerProTvProvider.class, R.layout.widgetutil);
	}

	@After
	public void tearDown() {
		AppHost.stopAll();
	}

	@Test
	public void tapStartsServerAndSecondTapStopsIt() throws Exception {
		assertShows(R.drawable.off, "Start");
		image().performClick();
		// Idling only the looper delivers the tap's broadcast and redraw but runs no service
		// start. The widget therefore shows on while no server exists yet, until settle starts it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(FTPService.getServer());
		assertShows(R.drawable.on, "Stop");
		AppHost.settle();
		assertNotNull(FTPService.getServer());
		assertShows(R.drawable.on, "Stop");
		// Logging in shows that a real server answers on the port.
		AppHost.login(port, "ftp", "ftp").disconnect();

		image().performClick();
		AppHost.settle();
		assertNull(FTPService.getServer());
		assertShows(R.drawable.off, "Start");
	}

	@Test
	public void startStateAndStopBroadcastsFromAnotherApp() throws Exception {
		// These are the actions the other-app receivers answer. They start, query and stop the
		// server without any tap on the widget.
		app.sendBroadcast(new Intent("com.torsatia.ftpserver.StartFtpServerProTv"));
		AppHost.settle();
		assertNotNull(FTPService.getServer());
		assertShows(R.drawable.on, "Stop");

		// A launcher that lost the widget's state shows its layout as it is.
		AppWidgetManager.getInstance(app).updateAppWidget(widget, new RemoteViews(app.getPackageName(), R.layout.widgetutil));
		assertShows(R.drawable.off, "Start");
		// The state broadcast alone redraws the widget from the running server.
		app.sendBroadcast(new Intent("com.torsatia.ftpserver.StateFtpServerProTv"));
		AppHost.settle();
		assertShows(R.drawable.on, "Stop");

		app.sendBroadcast(new Intent("com.torsatia.ftpserver.StopFtpServerProTv"));
		AppHost.settle();
		assertNull(FTPService.getServer());
		assertShows(R.drawable.off, "Start");
		ServerTest.assertRefused(port);
	}

	@Test
	public void failedStartFromWidgetOpensTheErrorDialog() throws Exception {
		// The held port makes the tap's start fail. The socket is closed only after settle, so the
		// failure happens while it is held.
		try (ServerSocket taken = new ServerSocket(port)) {
			image().performClick();
			AppHost.settle();
		}
		assertNull(FTPService.getServer());
		assertShows(R.drawable.off, "Start");
		// A failed widget start opens the main activity with startFromWidgetError set. Opening it
		// shows the dialog through postOnCreate.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertTrue(opened.getBooleanExtra("startFromWidgetError", false));
		Activity activity = AppHost.open(opened);
		assertEquals(FtpserverprotvActivity.class, activity.getClass());
		assertEquals(app.getString(R.string.errorRunServer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private ImageView image() {
		return widgets.getViewFor(widget).findViewById(R.id.widget_image);
	}

	private void assertShows(int drawable, String description) {
		// getCreatedFromResId gives the resource id that setImageViewResource applied, on or off.
		assertEquals(drawable, shadowOf(image().getDrawable()).getCreatedFromResId());
		assertEquals(description, image().getContentDescription());
	}
}
