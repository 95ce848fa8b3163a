/*
 * Supplies the rows of a home-screen widget's list by reading a "from|to|route" choice saved for
 * this widget id, fetching that timetable and turning each entry into a RemoteViews row. onCreate
 * picks the row layout from the dark-theme preference, onDataSetChanged fills the shared items
 * list, and getCount and getViewAt then read from it. The list is loaded only while it is empty,
 * so later refreshes keep the first result.
 */
package za.co.cysato.gt.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.data.ScheduleEntry
import za.co.cysato.gt.ui.prefs.AppPreferences

internal class ScheduleWidgetFactory(private val ctx: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Falls back to 0 if the launching intent carries no widget id; this id then forms the
     * preferences key read in onDataSetChanged.
     */
    private val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
    private val items = ArrayList<ScheduleEntry>()
    private val cache = AppPreferences(ctx)
    private var currentRoute = "1"



    /**
     * Stays the light layout until onCreate reads the dark-theme preference.
     */
    private var layoutId = R.layout.schedule_widget_list_item

    override fun onCreate() {
        layoutId = if (cache.getBoolean(cache.widgetDarkThemeKey)) {
            R.layout.schedule_widget_list_item_dark
        } else {
            R.layout.schedule_widget_list_item
        }
    }

    override fun onDataSetChanged() {

        // Loads only while the list is empty; once filled, later data-change notifications leave
        // the rows unchanged.
        if (items.isEmpty()) {
            val sp = AppPreferences(ctx)
            // stored as "from|to|route" under the widget's id
            val key = "${sp.widgetIdKey}.$appWidgetId"
            val s = sp.getString(key)
            // Without a "|" nothing is loaded and the widget shows no rows; "A|B|3", for example,
            // gives from A, to B and route 3.
            if (s.contains("|")) {
                val dataSource = (ctx.applicationContext as GtBuddyApplication).dataSource
                val separated = s.split("|")
                val from = separated[0]
                val to = separated[1]
                currentRoute = separated[2]

                val results = dataSource.getTimetable(from, to, currentRoute)

                if (items.size > 0) {
                    items.clear()
                }
                items.addAll(results)
            }

        }
    }

    override fun onDestroy() {
    }

    override fun getCount(): Int = items.size

    override fun getViewAt(position: Int): RemoteViews {
        val views = RemoteViews(ctx.packageName, layoutId)
        val current = items[position]
        // The literal text "null", which the parser produces for an absent field, is shown as an
        // empty cell.
        val fromTime = "${if (current.fromTime != "null") current.fromTime else ""}"
        val toTime = "${if (current.toTime != "null") current.toTime else ""}"

        views.setTextViewText(R.id.from_time, fromTime)
        views.setTextViewText(R.id.to_time, toTime)
        views.setTextViewText(R.id.from_cars, current.fromCars)

        // The fill-in intent is empty, so a click on any row adds no row-specific extras.
        val fillInIntent = Intent()
        views.setOnClickFillInIntent(R.id.list_item, fillInIntent)
        return views
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Ids are list positions, which hasStableIds reports as stable.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }
}
