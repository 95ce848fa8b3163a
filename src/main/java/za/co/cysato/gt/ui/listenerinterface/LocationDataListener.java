/*
 * Receives Android Location fixes and, separately, status changes as text messages.
 */
package za.co.cysato.gt.ui.listenerinterface;

import android.location.Location;

public interface LocationDataListener {
	public void onLocationReceived(Location location);
	public void onStatusChanged(String message);
}
