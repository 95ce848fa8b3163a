package za.co.cysato.gt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static za.co.cysato.gt.ui.BusTrackingTest.await;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fare calculator page against the stand-in's fare table. */
@RunWith(RobolectricTestRunner.class)
public class FareCalculatorTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void estimatesWithAndWithoutParkingAndBackClosesTheSheetFirst() throws Exception {
        MainActivity activity = BusTrackingTest.open("Fare Calculator");
        assertEquals("Fare Calculator", activity.getTitle().toString());
        View calculate = activity.findViewById(R.id.calculate_button);
        Spinner from = activity.findViewById(R.id.from_station);
        // Waits until the page has set the button's listener.
        await(calculate::hasOnClickListeners);
        from.setSelection(5); // Sandton; the fare type stays Single trip and To the last station, Park
        TextView total = activity.findViewById(R.id.fare_total_text);
        TextView notes = activity.findViewById(R.id.fare_notes);

        // Sandton to Park is 10 km: the 16 km band's R36 a trip, plus R20 parking at the start
        calculate.performClick();
        // Without parking the total is the train fare alone.
        await(() -> total.getText().toString().equals("Fare Estimate - R36.00"));
        ((CheckBox) activity.findViewById(R.id.use_from_parking)).setChecked(true);
        calculate.performClick();
        // R36 train plus R20 parking gives R56.
        await(() -> total.getText().toString().equals("Fare Estimate - R56.00"));
        assertEquals("Single trip from Sandton to Park (10 km): train R36.00, bus R12.00 x 0, parking R20.00 x 1,"
                + " per trip, 1 trip(s): total R56.00", notes.getText().toString());
        View sheetView = total; // this page's sheet (Home, the first page, has a bottom_sheet too)
        while (sheetView.getId() != R.id.bottom_sheet) sheetView = (View) sheetView.getParent();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(sheetView);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        // The first back only collapses the open sheet; the second finishes.
        activity.onBackPressed();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
