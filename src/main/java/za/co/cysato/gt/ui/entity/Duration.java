package za.co.cysato.gt.ui.entity;

/**
 * A leg's duration: text such as "15 mins" and the value in seconds.
 */
public class Duration {

	private String text;
	/**
	 * An Integer, so a missing value stays null rather than 0.
	 */
	private Integer value;

	public String getText() {
		return text;
	}

	public Integer getValue() {
		return value;
	}
}
