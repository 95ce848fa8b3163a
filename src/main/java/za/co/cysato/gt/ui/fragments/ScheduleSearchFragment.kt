/*
 * Shows a page where the user picks two stations and a day type, reports the choice through
 * ResultCallback, and lists past searches with a countdown to each one's next departure.
 * createView must run before show, because it inflates rootView and sets app. show then loads
 * stations, wires the spinners and buttons on the UI thread, and redraws the history. Each redraw
 * fades out the old rows, inflates new ones and restarts a single-thread scheduler that refreshes
 * the countdowns every 15 seconds. hide stops that scheduler.
 */
package za.co.cysato.gt.ui.fragments

import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.runOnUiThread
import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.adapter.PageView
import za.co.cysato.gt.ui.adapter.StationAdapter
import za.co.cysato.gt.ui.adapter.StationNameAdapter
import za.co.cysato.gt.ui.data.MapDataStore
import za.co.cysato.gt.ui.data.ScheduleEntry
import za.co.cysato.gt.ui.data.SearchCache
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.prefs.AppPreferences
import za.co.cysato.gt.ui.util.DensityKt.dpToPx
import za.co.cysato.gt.ui.util.CalendarKt.formatTimeDifference
import za.co.cysato.gt.ui.util.CalendarKt.getDayType
import za.co.cysato.gt.ui.util.CalendarKt.setTimeOfDay
import za.co.cysato.gt.ui.util.ViewAnimationsKt.hideWithAnimation
import za.co.cysato.gt.ui.util.ViewAnimationsKt.showWithAnimation
import za.co.cysato.gt.ui.widget.TypefacedTextView

/**
 * Built by the caller with a Context and a ResultCallback that receives every search, whether it
 * comes from the search button or from a tapped history row.
 */
