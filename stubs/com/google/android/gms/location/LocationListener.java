// Stand-in for Google Play services' fused LocationListener: told of each new location fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
