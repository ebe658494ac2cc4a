/*
 * Receives broadcasts and passes each intent to the library's state handler, along with this app's
 * widget status-update action string.
 */
package com.torsatia.ftpserverprotv;

import android.content.Context;
import android.content.Intent;

import com.torsatia.ftpserverlib.StateFtpServerLib;

public class StateFtpServerProTv extends StateFtpServerLib
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        onReceiveImplementation(context, intent, "com.torsatia.ftpserverprotv.widget.action.UPDATE_STATUS");
    }
}
