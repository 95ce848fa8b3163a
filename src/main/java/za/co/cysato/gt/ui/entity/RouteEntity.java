/*
 * An immutable route point: id, coordinates and colour.
 */
package za.co.cysato.gt.ui.entity;

public class RouteEntity {

	public final String routeID;
	public final double latitude;
	public final double longitude;
	/**
	 * A packed ARGB int; toString prints it in decimal, so opaque red shows as -65536.
	 */
	public final int color;

	public RouteEntity(String routeID, double latitude, double longitude, int color) {
		this.routeID = routeID;
		this.latitude = latitude;
		this.longitude = longitude;
		this.color = color;
	}

	public String toString() {
		return "RouteEntity[" + routeID + ", " + latitude + ", " + longitude + ", " + color + "]";
	}
}
