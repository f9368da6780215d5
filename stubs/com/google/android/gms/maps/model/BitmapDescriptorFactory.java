// Stand-in for the Google Maps renderer's marker images (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

/**
 * Makes default markers by hue.
 */
public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
