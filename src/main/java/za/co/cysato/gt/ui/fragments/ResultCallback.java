/*
 * Receives the chosen origin and destination stations, their ids and a time-of-week value.
 */
package za.co.cysato.gt.ui.fragments;

public interface ResultCallback {
	void onResult(String fromStation, String toStation, String fromStationId, String toStationId, String timeOfWeek);
}
