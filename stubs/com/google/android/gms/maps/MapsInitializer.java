// Stand-in for the Google Maps renderer's setup (com.google.android.gms.maps); nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Nothing to initialise.
 */
public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
