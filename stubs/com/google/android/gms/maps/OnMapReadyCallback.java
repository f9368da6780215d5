// Stand-in for the Google Maps renderer's ready callback (com.google.android.gms.maps).
package com.google.android.gms.maps;

/**
 * Gets the map once it is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
