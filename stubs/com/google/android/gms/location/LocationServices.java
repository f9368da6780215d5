// Stand-in for Play services' location entry point (com.google.android.gms.location): location
// comes from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/**
 * The fused location client and the settings check.
 */
public class LocationServices {
    public static final Object API = new Object();
    public static final SettingsApi SettingsApi = new SettingsApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
