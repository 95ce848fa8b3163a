package za.co.cysato.gt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * One departure of a trip, opened from a row of ViewTrip, which hands on the row's fields: the
 * times of the trip (of both legs when it changes trains) and the minutes to its departure.
 */
public class TripItemView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A non-empty fromData2_2 marks a trip that changes trains. The first line ends at that
        // change, and a second line gives the other leg.
        String change = extras.getString("fromData2_2", "");
        String text = extras.getString("fromData2") + " " + extras.getString("fromData1") + " - "
                + (change.isEmpty() ? extras.getString("toData2") : change) + " " + extras.getString("toData1");
        if (!change.isEmpty()) {
            text += "\n" + change + " " + extras.getString("fromData1_1") + " - " + extras.getString("toData2_2")
                    + " " + extras.getString("toData1_1");
        }
        TextView view = new TextView(this);
        view.setText(text + "\nDeparture in " + extras.getString("eta") + " min");
        // Padding is in pixels, not dp.
        view.setPadding(32, 32, 32, 32);
        setContentView(view);
    }
}
