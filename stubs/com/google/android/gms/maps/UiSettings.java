/*
 * Stand-in for the Google Maps SDK (a renderer whose real map needs the Google Play services app):
 * the map's control settings, kept so that they can be read back.
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
