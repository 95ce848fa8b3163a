/*
 * Collects a train-fare query (fare type, from and to stations, parking and bus use at each end,
 * and parking duration) and shows the computed costs in a panel that slides in over the form.
 * onCreateView inflates a light or dark layout, then onActivityCreated fills the option lists and
 * wires spinners whose listeners keep the chosen fare type, stations and parking type in fields.
 * The host calls calculate(), which reads the checkboxes, asks FareCalculationHelper for each
 * cost, writes the texts and slides in the result over a touch-swallowing overlay. canCalculate
 * stays false from then until the panel has slid out again, after a tap on it or when the page is
 * hidden.
 */
package za.co.cysato.gt.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import za.co.cysato.gt.ui.BaseApplication;
import za.co.cysato.gt.ui.R;
import za.co.cysato.gt.ui.adapter.FareListAdapter;
import za.co.cysato.gt.ui.adapter.FareStationListAdapter;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.helper.FareCalculationHelper;
import za.co.cysato.gt.ui.listenerinterface.FareCommunicationInterface;
import za.co.cysato.gt.ui.listenerinterface.MainActivityCallback;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.util.MessageUtil;

public class FareCalculator extends Fragment implements FareCommunicationInterface {

	/**
	 * Passed to the host's switchButton and showButton so it knows which page's button to change.
	 */
	public static final int BUTTON_ID = 2;
	
	// Global variables
	private Context _ctx;
	private View _baseView;
	/**
	 * Position in _fareTypes; positions 0 and 1 (pay as you go) give a red/orange/green fare
	 * range, 2 and up a single fare.
	 */
	private int _selectedFareType;
	/**
	 * Position in _parkingTypes; position 12 is the last entry and is the one that reveals the
	 * days field.
	 */
	private int _selectedParkingType;
	private List<String> _fareTypes;
	private List<String> _parkingTypes;
	private List<Station> _stations;
	private Station _stationFrom;
	private Station _stationTo;
	/**
	 * Stays null when the host activity does not implement MainActivityCallback, since the failed
	 * cast is swallowed in onAttach.
	 */
	private MainActivityCallback callback;
	/**
	 * Goes false when a result is shown and back to true only at the end of the slide-out
	 * animation; while false, calculate is ignored.
	 */
	private boolean canCalculate = true;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so _baseView already exists when initialize and buildView look
		// up views.
		_ctx = getActivity();
		
		initialize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		AppPreferences pref = new AppPreferences(getActivity());
		String option = pref.loadPreference("isBlackTheme");
		
		// Only the exact stored string "true" selects the dark layout; a missing or other value
		// gives the light one.
		if("true".equals(option))
				_baseView = inflater.inflate(R.layout.fare_calculator_layout_dark, container, false);
		else
			_baseView = inflater.inflate(R.layout.fare_calculator_layout, container, false);
		
