package za.co.cysato.gt.ui.cache;

/**
 * The last known position of the device, as text.
 */
public class PositionCache {

	/**
	 * One instance for the process, created with the class. The values stay null until set.
	 */
	private static final PositionCache _cache = new PositionCache();
	private String _lat;
	private String _lng;

	private PositionCache() {
	}

	public static PositionCache getInstance() {
		return _cache;
	}

	public void setLat(String lat) {
		this._lat = lat;
	}

	public void setLng(String lng) {
		this._lng = lng;
	}
}
