/*
 * Shows a map of train stations, bus stops and routes above a bottom sheet of departure cards, and
 * keeps both refreshed. initScreen sets up the buttons, the map fragment and placeholder cards;
 * the map-ready callback and the first location update each call loadRouteData, which fetches
 * stations and routes and passes them to buildRouteLoader. That cancels earlier tasks and
 * schedules refreshRoutes every 45 seconds and, on a weekday, startLiveRefresh every 15 seconds on
 * a two-thread executor. Those tasks set selectedStation, build cards off the UI thread and post
 * map and view changes to it, locking the shared markers and scheduledTasks lists.
 */
package za.co.cysato.gt.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import org.jetbrains.anko.runOnUiThread
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.ScheduleActivity
import za.co.cysato.gt.ui.SingleScheduleActivity
import za.co.cysato.gt.ui.api.BusDataSource
import za.co.cysato.gt.ui.data.BusStation
import za.co.cysato.gt.ui.data.StationScheduleEntry
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.location.LocationTracker
import za.co.cysato.gt.ui.prefs.AppPreferences
import za.co.cysato.gt.ui.util.DensityKt.dpToPx
import za.co.cysato.gt.ui.util.findNearestStation
import za.co.cysato.gt.ui.util.findNearestStop
import za.co.cysato.gt.ui.util.findStationById
import za.co.cysato.gt.ui.util.CalendarKt.formatTimeDifference
import za.co.cysato.gt.ui.util.CalendarKt.getDayType
import za.co.cysato.gt.ui.util.getGtBuddyApplication
import za.co.cysato.gt.ui.util.ViewAnimationsKt.hideWithAnimation
import za.co.cysato.gt.ui.util.isLocationEnabled
import za.co.cysato.gt.ui.util.isNetworkAvailable
import za.co.cysato.gt.ui.util.findNextDeparture
import za.co.cysato.gt.ui.util.BackgroundExecutorKt.runInBackgroundThen
import za.co.cysato.gt.ui.util.CalendarKt.setTimeOfDay
import za.co.cysato.gt.ui.util.ViewAnimationsKt.showWithAnimation
import za.co.cysato.gt.ui.util.filterStopsByStation
import za.co.cysato.gt.ui.widget.TypefacedTextView

class HomeFragment : Fragment() {

    companion object {
        /**
         * Used as the blank toolbar title, and as the starting value that drawRoutePolylines
         * compares against to spot the first stop.
         */
        private const val emptyValue: String = ""

        /**
         * Bundle keys for the four view alphas; onSaveInstanceState writes all four together, so
         * restoreAlphas checks only the first key before reading them all.
         */
        private const val overlayAlphaKey: String = "overlayAlpha"
        private const val stationButtonAlphaKey: String = "stationButtonAlpha"
        private const val bottomSheetShadowAlphaKey: String = "bottomSheetShadowAlpha"
        private const val showNearestButtonAlphaKey: String = "showNearestButtonAlpha"

        /**
         * Day type of a weekday (see getDayType): only loads on this day type also build bus stop
         * cards, draw the route polylines and start the live marker refresh.
         */
        private const val weekdayType: Int = 1
        // the ratio for how much of the
        // map will be covered/occupied by the bottom sheet
        private const val mapPaddingRatio: Double = 0.40
        // refresh the upcoming departures every 45 seconds
        private const val refreshPeriodSeconds: Long = 45
        /**
         * onRequestPermissionsResult matches this code to tell this fragment's location request
         * apart from any other result.
         */
        private const val permissionRequestCode: Int = 100
        // refresh the bus stop markers every 15 seconds
        private const val liveRefreshSeconds: Long = 15
    }

    /**
     * Set in onAttach only when the host implements NavigationListener; setUserVisibleHint and
     * initScreen both call it, so the host must implement it.
     */
    private lateinit var callback: NavigationListener
    private lateinit var prefs: AppPreferences

    /**
     * Runs the departure refresh and the live marker refresh, and two threads let both periodic
     * tasks run at the same time. onDestroy shuts it down, and after that nothing more can be
     * scheduled on it.
     */
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(2)
    /**
     * Holds only the bus stop markers from addBusStopMarkers; station and route markers are not
     * kept here, so removeMarkers never clears them. An entry is null when the map was not ready
     * at the time of the add.
     */
    private val markers = ArrayList<Marker?>()
    /**
     * Futures of every scheduled refresh, so that a new load can cancel the old ones; the list is
     * also the lock that makes buildRouteLoader's cancel-and-schedule a single step.
     */
    private val scheduledTasks = ArrayList<ScheduledFuture<*>>()

    private lateinit var baseApplication: GtBuddyApplication
    private var map: GoogleMap? = null
    /**
     * Written by the refresh task on an executor thread and read by the live refresh and on the UI
     * thread, hence volatile.
     */
    @Volatile
    private var selectedStation: TrainStation? = null
    /**
     * Display size in pixels, filled in initScreen before the map height, the map padding and the
     * bottom sheet are sized from it.
     */
    private var screenSize: Point = Point(0,0)
    private var mapHelper: RouteDrawer? = null

