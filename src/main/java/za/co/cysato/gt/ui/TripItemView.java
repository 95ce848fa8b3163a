package za.co.cysato.gt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * One departure of a trip, opened from a row of ViewTrip, which hands on the row's fields.
 */
public class TripItemView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String text = extras.getString("fromData2") + " " + extras.getString("fromData1")
                + " - " + extras.getString("toData2") + " " + extras.getString("toData1");
        if (extras.getString("fromData1_1", "").length() > 0) {
            text += "\n" + extras.getString("fromData2_2") + " " + extras.getString("fromData1_1")
                    + " - " + extras.getString("toData2_2") + " " + extras.getString("toData1_1");
        }
        TextView view = new TextView(this);
        view.setText(text + "\nDeparture: " + extras.getString("eta") + " min (" + extras.getString("etaUnits") + ")");
        view.setPadding(32, 32, 32, 32);
        setContentView(view);
    }
}
