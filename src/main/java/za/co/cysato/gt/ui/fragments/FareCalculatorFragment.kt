/*
 * Shows a fare calculator form and puts the fare for the chosen trip in a bottom sheet.
 * onCreateView picks the light or dark layout and keeps rootView. onActivityCreated fetches the
 * data source and then calls initViews, in that order. initViews loads stations and fare types off
 * the UI thread and fills three spinners from them; only after that does it attach the calculate
 * button's listener. The listener reads the spinner positions as indexes into those same two
 * lists, sends the selections and four checkbox flags to loadFares, and shows the first result by
 * expanding the sheet over a translucent backdrop.
 */
package za.co.cysato.gt.ui.fragments

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoOptions

import org.jetbrains.anko.runOnUiThread

import za.co.cysato.gt.ui.GtBuddyApplication
import za.co.cysato.gt.ui.R
import za.co.cysato.gt.ui.adapter.FareTypeAdapter
import za.co.cysato.gt.ui.adapter.StationAdapter
import za.co.cysato.gt.ui.api.BusDataSource
import za.co.cysato.gt.ui.data.FareCalculatorResult
import za.co.cysato.gt.ui.data.FareType
import za.co.cysato.gt.ui.data.TrainStation
import za.co.cysato.gt.ui.prefs.AppPreferences
import za.co.cysato.gt.ui.util.DensityKt.dpToPx
import za.co.cysato.gt.ui.util.getGtBuddyApplication
import za.co.cysato.gt.ui.util.isNetworkAvailable
import za.co.cysato.gt.ui.util.BackgroundExecutorKt.runInBackground
import za.co.cysato.gt.ui.util.ViewAnimationsKt.showWithAnimation
import za.co.cysato.gt.ui.widget.DottyProgress
import za.co.cysato.gt.ui.widget.TypefacedTextView

class FareCalculatorFragment : Fragment() {

