/*
 * Broadcast receiver that passes every received intent to the library's shared handler, naming the
 * TV activity and this app's widget update action.
 */
package com.torsatia.ftpserverprotv;

import android.content.Context;
import android.content.Intent;

import com.torsatia.ftpserverlib.StartFtpServerLib;

public class StartFtpServerProTv extends StartFtpServerLib {

	@Override
	public void onReceive(final Context context, final Intent intent) {	
		onReceiveImplementation(context, intent, FtpserverprotvActivity.class, "com.torsatia.ftpserverprotv.widget.action.UPDATE_STATUS");
	}

}
