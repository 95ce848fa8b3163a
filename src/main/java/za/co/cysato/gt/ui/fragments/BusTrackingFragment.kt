/*
 * Runs a two-page pager where the user picks a station on the first page and sees it on the
 * second, a station map page. setupPager builds both pages after the view exists. onSelected
 * switches to the map and sets the title, and back press or resetPager goes back to the selection
 * page. The pages list is shared by setupPager, onSelected and onDestroyView. onSelected reads
 * index 1, so the map page must stay second.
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
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.prefs.AppPreferences
import za.co.cysato.gt.ui.util.getGtBuddyApplication
import za.co.cysato.gt.ui.widget.NoSwipeViewPager

class BusTrackingFragment : Fragment(), SelectionListener{

    private lateinit var rootView : View
    private var listener: NavigationListener? = null
    private var stationSelected = false
    private val defaultTitle = "Bus Tracking"
    private val pages = ArrayList<PageView>()
    /**
     * Looked up on each access, so it works only after onCreateView has set rootView.
     */
    private val no_swipe_pager get() = rootView.findViewById<NoSwipeViewPager>(R.id.no_swipe_pager)

    private fun resetPager() {
        listener?.setTitle(defaultTitle)
        stationSelected = false
        no_swipe_pager.currentItem = 0
    }

    private fun logScreenEvent() {
        // log screen event
        val bundle = Bundle().apply {
            putString("fragment_name", "bus_tracking_fragment")
        }
        context.getGtBuddyApplication().firebaseAnalytics?.run {
            logEvent("screen_view", bundle)
        }
    }

    private fun setupPager() : ViewPagerAdapter {
        val prefs = AppPreferences(activity)
        val darkTheme = prefs.getBoolean(prefs.darkThemeKey)
        val app = context.getGtBuddyApplication()
        // Order matters: index 0 is the selection page and index 1 the page that onSelected casts
        // to TrainStationMapPage.
        pages.add(
            StationSelectionPage(
                darkTheme,
                app,
                activity,
                this
            )
        )
        pages.add(
            TrainStationMapPage(
                darkTheme,
                activity,
                app,
                childFragmentManager
            )
        )
        val pagerAdapter = ViewPagerAdapter(
            rootView as ViewGroup,
            context,
            pages
        )

        no_swipe_pager.adapter = pagerAdapter
        no_swipe_pager.setScrollDurationFactor(4.0)
        return pagerAdapter
    }

    /**
     * Returns true when it used the back press to go back to the selection page. Otherwise it
     * hides every page and returns stationSelected, which is false on that branch, so the caller
     * handles the back press.
     */
    fun handleBackPress() : Boolean {
        return if (stationSelected) {
            resetPager()
            true
        } else {
            val adapter = no_swipe_pager.adapter as ViewPagerAdapter
            adapter.pages.forEach { it.hide() }
            stationSelected
        }
    }

    override fun onSelected(trainStation: TrainStation) {
        val trainStationMapPage = pages[1]
        // If index 1 held another page type, showStation would be skipped but the pager would
        // still move to page 1.
        if(trainStationMapPage is TrainStationMapPage) {
            trainStationMapPage.showStation(trainStation)
        }
        // A null station name falls back to the default title.
        listener?.setTitle(trainStation.name ?: defaultTitle)
        no_swipe_pager.currentItem = 1
        stationSelected = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        logScreenEvent()
        // Runs after onCreateView, so rootView and the pager view exist here.
        setupPager()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A context that does not implement NavigationListener makes this cast throw. The
            // exception is caught and listener stays null, so every later listener call does
            // nothing.
            listener = context as NavigationListener
            listener?.onFragmentShown(this)
            listener?.setTitle(defaultTitle)
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_bus_tracking, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view builds its own pages (onActivityCreated runs again), so these are let go.
        pages.forEach { it.hide() }
        pages.clear()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser) {
            listener?.onFragmentShown(this)
            listener?.setTitle(defaultTitle)
        }
    }

}