    /**
     * Set only when the attached context implements NavigationListener; otherwise it stays null
     * and every title or shown call is skipped.
     */
    private var host: NavigationListener? = null
    private lateinit var rootView: View
    /**
     * Read once in onCreateView; it then picks the root layout, the spinner row layout, the ad
     * card layout and the ad unit.
     */
    private var darkTheme: Boolean = false
    /**
     * Replaced by the background load. Spinner positions index straight into this list, so the
     * adapters must keep its order.
     */
    private var stations: List<TrainStation> = mutableListOf()
    private var fareTypes: List<FareType> = mutableListOf()
    /**
     * Assigned in onActivityCreated before initViews runs, because both the background load and
     * the click listener use it.
     */
    private lateinit var serviceFacade: BusDataSource

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationListener) {
            host = context
            host?.onFragmentShown(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val prefs = AppPreferences(context)
        darkTheme = prefs.getBoolean(prefs.darkThemeKey)
        rootView = inflater.inflate(if (darkTheme) R.layout.fragment_fare_calculator_dark else R.layout.fragment_fare_calculator, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This must come before initViews, which starts the background load from this source.
        serviceFacade = (context.applicationContext as GtBuddyApplication).dataSource
        initViews()
        val calcCard = rootView.findViewById<CardView>(R.id.calculator_card)
        showWithAnimation(calcCard, R.anim.fade_in, 100)
    }

    private fun initViews() {
        host?.setTitle("Fare Calculator")
        logScreenView()
        setupBottomSheet()
        addAdView()

        // Both lists are written on the background thread here and read later on the UI thread,
        // inside the block below and in the click listener.
        runInBackground {
            stations = serviceFacade.stations
            fareTypes = serviceFacade.fareTypes

            // A screen left before the load ends has no context any more, and nothing to fill.
            context?.runOnUiThread {
                val spinnerRes = if (darkTheme) R.layout.spinner_list_item_dark else R.layout.spinner_list_item
                rootView.findViewById<AppCompatSpinner>(R.id.from_station).adapter = StationAdapter(context, stations, spinnerRes);
                rootView.findViewById<AppCompatSpinner>(R.id.to_station).adapter = StationAdapter(context, stations, spinnerRes);
                rootView.findViewById<AppCompatSpinner>(R.id.fare_type).adapter = FareTypeAdapter(context, fareTypes, spinnerRes);

                rootView.findViewById<AppCompatSpinner>(R.id.from_station).setSelection(0)
                // The destination starts at the last station. For example, with 40 stations the
                // origin is index 0 and the destination index 39, so the default trip spans the
                // whole list.
                rootView.findViewById<AppCompatSpinner>(R.id.to_station).setSelection(stations.size - 1)

                // The listener is attached only once the lists are filled, so its index lookups
                // never run against the empty starting lists.
                rootView.findViewById<LinearLayout>(R.id.calculate_button).setOnClickListener(calculateClickListener)
            }
        }
        // This runs at once, before the background block completes, because it needs only the
        // inflated button.
        ViewCompat.setElevation(rootView.findViewById<LinearLayout>(R.id.calculate_button), dpToPx(3, context))
    }

    /**
     * Each value comes from a spinner position mapped back to its list entry; a null id becomes an
     * empty string.
     */
    private val calculateClickListener = View.OnClickListener {
        val fareType = fareTypes[rootView.findViewById<AppCompatSpinner>(R.id.fare_type).selectedItemPosition].id ?: ""
        val fromStation = stations[rootView.findViewById<AppCompatSpinner>(R.id.from_station).selectedItemPosition].fareCalculatorId ?: ""
        val addParkingMeter = rootView.findViewById<AppCompatCheckBox>(R.id.use_from_bus).isChecked
        val addFareToDepartingStation = rootView.findViewById<AppCompatCheckBox>(R.id.use_from_parking).isChecked
        val toStation = stations[rootView.findViewById<AppCompatSpinner>(R.id.to_station).selectedItemPosition].fareCalculatorId ?: ""
        val addParkingMeterAtArrivingStation = rootView.findViewById<AppCompatCheckBox>(R.id.use_to_bus).isChecked
        val addParkingAtArrivingStationWhenIncomplete = rootView.findViewById<AppCompatCheckBox>(R.id.use_to_parking).isChecked

        // The progress indicator is hidden again only in showFareResult.
        rootView.findViewById<DottyProgress>(R.id.calculation_progress).visibility = View.VISIBLE
        // The flags are passed in the order loadFares takes them, which differs from the order
        // they were read above.
        serviceFacade.loadFares(
                fareType,
                fromStation,
                addFareToDepartingStation,
                addParkingMeter,
                toStation,
                addParkingAtArrivingStationWhenIncomplete,
                addParkingMeterAtArrivingStation
        ) {
            // Only the first result is shown; an empty list shows nothing.
            if (it.isNotEmpty()) {
                showFareResult(it[0])
            }
        }
    }

    private fun showFareResult(fareResult: FareCalculatorResult) {
        // View updates are posted to the UI thread, so it does not matter which thread loadFares
        // calls back on.
        context.runOnUiThread {
            val fareTotalText = rootView.findViewById<TypefacedTextView>(R.id.fare_total_text)
            // A fareTotal of 23.5, for example, shows as "Fare Estimate - R23.5".
            fareTotalText.text = "Fare Estimate - R${fareResult.fareTotal}"
            val fareNotes = rootView.findViewById<TextView>(R.id.fare_notes)
            fareNotes.text = fareResult.fullMessageText
            rootView.findViewById<DottyProgress>(R.id.calculation_progress).visibility = View.GONE

            // show bottom sheet
            val sheetBehavior = BottomSheetBehavior.from(rootView.findViewById<NestedScrollView>(R.id.bottom_sheet))
            // As the sheet expands, onSlide raises the backdrop's alpha toward 1.
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun logScreenView() {
        val bundle = Bundle()
        bundle.putString("fragment_name", "fare_calculator_fragment")
        // When the application has no analytics instance, no event is logged.
        context.getGtBuddyApplication().firebaseAnalytics?.logEvent("screen_view", bundle)
    }

    private fun setupBottomSheet() {
        val display = activity.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y

        val bottomSheetView = rootView.findViewById<NestedScrollView>(R.id.bottom_sheet)
        // The sheet is made 80% of the display height; for a display 1920 px high that is 1920 -
        // 384 = 1536 px.
        bottomSheetView.layoutParams.height = (height - (height * 0.2)).toInt()
        val sheetBehavior = BottomSheetBehavior.from(rootView.findViewById<NestedScrollView>(R.id.bottom_sheet))
        // A peek height of 0 in the collapsed state keeps the sheet out of sight until a result
        // expands it.
        sheetBehavior.peekHeight = 0;
        sheetBehavior.isHideable = true
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The slide offset goes from 0 when collapsed to 1 when expanded and is used
                // directly as alpha, so the backdrop darkens as the sheet rises.
                rootView.findViewById<View>(R.id.translucent_background).alpha = slideOffset
            }
        })

        // handle transparent background
        rootView.findViewById<View>(R.id.translucent_background).alpha = 0f

        // The backdrop gets 3dp and the sheet 5dp, so the sheet draws above the backdrop it dims.
        ViewCompat.setElevation(rootView.findViewById<View>(R.id.translucent_background), dpToPx(3, context))
        ViewCompat.setElevation(rootView.findViewById<NestedScrollView>(R.id.bottom_sheet), dpToPx(5, context))
    }

    private fun addAdView() {
        // With no network, no ad card is added and ad_layout stays empty.
        if (context.isNetworkAvailable()) {
            val inflater = LayoutInflater.from(context)
            val layout = if (darkTheme) R.layout.adview_item_dark else R.layout.adview_item
            // The card is inflated against rootView only to get layout params; it is not attached
            // there but added to ad_layout below.
            val cardView = inflater.inflate(layout, rootView as ViewGroup, false) as CardView
            val adView = NativeExpressAdView(context)
            // The dark and light themes each use a different ad unit string.
            val adUnitId = if (darkTheme) R.string.upcoming_add_unit_id_one_small else R.string.upcoming_add_unit_id_two_small
            adView.adSize = AdSize(370, 80)
            adView.adUnitId = context.getString(adUnitId)
            adView.setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            cardView.addView(adView)
            cardView.visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.ad_layout).addView(cardView)
        }
    }

    /**
     * The host is told again each time this page becomes visible, not only on attach.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            host?.onFragmentShown(this)
        }
    }

    /**
     * Returns false when the back press was used to collapse an expanded sheet, and true to let
     * the activity handle it. When the view is gone or has no sheet, it returns true.
     */
    fun handleBackPress(): Boolean {
        var passToActivity = true
        if (view?.findViewById<NestedScrollView>(R.id.bottom_sheet) != null) {
            val sheetBehavior = BottomSheetBehavior.from(view!!.findViewById<NestedScrollView>(R.id.bottom_sheet))
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                passToActivity = false
            }
        }
        return passToActivity
    }
}
