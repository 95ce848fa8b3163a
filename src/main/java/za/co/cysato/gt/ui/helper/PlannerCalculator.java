package za.co.cysato.gt.ui.helper;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import za.co.cysato.gt.ui.entity.BusStop;
import za.co.cysato.gt.ui.entity.Station;

/**
 * The route planner's choices: the station and bus stop nearest a place, and whether a train trip
 * changes lines.
 */
public class PlannerCalculator {

	/** Farther than this from every station, a place has no station to plan from. */
	private static final float MAX_STATION_DISTANCE_METRES = 30000;

	/**
	 * The station nearest the point, or NOSELECTION when none lies within
	 * MAX_STATION_DISTANCE_METRES.
	 */
	public static Station nearestStation(double lat, double lng) {
		Station nearest = Station.NOSELECTION;
		// Starting at the limit means a station farther than 30 km is never chosen. With <=, at
		// equal distance the later station in enum order wins.
		float nearestDistance = MAX_STATION_DISTANCE_METRES;
		for (Station station : Station.values()) {
			// NOSELECTION is not a station to measure to.
			if (station == Station.NOSELECTION) {
				continue;
			}
			float distance = distance(lat, lng, station.getLat(), station.getLong());
			if (distance <= nearestDistance) {
				nearest = station;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/**
	 * True when the trip changes from one line to the other (TrainCalculator names a switch
	 * station for it).
	 */
	public static boolean isCrossoverTrip(Station from, Station to) {
		return switchStation(from, to) != Station.NOSELECTION;
	}

	/**
	 * True when the change of line is at Sandton (trips from the south of the north-south line),
	 * false when it is at Marlboro.
	 */
	public static boolean isFromSouth(Station from, Station to) {
		// Also false when the trip has no change of line at all.
		return switchStation(from, to) == Station.SANDTON;
	}

	/** The bus stop of the station's area nearest the point; null when the area has no stops. */
	public static BusStop nearestBusStop(Context context, Station station, double lat, double lng) {
		return nearestBusStop(context, station, lat, lng, null);
	}

	/**
	 * The stop of the given route (the first word of the stop names) nearest the point, or of
	 * every route when route is null; null when there is none.
	 */
	public static BusStop nearestBusStop(Context context, Station station, double lat, double lng, String route) {
		BusStop nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		for (BusStop stop : busStops(context, station)) {
			// The trailing space keeps route "A1" from matching stops of "A10".
			if (route != null && !stop.getName().startsWith(route + " ")) {
				continue;
			}
			float distance = distance(lat, lng, stop.getLatitude(), stop.getLongitude());
			// Strict <, so at equal distance the first stop wins. With no stops, or none on the
			// route, null is returned.
			if (distance < nearestDistance) {
				nearest = stop;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/** True when the station is no farther from the point than the bus stop (or there is no stop). */
	public static boolean stationCloserThanBusStop(Station station, BusStop busStop, double lat, double lng) {
		// At equal distance the station is preferred.
		return busStop == null
				|| distance(lat, lng, station.getLat(), station.getLong()) <= distance(lat, lng, busStop.getLatitude(), busStop.getLongitude());
	}

	/** The address as one line: its address lines joined by commas. */
	public static String getAddressString(Address address) {
		List<String> lines = new ArrayList<String>();
		// getMaxAddressLineIndex is -1 when the address has no lines. The loop is then skipped and
		// the feature name is used.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			lines.add(address.getAddressLine(i));
		}
		return lines.isEmpty() ? address.getFeatureName() : TextUtils.join(", ", lines);
	}

	private static Station switchStation(Station from, Station to) {
		// A new TrainCalculator and a full route calculation on every call, so isCrossoverTrip and
		// isFromSouth each calculate once.
		TrainCalculator trainCalculator = new TrainCalculator(null);
		trainCalculator.calculateTimeRoute(from, to);
		return trainCalculator.getSwitchStationStop();
	}

	/** The stops of the bus area named like the station (none for Marlboro and OR Tambo). */
	private static List<BusStop> busStops(Context context, Station station) {
		for (BusCalculator.Area area : BusCalculator.Area.values()) {
			// The area name must equal the station name exactly.
			if (area != BusCalculator.Area.NOSELECTION && area.getAreaName().equals(station.getName())) {
				List<BusStop> stops = new BusCalculator(context).getBusSchedule(area);
				// A null schedule counts as an area with no stops.
				return stops != null ? stops : new ArrayList<BusStop>();
			}
		}
		return new ArrayList<BusStop>();
	}

	private static float distance(double lat, double lng, String toLat, String toLng) {
		float[] result = new float[1];
		// A null or malformed coordinate throws here. result[0] is the distance in metres.
		Location.distanceBetween(lat, lng, Double.parseDouble(toLat), Double.parseDouble(toLng), result);
		return result[0];
	}
}
