package za.co.cysato.gt.ui.entity;

import java.util.List;

/**
 * One route of a Google Directions answer.
 */
public class Routes {

	/**
	 * The field name must stay "legs" to match the JSON key.
	 */
	private List<Legs> legs;

	public List<Legs> getLegs() {
		return legs;
	}
}
