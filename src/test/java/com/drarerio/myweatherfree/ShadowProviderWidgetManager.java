/*
 * Host fix, not app code: Robolectric shadows only the id forms of updateAppWidget, so the
 * ComponentName form does nothing there. On Android it updates every widget of that provider;
 * this shadow does the same through the id form.
 */
package com.drarerio.myweatherfree;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowProviderWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// getAppWidgetIds lists the ids the shadow has bound to that provider; with none, the
		// array is empty and nothing is updated.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
