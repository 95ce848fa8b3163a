/*
 * Shows a map for a chosen train station: the station marker, polylines through the stops matched
 * to it grouped by route, and bus stop markers that a background task reloads every 15 seconds.
 * show attaches a SupportMapFragment and stores the GoogleMap once it is ready; until then map is
 * null and each map call is skipped through safe calls. showStation cancels the previous refresh,
 * clears the old lines and station markers, then schedules a new refresh and draws the route. Map
 * objects are changed on the UI thread, while the scheduled task fetches stops on the executor
 * thread and posts marker changes back, sharing busStationMarkers under a lock.
 */
package za.co.cysato.gt.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.adapter.PageView
import za.co.cysato.gt.ui.data.BusStation
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.util.stationCodes
import za.co.cysato.gt.ui.util.CalendarKt.getDayType
import za.co.cysato.gt.ui.util.BackgroundExecutorKt.runInBackgroundThen

class TrainStationMapPage(
    private val nightMode: Boolean,
    private val activity: Activity,
    val application: GtBuddyApplication,
    private val childFragmentManager: FragmentManager
) : PageView {

    private lateinit var rootView: View
    /**
     * Null until mapReadyCallback runs, so anything drawn before that is dropped.
     */
    private var map: GoogleMap? = null
    /**
     * Handle of the current repeating refresh, kept so cancelRefresh can stop it when another
     * station is shown.
     */
    private var refreshTask: ScheduledFuture<*>? = null

    /**
     * Twenty-one colours: the first eleven, then the first ten repeated. drawRoute indexes this
     * list with a counter that grows by one at each route change.
     */
    private val colors = arrayListOf(ContextCompat.getColor(activity, R.color.red_500), ContextCompat.getColor(activity, R.color.blue_500),
            ContextCompat.getColor(activity, R.color.green_500), ContextCompat.getColor(activity, R.color.yellow_500),
            ContextCompat.getColor(activity, R.color.orange_500), ContextCompat.getColor(activity, R.color.grey_500),
            ContextCompat.getColor(activity, R.color.blue_grey_500), ContextCompat.getColor(activity, R.color.cyan_500),
            ContextCompat.getColor(activity, R.color.purple_500), ContextCompat.getColor(activity, R.color.teal_500),
            ContextCompat.getColor(activity, R.color.pink_500), ContextCompat.getColor(activity, R.color.red_500),
            ContextCompat.getColor(activity, R.color.blue_500), ContextCompat.getColor(activity, R.color.green_500),
            ContextCompat.getColor(activity, R.color.yellow_500), ContextCompat.getColor(activity, R.color.orange_500),
            ContextCompat.getColor(activity, R.color.grey_500), ContextCompat.getColor(activity, R.color.blue_grey_500),
            ContextCompat.getColor(activity, R.color.cyan_500), ContextCompat.getColor(activity, R.color.purple_500),
            ContextCompat.getColor(activity, R.color.teal_500))

    //day type on which the route is drawn and refreshed
    private val weekdayType = 1

    private val refreshIntervalSeconds = 15L

    /**
     * A var so showStation can replace it after hide has shut it down.
     */
    private var scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Bus stop markers belong to the refresh cycle and are cleared by removeBusMarkers; station
     * markers and polylines belong to showStation. Entries can be null when map was still null at
     * add time.
     */
    private val busStationMarkers: ArrayList<Marker?> = arrayListOf()
    private val trainStationMarkers: ArrayList<Marker?> = arrayListOf()
    private val polylines: ArrayList<Polyline?> = arrayListOf()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        rootView = inflater.inflate(R.layout.paging_view_bus_tracking_map, container, false)
        return rootView
    }

    override fun show() {
        addMapFragment()
    }

    override fun hide() {
        // shutdownNow ends the single executor for good; showStation makes a new one for the next
        // station chosen.
        this.scheduler.shutdownNow()
    }

    /**
     * Will show the station which was selected.
     */
    fun showStation(trainStation: TrainStation) {
        // The old task is cancelled first so no earlier station keeps refreshing; a new executor
        // is created only if hide shut the old one down.
        cancelRefresh()
        if (scheduler.isShutdown) scheduler = Executors.newSingleThreadScheduledExecutor()
        clearPolylines()
        // Bus stop markers are not cleared here; the next refresh run, if one is scheduled,
        // removes them before loading new ones.
        clearTrainStationMarkers()

        // Missing coordinates become 0.0. The camera jumps without animation to zoom level 13.
        val station = LatLng(trainStation.latitude?.toDouble() ?: 0.0, trainStation.longitude?.toDouble() ?: 0.0)
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(station, 13f))

        // The day type is computed once per call and is not rechecked while the refresh keeps
        // running.
        val dayType = getDayType(Calendar.getInstance())

        // The refresh is scheduled in the background first; the route is drawn only afterwards,
        // and only when the day type matches weekdayType, which also gates the refresh.
        runInBackgroundThen(scheduleRefresh(trainStation, dayType), {

            if (dayType != weekdayType) return@runInBackgroundThen

            // A null name or address becomes an empty string. The name is also the key into
            // stationCodes inside drawRoute.
            val stationName = trainStation.shortName
            val stationAddress = trainStation.address
            val stations = application.dataSource.routes

            drawRoute(stationName ?: "", stationAddress ?: "", station, stations)
        })
    }

    /**
     * Returns the work instead of running it, so runInBackgroundThen decides where it runs. With a
     * matching day type it starts a fixed-rate task that runs at once and then every
     * refreshIntervalSeconds. Each run clears and reloads the bus stop markers, but only while
     * auth.currentUser is non-null. With any other day type nothing is scheduled.
     */
    private fun scheduleRefresh(trainStation: TrainStation, dayType: Int): () -> Unit {
        return {
            if (dayType == weekdayType) {
                val mapRunnable = Runnable {
                    if (application.auth.currentUser != null) {
                        removeBusMarkers()
                        // The lower-cased short name serves as the station code; a null name makes
                        // loadBusStations return at once.
                        loadBusStations(trainStation.shortName?.toLowerCase())
                    }
                }
                refreshTask = scheduler.scheduleAtFixedRate(mapRunnable, 0, refreshIntervalSeconds, TimeUnit.SECONDS)
            }
        }
    }

    /**
     * Used for both the chosen station and each matched stop, so clearTrainStationMarkers removes
     * both kinds.
     */
    private fun addStationMarker(station: LatLng, stationName: String?, stationAddress: String?, icon: Int) {
        trainStationMarkers.add(map?.addMarker(MarkerOptions()
                .position(station)
                .title(stationName)
                .snippet(stationAddress)
                .icon(BitmapDescriptorFactory.fromResource(icon))))
    }

    /**
     * Width and colour belong to the whole PolylineOptions, not to the point, so the last call
     * before addPolyline decides a line's colour.
     */
    private fun addLinePoint(lineOptions: PolylineOptions?, station: LatLng, color: Int) {
        lineOptions?.add(station)
        lineOptions?.width(5f)
        lineOptions?.color(color)
    }


    /**
     * Will load all the bus stations.
     */
    private fun loadBusStations(stationCode: String?) {
        if (stationCode == null) return


        // This call is made on the scheduler thread; only the marker creation below is posted to
        // the UI thread.
        val busStationsList = application.dataSource.getStationsOnRoute(stationCode)

        for (stop in busStationsList) {
            val lat = stop.latitude?.toDouble() ?: 0.0
            val lon = stop.longitude?.toDouble() ?: 0.0

            // Each stop posts its own UI task with its own lat and lon. The lock keeps these adds
            // from interleaving with removeBusMarkers.
            activity.runOnUiThread {
                synchronized(busStationMarkers) {
                    busStationMarkers.add(map?.addMarker(MarkerOptions()
                            .position(LatLng(lat, lon))
                            .title(stop.formattedLastModified)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_station_marker))))
                }
            }
        }
    }

    /**
     * Will draw the route between the given stations.
     */
    private fun drawRoute(stationName: String, stationAddress: String, station: LatLng, stations: List<BusStation>) {

        // The whole drawing runs on the UI thread because it creates map objects. Stations whose
        // descriptionCopy starts with the stationCodes abbreviation, ignoring case, are grouped by
        // route in list order, and each group becomes a closed loop from the station through its
        // stops and back. Example: matches on routes A, A, B give one line station→A1→A2→station
        // and another line station→B1→station, with markers on the station and on all three stops.
        activity.runOnUiThread {
            // An empty string marks that no matching stop has been seen yet.
            var lastRoute: String? = ""
            var options = PolylineOptions()

            val stationAbbreviation = stationCodes[stationName] ?: ""

            var pos = 0
            var color = colors[pos]

            addLinePoint(options, station, color)
            addStationMarker(station, stationName, stationAddress, R.drawable.ic_station_marker)

            for (stat in stations) {
                val route = stat.route
                val latitudeCopy = stat.latitudeCopy
                val longitudeCopy = stat.longitudeCopy
                val descriptionCopy = stat.descriptionCopy

                val lat = latitudeCopy?.toDouble() ?: 0.0
                val lon = longitudeCopy?.toDouble() ?: 0.0

                val latLng = LatLng(lat, lon)

                // An index past the 21 entries falls back to colour 0.
                color = if (colors.size > pos) colors[pos] else 0

                if (descriptionCopy?.startsWith(stationAbbreviation, 0, true) == true) {

                    // The first matching stop adopts its route without closing a line.
                    if (lastRoute == "") lastRoute = route

                    // A route change closes the current loop at the station and starts the next
                    // one there. Non-matching stations in between are skipped and do not split a
                    // group.
                    if (lastRoute != route) {
                        addLinePoint(options, station, color)
                        polylines.add(map?.addPolyline(options))

                        options = PolylineOptions()
                        pos += 1

                        addLinePoint(options, station, color)

                        lastRoute = route
                    }

                    //add the marker to the map
                    addLinePoint(options, latLng, color)
                    addStationMarker(latLng, route, descriptionCopy, R.drawable.ic_marker)
                }
            }

            // Closes the last group. With no matches at all, this leaves a line from the station
            // to itself.
            addLinePoint(options, station, color)
            polylines.add(map?.addPolyline(options))
        }
    }

    private fun clearPolylines() {
        polylines.forEach {
            it?.remove()
        }
        polylines.clear()
    }

    private fun clearTrainStationMarkers() {
        trainStationMarkers.forEach {
            it?.remove()
        }
        trainStationMarkers.clear()
    }

    private fun addMapFragment() {
        val fm = childFragmentManager
        // A map fragment already held under the tag is reused, so repeated show calls do not stack
        // fragments.
        var fragment = fm.findFragmentByTag(MAP_FRAGMENT_TAG) as SupportMapFragment?
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance()
            val ft = fm.beginTransaction()
            ft.replace(R.id.fragment_container, fragment, MAP_FRAGMENT_TAG)
            ft.commit()
            // Executes the commit right away instead of waiting for a later pass of the main loop.
            fm.executePendingTransactions()
        }
        fragment?.getMapAsync(mapReadyCallback)
    }

    /**
     * It only stores the map and applies settings; a station shown before this point is not
     * redrawn.
     */
    private val mapReadyCallback = OnMapReadyCallback { googleMap ->
        map = googleMap
        applyMapSettings()
    }

    private fun applyMapSettings() {
        try {
            map?.let { m ->
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    m.isMyLocationEnabled = true

                val style = if (nightMode) R.raw.mapstyle_night else R.raw.mapstyle_grayscale
                m.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, style))

                // The location dot can still show, but its button is hidden.
                m.uiSettings?.let { it.isMyLocationButtonEnabled = false }
            }
        } catch (e: Exception) {
            // Any failure, such as a bad style resource, is logged, and the settings after it are
            // not applied.
            Log.e("HomeFragment", "ERROR SETTING UP MAP", e)
        }
    }

    private fun cancelRefresh() {
        // cancel(true) also interrupts a run in progress; a null task means nothing has been
        // scheduled yet.
        refreshTask?.cancel(true)
    }

    private fun removeBusMarkers() {
        // The iterator removes each entry from the list straight away, while the map marker itself
        // is removed later on the UI thread; the list is locked against the adds posted there.
        synchronized(busStationMarkers) {
            val toRemove = busStationMarkers.iterator()

            while (toRemove.hasNext()) {
                val marker = toRemove.next()
                // Each posted task removes the marker captured in its own iteration.
                activity.runOnUiThread { marker?.remove() }
                toRemove.remove()
            }
        }
    }

    companion object {
        const val MAP_FRAGMENT_TAG = "mapFragment"
    }
}
