// Stand-in for Google Play services maps' Marker: a marker the stand-in GoogleMap keeps in its
// list until remove() takes it out again.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;
    private final Runnable onRemove;

    /** Made by the stand-in GoogleMap: owner is its marker list, onRemove redraws it. */
    public Marker(MarkerOptions options, List<Marker> owner, Runnable onRemove) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        this.owner = owner;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        if (owner.remove(this)) {
            onRemove.run();
        }
    }
}
