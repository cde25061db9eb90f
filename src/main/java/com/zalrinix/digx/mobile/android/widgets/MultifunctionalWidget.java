/*
 * On each update, pushes a fresh view of the multi-function layout to every placed instance of
 * this widget. No click handlers or data are attached, so the layout shows exactly as it is
 * defined.
 */
package com.zalrinix.digx.mobile.android.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.zalrinix.digx.mobile.android.R;

/**
 * Class for Multi function Widget
 */
public class MultifunctionalWidget extends AppWidgetProvider {
	RemoteViews views;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int i = 0; i < appWidgetIds.length; i++) {
			views = new RemoteViews(context.getPackageName(),
					R.layout.multi_functional_widget);
			// Each instance id gets its own newly built view object.
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}
