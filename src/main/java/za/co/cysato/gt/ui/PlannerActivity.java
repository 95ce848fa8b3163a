/*
 * Plans a door-to-door trip between two coordinates passed in the starting intent. It finds the
 * nearest rail station to each end, decides for each end whether to walk to the station or ride a
 * bus, and fills the layout with fares, train instructions and bus instructions. Walking legs are
 * fetched off the main thread by GetDirectionsTask, which writes distance and duration text plus a
 * map thumbnail into the matching card and stores the leg's coordinates on the map image. Those
 * stored coordinates, and the station names stored on the bus-map icons, are read back by the two
 * click listeners to open an external map or MapActivity. If either end has no station, the
 * activity shows a toast and closes.
 */
package za.co.cysato.gt.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

import za.co.cysato.gt.ui.entity.BusStop;
import za.co.cysato.gt.ui.entity.DirectionsEntity;
import za.co.cysato.gt.ui.entity.Distance;
import za.co.cysato.gt.ui.entity.Duration;
import za.co.cysato.gt.ui.entity.Legs;
import za.co.cysato.gt.ui.entity.Routes;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.gps.Locations;
import za.co.cysato.gt.ui.helper.FareCalculationHelper;
import za.co.cysato.gt.ui.helper.PlannerCalculator;
import za.co.cysato.gt.ui.helper.PublicHoliday;
import za.co.cysato.gt.ui.helper.TrainCalculator;
import za.co.cysato.gt.ui.manager.AppPreferences;
import za.co.cysato.gt.ui.manager.DirectionsManager;

public class PlannerActivity extends ActionBarActivity {

    private static final String TAG = PlannerActivity.class.getSimpleName();

    /**
     * Sum of the duration values of every walking leg fetched so far; each GetDirectionsTask adds
     * its first leg's value from its background thread.
     */
    private int totalTime;

    private DirectionsManager directionsManager;
    private FareCalculationHelper fareCalculationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences preferences = new AppPreferences(this);
        // Comparing from the literal side means a null preference value selects the light layout
        // without throwing.
        if("true".equals(preferences.loadPreference("isBlackTheme"))){
            setContentView(R.layout.activity_planner_dark);
        }else{
            setContentView(R.layout.activity_planner);
        }

        // The application object has to be a BaseApplication for this cast to succeed.
        Tracker t = ((BaseApplication) getApplication())
                .getTracker(BaseApplication.TrackerName.APP_TRACKER);
        t.setScreenName("GuideOverviewActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        initialize();
    }

    private void initialize(){
        directionsManager = new DirectionsManager();
        fareCalculationHelper = new FareCalculationHelper(this);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is calculated and the layout stays as inflated; getDouble yields
        // 0.0 for any coordinate key that is missing.
        if(extras!=null){
            double fromLocationLat = extras.getDouble("fromLocationLat");
            double fromLocationLng = extras.getDouble("fromLocationLng");
            double toLocationLat = extras.getDouble("toLocationLat");
            double toLocationLng = extras.getDouble("toLocationLng");

            doLocationCalculation(fromLocationLat, fromLocationLng, toLocationLat, toLocationLng);
        }
		
		
    }

    private void doLocationCalculation(double fromLocationLat, double fromLocationLng, double toLocationLat,
                                       double toLocationLng) {
        // The day category is worked out first so that handleTrip can force walking to the
        // stations on weekends and holidays.
        TrainCalculator.Time time = calculateTime();
        Station nearestStationStart = PlannerCalculator.nearestStation(fromLocationLat, fromLocationLng);
        Station nearestStationEnd = PlannerCalculator.nearestStation(toLocationLat, toLocationLng);

        // NOSELECTION means no station was matched for that end, so the trip is abandoned with a
        // toast and the activity finishes.
        if(nearestStationEnd != Station.NOSELECTION && nearestStationStart != Station.NOSELECTION){

            handleTrip(nearestStationStart, nearestStationEnd, fromLocationLat, fromLocationLng, toLocationLat, toLocationLng, time);
        }else{
            Toast.makeText(this, "A Gautrain route cannot be calculated for this trip", Toast.LENGTH_LONG).show();
            finish();
        }
    }
	
