/*
 * Builds the single-image widget's RemoteViews. The provider's update and WidgetUtilIntentReceiver
 * both use views, so a launcher redraw and a state change produce the same layout.
 */
package com.torsatia.widgetutil;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/** A one-image widget that shows a status and broadcasts an action when tapped. */
public abstract class WidgetUtilProvider extends AppWidgetProvider {

	protected void onUpdateImplementation(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds,
			Class<?> provider, int status, int statusText, String sendAction) {
		appWidgetManager.updateAppWidget(appWidgetIds, views(context, status, statusText, sendAction));
	}

	/** The widget's views: the status drawable, described by statusText, that broadcasts sendAction when tapped. */
	static RemoteViews views(Context context, int status, int statusText, String sendAction) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetutil);
		views.setImageViewResource(R.id.widget_image, status);
		// The description also carries the state text, and the tests read it to tell Start from
		// Stop.
		views.setContentDescription(R.id.widget_image, context.getString(statusText));
		views.setOnClickPendingIntent(R.id.widget_image,
				PendingIntent.getBroadcast(context, 0, new Intent(sendAction), PendingIntent.FLAG_UPDATE_CURRENT));
		return views;
	}
}
