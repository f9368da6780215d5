// Stand-in for Play services' location request (com.google.android.gms.location); the settings
// check reads nothing from it.
package com.google.android.gms.location;

/**
 * How often and how precisely location is wanted.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public void setPriority(int priority) {
    }

    public void setInterval(long millis) {
    }

    public void setFastestInterval(long millis) {
    }
}
