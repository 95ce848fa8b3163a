// Stand-in for the googledirection library's DirectionConverter: turns route points into a
// polyline, its width given in dp.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class DirectionConverter {
    private DirectionConverter() {
    }

    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> points, int width, int color) {
        PolylineOptions options = new PolylineOptions()
                .width(width * context.getResources().getDisplayMetrics().density)
                .color(color);
        for (LatLng point : points) options.add(point);
        return options;
    }
}
