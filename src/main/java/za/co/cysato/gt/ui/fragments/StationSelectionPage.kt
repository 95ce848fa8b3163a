/*
 * Builds a page that lists stations in a two-column grid and, in portrait with a network
 * connection, adds an ad card below the list. createView inflates the light or dark layout and
 * keeps it in rootView, which show then fills, so createView must run before show or the lateinit
 * field throws. A tapped station goes to busTrackingCallback.onSelected. The station list comes
 * from application.dataSource and reaches the adapter on the UI thread.
 */
package za.co.cysato.gt.ui.fragments

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.VideoOptions
import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.adapter.PageView
import za.co.cysato.gt.ui.adapter.StationListAdapter
import za.co.cysato.gt.ui.util.isNetworkAvailable
import za.co.cysato.gt.ui.widget.CurvyBackground

class StationSelectionPage(private val darkTheme: Boolean,
                           private val application: GtBuddyApplication,
                           private val activity: Activity,
                           val busTrackingCallback: SelectionListener) : PageView {

    private lateinit var rootView: View

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        rootView = inflater.inflate(if (darkTheme) R.layout.paging_view_bus_tracking_selection_dark
        else R.layout.paging_view_bus_tracking_selection, container, false)
        return rootView
    }

    /**
     * Each call builds a new adapter and, in portrait, appends another ad card to
     * ad_container_layout.
     */
    override fun show() {
        addStationList()

        // Only in portrait is an ad added; in other orientations the curved background is hidden.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            addAdView()

        } else rootView.findViewById<CurvyBackground>(R.id.curvy_background).visibility = View.GONE

    }

    /**
     * Nothing is released on hide; the list and any ad card stay in rootView.
     */
    override fun hide() {}

    private fun addStationList() {
        // The click lambda only forwards the tapped station, so what a selection does is decided
        // by the listener.
        val adapter = StationListAdapter(activity, darkTheme) { station ->
            busTrackingCallback.onSelected(station)
        }

        if (darkTheme) {
            val title: TextView = rootView.findViewById(R.id.title)
            title.setTextColor(Color.WHITE)
        }

        // Two columns are used in every orientation; both lookups return the same RecyclerView.
        rootView.findViewById<RecyclerView>(R.id.station_recycler).layoutManager = GridLayoutManager(activity, 2)
        rootView.findViewById<RecyclerView>(R.id.station_recycler).adapter = adapter

        // Stations load asynchronously; the grid shows nothing until the repository delivers items
        // to the adapter, on the UI thread (the data source answers on a background thread).
        application.dataSource.loadStations { items -> activity.runOnUiThread { adapter.setItems(items) } }
    }

    private fun addAdView() {

        //only if there is an internet connection will we show the ad
        if (activity.isNetworkAvailable()) {
            // Passing rootView with attachToRoot false gives the card layout params without adding
            // it there; it is added to ad_container_layout at the end instead.
            val adViewUnit = LayoutInflater.from(activity).inflate(
                    if (darkTheme) R.layout.adview_item_dark
                    else R.layout.adview_item, rootView as ViewGroup, false) as CardView

            //create ad object
            val adView = com.google.android.gms.ads.NativeExpressAdView(activity)
            // The theme chooses which ad unit string resource is used.
            val adId = if (darkTheme) R.string.upcoming_add_unit_id_one_small else R.string.upcoming_add_unit_id_two_small
            // AdSize takes density-independent pixels, so the ad is 370 by 80 dp on any screen.
            adView.adSize = AdSize(370, 80)
            adView.adUnitId = activity.getString(adId)
            adView.videoOptions = VideoOptions.Builder()
                    .setStartMuted(true).build()


            //load the ad into the view
            adView.loadAd(AdRequest.Builder().build())

            // The card is made visible as soon as it is added, before the ad request has finished
            // loading.
            adViewUnit.addView(adView)
            adViewUnit.visibility = View.VISIBLE

            rootView.findViewById<LinearLayout>(R.id.ad_container_layout).addView(adViewUnit)
        }
    }
}
