/*
 * Callback that receives a chosen TrainStation.
 */
package za.co.cysato.gt.ui.fragments;

import za.co.cysato.gt.ui.data.TrainStation;

public interface SelectionListener {

    void onSelected(TrainStation station);
}
