/*
 * Keeps one Apache FtpServer in a static field for as long as the service lives. onStartCommand
 * builds the server from the shared preferences, starts it, moves to the foreground with a
 * notification, and then broadcasts the caller's update action with a flag saying whether a server
 * now runs. Other classes hold no state of their own: they read getServer after that broadcast.
 * stop and onDestroy undo a start, because destroying the service stops the server and clears the
 * field. Starts must go through startIntent, since onStartCommand reads the three extras it
 * writes.
 */
package com.torsatia.ftpserverlib;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the FTP server, built from the preferences of R.xml.preference, while the service lives.
 * After each start attempt it broadcasts the update action that its starter handed it.
 */
public class FTPService extends Service {
	/**
	 * Keys that startIntent writes and onStartCommand reads. The startedFromWidget key is spelled
	 * out in both places and copied onto the update broadcast.
	 */
	private static final String EXTRA_ACTIVITY = "activityClass";
	private static final String EXTRA_UPDATE_ACTION = "updateAction";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Shared by every caller in the process. It is non-null only between a successful start and
	 * onDestroy, so callers treat null as stopped.
	 */
	private static FtpServer server;

	/** The server that runs, or null when none does. */
	public static FtpServer getServer() {
		return server;
	}

	/** The intent that starts the service; activityClass opens from its notification. */
	static Intent startIntent(Context context, Class<?> activityClass, String updateAction, boolean startedFromWidget) {
		return new Intent(context, FTPService.class)
				.putExtra(EXTRA_ACTIVITY, activityClass)
				.putExtra(EXTRA_UPDATE_ACTION, updateAction)
				.putExtra("startedFromWidget", startedFromWidget);
	}

	/** Stops the service and broadcasts updateAction, so that what shows the state redraws. */
	static void stop(Context context, String updateAction) {
		context.stopService(new Intent(context, FTPService.class));
		context.sendBroadcast(new Intent(updateAction));
	}

	/** The preferences, with the defaults of R.xml.preference where none is set yet. */
	static SharedPreferences preferences(Context context) {
		// With readAgain false, defaults are written only on the first call, so values edited
		// later in PrefsActivity are never overwritten here.
		PreferenceManager.setDefaultValues(context, R.xml.preference, false);
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The home directory that the preferences name; empty means the external storage root. */
	static File homeDirectory(SharedPreferences prefs) {
		String dir = prefs.getString("homedir", "");
		// Example: homedir "/sdcard/ftp" gives that path, while the default empty string gives the
		// storage root, where the tests find their uploads.
		return dir.isEmpty() ? Environment.getExternalStorageDirectory() : new File(dir);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while a server already runs skips creation and only repeats the broadcast, so a
		// repeated start reports the state without restarting anything.
		if (server == null) {
			try {
				FtpServer created = createServer(preferences(this));
				// server is assigned only after start() returns, so a failure in createServer or
				// start leaves it null and the broadcast below reports false.
				created.start();
				server = created;
				startForeground(NOTIFICATION_ID, notification((Class<?>) intent.getSerializableExtra(EXTRA_ACTIVITY)));
			} catch (Exception e) {
				// Any failure, such as a non-numeric port or a port already in use, ends the
				// service without a server. onDestroy then finds nothing to stop.
				stopSelf();
			}
		}
		// Sent after every start command, whether it succeeded or not. serviceStartOk is true only
		// when a server runs now.
		Intent update = new Intent(intent.getStringExtra(EXTRA_UPDATE_ACTION));
		update.putExtra("startedFromWidget", intent.getBooleanExtra("startedFromWidget", false));
		update.putExtra("serviceStartOk", server != null);
		sendBroadcast(update);
		// Not sticky: if the process dies, the system does not restart the service, so no server
		// comes back without a new start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Guarded because onDestroy also follows a failed start, when no server was created.
		if (server != null) {
			server.stop();
			server = null;
		}
		stopForeground(true);
		super.onDestroy();
	}

	private static FtpServer createServer(SharedPreferences prefs) throws Exception {
		ListenerFactory listener = new ListenerFactory();
		// Integer.parseInt throws on the empty default or on text such as "twenty-one".
		// onStartCommand catches that as a failed start.
		listener.setPort(Integer.parseInt(prefs.getString("port", "")));
		boolean anonymous = prefs.getBoolean("anonymous", false);
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setAnonymousLoginEnabled(anonymous);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setConnectionConfig(connections.createConnectionConfig());
		List<Authority> authorities = new ArrayList<Authority>();
		// The same list goes to the named user and to anonymous, so read-only applies to both. An
		// empty list means no WritePermission, and uploads are refused.
		if (!prefs.getBoolean("readonly", false)) {
			authorities.add(new WritePermission());
		}
		String home = homeDirectory(prefs).getAbsolutePath();
		factory.getUserManager().save(user(prefs.getString("username", ""), prefs.getString("userpass", ""), home, authorities));
		if (anonymous) {
			// Saved only when anonymous login is enabled, so with it off no user named anonymous
			// exists. This user gets no password.
			factory.getUserManager().save(user("anonymous", null, home, authorities));
		}
		return factory.createServer();
	}

	private static BaseUser user(String name, String password, String home, List<Authority> authorities) {
		BaseUser user = new BaseUser();
		user.setName(name);
		user.setPassword(password);
		user.setHomeDirectory(home);
		user.setAuthorities(authorities);
		return user;
	}

	private Notification notification(Class<?> activityClass) {
		// Request code 0 with FLAG_UPDATE_CURRENT means a later start updates the extras of the
		// same pending intent rather than adding another one.
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, activityClass), PendingIntent.FLAG_UPDATE_CURRENT);
		return new Notification.Builder(this)
				.setContentTitle(getString(R.string.notification_started_title))
				.setContentText(getString(R.string.notification_started_text))
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(open)
				.build();
	}
}
