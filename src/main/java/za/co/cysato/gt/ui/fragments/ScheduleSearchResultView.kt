/*
 * Shows the timetable between two stations as a scrolling list. createView inflates the layout and
 * keeps its root, so it must run before searchSchedule. Each search builds a fresh adapter and
 * layout manager, shows a progress indicator and asks the application's data source for the
 * entries. When they arrive, the work moves to the UI thread to fill the adapter, hide the
 * progress indicator and, for today's schedule, scroll to the first trip not yet departed.
 */
package za.co.cysato.gt.ui.fragments

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import org.jetbrains.anko.runOnUiThread
import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.adapter.PageView
import za.co.cysato.gt.ui.adapter.ScheduleAdapter
import za.co.cysato.gt.ui.prefs.AppPreferences
import za.co.cysato.gt.ui.util.countUpcomingTrips
import za.co.cysato.gt.ui.util.CalendarKt.getDayType
import java.util.Calendar

class ScheduleSearchResultView(val context: Context, private val callback: ResultCallback) : PageView {
    override fun show() {
    }

    override fun hide() {
    }

    /**
     * Set only in createView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        rootView = inflater.inflate(R.layout.fragment_schedule_search_result, container, false)
        return rootView
    }

    fun searchSchedule(fromStationId: String, toStationId: String, timeOfWeek: String) {
        val app = context.applicationContext as GtBuddyApplication
        val prefs = AppPreferences(context)
        // The adapter gets the dark theme preference and a click handler that does nothing.
        val adapter = ScheduleAdapter(context, prefs.getBoolean(prefs.darkThemeKey), {})
        // timeOfWeek must hold an integer, since toInt throws NumberFormatException otherwise; the
        // number is compared with the day type of the current date.
        val daySelection = timeOfWeek.toInt()
        val currentDayOfWeek = getDayType(Calendar.getInstance())
        rootView.findViewById<RecyclerView>(R.id.schedule_recycler).adapter = adapter
        rootView.findViewById<RecyclerView>(R.id.schedule_recycler).layoutManager = LinearLayoutManager(context)
        rootView.findViewById<View>(R.id.search_result_progress).visibility = View.VISIBLE
        // countUpcomingTrips gives the index of the first trip after now: with trips at 06:00,
        // 07:00 and 08:00 and a clock of 07:30 it is 2, the 08:00 row.
        app.dataSource.loadFareTimetable(fromStationId, toStationId, timeOfWeek, { entries ->
            val currentScheduleIndex = entries.countUpcomingTrips()
            context.runOnUiThread {
                val isTodaySelected = daySelection == currentDayOfWeek
                adapter.setItems(entries, isTodaySelected)
                rootView.findViewById<View>(R.id.search_result_progress).visibility = View.GONE
                // Only today's schedule is scrolled to the trips still ahead
                if (isTodaySelected) {
                    rootView.findViewById<RecyclerView>(R.id.schedule_recycler).layoutManager.scrollToPosition(currentScheduleIndex)
                }
            }
        })
    }
}
