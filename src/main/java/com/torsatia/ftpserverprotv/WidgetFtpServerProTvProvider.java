/*
 * Refreshes the widget on update, choosing the on icon and the Stop label when
 * FTPService.getServer() returns non-null, and otherwise the off icon and the Start label.
 */
package com.torsatia.ftpserverprotv;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.torsatia.ftpserverlib.FTPService;
import com.torsatia.widgetutil.WidgetUtilProvider;

import org.apache.ftpserver.FtpServer;

public class WidgetFtpServerProTvProvider extends WidgetUtilProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        int status, statusText;

        FtpServer server = FTPService.getServer();
        status = (server != null) ? R.drawable.on : R.drawable.off;
        statusText = (server != null) ? R.string.str_stop : R.string.str_start;

        // This must equal WidgetFtpServerProTvIntentReceiver.ChangeStatusAction, or that
        // receiver's change-status branch will not match it.
        String sendAction = "com.torsatia.ftpserverprotv.widget.action.CHANGE_STATUS";
        onUpdateImplementation(context, appWidgetManager, appWidgetIds, WidgetFtpServerProTvProvider.class, status, statusText, sendAction);
    }

}
