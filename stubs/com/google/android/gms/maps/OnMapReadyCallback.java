/*
 * Stand-in for the Google Maps SDK (a renderer whose real map needs the Google Play services app):
 * the callback that SupportMapFragment.getMapAsync hands the map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
