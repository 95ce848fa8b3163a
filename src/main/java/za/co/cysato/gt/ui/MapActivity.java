package za.co.cysato.gt.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import za.co.cysato.gt.ui.fragment.MapView;

/**
 * The bus map of an area, opened with the extras "locs" and "area" (a bus trip of the trips page,
 * a bus leg of the planner): shows fragment/MapView with those extras as its arguments.
 */
public class MapActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapView map = new MapView();
        // With no extras the map gets an empty Bundle, which means no area: every area's stops and
        // routes.
        map.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, map, "map").commit();
    }
}