	/**
	 * Builds one sentence for the train card. Example: a crossover trip judged to come from the
	 * south reads "Get on to the next train at A station then switch trains at Sandton, to the
	 * airport line, and get off at B station". Trips that are not crossovers leave out the middle
	 * clause.
	 */
	private void handleTrainInfo(Station nearestStationStart, Station nearestStationEnd){
      String details = "Get on to the next train at " + nearestStationStart.getName() + " station";
        if(PlannerCalculator.isCrossoverTrip(nearestStationStart, nearestStationEnd)){
            details += " then switch trains at ";
            if(PlannerCalculator.isFromSouth(nearestStationStart, nearestStationEnd)){
               details += "Sandton";
            }else{
                details += "Marlboro";
            }
            details += ", to the airport line,";

        }
        details += " and get off at " +  nearestStationEnd.getName() + " station";
        ((TextView) findViewById(R.id.trainFromCard)).setText(details);
    }

    /**
     * Fills every card for the trip. When the two ends map to different stations, each end on its
     * own either walks to its station or takes a bus from its nearest stop, and the fares are
     * summed. When both ends map to the same station, the train is dropped and a single bus ride
     * between two stops replaces it.
     */
    private void handleTrip(Station nearestStationStart, Station nearestStationEnd, double fromLocationLat, double fromLocationLng, double toLocationLat, double toLocationLng, TrainCalculator.Time time) {

        // The start bus stop is looked up once, before the branch, because both branches use it.
        BusStop nearestBusStopStart = PlannerCalculator.nearestBusStop(this, nearestStationStart, fromLocationLat, fromLocationLng);

        if(nearestStationStart!=nearestStationEnd){// Covers;All different stations.

            boolean startStationCloser, endStationCloser;
            BusStop nearestBusStopEnd = PlannerCalculator.nearestBusStop(this, nearestStationEnd, toLocationLat, toLocationLng);
            // The airport station always counts as closer than a bus stop, so a trip to or from it
            // never adds a bus leg at that end.
            if(nearestStationStart == Station.ORTAMBO || PlannerCalculator.stationCloserThanBusStop(nearestStationStart, nearestBusStopStart,
                    fromLocationLat, fromLocationLng)){
                startStationCloser = true;
            }else{
                startStationCloser = false;
            }

            if(nearestStationEnd == Station.ORTAMBO || PlannerCalculator.stationCloserThanBusStop(nearestStationEnd, nearestBusStopEnd,
                    toLocationLat, toLocationLng)){
                endStationCloser = true;
            }else{
                endStationCloser = false;
            }

            // calculateTime reports holidays as SATURDAY, so holidays also force walking at both
            // ends.
            if(time== TrainCalculator.Time.SATURDAY || time== TrainCalculator.Time.SUNDAY){
                startStationCloser = true;//weekends force station closer
                endStationCloser = true;
            }

            // Each bus leg adds this flat amount to the green and red totals only. Example: a
            // green fare of 30 and a red fare of 40 with buses at both ends gives "between R42 and
            // R52".
            int busCost = 6;
            int trainCostGreen = fareCalculationHelper.calculateGreenFare(nearestStationStart,nearestStationEnd,0);
            int trainCostOrange = fareCalculationHelper.calculateOrangeFare(nearestStationStart,nearestStationEnd,0);
            int trainCostRed = fareCalculationHelper.calculateRedFare(nearestStationStart,nearestStationEnd,0);
            int totalCostGreen = trainCostGreen;
            int totalCostRed = trainCostRed;


            // The station names stored as tags let onClickListener open the bus map for the
            // matching area.
            ImageView busFromView = (ImageView) findViewById(R.id.goToFromBusMap);
            busFromView.setTag(nearestStationStart.getName());
            busFromView.setOnClickListener(onClickListener);
            ImageView busToView = (ImageView) findViewById(R.id.goToToBusMap);
            busToView.setTag(nearestStationEnd.getName());
            busToView.setOnClickListener(onClickListener);


            if(!startStationCloser){
                totalCostGreen += busCost;
                totalCostRed += busCost;

                // Bus stop names start with the stop number and a space, and removing that prefix
                // leaves the route text; replaceFirst treats the stop number as a regular
                // expression.
                String startRoute = nearestBusStopStart.getName().replaceFirst(nearestBusStopStart.getStopNumber() + " ", "");
                ((TextView) findViewById(R.id.busFromCard)).setText("Get onto bus route " + startRoute + " at stop number " + nearestBusStopStart.getStopNumber());
                ((TextView) findViewById(R.id.busFromFare)).setText("Bus Cost R" + busCost);
            }

            if(!endStationCloser){
                totalCostGreen += busCost;
                totalCostRed += busCost;

                String endRoute = nearestBusStopEnd.getName().replaceFirst(nearestBusStopEnd.getStopNumber() + " ", "");
                // Splits the route text at its first " -": the tail becomes the street and the
                // head the route. Example: "12 X3 - Main Rd" with stop number 12 gives the route
                // "X3" and the street " - Main Rd". A name without " -" makes indexOf return -1,
                // and substring then throws.
                String endStreet = endRoute.substring(endRoute.indexOf(" -"), endRoute.length());
                endRoute = endRoute.replace(endStreet, "");
                ((TextView) findViewById(R.id.busToCard)).setText("Get on bus route " + endRoute + " and get off at stop number " + nearestBusStopEnd.getStopNumber() + " at" + endStreet);
                ((TextView) findViewById(R.id.busToFare)).setText("Bus Cost R" + busCost);
            }

            // Trips that touch the airport station show only the green fare and a single total,
            // rather than a range from green to red.
            if(nearestStationStart==Station.ORTAMBO || nearestStationEnd == Station.ORTAMBO){
                ((TextView) findViewById(R.id.totalCost)).setText("Estimated Cost R" + totalCostGreen);
                ((TextView) findViewById(R.id.trainFare)).setText("Train cost R" + trainCostGreen);
            }else{
                ((TextView) findViewById(R.id.totalCost)).setText("Estimated Cost between R" + totalCostGreen + " and R" + totalCostRed);
                ((TextView) findViewById(R.id.trainFare)).setText("Train cost" +
                        "\nGreen Fare R" + trainCostGreen +
                        "\nOrange Fare R" + trainCostOrange +
                        "\nRed Fare R" + trainCostRed);
            }


            handleTrainInfo(nearestStationStart, nearestStationEnd);


            // Both map images open an external map using the coordinates that their
            // GetDirectionsTask stores on them.
            findViewById(R.id.mapImageTo).setOnClickListener(onMapClickListener);
            findViewById(R.id.mapImageFrom).setOnClickListener(onMapClickListener);

            // At the start end the walking leg runs from the given point to the station or stop,
            // and at the destination end from the station or stop to the given point; the order of
            // the execute arguments sets each direction.
            if(startStationCloser){
                ((TextView) findViewById(R.id.fromBusTitle)).setText("Directions to Station");
                findViewById(R.id.busFromLayoutCard).setVisibility(View.GONE);
                new GetDirectionsTask((TextView) findViewById(R.id.walkingFromCardInfo),
                        (ProgressBar)findViewById(R.id.progressFrom),
                        (ImageView) findViewById(R.id.mapImageFrom)).execute(
                        String.valueOf(fromLocationLat),
                        String.valueOf(fromLocationLng),
                        nearestStationStart.getLat(),
                        nearestStationStart.getLong());
            }else{
                ((TextView) findViewById(R.id.fromBusTitle)).setText("Directions to Bus Stop");
                new GetDirectionsTask((TextView) findViewById(R.id.walkingFromCardInfo),
                        (ProgressBar)findViewById(R.id.progressFrom),
                        (ImageView) findViewById(R.id.mapImageFrom)).execute(
                        String.valueOf(fromLocationLat),
                        String.valueOf(fromLocationLng),
                        nearestBusStopStart.getLatitude(),
                        nearestBusStopStart.getLongitude());
            }

            if(endStationCloser){
                findViewById(R.id.busToLayoutCard).setVisibility(View.GONE);
                new GetDirectionsTask((TextView) findViewById(R.id.walkingToCardInfo),
                        (ProgressBar)findViewById(R.id.progressTo),
                        (ImageView) findViewById(R.id.mapImageTo)).execute(
                        nearestStationEnd.getLat(),
                        nearestStationEnd.getLong(),
                        String.valueOf(toLocationLat),
                        String.valueOf(toLocationLng));
            }else{
                new GetDirectionsTask((TextView) findViewById(R.id.walkingToCardInfo),
                        (ProgressBar)findViewById(R.id.progressTo),
                        (ImageView) findViewById(R.id.mapImageTo)).execute(
                        nearestBusStopEnd.getLatitude(),
                        nearestBusStopEnd.getLongitude(),
                        String.valueOf(toLocationLat),
                        String.valueOf(toLocationLng));
            }
        }else{// Covers;Both stations are the same

            // Only the start bus card stays visible, and it carries the whole single bus ride.
            findViewById(R.id.busToLayoutCard).setVisibility(View.GONE);
            findViewById(R.id.trainLayoutCard).setVisibility(View.GONE);
            findViewById(R.id.detailsCard).setVisibility(View.GONE);

            // The first space-delimited token of the start stop's name is passed to nearestBusStop
            // as an extra argument when choosing the end stop. A name without a space makes
            // indexOf return -1, and substring then throws.
            String name = nearestBusStopStart.getName().substring(0,nearestBusStopStart.getName().indexOf(" "));
            BusStop nearestBusStopEnd = PlannerCalculator.nearestBusStop(this, nearestStationEnd, toLocationLat, toLocationLng, name);

            String startRoute = nearestBusStopStart.getName().replaceFirst(nearestBusStopStart.getStopNumber() + " ", "");
            String endRoute = nearestBusStopEnd.getName().replaceFirst(nearestBusStopEnd.getStopNumber() + " ", "");
            String endStreet = endRoute.substring(endRoute.indexOf(" -"), endRoute.length());

            // A same-station trip costs a flat 20 per bus card instead of the 6 used for feeder
            // buses.
            int busCost = 20;
            // Stop numbers must parse as integers, or parseInt throws NumberFormatException. When
            // the start number is higher, for example boarding at 7 and getting off at 3, the text
            // adds ", complete the route,".
            int nearestStopNumberFrom = Integer.parseInt(nearestBusStopStart.getStopNumber());
            int nearestStopNumberTo = Integer.parseInt(nearestBusStopEnd.getStopNumber());
            String roundRouteText = ", complete the route,";

            ImageView busFromView = (ImageView) findViewById(R.id.goToFromBusMap);
            busFromView.setTag(nearestStationStart.getName());
            busFromView.setOnClickListener(onClickListener);

            findViewById(R.id.mapImageTo).setOnClickListener(onMapClickListener);
            findViewById(R.id.mapImageFrom).setOnClickListener(onMapClickListener);

            ((TextView) findViewById(R.id.busRouteTitleToTrain)).setText("Bus Route");
            ((TextView) findViewById(R.id.busFromFare)).setText("Bus Cost R" + busCost);
            ((TextView) findViewById(R.id.busToFare)).setText("Bus Cost R" + busCost);
            ((TextView) findViewById(R.id.busFromCard)).setText(
                    "Get onto bus route " + startRoute + " at stop number " + nearestBusStopStart.getStopNumber()
                    + ((nearestStopNumberFrom > nearestStopNumberTo) ? roundRouteText : "")
                    + " and get off at stop number " + nearestBusStopEnd.getStopNumber() + " at" + endStreet);

            ((TextView) findViewById(R.id.fromBusTitle)).setText("Directions to Bus Stop");

            new GetDirectionsTask((TextView) findViewById(R.id.walkingFromCardInfo),
                    (ProgressBar)findViewById(R.id.progressFrom),
                    (ImageView) findViewById(R.id.mapImageFrom)).execute(
                    String.valueOf(fromLocationLat),
                    String.valueOf(fromLocationLng),
                    nearestBusStopStart.getLatitude(),
                    nearestBusStopStart.getLongitude());


            new GetDirectionsTask((TextView) findViewById(R.id.walkingToCardInfo),
                    (ProgressBar)findViewById(R.id.progressTo),
                    (ImageView) findViewById(R.id.mapImageTo)).execute(
                    nearestBusStopEnd.getLatitude(),
                    nearestBusStopEnd.getLongitude(),
                    String.valueOf(toLocationLat),
                    String.valueOf(toLocationLng));
        }
    }

