/*
 * Shows the server's state on the server page and keeps it current. A receiver registered for the
 * subclass's update action redraws the page each time that action is broadcast, and opens an error
 * dialog when a start made here failed. The running state is never stored in the activity:
 * showState reads FTPService.getServer every time. The start/stop click starts the service with
 * this activity as the notification target, or stops it. showState finds views by id, so the
 * content view must exist before postOnCreate runs.
 */
package com.torsatia.ftpserverlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.taptwo.android.widget.ViewFlow;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The main screen: a page that starts and stops the FTP server and shows how to connect, and an
 * about page. The subclass sets the content view and viewFlow, then calls postOnCreate.
 */
public abstract class MainActivity extends Activity {
	protected ViewFlow viewFlow;

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showState();
			// Widget starts report failure another way, so only a failed start made from the
			// activity opens the dialog. The default of true means a broadcast without the extra,
			// such as one after a stop, never opens it.
			if (!intent.getBooleanExtra("startedFromWidget", false) && !intent.getBooleanExtra("serviceStartOk", true)) {
				showStartError();
			}
		}
	};

	/** Shows the server's state and listens for its changes; the subclass's onCreate calls it last. */
	protected void postOnCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(updateReceiver, new IntentFilter(getUpdateWidgetAction()));
		showState();
		// This extra is set on the intent that opens the activity after a widget start has failed,
		// as WidgetTest checks.
		if (getIntent().getBooleanExtra("startFromWidgetError", false)) {
			showStartError();
		}
	}

	/** Starts the server when none runs, else stops it. */
	public void startStopClickHandler(View view) {
		if (FTPService.getServer() == null) {
			// getClass() is the concrete subclass, so tapping the notification reopens this same
			// screen.
			startService(FTPService.startIntent(this, getClass(), getUpdateWidgetAction(), false));
		} else {
			FTPService.stop(this, getUpdateWidgetAction());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flow sees keys first, which is how the D-pad pages between server and about. Keys it
		// does not consume go to the activity.
		return viewFlow.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity, such as the preferences screen, may have changed what
		// connectionInfo shows, so the page is redrawn whatever the result.
		showState();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/** The action that the service broadcasts after a start or stop. */
	protected abstract String getUpdateWidgetAction();

	private void showState() {
		// Read fresh each time so the page never shows a stale state.
		boolean running = FTPService.getServer() != null;
		((ImageView) findViewById(R.id.imageView1)).setImageResource(running ? R.drawable.on : R.drawable.off);
		((TextView) findViewById(R.id.textView3)).setText(running ? R.string.str_stop : R.string.str_start);
		((TextView) findViewById(R.id.textView2)).setText(running ? connectionInfo() : "");
	}

	/** Where and how to connect: the address, the login, the home directory and read-only. */
	private String connectionInfo() {
		String address = localAddress();
		// With no usable address, the page shows a can't-connect message instead of a URL.
		if (address == null) {
			return getString(R.string.notConnect);
		}
		SharedPreferences prefs = FTPService.preferences(this);
		StringBuilder info = new StringBuilder("ftp://" + address + ":" + prefs.getString("port", ""));
		info.append('\n').append(getString(R.string.conf_username, prefs.getString("username", "")));
		info.append('\n').append(getString(R.string.conf_userpass, prefs.getString("userpass", "")));
		info.append('\n').append(getString(prefs.getBoolean("anonymous", false)
				? R.string.conf_anonymous_enabled : R.string.conf_anonymous_disenabled));
		info.append('\n').append(getString(R.string.conf_home_directory, FTPService.homeDirectory(prefs)));
		if (prefs.getBoolean("readonly", false)) {
			info.append('\n').append(getString(R.string.conf_read_only));
		}
		return info.toString();
	}

	/** This device's first IPv4 address other than loopback, or null when it has none. */
	private static String localAddress() {
		try {
			// Returns the first match in the enumeration's order, so on a device with several
			// interfaces that order decides which address is shown.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// no address to show
		}
		return null;
	}

	private void showStartError() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(R.string.errorRunServer)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
