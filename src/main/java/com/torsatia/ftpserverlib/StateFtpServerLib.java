/*
 * Base for the state receiver. It starts and stops nothing; it only rebroadcasts updateAction so
 * that listeners redraw from FTPService.getServer.
 */
package com.torsatia.ftpserverlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Answers a state query by broadcasting updateAction, whose receivers read the server's state. */
public abstract class StateFtpServerLib extends BroadcastReceiver {

	protected void onReceiveImplementation(Context context, Intent intent, String updateAction) {
		context.sendBroadcast(new Intent(updateAction));
	}
}
