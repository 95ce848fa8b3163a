package za.co.cysato.gt.ui.entity;

/**
 * One leg of a Google Directions route.
 */
public class Legs {

	private Distance distance;
	private Duration duration;
	/**
	 * The underscore matches the JSON key, which Gson reads by field name.
	 */
	private String end_address;

	public Distance getDistance() {
		return distance;
	}

	public Duration getDuration() {
		return duration;
	}

	public String getEnd_address() {
		return end_address;
	}
}
