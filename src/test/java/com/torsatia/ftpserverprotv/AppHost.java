/*
 * Keeps one ServiceController per service class name across calls, so a second start reaches the
 * running service just as it would on a device. settle is the single pump that the other helpers
 * end with: it handles stop requests, then start requests, then main-looper tasks one at a time,
 * until all three are empty. Tests call stopAll afterwards, because the static map and
 * FTPService's static server would otherwise carry a running server into the next test. The
 * remaining helpers set preferences, pick a free port and connect FTP clients to the real sockets
 * the server opens.
 */
package com.torsatia.ftpserverprotv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part that Robolectric leaves out: launches activities as the launcher does,
 * runs the services that the app starts and stops, and delivers what waits on the main looper.
 */
public final class AppHost {
	/**
	 * Keyed by the class name in the intent's component. An entry exists only while that service
	 * is created and not yet destroyed.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	private AppHost() {
	}

	/** Opens the activity that the manifest names for the launcher category, as the launcher does. */
	public static Activity launch(String category) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
		// resolveActivity finds the manifest activity for ACTION_MAIN plus the category. A
		// category with no such activity would make this throw a NullPointerException.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		intent.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return open(intent);
	}

	/** Opens the activity that intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs the create, start, resume and visible steps, so the subclass's postOnCreate
		// has run before settle delivers anything it posted.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs started and stopped services and the main looper until nothing is left to do. */
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (true) {
			// The system runs a start or stop before what the app posts or broadcasts after it,
			// so the looper runs one task at a time.
			Intent stopped = shadowOf(app).getNextStoppedService();
			// Started services are considered only when no stop is waiting, so a stop queued
			// before a start is handled first.
			Intent started = stopped == null ? shadowOf(app).getNextStartedService() : null;
			if (stopped != null) {
				ServiceController<? extends Service> controller = services.remove(stopped.getComponent().getClassName());
				// A stop for a service that was never started here is ignored.
				if (controller != null) {
					controller.destroy();
				}
			} else if (started != null) {
				startCommand(started);
			} else if (looper.isIdle()) {
				return;
			} else {
				looper.runOneTask();
			}
		}
	}

	/** Creates the service that intent names unless it runs, and hands it the intent. */
	@SuppressWarnings("unchecked")
	private static void startCommand(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				// Built with the first intent. Later starts reuse this controller instead of
				// creating the service again.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		// withIntent swaps in this start's intent so onStartCommand reads its extras. flags and
		// the start id are both 0.
		controller.withIntent(intent).startCommand(0, 0);
		// A Robolectric service that calls stopSelf is not destroyed on its own, so a failed
		// FTPService start is destroyed here, running onDestroy as the system would.
		if (shadowOf(controller.get()).isStoppedBySelf()) {
			services.remove(name).destroy();
		}
	}

	/** Destroys every service still running, so the next test starts with none. */
	public static void stopAll() {
		for (ServiceController<? extends Service> controller : services.values()) {
			// destroy runs each service's onDestroy, which for FTPService stops the FTP server and
			// clears its static field.
			controller.destroy();
		}
		services.clear();
	}

	/** Presses and releases a key on the activity's window. */
	public static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Going through dispatchKeyEvent lets the flow and the activity's onKeyDown see the key as
		// they would on a device.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	/** What the main page shows: the indicator's title, textView3 and textView2. */
	public static String screen(Activity activity) {
		// text casts viewflowindic to a TextView, and it shows the current page title, so the
		// first row reads Server or About.
		return text(activity, R.id.viewflowindic) + "\n" + text(activity, R.id.textView3) + "\n" + text(activity, R.id.textView2);
	}

	public static void setPreference(String key, String value) {
		// commit writes synchronously, so the next service start reads the new value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** Sets the server's port to one that is free now, and returns it. */
	public static int useFreePort() throws IOException {
		// Port 0 lets the system choose a free port. The socket closes on return, so the port is
		// free again when the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			setPreference("port", String.valueOf(socket.getLocalPort()));
			return socket.getLocalPort();
		}
	}

	public static FTPClient connect(int port) throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", port);
		return client;
	}

	/** An FTP client logged in on this machine's port, in passive binary mode. */
	public static FTPClient login(int port, String user, String password) throws IOException {
		FTPClient client = connect(port);
		if (!client.login(user, password)) {
			throw new AssertionError(user + " could not log in: " + client.getReplyString());
		}
		// Passive mode makes the client open the data connections itself, which the file transfers
		// in the tests use.
		client.enterLocalPassiveMode();
		client.setFileType(FTP.BINARY_FILE_TYPE);
		return client;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
