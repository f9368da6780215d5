// Stand-in for Play services' location settings status codes (com.google.android.gms.location).
package com.google.android.gms.location;

/**
 * The status codes a settings check gives (same values as Play services' common codes).
 */
public class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
}
