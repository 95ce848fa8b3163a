package za.co.cysato.gt.ui.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import za.co.cysato.gt.ui.cache.PositionCache;
import za.co.cysato.gt.ui.listenerinterface.LocationDataListener;

/**
 * Wraps the platform location service and forwards fixes to a listener and to the shared position
 * cache. Only one provider's updates are active at a time, because a status change removes all
 * updates before re-registering.
 */
public class LocationManager implements LocationListener {
    // The minimum time between updates in milliseconds
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private static String TAG = LocationManager.class.getSimpleName();

    private Location oldLocation;
    private android.location.LocationManager locationManager;
    private LocationDataListener listener;
    private PositionCache positionCache;

    /**
     * When getNow is false, no updates are requested until getLocation, getCurrentLocation or
     * onResume is called.
     */
    public LocationManager(Context context, LocationDataListener locationListener, boolean getNow) {
        this.locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        positionCache = PositionCache.getInstance();

        this.listener = locationListener;

        if (getNow) {
            this.getLocation();
        }
    }

    public void getCurrentLocation() {
        this.getLocation();
    }

    public void onResume() {
        this.getLocation();
    }

    /**
     * Stops all updates registered for this listener. Without this call, updates keep arriving
     * while the screen is paused.
     */
    public void onPause() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    /**
     * Always starts on the network provider. onStatusChanged may later switch to another provider.
     */
    public void getLocation() {
        this.getLocation("network");
    }

    public void getLocation(String provider) {
        // Requests updates at most every two minutes and only after a move of at least 100 metres.
        // Each call registers this same listener again rather than adding a second one.
        this.locationManager.requestLocationUpdates (provider, TWO_MINUTES, 100, this);
    }

    /**
     * Called when the location has changed.
     *
     * @param loc the new location
     */
    @Override
    public void onLocationChanged(Location loc) {
        Location location = loc;
        // A fix that loses to the previous one is dropped, and the previous fix is sent again. The
        // listener therefore sees a callback on every update, even when the position has not
        // changed.
        if (this.oldLocation != null && !isBetterLocation(loc, this.oldLocation)) {
            location = this.oldLocation;
        }

        if (location != null) {
            if (this.positionCache != null) {
                this.positionCache.setLat(String.valueOf(location.getLatitude()));
                this.positionCache.setLng(String.valueOf(location.getLongitude()));
            }

            if (this.listener != null) {
                this.listener.onLocationReceived(location);
            }
        }

        // Whatever was reported, old or new, becomes the baseline for the next comparison.
        this.oldLocation = location;
    }

    /**
     * Called when the provider is disabled by the user.
     *
     * @param provider the name of the location provider associated with this
     */
    @Override
    public void onProviderDisabled(String provider) {
        // noop
    }

    /**
     * Called when the provider is enabled by the user.
     *
     * @param provider the name of the location provider associated with this
     */
    @Override
    public void onProviderEnabled(String provider) {
        // noop
    }

    /**
     * Called when the provider status changes.
     *
     * @param provider the name of the location provider associated with this
     * @param status   {@link LocationProvider#OUT_OF_SERVICE} if the
     *                 provider is out of service, and this is not expected to change in the
     *                 near future; {@link LocationProvider#TEMPORARILY_UNAVAILABLE} if
     *                 the provider is temporarily unavailable but is expected to be available shortly; and
     *                 {@link LocationProvider#AVAILABLE} if the provider is currently available.
     * @param extras   an optional Bundle which will contain provider specific
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (this.locationManager != null) {
            Criteria criteria = new Criteria();
            // Fine accuracy is asked for only while gps reports AVAILABLE. Every other status or
            // provider falls back to coarse.
            if ("gps".equals(provider) && status == LocationProvider.AVAILABLE) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
            } else {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            }

            // Passing false lets disabled providers be chosen as well. The returned name can be
            // null when no provider matches.
            String newProvider = this.locationManager.getBestProvider(criteria, false);

            // Old updates must be removed before re-registering, or both providers would keep
            // calling this listener.
            this.locationManager.removeUpdates(this);

            this.getLocation(newProvider);
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetterLocation = false;

        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetterLocation = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // The comparison uses the fixes' own timestamps in milliseconds. For example, fixes
            // stamped 0 and 130000 differ by 130000, which is more than 120000 and so counts as
            // significantly newer.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            if (isSignificantlyNewer) {
                isBetterLocation = true;
                // If the new location is more than two minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                isBetterLocation = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                isBetterLocation = isMoreAccurate;
                // A newer fix wins when it is at least as accurate. A less accurate newer fix
                // still wins if it is no more than 200 metres worse and comes from the same
                // provider.
                if (isNewer && !isLessAccurate) {
                    isBetterLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetterLocation = true;
                }
            }
        }
        return isBetterLocation;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