    /**
     * Read from preferences in onCreateView; it picks the dark or light layouts, the map style and
     * the ad unit.
     */
    private var darkMode = false
    /**
     * Set once the polylines have been posted, so that later refreshes do not draw the routes
     * again.
     */
    private var routesLoaded = false
    private var lastUpdateTime: Long = 0

    // the UI elements
    private lateinit var rootView: View

    private lateinit var serviceFacade: BusDataSource

    /**
     * Runs each time getMapAsync delivers the map, which happens once per setupMapFragment call,
     * so every such call reloads the route data.
     */
    private val mapReadyCallback = OnMapReadyCallback { gMap ->
        map = gMap
        // create the helper that draws routes on the map
        mapHelper = RouteDrawer(context, gMap)
        lastUpdateTime = System.currentTimeMillis()
        applyMapSettings()
        loadRouteData()
    }

    /**
     * Only the first update after the map exists starts a load. If the map is still null, the flag
     * stays false and a later update tries again; updates after that are ignored here.
     */
    private val locationListener = object : LocationTracker.LocationListener {
        override fun onLocationUpdated(location: Location) {
            // enable map and upcoming trains view data load
            // when the location is received
            if (!locationReceived && activity != null) {
                if (map != null) {
                    locationReceived = true
                    applyMapSettings()
                    loadRouteData()
                }
            }
        }

    }

    /**
     * Set once the first location update has been handled
     * {@see onLocationUpdated()}
     */
    private var locationReceived = false

