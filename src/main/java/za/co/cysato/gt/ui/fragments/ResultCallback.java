package za.co.cysato.gt.ui.fragments;

/**
 * Receives the five selected values as strings.
 */
public interface ResultCallback {
	void onResult(String group, String buddy, String date, String time, String wheels);
}