		return _baseView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try{
			callback = (MainActivityCallback) activity;
		}catch(ClassCastException cc){}
		
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		// On becoming visible the host swaps in this page's button and a screen-view hit goes to
		// the app tracker.
		if(isVisibleToUser){
			if(callback != null){
				callback.switchButton(this, BUTTON_ID);
				
				// Track calculate page
				Tracker t = ((BaseApplication)getActivity().getApplication()).getTracker(BaseApplication.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.AppViewBuilder()
						.build());
				t.setScreenName("FareCalculator");
			}
		}else{
			// Leaving the page while the result panel is up slides it away and restores the
			// button.
			if(!canCalculate)
				hideLayout();
		}
	}

	private void initialize(){
		setHasOptionsMenu(false);
		// Copied into a LinkedList because the fixed-size list from Arrays.asList cannot have
		// elements removed.
		_stations = new LinkedList<Station>(Arrays.asList(Station.values()));
		_fareTypes = new LinkedList<String>();
		_parkingTypes = new LinkedList<String>();
		// Keeps the placeholder value out of both station spinners.
		_stations.remove(_stations.indexOf(Station.NOSELECTION));
		_selectedFareType = 0;
		// These defaults hold only until each spinner reports its first selection.
		_stationFrom = Station.HATFIELD;
		_stationTo = Station.PRETORIA;
		
		// Fare Type
		_fareTypes.add("Single Trip, Pay as you go");
		// Order matters: positions 0 and 1 are the pay-as-you-go types tested with "< 2" when
		// calculating, and the position is passed to the helper as the fare type.
		_fareTypes.add("Single Return Trip, Pay as you go");
		_fareTypes.add("10 Trips 7 day pass");
		_fareTypes.add("44 Trips 35 day pass");
		
		// Parking Type
		_parkingTypes.add("0-15min");
		// Order matters: the parking listener tests for position 12, the "More than 10 days"
		// entry, and the position goes to the helper as the parking type.
		_parkingTypes.add("15min-1hr");
		_parkingTypes.add("15min-24hr");
		_parkingTypes.add("Two days");
		_parkingTypes.add("Three days");
		_parkingTypes.add("Four days");
		_parkingTypes.add("Five days");
		_parkingTypes.add("Six days");
		_parkingTypes.add("Seven days");
		_parkingTypes.add("Eight days");
		_parkingTypes.add("Nine days");
		_parkingTypes.add("Ten days");
		_parkingTypes.add("More than 10 days");

		buildView();
	}
	
	private void displayCalculatedResult(){
		FareCalculationHelper fUtil = new FareCalculationHelper(_ctx);
		
		CheckBox stationFromParking = (CheckBox)_baseView.findViewById(R.id.stationFromUseParking);
		CheckBox stationToParking = (CheckBox)_baseView.findViewById(R.id.stationToUseParking);
		CheckBox stationFromBus = (CheckBox)_baseView.findViewById(R.id.stationFromUseBus);
		CheckBox stationToBus = (CheckBox)_baseView.findViewById(R.id.stationToUseBus);
		EditText daysParkingText = (EditText)_baseView.findViewById(R.id.daysParking);
		
		
		// "total" means both ends are ticked, "one" means at least one; e.g. parking ticked only
		// at the from station gives oneParking true and totalParking false.
		boolean totalParking = (stationFromParking.isChecked() && stationToParking.isChecked())?true:false;
		boolean totalBus = (stationFromBus.isChecked() && stationToBus.isChecked())?true:false;
		boolean oneParking = (stationFromParking.isChecked() || stationToParking.isChecked())?true:false;
		boolean oneBus = (stationFromBus.isChecked() || stationToBus.isChecked())?true:false;
		int daysParking = 0;
		
		
		// The days field is visible only when parking type 12 is selected, so other parking types
		// always pass zero days.
		if(daysParkingText.getVisibility() == View.VISIBLE){
			String temp = daysParkingText.getText().toString();
			// An empty field counts as zero days; text that is no whole number in int range is
			// refused with an alert instead of a result.
			try{
				daysParking = (!"".equals(temp))?Integer.parseInt(temp):0;
			}catch(NumberFormatException nfe){
				MessageUtil.alert("Please enter a valid number of days", "Invalid Selection", _ctx);
				return;
			}
		}
		
		int busFare = 0, parkingFare = 0;

		// Bus cost is computed and written only when some end is ticked; otherwise busFare stays 0
		// and the busCost text is not touched.
		if(oneBus){
			busFare = fUtil.calculateBusFare(totalBus, _selectedFareType);
		
			TextView busTotalText = (TextView)_baseView.findViewById(R.id.busCost);
			busTotalText.setText("Bus cost : R"+busFare);
		}
		
		if(oneParking){
			parkingFare = fUtil.calculateParkingFare(totalParking, _selectedFareType, _selectedParkingType, daysParking);

			TextView parkingTotalText = (TextView)_baseView.findViewById(R.id.parkingCost);
			parkingTotalText.setText("Parking cost : R"+parkingFare);
		}
		
		if(oneBus || oneParking)
			_baseView.findViewById(R.id.otherTitle).setVisibility(View.VISIBLE);
		else
			_baseView.findViewById(R.id.otherTitle).setVisibility(View.GONE);
		
		// With the same station at both ends an alert is shown instead, no panel appears and
		// canCalculate stays true.
		if(_stationFrom != _stationTo){
			int redFare, orangeFare, greenFare;
			
			/*
			 * Let the overlay consume touches so the
			 * views beneath it can't be used
			 */
			_baseView.findViewById(R.id.overlay).setOnTouchListener(onTouchListener);
			
			// Pay-as-you-go types: the total range runs from the green fare (lowest) to the red
			// fare; e.g. bus 20, parking 30, green 50, red 70 gives "between R100 and R120".
			if(_selectedFareType < 2){
				redFare = fUtil.calculateRedFare(_stationFrom, _stationTo, _selectedFareType);
				orangeFare = fUtil.calculateOrangeFare(_stationFrom, _stationTo, _selectedFareType);
				greenFare = fUtil.calculateGreenFare(_stationFrom, _stationTo, _selectedFareType);
				
				_baseView.findViewById(R.id.redCircle).setVisibility(View.VISIBLE);
				_baseView.findViewById(R.id.yellowFare).setVisibility(View.VISIBLE);
				_baseView.findViewById(R.id.yellowCircle).setVisibility(View.VISIBLE);
				_baseView.findViewById(R.id.greenFare).setVisibility(View.VISIBLE);
				_baseView.findViewById(R.id.greenCircle).setVisibility(View.VISIBLE);
				
				TextView redFareText = (TextView)_baseView.findViewById(R.id.redFare);
				redFareText.setText("R"+redFare);
				
				TextView orangeFareText = (TextView)_baseView.findViewById(R.id.yellowFare);
				orangeFareText.setText("R"+orangeFare+ " (less +/- 10%)");
				
				TextView greenFareText = (TextView)_baseView.findViewById(R.id.greenFare);
				greenFareText.setText("R"+greenFare+ " (less +/- 30%)");
				
				TextView fareTotal = (TextView)_baseView.findViewById(R.id.fareTotal);
				fareTotal.setText("The total amount will be between R"+(busFare+parkingFare+greenFare)+ " and R"+(busFare+parkingFare+redFare));
			}else{
				// Pass types give one fare, shown in the red fare text alone with the other fares
				// and circles hidden.
				int totalFare = fUtil.calculateFare(_stationFrom, _stationTo, _selectedFareType);
				
				// Hide the circles and the orange and green fares
				_baseView.findViewById(R.id.redCircle).setVisibility(View.GONE);
				_baseView.findViewById(R.id.yellowFare).setVisibility(View.GONE);
				_baseView.findViewById(R.id.yellowCircle).setVisibility(View.GONE);
				_baseView.findViewById(R.id.greenFare).setVisibility(View.GONE);
				_baseView.findViewById(R.id.greenCircle).setVisibility(View.GONE);
				
				TextView redFareText = (TextView)_baseView.findViewById(R.id.redFare);
				redFareText.setText("R"+(totalFare));
				
				TextView fareTotal = (TextView)_baseView.findViewById(R.id.fareTotal);
				fareTotal.setText("The total amount will result to R"+(busFare+parkingFare+totalFare));
			}
			
			
			// Set before the animation starts so a second calculate during the slide-in does
			// nothing.
			canCalculate = false;
			animateTotalLayoutIn();
		}else
			MessageUtil.alert("The station from and to cannot be the same", "Invalid Selection", _ctx);
			
	}
	
	
	private void animateTotalLayoutIn(){
		// The overlay is made visible and the panel made clickable only when the slide-in ends, so
		// a tap cannot dismiss a half-shown panel.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fare_slide_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				_baseView.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
				_baseView.findViewById(R.id.fareTotalLayout).setOnClickListener(doneClickListener);
			}
		});
		
		View totalLayout = _baseView.findViewById(R.id.fareTotalLayout);
		totalLayout.setVisibility(View.VISIBLE);
		// findViewById on a view whose own id matches returns that view, so the animation runs on
		// totalLayout itself.
		totalLayout.findViewById(R.id.fareTotalLayout).startAnimation(anim);
		
		// Start animation for overlay
		Animation overlayAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fare_fade_in);
		_baseView.findViewById(R.id.overlay).startAnimation(overlayAnim);
		
		// Hide the button
		callback.showButton(false, this, BUTTON_ID);
	}
	
	/*
	 * Hides the total calculated layout
	 */
	private void hideLayout(){		
		// Removes overlay
		Animation fadeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fare_fade_out);
		// The overlay only fades here; it becomes INVISIBLE, and canCalculate true, when the
		// panel's slide-out ends.
		_baseView.findViewById(R.id.overlay).startAnimation(fadeAnim);
		
		// Removes total layout
		animateTotalLayoutOut();
		
		// Show the button
		callback.showButton(true, this, BUTTON_ID);
	}
	

	
	/**
	 * Sets the panel VISIBLE before animating so the slide-out plays from a shown state, then
	 * hides it when the animation ends.
	 */
	private void animateTotalLayoutOut(){
		final View totalLayout = _baseView.findViewById(R.id.fareTotalLayout);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fare_slide_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				totalLayout.setVisibility(View.INVISIBLE);
				_baseView.findViewById(R.id.overlay).setVisibility(View.INVISIBLE);
				// From here on calculate works again.
				canCalculate = true;
			}
		});
		totalLayout.setVisibility(View.VISIBLE);
		totalLayout.startAnimation(anim);
	}
	
	
	/**
	 * One station adapter is shared by both station spinners, so they list the same stations in
	 * the same order.
	 */
	private void buildView(){
		final Spinner fareType = (Spinner)_baseView.findViewById(R.id.fareTypeSpinner);
		final Spinner stationFrom = (Spinner)_baseView.findViewById(R.id.stationFromSpinner);
		final Spinner stationTo = (Spinner)_baseView.findViewById(R.id.stationToSpinner);
		Spinner parkingType = (Spinner)_baseView.findViewById(R.id.parkingTypeSpinner);
		
		FareStationListAdapter fAdapter = new FareStationListAdapter(_stations, _ctx);
		FareListAdapter fareTypeAdapter = new FareListAdapter(_fareTypes, _ctx);
		FareListAdapter parkingAdapter = new FareListAdapter(_parkingTypes, _ctx);

		fareType.setAdapter(fareTypeAdapter);
		stationFrom.setAdapter(fAdapter);
		stationTo.setAdapter(fAdapter);
		parkingType.setAdapter(parkingAdapter);
		
		// The to-spinner starts on the second station so the two start on different stations.
		stationTo.setSelection(1);

		
		// For trips touching ORTAMBO only fare type 0 is accepted; another pick alerts and resets
		// to 0, which fires this listener again with pos 0 and sets the type to 0.
		fareType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				/*
				 * Makes sure the selected station is not the ortambo airport,
				 */
				if(_stationFrom != Station.ORTAMBO && _stationTo != Station.ORTAMBO){
					_selectedFareType = pos;
				}else{
					if(pos > 0){
						MessageUtil.alert("This option is not available for airport trips", "Invalid selection", _ctx);
						fareType.setSelection(0);
					}else{
						_selectedFareType = 0;
					}
					
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				_selectedFareType = 0;
			}
		});
		
		stationFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Picking ORTAMBO hides this end's parking and bus boxes; if the fare type is
				// above 0 the pick is refused and the spinner reset to position 0, whose callback
				// then sets visibility and _stationFrom for that station.
				Station picked = (Station)parent.getItemAtPosition(pos);
				CheckBox parkingFrom = (CheckBox)_baseView.findViewById(R.id.stationFromUseParking);
				CheckBox busFrom = (CheckBox)_baseView.findViewById(R.id.stationFromUseBus);
				
				if(picked == Station.ORTAMBO){
					parkingFrom.setVisibility(View.GONE);
					busFrom.setVisibility(View.GONE);
				}else{
					parkingFrom.setVisibility(View.VISIBLE);
					busFrom.setVisibility(View.VISIBLE);
				}
				
				if(_selectedFareType > 0 && picked == Station.ORTAMBO){
					MessageUtil.alert("Airport trips cannot be made for the trip type you selected.", "Invalid Selection", _ctx);
					stationFrom.setSelection(0);
				}else
					_stationFrom = picked;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				_stationFrom = Station.NOSELECTION;
			}
		});
		
		stationTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Station picked = (Station)parent.getItemAtPosition(pos);
				CheckBox parkingTo = (CheckBox)_baseView.findViewById(R.id.stationToUseParking);
				CheckBox busTo = (CheckBox)_baseView.findViewById(R.id.stationToUseBus);
				
				if(picked == Station.ORTAMBO){
					parkingTo.setVisibility(View.GONE);
					busTo.setVisibility(View.GONE);
				}else{
					parkingTo.setVisibility(View.VISIBLE);
					busTo.setVisibility(View.VISIBLE);
				}
				
				if(_selectedFareType > 0 && picked == Station.ORTAMBO){
					MessageUtil.alert("Airport trips cannot be made for the trip type you selected.", "Invalid Selection", _ctx);
					// Reset to position 1, the to-spinner's starting position, rather than 0.
					stationTo.setSelection(1);
				}else
					_stationTo = picked;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				_stationTo = Station.NOSELECTION;
			}
		});
		
		parkingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				EditText daysField = (EditText)_baseView.findViewById(R.id.daysParking);
				
				// Position 12 is the open-ended parking option, so the user must type the number
				// of days.
				if(pos == 12){
					daysField.setVisibility(View.VISIBLE);
					
					if(_selectedFareType > 0)
						MessageUtil.alert("This option is not reccomended for the trip type that you selected. Please revise your desicion before purchase.", "Info", _ctx);
				}else
					daysField.setVisibility(View.GONE);
				_selectedParkingType = pos;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				_stationTo = Station.NOSELECTION;
			}
		});
		
	}
	
	///////////////////////////////
	//// LISTENERS AND WATCHERS //
	/////////////////////////////
	/*
	 * Consumes every touch on the overlay
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		// Returning true consumes every event, blocking the form under the overlay.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	
	private View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideLayout();
		}
	};

	/**
	 * Called through FareCommunicationInterface; ignored while a result is showing.
	 */
	@Override
	public void calculate() {
		if(canCalculate)
			displayCalculatedResult();
	}

	
	
}
