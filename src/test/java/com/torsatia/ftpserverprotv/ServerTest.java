/*
 * Runs the real FTP server on a free port on this machine and checks it with a Commons Net client.
 * It covers starting and stopping by click and by key, storing and fetching files under the
 * storage root, preference changes reaching the next start, and failed starts that show the dialog
 * and leave no server. Each test sets the port before launching the phone activity and stops every
 * service afterwards.
 */
package com.torsatia.ftpserverprotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.torsatia.ftpserverlib.FTPService;
import com.torsatia.ftpserverlib.PrefsActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	private int port;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The port is set before launch so that the first start reads it.
		port = AppHost.useFreePort();
		activity = AppHost.launch(Intent.CATEGORY_LAUNCHER);
	}

	@After
	public void tearDown() {
		AppHost.stopAll();
	}

	@Test
	public void clickStartsServerThatServesFilesAndClickStopsIt() throws Exception {
		activity.findViewById(R.id.imageView1).performClick();
		// performClick only queues the start. settle runs the service and delivers the update
		// broadcast that redraws the page.
		AppHost.settle();
		assertNotNull(FTPService.getServer());
		String[] page = AppHost.screen(activity).split("\n");
		assertEquals("Stop", page[1]);
		// The third row is the URL. The address part depends on the machine, so only the port is
		// checked exactly.
		assertTrue(page[2], page[2].matches("ftp://[0-9.]+:" + port));
		assertEquals("User: ftp", page[3]);

		// ftp is the default user name, and here also the default password.
		FTPClient client = AppHost.login(port, "ftp", "ftp");
		byte[] data = "some data\n".getBytes("UTF-8");
		assertTrue(client.storeFile("up.txt", new ByteArrayInputStream(data)));
		assertEquals("up.txt", client.listNames()[0]);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile("up.txt", back));
		assertEquals("some data\n", back.toString("UTF-8"));
		// The upload lands in the storage root because homedir defaults to empty.
		assertEquals("some data\n", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "up.txt").toPath()), "UTF-8"));
		client.disconnect();

		activity.findViewById(R.id.imageView1).performClick();
		AppHost.settle();
		assertNull(FTPService.getServer());
		assertEquals("Server\nStart\n", AppHost.screen(activity));
		// After the stop the listener is closed, so a connection is refused.
		assertRefused(port);
	}

	@Test
	public void startKeysOnlyStartAndStopKeysOnlyStop() {
		// Key 2 while stopped and key 1 while running both return false: each key acts in one
		// direction only, while the select button toggles.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));
		AppHost.settle();
		assertNotNull(FTPService.getServer());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));
		AppHost.settle();
		assertNotNull(FTPService.getServer());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2)));
		AppHost.settle();
		assertNull(FTPService.getServer());

		AppHost.press(activity, KeyEvent.KEYCODE_BUTTON_SELECT);
		assertNotNull(FTPService.getServer());
		AppHost.press(activity, KeyEvent.KEYCODE_BUTTON_SELECT);
		assertNull(FTPService.getServer());
	}

	@Test
	public void preferencesScreenShowsDefaultsAndItsValuesReachTheNextStart() throws Exception {
		// Start first so that connectionInfo is shown, then key 3 opens the preferences for a
		// result.
		AppHost.press(activity, KeyEvent.KEYCODE_1);
		AppHost.press(activity, KeyEvent.KEYCODE_3);
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		PreferenceActivity prefs = (PreferenceActivity) AppHost.open(open);
		assertEquals(PrefsActivity.class, prefs.getClass());
		// The preference screen holds six entries.
		assertEquals(6, prefs.getPreferenceScreen().getPreferenceCount());
		assertEquals("ftp", ((EditTextPreference) prefs.findPreference("username")).getText());
		((CheckBoxPreference) prefs.findPreference("readonly")).setChecked(true);
		((CheckBoxPreference) prefs.findPreference("anonymous")).setChecked(true);
		((EditTextPreference) prefs.findPreference("userpass")).setText("secret");
		// Delivering the result redraws the page through onActivityResult. The read-only row comes
		// last because readonly is now checked.
		shadowOf(activity).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertTrue(AppHost.text(activity, R.id.textView2).endsWith("Read only"));

		// Stop and start again, since changed preferences reach only the next start.
		AppHost.press(activity, KeyEvent.KEYCODE_2);
		AppHost.press(activity, KeyEvent.KEYCODE_1);
		FTPClient client = AppHost.login(port, "ftp", "secret");
		// The store fails because read-only leaves the user without WritePermission.
		assertFalse(client.storeFile("up.txt", new ByteArrayInputStream(new byte[] { 1 })));
		client.disconnect();
		// The old password no longer logs in.
		assertFalse(AppHost.connect(port).login("ftp", "ftp"));
		// The anonymous user exists now that anonymous login is on.
		AppHost.login(port, "anonymous", "guest@").disconnect();
	}

	@Test
	public void failedStartShowsErrorAndLeavesNoServer() throws Exception {
		// A non-numeric port makes parseInt throw inside createServer.
		AppHost.setPreference("port", "twenty-one");
		AppHost.press(activity, KeyEvent.KEYCODE_1);
		// press has already settled, so the service has started, failed and been destroyed.
		assertNull(FTPService.getServer());
		assertEquals(activity.getString(R.string.errorRunServer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.reset();
		// Holding the port makes the server's bind fail, the second path to a failed start.
		try (ServerSocket taken = new ServerSocket(port)) {
			AppHost.setPreference("port", String.valueOf(port));
			AppHost.press(activity, KeyEvent.KEYCODE_1);
			assertNull(FTPService.getServer());
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			// The page still offers Start because getServer is null.
			assertEquals("Start", AppHost.text(activity, R.id.textView3));
		}
	}

	/**
	 * ConnectException means nothing is listening on the port any more.
	 */
	static void assertRefused(int port) throws Exception {
		try {
			AppHost.connect(port);
			throw new AssertionError("port " + port + " still open");
		} catch (ConnectException expected) {
			// closed, as it should be
		}
	}
}
