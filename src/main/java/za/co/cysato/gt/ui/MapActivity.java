package za.co.cysato.gt.ui;

import android.support.v4.app.FragmentActivity;

/**
 * The bus map of an area, opened with the extras "locs" and "area" (a bus trip of the trips page);
 * its page, fragment/MapView, comes with the bus map.
 */
public class MapActivity extends FragmentActivity {
}
