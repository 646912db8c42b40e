/*
 * Stand-in for the fused location provider of Google Play services (a device service that no
 * machine here has): hands out a FusedLocationProviderClient that asks Android's LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