    /**
     * Maps today's date to a TrainCalculator.Time. Public holidays count as SATURDAY. Otherwise
     * Sunday, Monday and Saturday each get their own value, and Tuesday to Friday fall to WEEKDAY.
     * Example: a Wednesday that is not a holiday gives WEEKDAY.
     */
    private TrainCalculator.Time calculateTime() {

        Calendar c = Calendar.getInstance();
        TrainCalculator.Time time;
        if (PublicHoliday.isHoliday(c))
            time = TrainCalculator.Time.SATURDAY;
        else {
            switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    time = TrainCalculator.Time.SUNDAY;
                    break;
                case Calendar.MONDAY:
                    time = TrainCalculator.Time.MONDAY;
                    break;
                case Calendar.SATURDAY:
                    time = TrainCalculator.Time.SATURDAY;
                    break;
                default:
                    time = TrainCalculator.Time.WEEKDAY;

            }
        }
        return time;
    }

    /**
     * Fetches one walking leg in the background. The parameters are start latitude, start
     * longitude, end latitude and end longitude, all as strings. The result array holds the info
     * text at index 0 and the map thumbnail at index 1.
     */
    private class GetDirectionsTask extends AsyncTask<String, Object[], Object[]>{

        private TextView infoView;
        private ProgressBar progress;
        private ImageView mapImage;

        public GetDirectionsTask(TextView infoView, ProgressBar progress, ImageView mapImage ){
            this.infoView = infoView;
            this.progress = progress;
            this.mapImage = mapImage;
        }

        @Override
        protected Object[] doInBackground(String... params) {

            // Any exception leaves the untouched slots null, so onPostExecute then sets null info
            // text and no image, but still hides the progress bar.
            Object[] result = new Object[3];
            try{
                String startLat = params[0];
                String startLng = params[1];
                String endLat = params[2];
                String endLng = params[3];
                // Tags keyed by string resource IDs carry the leg's coordinates to
                // onMapClickListener; set before the requests, they are there when one fails.
                mapImage.setTag(R.string.TAG_START_LAT, startLat);
                mapImage.setTag(R.string.TAG_START_LNG, startLng);
                mapImage.setTag(R.string.TAG_END_LAT, endLat);
                mapImage.setTag(R.string.TAG_END_LNG, endLng);

                String directionsJson = directionsManager.getDirections(startLat, startLng, endLat, endLng);

                DirectionsEntity directionsEntity = new Gson().fromJson(directionsJson, DirectionsEntity.class);

                String info = "";
                // Only the first route's first leg is read. With no routes or legs, the info text
                // stays empty but the thumbnail is still requested.
                List<Routes> routesList = directionsEntity.getRoutes();
                if(routesList!=null && routesList.size()>0){
                    List<Legs> legsList = routesList.get(0).getLegs();
                    if(legsList!=null && legsList.size()>0){
                        Distance distance = legsList.get(0).getDistance();
                        Duration duration = legsList.get(0).getDuration();
                        // The duration value is truncated to int before being added to the shared
                        // total.
                        totalTime = totalTime + duration.getValue().intValue();

                        info +="Distance " + distance.getText() + "\n";
                        info +="Duration " + duration.getText() + "\n\n";
                        info +="Walking Destination " + legsList.get(0).getEnd_address();
                    }
                }

                result[0] = info;
                result[1] = DirectionsManager.getGoogleMapThumbnail(startLat, startLng, endLat, endLng);

            }catch (Exception e){
                Log.e(TAG, "ERROR", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object[] response) {
            // Whichever task finishes first reveals both navigation sections.
            findViewById(R.id.navFrom).setVisibility(View.VISIBLE);
            findViewById(R.id.navTo).setVisibility(View.VISIBLE);
            infoView.setText((String)response[0]);
            mapImage.setImageBitmap((Bitmap) response[1]);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the station name stored as the view's tag in handleTrip and opens MapActivity for that
     * area in bus-tracking mode, with a slide-in transition.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String area = (String)v.getTag();

            Intent intent = new Intent(PlannerActivity.this, MapActivity.class);
            Bundle extras = new Bundle();
            extras.putString("locs", Locations.BUS_TRACKING.getAreaName());
            extras.putString("area", area);
            intent.putExtras(extras);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.shrink_center);
        }
    };

    private View.OnClickListener onMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These tags are written at the start of GetDirectionsTask.doInBackground. Before that
            // they are null, and string concatenation puts the text "null" into the address.
            String startLat = (String)v.getTag(R.string.TAG_START_LAT);
            String startLng= (String)v.getTag(R.string.TAG_START_LNG);
            String endLat = (String)v.getTag(R.string.TAG_END_LAT);
            String endLng = (String)v.getTag(R.string.TAG_END_LNG);

            // The saddr and daddr query parameters give the start and end points as "lat,lng"
            // pairs to whichever app handles ACTION_VIEW for this URL.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" +
                    "saddr=" + startLat + "," + startLng +
                    "&daddr=" + endLat + "," + endLng));
            startActivity(intent);
        }
    };
}
