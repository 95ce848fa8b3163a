package za.co.cysato.gt.ui.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One bus stop of a stops_<Area>.json file; its name reads "<route> <stop number> - <street>".
 */
public class BusStop {

	/**
	 * Gson maps the capitalised JSON keys onto these fields.
	 */
	@SerializedName("Name")
	private String name;
	@SerializedName("StopNumber")
	private String stopNumber;
	/**
	 * The coordinates are kept as text. PlannerCalculator parses them with Double.parseDouble, so
	 * a malformed value throws there.
	 */
	@SerializedName("Latitude")
	private String latitude;
	@SerializedName("Longitude")
	private String longitude;

	public String getName() {
		return name;
	}

	public String getStopNumber() {
		return stopNumber;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
