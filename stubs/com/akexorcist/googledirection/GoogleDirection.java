// Stand-in for the googledirection library's GoogleDirection: starts a directions request.
// The Directions server can't be had, so the request works the route out itself (see
// DirectionRequest) and the server key is not used.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionRequest;

public class GoogleDirection {
    private GoogleDirection() {
    }

    public static DirectionRequest withServerKey(String serverKey) {
        return new DirectionRequest();
    }
}
