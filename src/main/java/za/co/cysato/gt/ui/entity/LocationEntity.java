package za.co.cysato.gt.ui.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place shown on the bus map: its name, position and marker image.
 */
public class LocationEntity {

	private String name;
	private LatLng latLng;
	/**
	 * This is 0 until set, and 0 is never a valid resource id.
	 */
	private int markerResource;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public int getMarkerResource() {
		return markerResource;
	}

	public void setMarkerResource(int markerResource) {
		this.markerResource = markerResource;
	}
}
