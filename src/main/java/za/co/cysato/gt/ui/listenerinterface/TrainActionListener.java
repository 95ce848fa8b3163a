/*
 * Handles a clicked station item View and receives the chosen start and end Station values.
 */
package za.co.cysato.gt.ui.listenerinterface;

import android.view.View;

import za.co.cysato.gt.ui.entity.Station;

public interface TrainActionListener {

	public void onStationItemClick(View view);
	public void setStationStart(Station value);
	public void setStationEnd(Station value);
}
