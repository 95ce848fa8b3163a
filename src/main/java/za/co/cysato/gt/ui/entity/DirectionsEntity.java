package za.co.cysato.gt.ui.entity;

import java.util.List;

/**
 * A Google Directions answer, as Gson reads it (Google's field names).
 */
public class DirectionsEntity {

	private List<Routes> routes;

	public List<Routes> getRoutes() {
		return routes;
	}
}
