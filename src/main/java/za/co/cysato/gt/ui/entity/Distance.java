package za.co.cysato.gt.ui.entity;

/**
 * A leg's distance, as text such as "1.2 km".
 */
public class Distance {

	/**
	 * The name must match the JSON key "text" for Gson to fill it.
	 */
	private String text;

	public String getText() {
		return text;
	}
}
