/*
 * Runs the schedule screen as a two-page pager that cannot be swiped: a search page at index 0 and
 * a results page at index 1. The search page reports the user's choice through onResult, since
 * this fragment is its ResultCallback. onResult stores the five values, asks the results page to
 * search, switches to it and retitles the screen. The values are saved with the instance state and
 * replayed through onResult after recreation. handleBackPress returns to the search page or hides
 * the pages.
 */
package za.co.cysato.gt.ui.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.adapter.PageView
import za.co.cysato.gt.ui.adapter.StationPagerAdapter as ViewPagerAdapter
import za.co.cysato.gt.ui.util.getGtBuddyApplication
import za.co.cysato.gt.ui.util.StatusBarKt.getStatusBarHeight
import za.co.cysato.gt.ui.widget.NoSwipeViewPager

class ScheduleFragment : Fragment(), ResultCallback {

    /**
     * The cast in onAttach throws ClassCastException for a context that does not implement the
     * interface; that is caught, and host stays null.
     */
    private var host: NavigationListener? = null
    /**
     * Stays null until setupPager runs; onResult does nothing while it is null.
     */
    private var pagerAdapter: ViewPagerAdapter? = null
    private lateinit var rootView: View
    /**
     * Set by onResult and cleared by showSearchPage; it decides what a back press does.
     */
    private var showingResults: Boolean = false

    /**
     * The five search fields are only ever set together, in onResult, with non-null values.
     */
    private var fromStation: String? = null
    private var toStation: String? = null
    private var fromStationId: String? = null
    private var toStationId: String? = null
    private var timeOfWeek: String? = null
    private val scheduleTitle = "Schedules"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            host = context as NavigationListener?
            host?.onFragmentShown(this)
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_schedule, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupScreen(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("fromStation", fromStation)
        outState.putString("toStation", toStation)
        outState.putString("fromStationId", fromStationId)
        outState.putString("toStationId", toStationId)
        outState.putString("timeOfWeek", timeOfWeek)
    }

    private fun setupScreen(savedInstanceState: Bundle?) {
        // Without an activity, setup is skipped and pagerAdapter stays null, so later onResult
        // calls do nothing.
        if (activity != null) {

            logScreenView()
            // toolbar title
            host?.setTitle(scheduleTitle)
            pagerAdapter = setupPager()
            val statusBarHeight = getStatusBarHeight(activity)
            // Sizes the title spacer to the status bar height.
            rootView.findViewById<View>(R.id.title_status_bar).layoutParams.height = statusBarHeight
            // reopen the saved search
            if (savedInstanceState?.getString("fromStation") != null) {
                // This replay runs after setupPager, so pagerAdapter is set and the saved search
                // reopens on the results page.
                onResult(
                        savedInstanceState.getString("fromStation")!!,
                        savedInstanceState.getString("toStation")!!,
                        savedInstanceState.getString("fromStationId")!!,
                        savedInstanceState.getString("toStationId")!!,
                        savedInstanceState.getString("timeOfWeek")!!
                )
            }
        }
    }

    private fun logScreenView() {
        val bundle = Bundle()
        bundle.putString("fragment_name", "schedule_fragment")
        context.getGtBuddyApplication().firebaseAnalytics?.logEvent("screen_view", bundle)
    }

    /**
     * Page order matters: onResult reads index 1 as the results page, and showSearchPage returns
     * to index 0.
     */
    private fun setupPager(): ViewPagerAdapter {
        val pageItems = ArrayList<PageView>()
        val searchView = ScheduleSearchFragment(context, this)
        pageItems.add(searchView)
        val resultsView = ScheduleSearchResultView(context, this)
        pageItems.add(resultsView)
        val stationPagerAdapter = ViewPagerAdapter(rootView as ViewGroup, context, pageItems)
        rootView.findViewById<NoSwipeViewPager>(R.id.no_swipe_pager).setAdapter(stationPagerAdapter)
        rootView.findViewById<NoSwipeViewPager>(R.id.no_swipe_pager).setScrollDurationFactor(4.0)
        return stationPagerAdapter
    }

    override fun onResult(fromStation: String, toStation: String, fromStationId: String, toStationId: String, timeOfWeek: String) {
        val pagerAdapter = this.pagerAdapter
        if (pagerAdapter != null) {
            this.fromStation = fromStation
            this.toStation = toStation
            this.fromStationId = fromStationId
            this.toStationId = toStationId
            this.timeOfWeek = timeOfWeek
            // The type check ensures searchSchedule is only called when index 1 really holds the
            // results view.
            val schedulesPage = pagerAdapter.pageItems[1]
            if (schedulesPage is ScheduleSearchResultView) {
                schedulesPage.searchSchedule(fromStationId, toStationId, timeOfWeek)
            }
            rootView.findViewById<NoSwipeViewPager>(R.id.no_swipe_pager).setCurrentItem(1)
            showingResults = true
            // For example, stations "A" and "B" give the title "A to B".
            host?.setTitle(fromStation + " to " + toStation)
            // a host that takes the result too (ScheduleActivity as the widget's configure step)
            (host as? ResultCallback)?.onResult(fromStation, toStation, fromStationId, toStationId, timeOfWeek)
        }
    }

    // returns whether the results page was showing
    fun handleBackPress(): Boolean {
        // The flag is captured before showSearchPage clears it, so the return value reflects the
        // state before the press.
        val wasShowingResults = showingResults
        if (wasShowingResults) {
            showSearchPage()
        } else {
            // On the search page, every page is hidden, and false tells the caller to handle the
            // back press itself.
            val stationPagerAdapter = rootView.findViewById<NoSwipeViewPager>(R.id.no_swipe_pager).getAdapter() as ViewPagerAdapter
            val iterator = stationPagerAdapter.pages.iterator()
            while (iterator.hasNext()) {
                val pageView = iterator.next()
                pageView.hide()
            }
        }
        return wasShowingResults
    }

    /**
     * The host is told again each time this page becomes visible, as it is on attach.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            host?.onFragmentShown(this)
        }
    }

    /**
     * This resets the title and flag and moves to the search page; the results page keeps its last
     * content.
     */
    fun showSearchPage() {
        host?.setTitle(scheduleTitle)
        showingResults = false
        rootView.findViewById<NoSwipeViewPager>(R.id.no_swipe_pager).setCurrentItem(0)
    }
}
