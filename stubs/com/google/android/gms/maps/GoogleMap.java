// Stand-in for the Google Maps renderer's map (com.google.android.gms.maps): it keeps what it was
// given instead of drawing it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Records markers and the camera position.
 */
public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition = null;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void clear() {
        markers.clear();
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * This is ignored here, while the real map throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Test-only: every marker added so far. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Test-only: where the camera was last moved (null if never). */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
