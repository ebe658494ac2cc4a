/*
 * Receives broadcasts and forwards each intent to the library's stop handler, supplying this app's
 * widget status-update action string.
 */
package com.torsatia.ftpserverprotv;

import android.content.Context;
import android.content.Intent;

import com.torsatia.ftpserverlib.StopFtpServerLib;

public class StopFtpServerProTv extends StopFtpServerLib
{
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveImplementation(context, intent, "com.torsatia.ftpserverprotv.widget.action.UPDATE_STATUS");
    }

}
