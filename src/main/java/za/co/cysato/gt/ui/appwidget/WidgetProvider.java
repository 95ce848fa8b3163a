/*
 * Drives the home-screen schedule widget. On an update broadcast, onReceive first tells the
 * manager that the list data of every widget instance has changed, then lets the base class
 * dispatch to onUpdate. onUpdate rebuilds each instance's RemoteViews: a theme from preferences, a
 * title stored under a per-widget key, a list backed by WidgetService, and a click template that
 * opens MainActivity.
 */
package za.co.cysato.gt.ui.appwidget;

import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import za.co.cysato.gt.ui.MainActivity;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.prefs.AppPreferences;

/**
 * Provide the Widget Listing
 */

public final class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        if (Intrinsics.areEqual(intent.getAction(), AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            int[] appWidgetIds = mgr.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            // When no instances of this provider exist, nothing is notified.
            if (appWidgetIds != null && appWidgetIds.length != 0) {
                mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view);
                AppPreferences prefs = new AppPreferences(context);
                // The key is built as widgetIdKey, then ".", the id and ".name"; for a widget id
                // of 42 it ends in ".42.name". Only the first instance's id is used here.
                String titleKey = prefs.getWidgetIdKey() + '.' + appWidgetIds[0] + ".name";
                String title = prefs.getString(titleKey);
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                rv.setTextViewText(R.id.title, title);
            }
        }
        // The base class dispatches the update action to onUpdate, so the data-change notification
        // above happens before the views are rebuilt.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appWidgetManager, "appWidgetManager");
        Intrinsics.checkParameterIsNotNull(appWidgetIds, "appWidgetIds");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        AppPreferences prefs = new AppPreferences(context);
        for (int id : appWidgetIds) {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Intent equality ignores extras, so setting the intent's own URI as its data makes
            // each widget's service intent distinct, and each id gets its own list factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            int newLayoutResource = prefs.getBoolean(prefs.getWidgetDarkThemeKey()) ? R.layout.widget_layout_dark : R.layout.widget_layout;
            RemoteViews rv = new RemoteViews(context.getPackageName(), newLayoutResource);
            rv.setRemoteAdapter(R.id.list_view, intent);
            String title = prefs.getString(prefs.getWidgetIdKey() + '.' + id + ".name");
            Intent contentIntent = new Intent(context, MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent shared by all
            // widgets. It is mutable so that fill-in intents from list items can be merged into
            // this template.
            PendingIntent mainIntent = PendingIntent.getActivity(context, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            rv.setTextViewText(R.id.title, title);
            rv.setPendingIntentTemplate(R.id.list_view, mainIntent);
            appWidgetManager.updateAppWidget(id, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
