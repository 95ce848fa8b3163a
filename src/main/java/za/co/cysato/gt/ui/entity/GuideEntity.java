package za.co.cysato.gt.ui.entity;

/**
 * A place picked in the route planner, kept in the guide history.
 */
public class GuideEntity {

	private String _id;
	private String _name;
	private String _lat;
	/**
	 * The coordinates are text and are not parsed or checked here.
	 */
	private String _lng;

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getLat() {
		return _lat;
	}

	public void setLat(String lat) {
		this._lat = lat;
	}

	public String getLng() {
		return _lng;
	}

	public void setLng(String lng) {
		this._lng = lng;
	}
}
