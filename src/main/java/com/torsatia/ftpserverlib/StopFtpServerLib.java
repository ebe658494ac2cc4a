/*
 * Base for the stop receiver. FTPService.stop both stops the service and broadcasts updateAction.
 */
package com.torsatia.ftpserverlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stops the FTP server on a broadcast and tells updateAction's receivers. */
public abstract class StopFtpServerLib extends BroadcastReceiver {

	protected void onReceiveImplementation(Context context, Intent intent, String updateAction) {
		FTPService.stop(context, updateAction);
	}
}
