/*
 * Base for a receiver that keeps every widget of a provider in step. status and statusText are
 * resource ids the subclass chooses from the state, and all widgets get the same views.
 */
package com.torsatia.widgetutil;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** Redraws every widget of a provider, and on a tap hands the toggle on. */
public abstract class WidgetUtilIntentReceiver extends BroadcastReceiver {

	protected void onWidgetUpdate(Context context, Class<?> provider, String changeAction, int status, int statusText) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// All of the provider's ids get one update, so several copies of the widget never
		// disagree.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, provider)),
				WidgetUtilProvider.views(context, status, statusText, changeAction));
	}

	/** Shows the state about to come at once, then sends a broadcast to the receiver class startStopServiceName to reach it. */
	protected void onWidgetClick(Context context, Class<?> provider, String changeAction, String updateAction,
			int status, int statusText, String startStopServiceName) {
		// The widget is redrawn before the broadcast, so it shows the coming state while the
		// service is still starting, which is what WidgetTest sees. setClassName makes the
		// broadcast explicit to that one receiver in this package.
		onWidgetUpdate(context, provider, changeAction, status, statusText);
		context.sendBroadcast(new Intent().setClassName(context, startStopServiceName));
	}
}
