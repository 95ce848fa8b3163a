/*
 * A plain holder for a stop's name and coordinates as public strings, null until assigned.
 */
package za.co.cysato.gt.ui.entity;

public class Stops {
	public String lat;
	public String lng;
	public String name;
}
