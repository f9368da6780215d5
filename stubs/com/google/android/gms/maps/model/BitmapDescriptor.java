// Stand-in for the Google Maps renderer's marker image (com.google.android.gms.maps.model).
package com.google.android.gms.maps.model;

/**
 * A default marker of one hue.
 */
public class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Test-only: the marker's hue (BitmapDescriptorFactory.HUE_GREEN or HUE_RED). */
    public float getHue() {
        return hue;
    }
}
