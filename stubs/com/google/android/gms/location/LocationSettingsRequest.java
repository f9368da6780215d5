// Stand-in for Play services' location settings request (com.google.android.gms.location).
package com.google.android.gms.location;

/**
 * The settings a check asks for; the check only looks at GPS.
 */
public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public void setAlwaysShow(boolean show) {
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
