/*
 * Base for the app's start receiver. A subclass's onReceive calls onReceiveImplementation, which
 * marks the start as coming from the widget, so a failure skips the activity's dialog.
 */
package com.torsatia.ftpserverlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts the FTP server on a broadcast, as the widget or another app sends it. */
public abstract class StartFtpServerLib extends BroadcastReceiver {

	protected void onReceiveImplementation(Context context, Intent intent, Class<?> activityClass, String updateAction) {
		context.startService(FTPService.startIntent(context, activityClass, updateAction, true));
	}
}
