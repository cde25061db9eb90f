/*
 * For each placed widget instance, builds a view from the scan-to-pay layout and wires its button
 * to open the splash activity with a scan-to-pay action. The result is pushed to the widget
 * manager for that instance id.
 */
package com.zalrinix.digx.mobile.android.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalrinix.digx.mobile.android.R;

/**
 * Class for Scan to Pay Widget
 */
public class AllCASAAccountsWidgets extends AppWidgetProvider {
	/**
	 * This holds the most recently built view. Each loop pass overwrites it, and it is only read
	 * within that same pass.
	 */
	RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int i = 0; i < appWidgetIds.length; i++) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.scan_to_pay_widget);

			// The activity to launch is resolved by name at run time rather than referenced as a
			// class literal.
			Class scanToPayActivity = null;
			try {
				scanToPayActivity = Class
						.forName("com.zalrinix.digx.mobile.android.SplashActivity");
			} catch (ClassNotFoundException e) {
			}
			Intent intent = new Intent(context, scanToPayActivity);
			intent.setAction("android.intent.action.scantopay");
			// Request code 0 and an equal intent are used for every widget id, so all instances
			// share one PendingIntent. FLAG_IMMUTABLE keeps its contents fixed once the launcher
			// holds it.
			PendingIntent scanToPayIntent = PendingIntent.getActivity(context,
					0, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(R.id.scanToPayBtn,scanToPayIntent);
			// Replaces the whole view of this widget id with the freshly built one.
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