class ScheduleSearchFragment(
    val context: Context,
    val callback: ResultCallback
) : PageView {
    private lateinit var rootView: View
    private var darkTheme: Boolean = false
    private var app: GtBuddyApplication? = null
    private var scheduler: ScheduledExecutorService? = null

    /**
     * Both station spinners were given the same stations list in loadStations, so their positions
     * index straight into it. The day type is the spinner position as a string: "0" for weekend
     * and "1" for weekday. A station with no id is sent as "0". After reporting, the search is
     * saved and the history is redrawn, which also restarts the countdown scheduler.
     */
    private val searchClickListener = View.OnClickListener {
        val fromStation = stations[rootView.findViewById<AppCompatSpinner>(R.id.from_station).selectedItemPosition]
        val toStation = stations[rootView.findViewById<AppCompatSpinner>(R.id.to_station).selectedItemPosition]
        val fromStationId = (fromStation.id ?: 0).toString()
        val toStationId = (toStation.id ?: 0).toString()
        val weekday = rootView.findViewById<AppCompatSpinner>(R.id.weekday_weekend).selectedItemPosition.toString()
        callback.onResult(
            fromStation.shortName ?: "",
            toStation.shortName ?: "",
            fromStationId,
            toStationId,
            weekday
        )
        history?.saveSearch(fromStation.shortName ?: "", toStation.shortName ?: "", fromStationId, toStationId, weekday)
        refreshHistory()
    }
    private var stations: List<TrainStation> = arrayListOf()
    private var history: MapDataStore? = null
    private val refreshIntervalSeconds = 15L

    /**
     * Both positions are read before either is set, so neither value is lost during the swap.
     */
    private val flipClickListener = View.OnClickListener {
        val to = rootView.findViewById<AppCompatSpinner>(R.id.to_station).selectedItemPosition
        val from = rootView.findViewById<AppCompatSpinner>(R.id.from_station).selectedItemPosition
        rootView.findViewById<AppCompatSpinner>(R.id.to_station).setSelection(from)
        rootView.findViewById<AppCompatSpinner>(R.id.from_station).setSelection(to)
    }

    /**
     * The delete icon's tag holds the row's mapId, which is set in createHistoryPopulator. The
     * entry is removed from the store and the list is rebuilt.
     */
    private val historyClickListener= View.OnClickListener {
        val tag = it.tag as String
        history?.deleteMapEntries(tag)
        refreshHistory()
    }

    /**
     * shutdownNow on the previous executor keeps only one updater alive, which then serves the
     * newest row views only. Today's day type is computed once, when scheduling, and not on each
     * tick. The initial delay of 0 fills the countdowns at once.
     */
    private fun scheduleDepartureUpdates(views: ArrayList<View>) {
        val dataStore = app?.dataSource
        val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val weekday = getDayType(Calendar.getInstance())
        scheduler?.shutdownNow()
        scheduler = Executors.newSingleThreadScheduledExecutor()
        scheduler?.scheduleAtFixedRate({
            views.forEach { view ->
                val cache = view.getTag(R.string.item_view_tag) as SearchCache
                // Only rows whose saved day type matches today get a countdown, so a weekend
                // search shows none on a weekday.
                if (cache.weekday.toInt() == weekday) {
                    val schedule = dataStore?.getTimetable(cache.fromStationId, cache.toStationId, cache.weekday)
                            ?: mutableListOf()
                    var nextSchedule: ScheduleEntry? = null
                    // Keeps the first entry, in list order, whose departure time on today's date
                    // is later than now. For example, with entries 06:10, 07:30 and 08:45 at
                    // 07:00, 07:30 is chosen.
                    schedule.forEach {
                        // Parse time of the departure on the departure day
                        val dateOfJourneyStart = dateFormat.parse(it.fromTime)
                        val startTime = setTimeOfDay(Calendar
                                .getInstance(), dateOfJourneyStart)
                        if (Calendar.getInstance().before(startTime) && nextSchedule == null) {
                            nextSchedule = it
                        }
                    }
                    // View changes are posted to the UI thread. If no departure remains today,
                    // nextSchedule stays null and the row's text is not touched.
                    context.runOnUiThread {
                        nextSchedule?.fromTime?.let { depart ->
                            // Parse time of the departure on the departure day, with a formatter of
                            // this thread's own: the scheduler thread is parsing with dateFormat.
                            val dateOfJourneyStart = SimpleDateFormat("HH:mm", Locale.getDefault()).parse(depart)
                            val startTime = setTimeOfDay(Calendar
                                    .getInstance(), dateOfJourneyStart)

                            val timeMsg = "Next departure - ${formatTimeDifference(
                                startTime,
                                Calendar.getInstance()
                            )}"
                            view.findViewById<TextView>(R.id.time).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.time).text = timeMsg
                        }
                    }
                }
            }
        }, 0, refreshIntervalSeconds, TimeUnit.SECONDS)
    }

    /**
     * Each fade-out callback increments count, and only the last one clears the layout and builds
     * the new rows. With 3 children, count goes from 1 to 2 to 3, and the third callback sees
     * count == childCount. The loop runs to childCount inclusive, and getChildAt returns null for
     * that index, so ?.let skips it.
     */
    private fun animateOutHistory(connections: List<SearchCache>) {
        val animCallback = createHistoryPopulator(connections)

        val childCount = rootView.findViewById<LinearLayout>(R.id.history_layout).childCount

        // If there are no children, just show animation
        if (childCount > 0) {
            var count = 1

            for (i in 0..childCount) {
                // Keep checking to see if we are at last child
                rootView.findViewById<LinearLayout>(R.id.history_layout).getChildAt(i)?.let { hideWithAnimation(it, R.anim.fade_out_to_right, 0, {
                    // Only remove view once it has been animated out
                    if (count == childCount) {
                        rootView.findViewById<LinearLayout>(R.id.history_layout).removeAllViews()
                        animCallback()
                    } else {
                        count++
                    }
                }) }
            }
        } else {
            animCallback()
        }
    }

    /**
     * Returned as a lambda so the new rows are built only after the old ones have animated out.
     * Each row carries its mapId as the plain tag and its SearchCache under item_view_tag, which
     * the scheduler reads back.
     */
    private fun createHistoryPopulator(connections: List<SearchCache>): () -> Unit {
        return {
            val views = arrayListOf<View>()
            val inflater = LayoutInflater.from(context)
            connections.forEach { connection ->
                val resId = if (darkTheme) R.layout.cache_entry_dark else R.layout.cache_entry
                // rootView is passed only to supply layout params. The view is attached to
                // history_layout further down, not here.
                val view = inflater.inflate(resId, rootView as ViewGroup, false)
                view.findViewById<TextView>(R.id.title_text).text =
                    searchText(connection.fromStation, connection.toStation, connection.weekday)
                view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_history_black)
                view.findViewById<ImageView>(R.id.icon).setBackgroundResource(R.drawable.circle_green)
                view.tag = connection.mapId
                view.findViewById<ImageView>(R.id.delete_image).tag = connection.mapId
                view.findViewById<ImageView>(R.id.delete_image).setOnClickListener(historyClickListener)
                view.setTag(R.string.item_view_tag, connection)
                view.setOnClickListener {
                    callback.onResult(
                            connection.fromStation,
                            connection.toStation,
                            connection.fromStationId,
                            connection.toStationId,
                            connection.weekday
                    )
                }
                views.add(view)

                rootView.findViewById<LinearLayout>(R.id.history_layout).addView(view)
                showWithAnimation(view, R.anim.fade_in_from_top, 300)
            }

            // The updater is restarted with the freshly built views, so the detached old rows stop
            // being updated.
            scheduleDepartureUpdates(views)
        }
    }

    /**
     * The MapDataStore is created before loadStations, because loadStations calls refreshHistory,
     * which does nothing while history is null.
     */
    private fun initViews() {
        history = MapDataStore(context)

        ViewCompat.setElevation(rootView.findViewById<CardView>(R.id.search_card), dpToPx(4, context))
        ViewCompat.setElevation(rootView.findViewById<TextView>(R.id.search_button), dpToPx(3, context))

        loadStations()

        showWithAnimation(rootView.findViewById<CardView>(R.id.search_card), R.anim.fade_in, 300)
    }

    private fun loadStations() {
        // The result is delivered through a callback, and all view work inside it is posted to the
        // UI thread. refreshHistory below runs without waiting for the stations to load.
        app?.dataSource?.loadStations { result ->
            stations = result
            context.runOnUiThread {
                val resId = if (darkTheme) R.layout.spinner_list_item_dark else R.layout.spinner_list_item
                rootView.findViewById<AppCompatSpinner>(R.id.from_station).adapter =
                    StationAdapter(context, result, resId)
                rootView.findViewById<AppCompatSpinner>(R.id.to_station).adapter =
                    StationAdapter(context, result, resId)
                rootView.findViewById<AppCompatSpinner>(R.id.weekday_weekend).adapter =
                    StationNameAdapter(context, listOf("Weekend", "Weekday"), resId)

                rootView.findViewById<AppCompatSpinner>(R.id.from_station).setSelection(0)
                // By default the search goes from the first station in the list to the last one.
                rootView.findViewById<AppCompatSpinner>(R.id.to_station).setSelection(result.size - 1)
                // getDayType's result is used directly as an index into the list above, so 0
                // selects Weekend and 1 selects Weekday.
                rootView.findViewById<AppCompatSpinner>(R.id.weekday_weekend).setSelection(getDayType(Calendar.getInstance()))
                rootView.findViewById<TextView>(R.id.search_button).setOnClickListener(searchClickListener)
                rootView.findViewById<ImageView>(R.id.flip_image).setOnClickListener(flipClickListener)
            }
        }
        refreshHistory()
    }

    /**
     * animateOutHistory runs even when the list is empty, so the old rows still fade out and are
     * removed. The title is hidden with no rows and fades in otherwise.
     */
    private fun refreshHistory() {
        history?.let { store ->
            val connections = store.getAllSearches()
            animateOutHistory(connections)
            if (connections.isEmpty()) {
                rootView.findViewById<TypefacedTextView>(R.id.history_title).visibility = View.GONE
            } else {
                showWithAnimation(rootView.findViewById<TypefacedTextView>(R.id.history_title), R.anim.fade_in, 100)
            }
        }
    }

    /**
     * The dark-theme flag chosen here also decides the layouts that later rows and spinner items
     * are inflated from.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val prefs = AppPreferences(context)
        darkTheme = prefs.getBoolean(prefs.getDarkThemeKey())
        rootView = inflater.inflate(
            if (prefs.getBoolean(prefs.getDarkThemeKey())) R.layout.fragment_schedule_search_dark else R.layout.fragment_schedule_search,
            container,
            false)
        app = context.applicationContext as GtBuddyApplication
        return rootView
    }

    override fun show() {
        // When view is initially set
        initViews()
    }

    /**
     * shutdownNow stops further ticks and interrupts a tick that is running. Views already posted
     * to the UI thread may still update once.
     */
    override fun hide() {
        // When view is exiting
        scheduler?.shutdownNow()
    }

    companion object {
        /** A search as its history row and widget title show it: "From to To - weekdays". */
        @JvmStatic
        fun searchText(fromStation: String, toStation: String, weekday: String): String {
            // Any value other than "1" reads as weekend, so "0" gives "A to B - weekend".
            val weekdayText = if (weekday == "1") "weekdays" else "weekend"
            return "$fromStation to $toStation - $weekdayText"
        }
    }
}
