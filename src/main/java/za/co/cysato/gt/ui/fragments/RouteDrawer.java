/*
 * Draws a route on a GoogleMap. It asks the GoogleDirection library for directions between a
 * device location and a point, avoiding ferries and using a server key from resources. The
 * callback takes the first leg of the first route and turns its points into a polyline 5 wide in
 * the given colour with round caps. The line is dotted unless solid is requested, and it is then
 * added to the map. A failed request or a result that is not OK draws nothing.
 */
package za.co.cysato.gt.ui.fragments;

import android.content.Context;
import android.location.Location;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import za.co.cysato.gt.ui.R;

public final class RouteDrawer {

    private final Context context;
    private final GoogleMap googleMap;

    public RouteDrawer(Context context, GoogleMap googleMap) {
        this.context = context;
        this.googleMap = googleMap;
    }

    /**
     * solid and color are captured for each request, so every request's callback keeps the style
     * it was asked with.
     */
    private final DirectionCallback createDirectionCallback(final boolean solid, final int color) {
        return new DirectionCallback() {
            // A failed request leaves the map unchanged.
            @Override
            public void onDirectionFailure(Throwable throwable) {
            }

            @Override
            public void onDirectionSuccess(Direction direction, String rawBody) {
                if (direction != null && direction.isOK()) {
                    Dot dot = new Dot();
                    Gap gap = new Gap(15F);
                    ArrayList<LatLng> points = null;
                    List<Route> routes;
                    Route route;
                    List<Leg> legs;
                    Leg leg;
                    // Only the first leg of the first route is used; a null at any step leaves
                    // points null.
                    if (direction != null && (routes = direction.getRouteList()) != null && (route = routes.get(0)) != null
                            && (legs = route.getLegList()) != null && (leg = legs.get(0)) != null) {
                        points = leg.getDirectionPoint();
                    }

                    // 5 is the line width passed to DirectionConverter.
                    PolylineOptions options = DirectionConverter.createPolyline(RouteDrawer.this.getContext(), points, 5, color);
                    options.endCap(new RoundCap());
                    options.startCap(new RoundCap());
                    // Dotted line unless a solid route is requested.
                    if (!solid) {
                        // The pattern repeats a dot followed by a 15 px gap along the line.
                        options.pattern(Arrays.asList(dot, gap));
                    }

                    // Each call adds another polyline, and earlier routes stay on the map.
                    RouteDrawer.this.getMap().addPolyline(options);
                }

            }
        };
    }

    public final void drawRoute(Location from, LatLng to, boolean solid, int color) {
        // Only the latitude and longitude of the from location are used.
        GoogleDirection.withServerKey(this.context.getString(R.string.server_api_key)).from(new LatLng(from.getLatitude(), from.getLongitude())).to(new LatLng(to.latitude, to.longitude)).avoid("ferries").execute(this.createDirectionCallback(solid, color));
    }

    public final Context getContext() {
        return this.context;
    }

    public final GoogleMap getMap() {
        return this.googleMap;
    }
}
