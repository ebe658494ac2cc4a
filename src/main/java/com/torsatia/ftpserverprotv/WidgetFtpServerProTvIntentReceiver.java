/*
 * Handles the widget's two broadcast actions and treats a non-null FTPService.getServer() as
 * "server running". A change-status broadcast shows the state the widget is switching to and
 * passes the stop or start receiver class name to onWidgetClick. An update-status broadcast
 * redraws the widget with the current state and can open the main activity to report a failed
 * start.
 */
package com.torsatia.ftpserverprotv;

import android.content.Context;
import android.content.Intent;

import com.torsatia.ftpserverlib.FTPService;
import com.torsatia.widgetutil.WidgetUtilIntentReceiver;

import org.apache.ftpserver.FtpServer;

public class WidgetFtpServerProTvIntentReceiver extends WidgetUtilIntentReceiver
{
    public static final String ChangeStatusAction = "com.torsatia.ftpserverprotv.widget.action.CHANGE_STATUS";
    public static final String UpdateStatusAction = "com.torsatia.ftpserverprotv.widget.action.UPDATE_STATUS";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int status, statusText;

        FtpServer server = FTPService.getServer();

        if (intent.getAction().equals(ChangeStatusAction))
        {
            // These are inverted relative to the current state because the server is about to be
            // toggled: a running server (non-null) gets the off icon and the Start label.
            status = (server != null) ? R.drawable.off : R.drawable.on;
            statusText = (server != null) ? R.string.str_start : R.string.str_stop;

            String startStopServiceName = (server != null) ? "com.torsatia.ftpserverprotv.StopFtpServerProTv" :
                    "com.torsatia.ftpserverprotv.StartFtpServerProTv";
            onWidgetClick(context, WidgetFtpServerProTvProvider.class, ChangeStatusAction, UpdateStatusAction, status, statusText, startStopServiceName);
        } else if (intent.getAction().equals(UpdateStatusAction))
        {
            status = (server != null) ? R.drawable.on : R.drawable.off;
            statusText = (server != null) ? R.string.str_stop : R.string.str_start;
            onWidgetUpdate(context, WidgetFtpServerProTvProvider.class, ChangeStatusAction, status, statusText);
            boolean startedFromWidget = intent.getBooleanExtra("startedFromWidget", false);
            boolean serviceStartOk = intent.getBooleanExtra("serviceStartOk", true);
            // The error screen opens only when the server is still null, startedFromWidget is true
            // and serviceStartOk is false. A missing serviceStartOk defaults to true, so no error
            // is shown.
            if ((server == null) && (startedFromWidget) && (!serviceStartOk))
            {
                Intent startErrorIntent = new Intent(context, FtpserverprotvActivity.class);
                startErrorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startErrorIntent.putExtra("startFromWidgetError", true);
                context.startActivity(startErrorIntent);
            }
        }
    }
}
