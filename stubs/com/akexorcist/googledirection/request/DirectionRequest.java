// Stand-in for the googledirection library's request chain (from, to, avoid, execute). The
// Directions server can't be had: execute makes one route of one straight leg from origin to
// destination, with points spaced evenly along it, status "OK", and calls back on the main thread.
// Nothing is avoided on a straight leg, so avoid only records what to avoid.
package com.akexorcist.googledirection.request;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class DirectionRequest {
    private static final int SEGMENTS = 10;

    private LatLng origin;
    private LatLng destination;
    private String avoid;

    public DirectionRequest from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public DirectionRequest to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public DirectionRequest avoid(String avoid) {
        this.avoid = avoid;
        return this;
    }

    public void execute(final DirectionCallback callback) {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i <= SEGMENTS; i++) {
            double f = (double) i / SEGMENTS;
            points.add(new LatLng(origin.latitude + (destination.latitude - origin.latitude) * f,
                    origin.longitude + (destination.longitude - origin.longitude) * f));
        }
        Route route = new Route(Collections.singletonList(new Leg(points)));
        final Direction direction = new Direction("OK", Collections.singletonList(route));
        // rawBody holds only the status and leg end points; the library passes the server's whole
        // response.
        final String rawBody = String.format(Locale.US,
                "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"start_location\":{\"lat\":%s,\"lng\":%s},"
                        + "\"end_location\":{\"lat\":%s,\"lng\":%s}}]}]}",
                origin.latitude, origin.longitude, destination.latitude, destination.longitude);
        new Handler(Looper.getMainLooper()).post(() -> callback.onDirectionSuccess(direction, rawBody));
    }
}
