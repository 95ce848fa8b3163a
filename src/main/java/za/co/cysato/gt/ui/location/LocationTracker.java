/*
 * Feeds device location fixes to a caller-supplied listener through a Google Play Services fused
 * location client. start builds and connects a new client. When it connects and fine location
 * permission is granted, a high-accuracy request is built and updates are requested with this
 * object as the receiver. Each fix is kept in lastLocation and forwarded to the listener, and
 * getLocation prefers the provider's own last fix when it is allowed to ask. stop removes updates
 * and disconnects, dropping the client so the next start builds a fresh one.
 */
package za.co.cysato.gt.ui.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Implements the Play Services connection and location callbacks itself. The nested
 * LocationListener is a separate interface that callers implement, which is why the Play Services
 * interface is named in full.
 */
public final class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    public interface LocationListener {
        void onLocationUpdated(Location location);
    }

    /**
     * Set only by createLocationRequest, which runs from onConnected once fine location permission
     * is granted.
     */
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    /**
     * Holds the last fix delivered to onLocationChanged; it stays null until the first update and
     * is kept across stop.
     */
    private Location lastLocation;

    private final android.content.Context appContext;
    private final LocationListener listener;

    public LocationTracker(android.content.Context context, LocationListener locationListener) {
        appContext = context;
        listener = locationListener;
    }

    private final boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    public final void start() {
        connectApiClient();
    }

    private final void connectApiClient() {
        // A connected client is stopped first, so its updates are removed before the reference is
        // replaced.
        if (apiClient != null && apiClient.isConnected()) {
            stop();
        }

        apiClient = new GoogleApiClient.Builder(appContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private final void createLocationRequest() {
        // Create the LocationRequest object
        locationRequest = new LocationRequest();
        if (locationRequest != null) {
            locationRequest.setInterval(Companion.getUpdateInterval());
        }
        if (locationRequest != null) {
            locationRequest.setFastestInterval(Companion.getFastestInterval());
        }
        if (locationRequest != null) {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before forwarding, so getLocation can fall back to it when the client is gone or
        // a permission is missing.
        this.lastLocation = location;

        listener.onLocationUpdated(location);
    }

    /**
     * Fires when google play services connected, starts location updates
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Only fine permission is checked here. Without it the client stays connected, but no
        // request is built and no fixes arrive.
        if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            createLocationRequest();
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) { }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the reference doc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        switch (connectionResult.getErrorCode()) {
            // Error codes other than these three fall through without a log entry.
            case ConnectionResult.SERVICE_MISSING:
                Log.w(Companion.getTag(), "SERVICE_MISSING");
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Log.w(Companion.getTag(), "SERVICE_VERSION_UPDATE_REQUIRED");
                break;
            case ConnectionResult.SERVICE_DISABLED:
                Log.w(Companion.getTag(), "SERVICE_DISABLED");
                break;
        }
    }

    /**
     * Safe to call when never started; the client reference is cleared either way so the next
     * start builds a new one. A client still connecting is disconnected too.
     */
    public final void stop() {
        if (isConnected()) {
            stopLocationUpdates();
        }
        if (apiClient != null) {
            apiClient.disconnect();
        }
        apiClient = null;
    }

    /**
     * Connected and with both fine and coarse permission, asks the fused provider for its last fix;
     * otherwise returns the last fix seen by this tracker, which is null before the first update.
     */
    public final Location getLocation() {
        // Both fine and coarse permission are required here, which is stricter than
        // startLocationUpdates, where either one is enough.
        if (isConnected() && ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }
        }
        return lastLocation;
    }

    public final void startLocationUpdates() {
        if (isConnected()) {
            // Either fine or coarse location permission is enough to request updates
            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // This object is the receiver, so each fix arrives in onLocationChanged at about
                // the update interval.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        }
    }

    public final void stopLocationUpdates() {
        if (isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        private final String getTag() {
            return TAG;
        }

        private final long getUpdateInterval() {
            return UPDATE_INTERVAL;
        }

        private final long getFastestInterval() {
            return FASTEST_INTERVAL;
        }
    }

    static {
        Companion = new Companion();
        TAG = LocationTracker.class.getSimpleName();
        // Intervals are in milliseconds: an update every 60 seconds, and no faster than one every
        // 30 seconds even when fixes are available sooner.
        UPDATE_INTERVAL = 60000L;
        FASTEST_INTERVAL = 30000L;
    }

    private static final String TAG;
    private static long UPDATE_INTERVAL;
    private static long FASTEST_INTERVAL;
    public static final Companion Companion;

}