    /**
     * Order matters: initScreen finds views by id, so it needs the view from onCreateView, and
     * restoreAlphas runs last so that the saved alphas are applied after the buttons are set up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listener is registered here, with each new view, and removed in onDestroyView.
        baseApplication = context.getGtBuddyApplication()
        baseApplication.listeners.add(locationListener)
        serviceFacade = baseApplication.dataSource
        logScreenView()
        // setup basic map ui elements
        initScreen()
        restoreAlphas(savedInstanceState)
    }

    /**
     * Called by the pager when the page is shown or hidden. On show it also asks for location
     * permission, but only once the first-startup preference holds a non-blank value.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            callback.onFragmentShown(this)
            val prefs = AppPreferences(context)
            if (!prefs.getString(prefs.firstStartupKey).isNullOrBlank()) {
                requestLocationPermission()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host is not a NavigationListener, the exception is swallowed and callback stays
        // unset.
        try {
            callback = context as NavigationListener
            callback.onFragmentShown(this)
        } catch (e: ClassCastException) {
        }
    }

    /**
     * The inflated root is kept in rootView, which the card builders later use as the layout
     * parent when inflating.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        prefs = AppPreferences(context)
        darkMode = prefs.getBoolean(prefs.darkThemeKey)

        val layout: Int = if (darkMode) {
            R.layout.fragment_home_dark
        } else {
            R.layout.fragment_home
        }
        rootView = inflater.inflate(layout, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        baseApplication.listeners.remove(locationListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupts running refresh tasks and drops the queued ones only when the fragment itself
        // goes away, not when just its view does.
        executor.shutdownNow()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            permissionRequestCode -> {
                // An empty result, as when the request is cancelled, is not treated as a denial.
                // It also reaches setupMapFragment, which finds the existing map fragment by tag
                // and asks for the map again, so applyMapSettings can turn on the location layer.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "GPS permissions are required for the app to work optimally", Toast.LENGTH_LONG).show()
                } else {
                    setupMapFragment()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A page the pager has put off screen has no view, and no alphas to save.
        val view = view ?: return

        // Each alpha is read from the live view, so a view that is mid-animation is saved at its
        // current value.
        val overlayAlpha = view.findViewById<LinearLayout>(R.id.alpha_overlay).alpha
        val stationButtonAlpha = view.findViewById<FloatingActionButton>(R.id.station_button).alpha
        val bottomSheetShadowAlpha = view.findViewById<View>(R.id.bottom_sheet_shadow).alpha
        val showNearestButtonAlpha = view.findViewById<FloatingActionButton>(R.id.show_nearest_station).alpha

        outState.putFloat(overlayAlphaKey, overlayAlpha)
        outState.putFloat(stationButtonAlphaKey, stationButtonAlpha)
        outState.putFloat(bottomSheetShadowAlphaKey, bottomSheetShadowAlpha)
        outState.putFloat(showNearestButtonAlphaKey, showNearestButtonAlpha)
    }

    /**
     * Collapses the bottom sheet if it is expanded
     *
     * @return false when the bottom sheet was collapsed, true otherwise
     */
    fun handleBackPressed(): Boolean {
        // Without a view, as for an off-screen page, it returns true and leaves the back press to
        // the caller.
        if (view?.findViewById<NestedScrollView>(R.id.bottom_sheet) != null) {
            val behavior = BottomSheetBehavior.from(view.findViewById<NestedScrollView>(R.id.bottom_sheet))
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                return false
            }
        }
        return true
    }

    private fun restoreAlphas(savedInstanceState: Bundle?) {
        // A null bundle on first creation, or one saved without a view, has no overlay key and
        // leaves the alphas as they were set up.
        if (savedInstanceState?.containsKey(overlayAlphaKey) == true) {

            val overlayAlpha = savedInstanceState.getFloat(overlayAlphaKey)
            val stationButtonAlpha = savedInstanceState.getFloat(stationButtonAlphaKey)
            val bottomSheetShadowAlpha = savedInstanceState.getFloat(bottomSheetShadowAlphaKey)
            val showNearestButtonAlpha = savedInstanceState.getFloat(showNearestButtonAlphaKey)

            view.findViewById<LinearLayout>(R.id.alpha_overlay).alpha = overlayAlpha
            view.findViewById<FloatingActionButton>(R.id.station_button).alpha = stationButtonAlpha
            view.findViewById<View>(R.id.bottom_sheet_shadow).alpha = bottomSheetShadowAlpha
            view.findViewById<FloatingActionButton>(R.id.show_nearest_station).alpha = showNearestButtonAlpha
        }
    }

    /**
     * Sends a screen_view analytics event; when the analytics instance is null, nothing is logged.
     */
    private fun logScreenView() {
        val bundle = Bundle()
        bundle.putString("fragment_name", "home_fragment")
        baseApplication.firebaseAnalytics?.logEvent("screen_view", bundle)
    }

    /**
     * Setup the map, floating action button onClick listeners, check that location
     * services are enabled and add loading placeholders to the screen
     */
    private fun initScreen() {
        // initialize the toolbar title
        callback.setTitle(emptyValue)

        // Filled first, since setupMapFragment, applyMapSettings and the BottomSheetController all
        // size things from it.
        screenSize = Point()
        activity.windowManager.defaultDisplay.getSize(screenSize)
        setupFloatingButtons()
        setupMapFragment()
        showLocationServicesDialog()
        addLoadingPlaceholders()

        // Gets the same 0.40 ratio that applyMapSettings uses for the map's bottom padding, so the
        // sheet and the padding agree.
        BottomSheetController(
                screenSize,
                callback,
                view.findViewById<CoordinatorLayout>(R.id.coordinator_layout),
                context,
                mapPaddingRatio
        )
    }

    private fun requestLocationPermission() {
        // Only fine location is checked. If it is missing, both fine and coarse are requested, and
        // the answer comes back in onRequestPermissionsResult.
        val permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
        }
    }

    private fun setupFloatingButtons() {
        // The two buttons grow in with delays of 200 and 500, so they appear one after the other.
        showWithAnimation(view.findViewById<FloatingActionButton>(R.id.station_button),
                R.anim.grow, 200)
        showWithAnimation(view.findViewById<FloatingActionButton>(R.id.show_nearest_station),
                R.anim.grow, 500)
        view.findViewById<FloatingActionButton>(R.id.station_button)
                .setOnClickListener {
                    startActivity(Intent(context, ScheduleActivity::class.java))
                }
        view.findViewById<FloatingActionButton>(R.id.show_nearest_station)
                .setOnClickListener {
                    // A local copy keeps the null check valid even if the map field changes.
                    val map = map
                    if (map != null) {
                        // Until a refresh has picked a station, the camera goes to 0,0.
                        val lat: Double = selectedStation?.latitude?.toDouble() ?: 0.0
                        val lng: Double = selectedStation?.longitude?.toDouble() ?: 0.0
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 13f))
                    }
                }
    }

    /**
     * Cancel the running refresh tasks, load the routes and stations, add the
     * station markers and then schedule the refresh of the upcoming trains and
     * busses views along with the map markers and the route polylines
     */
    private fun loadRouteData() {
        // Stops the old refreshes at once; buildRouteLoader cancels again under the lock, in case
        // another load scheduled tasks in between.
        cancelScheduledTasks()
        // Fresh, empty lists shared by both lambdas below: what the block adds is what the
        // scheduled refresh tasks later read.
        val busStations: ArrayList<BusStation> = ArrayList()
        val stations: ArrayList<TrainStation> = ArrayList()
        // The day type is taken once here, so the weekday decision for every refresh this load
        // schedules is fixed at load time.
        runInBackgroundThen(buildRouteLoader(stations, busStations, getDayType(Calendar.getInstance()))) {
            busStations.addAll(serviceFacade.getRoutes())
            stations.addAll(serviceFacade.getStations())
            addStationMarkers(stations)
        }
    }

    private fun cancelScheduledTasks() {
        // cancel(true) interrupts a task that is running. Cancelled futures stay in the list, and
        // cancelling them again has no effect.
        for (task in scheduledTasks) {
            task.cancel(true)
        }
    }

    /**
     * Regularly replace the bus stop markers with the stops on the route
     * of the selected station
     */
    private fun startLiveRefresh() {
        // Each run clears the old bus stop markers and adds those on the selected station's route,
        // looked up by its lower-cased short name; with no station chosen yet, it only clears.
        val task = Runnable {
            if (baseApplication.locationTracker.location != null) {
                if (activity != null) {
                    removeMarkers()
                    val shortName = selectedStation?.shortName?.toLowerCase()
                    addBusStopMarkers(shortName)
                }
            }
        }
        // Starts at once and repeats every 15 seconds; at a fixed rate, a run that overruns delays
        // the next one rather than overlapping it.
        scheduledTasks.add(executor.scheduleAtFixedRate(task, 0, liveRefreshSeconds, TimeUnit.SECONDS))
    }

    private fun refreshRoutes(
            stations: List<TrainStation>,
            stopCollection: List<BusStation>,
            dayType: Int
    ) {
        // Runs on the executor and does nothing until the tracker has a location and the fragment
        // is attached.
        val fetchDataTask = Runnable {
            val location = baseApplication.locationTracker.location
            if (location != null && activity != null) {
                val views = ArrayList<View>()
                val inflater = LayoutInflater.from(context)
                // Recomputed on every run, so the cards follow the device to a nearer station,
                // while the drawn station overlay is not redrawn.
                selectedStation = stations.findNearestStation(location)
                drawStationOverlay(location)
                views.addAll(createNearbyRouteViews(selectedStation, stations, inflater))
                // Bus stop cards and route lines are added only for the weekday day type.
                if (dayType == weekdayType) {
                    val stops = stopCollection.filterStopsByStation(selectedStation)
                    if (!routesLoaded) {
                        drawRoutePolylines(stops)
                    }
                    views.addAll(createClosestStopViews(location, stops, inflater))
                }

                // Checked before the ad is added, so an ad alone does not count as data and the
                // no-data card still shows.
                addEmptyPlaceholder(views)
                addAdViews(inflater, views)
                replaceDynamicViews(views)
            }
        }
        // Starts at once, then repeats every 45 seconds; a single run can wait up to 10 seconds
        // per route for timetables.
        scheduledTasks.add(executor.scheduleAtFixedRate(fetchDataTask, 0, refreshPeriodSeconds, TimeUnit.SECONDS))
    }

    private fun buildRouteLoader(
            stations: ArrayList<TrainStation>,
            stops: ArrayList<BusStation>,
            dayType: Int
    ): () -> Unit {
        return {
            // Loads started by map ready and the first location can overlap: the one that ends
            // last replaces the other's tasks.
            synchronized(scheduledTasks) {
                cancelScheduledTasks()
                refreshRoutes(stations, stops, dayType)
                // refreshRoutes is always started, but the live bus stop refresh only on a
                // weekday.
                if (dayType == weekdayType) {
                    startLiveRefresh()
                }
            }

        }
    }

    private fun removeMarkers() {
        // The list is shared with the adds posted to the UI thread, so each side locks it.
        synchronized(markers) {
            val iterator = markers.iterator()
            while (iterator.hasNext()) {
                val marker = iterator.next()
                // Map objects are changed on the UI thread, so the removal is posted there. It is
                // queued ahead of the adds that startLiveRefresh posts right after, while the list
                // entry is dropped at once.
                activity.runOnUiThread(MarkerRemover(marker))
                iterator.remove()
            }
        }
    }

    /**
     * Setup the map by loading the supporting fragment
     * and setting its height from the height of the screen
     */
    private fun setupMapFragment() {
        val fragmentManager: FragmentManager = childFragmentManager
        // Looked up by tag, so repeated calls, such as the one from the permission result, reuse
        // the single map fragment instead of adding another.
        var mapFragment: SupportMapFragment? = fragmentManager.findFragmentByTag("mapFragment") as SupportMapFragment?

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            fragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, mapFragment, "mapFragment")
                commit()
            }
            // run the pending transaction so the map fragment is available right away
            fragmentManager.executePendingTransactions()
        }

        mapFragment?.let { mapFragment: SupportMapFragment ->
            mapFragment.getMapAsync(mapReadyCallback)

            // Null until the map fragment has created its view, in which case the height is left
            // unchanged.
            val layoutParams = mapFragment.view?.layoutParams
            if (layoutParams != null) {
                // Three quarters of the screen height: a 2000 px screen gives 2000 - 500 = 1500.
                layoutParams.height = (screenSize.y - (screenSize.y * .25)).toInt()
            }
        }
    }

    /**
     * Center the camera on the device location, enable the location layer when permitted
     * and apply the map style that matches the current theme
     */
    private fun applyMapSettings() {
        try {
            val map = map
            if (map != null) {
                val location = baseApplication.locationTracker.location
                if (location != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 13f))
                } else {
                    // move to some default location somewhere around johannesburg
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-26.059561, 28.091769), 10f))
                }

                // check for permission status missing permission will cause a force close
                val finePermission = ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                val coarsePermission = ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                // The location layer needs both permissions; with either one missing, the map
                // still gets its camera and style.
                if (finePermission == PackageManager.PERMISSION_GRANTED
                        && coarsePermission == PackageManager.PERMISSION_GRANTED) {
                    map.isMyLocationEnabled = true
                }
                // location layer config over

                // ui configuration for the google map widget
                val styleResource = if (darkMode) {
                    R.raw.mapstyle_night
                } else {
                    R.raw.mapstyle_grayscale
                }
                // An exception at any step here skips every setting after it.
                val style = MapStyleOptions.loadRawResourceStyle(context, styleResource)

                map.setMapStyle(style)
                map.uiSettings?.isMyLocationButtonEnabled = false
                // Bottom padding is 40% of the screen height, 800 px on a 2000 px screen, which
                // keeps the camera centre and map controls above the area the bottom sheet covers.
                map.setPadding(0, 0, 0, (screenSize.y * mapPaddingRatio).toInt())
            }
        } catch (e: Exception) {
            // log any error from applying map style or location permission to the console
            Log.e("HomeFragment", "ERROR SETTING UP MAP", e)
        }
    }

    private fun showLocationServicesDialog() {
        // Shown on every initScreen call while location services are off.
        if (!context.isLocationEnabled()) {

            val openSettings: () -> Unit = {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            val enableListener = LocationSettingsDialogListener(openSettings)

            AlertDialog.Builder(context)
                    .setTitle("Location services disabled")
                    .setMessage(resources.getString(R.string.location_services_disabled))
                    .setPositiveButton("enable now", enableListener)
                    .setOnCancelListener {
                        // Only dismissing the dialog, such as by back or an outside tap, shows the
                        // card in the sheet; the positive button goes straight to settings
                        // instead.
                        invokeLocationDisabledCard(openSettings)
                    }
                    .show()
        }
    }

    private fun addLoadingPlaceholders() {
        // One progress view and two empty cards hold the space until the first replaceDynamicViews
        // removes them.
        val placeHolderView = when (darkMode) {
            true -> R.layout.empty_item_dark
            false -> R.layout.empty_item
        }

        view.findViewById<LinearLayout>(R.id.dynamic_views)
                .addView(View.inflate(context, R.layout.progress_layout, null))
        view.findViewById<LinearLayout>(R.id.dynamic_views)
                .addView(View.inflate(context, placeHolderView, null))
        view.findViewById<LinearLayout>(R.id.dynamic_views)
                .addView(View.inflate(context, placeHolderView, null))
    }

    /**
     * Replaces, animates and adds the dynamically generated views in the dynamic
     * views LinearLayout, such that all old views are removed
     * before the newly generated <b>views</b> are added
     *
     * @param views the views to show in the dynamic views container
     */
    private fun replaceDynamicViews(views: ArrayList<View>) {
        // Posted because callers include executor threads, and views are changed only on the UI
        // thread.
        activity.runOnUiThread {
            // The refresh keeps running while the pager has the page off screen, without a view.
            val view = view ?: return@runOnUiThread
            val showViews = buildViewInserter(views)
            val viewCount = view.findViewById<LinearLayout>(R.id.dynamic_views).childCount
            if (viewCount > 0) {
                // Counts finished fade-outs. The callback that finds the count equal to viewCount
                // clears the container and adds the new views: with 3 children, the first two
                // callbacks raise the count to 3 and the third swaps. The range also reaches index
                // viewCount, where getChildAt gives null and nothing is faded.
                var entryCount = 1
                for (i: Int in 0..viewCount) {
                    val child = view.findViewById<LinearLayout>(R.id.dynamic_views)
                            .getChildAt(i)

                    if (child != null) {
                        // once the last old view has faded out, swap in the new views
                        hideWithAnimation(child, R.anim.fade_out, 0) {
                            if (entryCount == viewCount) {
                                view?.findViewById<LinearLayout>(R.id.dynamic_views)?.removeAllViews()
                                showViews()
                            } else {
                                entryCount++
                            }
                        }
                    }
                }
            } else {
                // An empty container gets the new views at once, with no fade-out.
                showViews()
            }
        }
    }

    /**
     * Builds the action that adds <b>views</b> to the dynamic views container,
     * fading in every view except the ad
     *
     * @param views list of views that will be added to the dynamic views container
     */
    private fun buildViewInserter(views: ArrayList<View>): () -> Unit {
        return {
            if (views.isNotEmpty()) {
                for (view: View in views) {
                    // Each card gets 3 dp of elevation, converted to pixels, and is added in list
                    // order.
                    ViewCompat.setElevation(view, dpToPx(3, context))
                    this@HomeFragment.view?.findViewById<LinearLayout>(R.id.dynamic_views)?.addView(view)
                    // The ad card is shown at once instead of being faded in.
                    if (view.id == R.id.ad_layout) {
                        view.visibility = View.VISIBLE
                    } else {
                        showWithAnimation(view, R.anim.fade_in, 300)
                    }
                }
            }
        }
    }

    private fun addAdViews(inflater: LayoutInflater, views: ArrayList<View>) {
        // With no network, no ad card is added at all.
        if (context.isNetworkAvailable()) {
            val layout = if (darkMode) R.layout.adview_item_dark else R.layout.adview_item
            // The card is inflated on the calling thread, often the executor. The ad view itself
            // is created and loaded later on the UI thread and then added to this card, which may
            // already be on screen by then.
            val adLayout = inflater.inflate(layout, rootView as ViewGroup, false) as CardView
            context.runOnUiThread {
                val adView = NativeExpressAdView(this@HomeFragment.context)
                val adId: Int = if (darkMode) {
                    R.string.upcoming_add_unit_id_one_small
                } else {
                    R.string.upcoming_add_unit_id_two_small
                }

                // AdSize takes its width and height in dp.
                adView.adSize = AdSize(370, 100)
                adView.adUnitId = this@HomeFragment.context.getString(adId)
                adView.videoOptions = VideoOptions.Builder()
                        .setStartMuted(true).build()
                adView.loadAd(AdRequest.Builder().build())
                adLayout.addView(adView)
            }
            views.add(adLayout)
        }
    }

    /**
     * Request today's timetable of every route that stops at <b>station</b>
     * and build the upcoming departure views from it
     */
    private fun createNearbyRouteViews(
            station: TrainStation?, stations: List<TrainStation>, inflater: LayoutInflater
    ): ArrayList<View> {
        // The day type is read again here rather than passed in, and it is used for both the
        // timetable request and the card click.
        val dayOfWeek = getDayType(Calendar.getInstance())
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val views = ArrayList<View>()
        if (station != null) {
            val stationId = station.id
            if (stationId != null) {
                // Stations 6, 8 and 9 query routes 1 to 4, and every other station queries routes
                // 1 and 2; station 8, for example, makes four requests.
                val routeIds = when (stationId.toInt()) {
                    6, 8, 9 -> 1..4
                    else -> 1..2
                }

                for (routeId in routeIds) {
                    // Cards are added in the callback, which comes later when the timetable is
                    // fetched rather than cached: it is waited for, so they are in the returned list.
                    val answered = CountDownLatch(1)
                    serviceFacade.loadTimetableStops(routeId.toString(), stationId, dayOfWeek.toString()) { stationTimes: List<StationScheduleEntry> ->
                        views.addAll(createScheduleViews(dayOfWeek, stations, stationTimes, timeFormat, inflater))
                        answered.countDown()
                    }
                    // Waits at most 10 seconds; on a timeout, the loop goes on to the next route.
                    answered.await(10, TimeUnit.SECONDS)
                }
            }
        }
        return views
    }

    private fun createScheduleViews(
            dayOfWeek: Int,
            stations: List<TrainStation>,
            stationTimes: List<StationScheduleEntry>,
            timeFormat: SimpleDateFormat,
            inflater: LayoutInflater
    ): ArrayList<View> {
        val views = ArrayList<View>()

        // At most one card per route: the next departure in the list, or none if the list is empty
        // or no next departure is found.
        if (stationTimes.isNotEmpty()) {
            val nextDeparture = findNextDeparture(stationTimes, timeFormat)
            if (nextDeparture != null) {
                val routeIndex = nextDeparture.routeId?.toInt()
                val layout = if (darkMode) R.layout.closest_suggested_time_dark else R.layout.closest_suggested_time
                val view = inflater.inflate(layout, rootView as ViewGroup, false)
                val station = stations.findStationById(nextDeparture.stationId)
                val scheduleTime = nextDeparture.scheduleTime
                // Starts with a blank line, followed by text such as "Next departure - 14:05".
                val infoText = """
                    ${emptyValue}
                    Next departure - $scheduleTime
                    """.trimIndent()

                // direction label of the route
                val routeDirection = when (routeIndex) {
                    1 -> getString(R.string.to_park)
                    2 -> getString(R.string.to_hatfield)
                    3 -> getString(R.string.to_sandton)
                    4 -> getString(R.string.to_or_tambo)
                    else -> ""
                }

                // The HH:mm time is put on today's date so formatTimeDifference can compare it
                // with now; a missing time counts as 00:00.
                val scheduleCalendar = setTimeOfDay(Calendar.getInstance(),
                        timeFormat.parse(scheduleTime ?: "00:00"))
                val currentTimeCalendar = Calendar.getInstance()
                val suggestedTime = formatTimeDifference(scheduleCalendar, currentTimeCalendar)

                // highlight 'Now'
                if ("Now" == suggestedTime) {
                    view.findViewById<TypefacedTextView>(R.id.time).setTextColor(ContextCompat.getColor(context, R.color.amber_700))
                }
                bindScheduleClick(view, nextDeparture, station, dayOfWeek, routeDirection)
                val textTitle = view.findViewById<TypefacedTextView>(R.id.title_text)
                textTitle.text = station?.name
                view.findViewById<TypefacedTextView>(R.id.time).text = suggestedTime
                view.findViewById<TypefacedTextView>(R.id.sub_title_text).text = routeDirection
                view.findViewById<TypefacedTextView>(R.id.info_text).text = infoText
                view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_train_white)
                view.findViewById<ImageView>(R.id.icon).setBackgroundResource(R.drawable.circle_blue)
                views.add(view)
            }
        }

        return views
    }

    private fun createClosestStopViews(lastLocation: Location, stops: List<BusStation>, inflater: LayoutInflater): ArrayList<View> {
        // card for the bus stop closest to the device
        val views = ArrayList<View>()
        // Picks a single stop among those on the selected station's route and, once per fragment,
        // draws the path to it on the map.
        val nearestStop = stops.findNearestStop(lastLocation)
        if (nearestStop != null) {
            drawBusStopOverlay(nearestStop, lastLocation)

            val layout = if (darkMode) R.layout.closest_suggested_time_dark else R.layout.closest_suggested_time
            val view = inflater.inflate(layout, rootView as ViewGroup, false)
            val textTitle = view.findViewById<TypefacedTextView>(R.id.title_text)
            textTitle.text = nearestStop.description
            view.findViewById<TypefacedTextView>(R.id.time).text = nearestStop.currentTime
            view.findViewById<TypefacedTextView>(R.id.sub_title_text).text = """
            Closest bus stop from
            your location
            """.trimIndent()
            view.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_bus_white)
            view.findViewById<ImageView>(R.id.icon).setBackgroundResource(R.drawable.circle_red)
            view.setOnClickListener {
                // A directions link from the current location to the stop, opened only if some app
                // can handle it.
                val query = "http://maps.google.com/maps?saddr=" + lastLocation.latitude + "," +
                        lastLocation.longitude + "(Current Location)&daddr=" + nearestStop.latitude +
                        "," + nearestStop.longitude + " (Destination)"
                val uri = Uri.parse(query)
                openInMapsApp(uri)
            }

            views.add(view)
        }
        return views
    }

    private fun invokeLocationDisabledCard(onEnable: () -> Unit) {
        val views = ArrayList<View>()
        // Expands the sheet so the card is visible, then replaces its contents with the
        // enable-location card and, when there is a network, an ad.
        val behavior = BottomSheetBehavior.from(view.findViewById<NestedScrollView>(R.id.bottom_sheet))
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val clickListener = EnableLocationClickListener(onEnable)

        val emptyItem = if (darkMode) R.layout.location_diabled_item_dark else R.layout.location_diabled_item
        val enableLocationView = View.inflate(context, emptyItem, null)
        enableLocationView.findViewById<TextView>(R.id.enable_button).setOnClickListener(clickListener)
        views.add(enableLocationView)
        val inflater = LayoutInflater.from(context)
        addAdViews(inflater, views)
        replaceDynamicViews(views)
    }

    private fun addEmptyPlaceholder(views: ArrayList<View>) {
        if (views.isEmpty()) {
            val layout = if (darkMode) R.layout.no_data_item_dark else R.layout.no_data_item
            views.add(LayoutInflater.from(context)
                    .inflate(layout, view?.findViewById<NestedScrollView>(R.id.bottom_sheet), false))
        }
    }

    private fun drawRoutePolylines(stops: List<BusStation>) {
        // Ten colours, one per route in stop order; past the tenth route, the colour value is 0.
        val colors = arrayListOf(
                ContextCompat.getColor(activity, R.color.red_500),
                ContextCompat.getColor(activity, R.color.blue_500),
                ContextCompat.getColor(activity, R.color.green_500),
                ContextCompat.getColor(activity, R.color.yellow_500),
                ContextCompat.getColor(activity, R.color.orange_500),
                ContextCompat.getColor(activity, R.color.grey_500),
                ContextCompat.getColor(activity, R.color.blue_grey_500),
                ContextCompat.getColor(activity, R.color.cyan_500),
                ContextCompat.getColor(activity, R.color.purple_500),
                ContextCompat.getColor(activity, R.color.teal_500)
        )

        // Drawing happens on the UI thread. routesLoaded is set right after posting, so the next
        // refresh does not post a second drawing.
        activity.runOnUiThread {
            var lineOptions = PolylineOptions()
            // start the lines at the selected station
            val currentStopName = selectedStation?.shortName
            val stationLatitude = selectedStation?.latitude?.toDouble() ?: 0.0
            val stationLongitude = selectedStation?.longitude?.toDouble() ?: 0.0
            val latLng = LatLng(stationLatitude, stationLongitude)
            var lineColor = colors[0]
            // Every polyline starts and ends at the selected station, or at 0,0 if there is none.
            addPolylinePoint(lineOptions, latLng, lineColor)
            addStationMarker(latLng, currentStopName, selectedStation?.address, R.drawable.ic_station_marker)

            var previousRouteType: String? = emptyValue
            var colorIndex = 0
            // Stops are grouped into runs of the same route name, in list order. Each run becomes
            // one polyline that leaves the station, visits its stops and returns.
            for (stop: BusStation in stops) {
                val routeName = stop.route
                val latitudeText = stop.latitudeCopy
                val longitudeText = stop.longitudeCopy
                val description = stop.descriptionCopy
                val latitude = latitudeText?.toDouble() ?: 0.0
                val longitude = longitudeText?.toDouble() ?: 0.0
                val currentPosition = LatLng(latitude, longitude)

                // starting configurations
                if (previousRouteType == emptyValue) {
                    previousRouteType = routeName
                }

                // lineColor takes the current index. colorIndex only moves on at a change of
                // route, so the new index is picked up from the next stop onward.
                lineColor = if (colors.size > colorIndex) colors[colorIndex] else 0

                // add polylines for the same route under the same color
                if (previousRouteType != routeName) {
                    // Closes the previous route's line back at the station before starting the
                    // next one from it. PolylineOptions.color replaces any earlier colour, so a
                    // line takes the last colour set on it. Trace: stops A and B on route r1, then
                    // C on r2, give a first line of station, A, B, station, and a second that
                    // starts station, C.
                    addPolylinePoint(lineOptions, latLng, lineColor)

                    map?.addPolyline(lineOptions)
                    lineOptions = PolylineOptions()
                    addPolylinePoint(lineOptions, latLng, lineColor)
                    colorIndex++
                    previousRouteType = routeName
                }
                addPolylinePoint(lineOptions, currentPosition, lineColor)

                // add a marker for the stop
                addStationMarker(
                        LatLng(latitude, longitude), routeName, description, R.drawable.ic_marker
                )
            }
            addPolylinePoint(lineOptions, latLng, lineColor)
            map?.addPolyline(lineOptions)
        }
        routesLoaded = true
    }

    /**
     * Add a marker with the given icon to the map
     *
     * @param latLng The coordinates of the marker
     */
    private fun addStationMarker(latLng: LatLng, title: String?, description: String?, drawable: Int) {
        // If the map is not ready, the marker is skipped silently.
        map?.addMarker(
                MarkerOptions().position(latLng).title(title).snippet(description).icon(
                        BitmapDescriptorFactory.fromResource(drawable)
                )
        )
    }

    /**
     * Add a bus station marker for every stop on the given route
     *
     * @param routeName the short name of a route
     */
    private fun addBusStopMarkers(routeName: String?) {
        if (routeName != null) {
            // Looked up on the executor thread. Each stop's marker is posted to the UI thread
            // separately and added to markers under its lock, so removeMarkers can take it off
            // later. A stop without coordinates is placed at 0,0.
            for (stop in serviceFacade.getStationsOnRoute(routeName)) {

                val latitude = stop.latitude?.toDouble() ?: 0.0
                val longitude = stop.longitude?.toDouble() ?: 0.0

                activity.runOnUiThread {
                    synchronized(markers) {
                        markers.add(
                                map?.addMarker(
                                        MarkerOptions().position(LatLng(latitude, longitude)).title(stop.formattedLastModified).icon(
                                                BitmapDescriptorFactory.fromResource(R.drawable.ic_bus_station_marker)
                                        )
                                )
                        )
                    }
                }
            }
        }
    }

    private fun addPolylinePoint(options: PolylineOptions?, latLng: LatLng, color: Int) {

        // A width of 5 is in screen pixels. Width and colour are set again for each point, so the
        // last call wins.
        options?.let { options ->
            options.add(latLng)
            options.width(5f)
            options.color(color)
        }
    }

    private fun addStationMarkers(stations: List<TrainStation>) {
        // Train station markers are posted one by one to the UI thread. They are not kept in
        // markers, so they stay on the map; missing coordinates give 0,0.
        for (station in stations) {
            val snippet = station.stationAddress
            val latitudeText = station.latitudeText
            val longitudeText = station.longitudeText
            val name = station.nameText
            val latitude = latitudeText?.toDouble() ?: 0.0
            val longitude = longitudeText?.toDouble() ?: 0.0
            activity.runOnUiThread {
                map?.addMarker(
                        MarkerOptions().position(LatLng(latitude, longitude)).title(name)
                                .snippet(snippet).icon(
                                        BitmapDescriptorFactory.fromResource(R.drawable.ic_station_marker)
                                )
                )
            }
        }
    }

    private fun drawBusStopOverlay(nearestStop: BusStation, lastLocation: Location) {
        // stopDrawn makes this happen once per fragment instance, drawing a red route from the
        // device to the stop.
        if (stopDrawn == false) {
            // A stop without coordinates draws nothing.
            val latitude = nearestStop.latitude?.toDouble() ?: return
            val longitude = nearestStop.longitude?.toDouble() ?: return
            mapHelper?.drawRoute(lastLocation, LatLng(latitude, longitude), false,
                    ContextCompat.getColor(context, R.color.red_300))
            stopDrawn = true
        }
    }

    private fun openInMapsApp(uri: Uri) {
        val mapIntent = Intent(Intent.ACTION_VIEW)
        mapIntent.data = uri
        if (mapIntent.resolveActivity(context.packageManager) != null) {
            startActivity(mapIntent)
        }
    }

    /**
     * Once-only flags for the two route overlays; nothing in this class sets them back to false.
     */
    private var stopDrawn = false
    private var stationDrawn = false

    /**
     * Draw the route from the device location to the selected station once
     */
    private fun drawStationOverlay(lastLocation: Location) {
        if (stationDrawn == false) {
            // With no station selected, or one without coordinates, nothing is drawn and the flag
            // stays false.
            val latitude = selectedStation?.latitude?.toDouble() ?: return
            val longitude = selectedStation?.longitude?.toDouble() ?: return
            // Drawn in blue from the device to the first station selected.
            mapHelper?.drawRoute(lastLocation, LatLng(latitude, longitude), true,
                    ContextCompat.getColor(context, R.color.blue_300))
            stationDrawn = true
        }
    }

    // opens the timetable of the departure's route at the station
    private fun bindScheduleClick(view: View, departure: StationScheduleEntry, station: TrainStation?, dayOfWeek: Int, direction: String) {
        // The extras are captured when the card is built, so a tap opens the departure as it was
        // at that refresh.
        view.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("routeId", departure.routeId)
            bundle.putString("stationId", station?.id)
            bundle.putString("timeOfWeek", dayOfWeek.toString())
            bundle.putString("stationName", station?.name)
            bundle.putString("direction", direction)
            val intent = Intent(context, SingleScheduleActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

}
