// Stand-in for Google Play services maps' GoogleMap. No map tiles can be had, so this keeps what
// the code puts on the map (markers, polylines, camera, style, settings) and shows a plain
// light-green view that lists the titles of the markers on it.
package com.google.android.gms.maps;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private OnInfoWindowClickListener infoWindowClickListener;

    public GoogleMap(Context context) {
        view = new TextView(context);
        view.setBackgroundColor(0xffc8e6c9);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::showTitles);
        markers.add(marker);
        showTitles();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    private void showTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.getTitle() != null) titles.add(marker.getTitle());
        }
        view.setText(TextUtils.join("\n", titles));
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /**
     * Null before any camera move, unlike the real map.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Jumps at once; the real map animates.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Always true; the real map returns false for a style it can't parse.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
