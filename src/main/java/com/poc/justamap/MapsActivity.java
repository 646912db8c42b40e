package com.poc.justamap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//TODO: store a history of locations

public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    // Keys for storing activity state.
    private static final String TAG = "MapsActivity";
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    private static final String LOCATION_FILENAME = "location_file";
    private static final String PIN_FILENAME = "pin_file";
    private static final String ROUTE_FILENAME = "route_file";
    private static final String KEY_ROUTE = "route";
    private static final String KEY_PIN_LOCATION = "pin_location";
    private static final String KEY_HAS_ROUTE = "has_route";


    // Used for selecting the current place.
    private static final int M_MAX_ENTRIES = 5;
    private String[] mLikelyPlaceNames;
    private String[] mLikelyPlaceAddresses;
    private String[] mLikelyPlaceAttributions;
    private LatLng[] mLikelyPlaceLatLngs;

    // A default location and default zoom to use when location permission is not granted.
    private final LatLng mDefaultLocation = new LatLng(35.843965, -78.7851419);
    private static final int DEFAULT_ZOOM = 12;
    private final String directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?";

    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private boolean mLocationPermissionGranted;

    // The geographical location where the device is currently located. That is, the last-known
    // location retrieved by the Fused Location Provider.
    private Location mLastKnownLocation;

    // the device location as a LatLng, used as the route origin; the default location until the
    // device is found
    private LatLng mCurrentLocation = mDefaultLocation;

    private Switch trafficSwitch;
    private Button routeButton;
    private Button mClearButton;
    private ProgressBar mProgressBar;
    private HtmlLoader htmlLoader;
    private ArrayList<LatLng> mMarkers = new ArrayList<>();    // the marker for the destination
    private String mApiKey = "YOUR_API_KEY";
    /**
     * Created on the UI thread, so the delayed location updates and the reload reset run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();
    private String mLocation;   // the provided location
    private String mRoutes = null;  // the routes to the destination, in JSON
    private EditText searchBox;
    private CameraPosition mCameraPosition;
    private LatLng mPinLocation = null;      // the location of the pin
    private boolean isReload = false;   // for location updates, don't zoom into devices words when we've just loaded a pin
    private boolean isHardReload = false;   // for new activity load, zoom to pin
    private ArrayList<LatLng> mRoutePoints = new ArrayList<>();     // route points from parsing directions JSON

    // has a location been found for the destination?
    private boolean mLocationFound = false;

    // the google reference to the map
    private GoogleMap mMap;

    private FusedLocationProviderClient mFusedLocationProviderClient;

    private boolean mHasRoute;  // does the current map have a route?
    private boolean locationWarningShown = false;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "*** Running oncreate");
        super.onCreate(savedInstanceState);

        // The directions query built in getRoute is appended to this base URL. The system property
        // directions.url points it at another server, such as the local stand-in.
        htmlLoader = new HtmlLoader(this);
        htmlLoader.baseUrl = System.getProperty("directions.url", directionsUrl);
        mHasRoute = false;

        // restore state from the activity stop event
        if (savedInstanceState != null) {
            Log.d(TAG, "Getting saved instance state");
            mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
            mRoutes = savedInstanceState.getString(KEY_ROUTE);
            mPinLocation = savedInstanceState.getParcelable(KEY_PIN_LOCATION);
            mHasRoute = savedInstanceState.getBoolean(KEY_HAS_ROUTE);
        }
        setContentView(R.layout.activity_maps);

        // Construct a FusedLocationProviderClient.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Build the map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // set up the locations box
        setSearchBoxOptions();

        // set up the traffic switch
        setTrafficSwitchOptions();

        // button for sending route request
        setRouteButtonOptions();

        // Button for clearing pin and route
        setClearButtonOptions();

        // Progress bar for showing when getting locations
        mProgressBar = findViewById(R.id.getLocationProgressBar);
        mProgressBar.setVisibility(View.INVISIBLE);

        // Load an ad into the ad view
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // make sure we don't focus on the serach box while the activity is loading
        focusMain();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "*** running onstart");

        // load any saved pin locations
        String loadedLocation = Lib.loadFile(LOCATION_FILENAME, this);
        String loadedPin = Lib.loadFile(PIN_FILENAME, this);
        String loadedRoute = Lib.loadFile(ROUTE_FILENAME, this);

        // A load result equal to "ERROR" is treated as "no saved file". Each of the three files is
        // restored independently.
        if (!loadedLocation.equals("ERROR")) {
            mLocation = loadedLocation;
            searchBox.setText(mLocation);
        }

        // load any saved PIN location
        if (!loadedPin.equals("ERROR")) {
            // The pin file holds "latitude,longitude" as written in onStop, for example
            // "35.8,-78.7" splits into 35.8 and -78.7.
            String[] latLon = loadedPin.split(",");
            Log.d(TAG, latLon[0]);
            Log.d(TAG, latLon[1]);
            mPinLocation = new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            isHardReload = true;
            Log.d(TAG, "Got pin location, hardreload is true");
        }

        // Any saved route string marks the map as having a route. onMapReady parses it again as
        // JSON and logs a parse error without drawing anything if that fails.
        if (!loadedRoute.equals("ERROR")) {
            mRoutes = loadedRoute;
            mHasRoute = true;
            isHardReload = true;
        }

        // The fields filled here are what onMapReady later uses to redraw the pin and route.
        super.onStart();
    }

    private void setTrafficView() {
        // add traffic if it's selected
        if (trafficSwitch.isChecked()) {
            mMap.setTrafficEnabled(true);
        } else {
            mMap.setTrafficEnabled(false);
        }
    }

    private void setTrafficSwitchOptions() {

        trafficSwitch = findViewById(R.id.traffic_switch);

        trafficSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTrafficView();
            }
        });


    }

    private void setRouteButtonOptions() {
        routeButton = findViewById(R.id.directionsButton);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRoute();
            }
        });
    }

    /**
     * Deletes the three saved files so that onStart does not restore the cleared pin, location
     * text or route. The camera returns to the device location.
     */
    private void clearMap() {
        mMarkers = new ArrayList<LatLng>();
        mLocation = null;
        mPinLocation = null;
        mRoutes = null;
        mHasRoute = false;
        // Puts the placeholder text back. The focus listener clears it on focus, and getLocation
        // ignores it.
        searchBox.setText(getString(R.string.search_box_text));
        mMap.clear();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation,
                DEFAULT_ZOOM));

        Lib.deleteFile(LOCATION_FILENAME, this);
        Lib.deleteFile(PIN_FILENAME, this);
        Lib.deleteFile(ROUTE_FILENAME, this);
    }

    private void setClearButtonOptions() {
        mClearButton = findViewById(R.id.clearButton);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearMap();
            }
        });
    }

    private void focusMain() {
        // make sure we don't focus on the search box when load the activity
        View mainLayout = findViewById(R.id.mapLayout);
        mainLayout.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        // With nothing focused, a new unattached View is used so there is still a window token to
        // pass to hideSoftInputFromWindow.
        if (view == null) {
            Log.d(TAG, "****** HEY V IS NULL!!!");
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setSearchBoxOptions() {
        searchBox = findViewById(R.id.search_box);
        final Activity activity = this;
        searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d(TAG, "Got action");
                // editor ok clicked:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    focusMain();
                    getLocation(activity);
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Log.d(TAG, "Search box has focus");

                }

                // Clears only the placeholder text, so text the user typed stays when the box
                // regains focus.
                if (hasFocus && searchBox.getText().toString().equals(getString(R.string.search_box_text))) {
                    Log.d(TAG, "Setting text to blank");
                    searchBox.setText("");
                }
            }
        });
    }

    private void moveToLocation(double lat, double lon) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), DEFAULT_ZOOM));
        Log.d(TAG, mLocation);
    }

    /**
     * Keeps at most one destination marker. mMap.clear() also wipes any drawn route polyline.
     */
    private void setPin(LatLng l) {
        if (mMarkers.size() > 0) {
            mMarkers.clear();
            mMap.clear();
        }
        mMarkers.add(l);
        mMap.addMarker(new MarkerOptions().position(l));
    }

    private void locationError(String loc) {
        String msg = "Could not find " + loc;
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, msg, duration);
        toast.show();
    }

    /**
     * Carries the activity used as the Geocoder's context and the MapsActivity whose fields
     * receive the result.
     */
    private static class LocationLoaderParams {
        Activity activity;
        String location;
        MapsActivity mapsActivity;

        LocationLoaderParams(Activity ac, String loc, MapsActivity ma) {
            activity = ac;
            location = loc;
            mapsActivity = ma;
        }
    }

    private class LocationLoader extends AsyncTask<LocationLoaderParams, Void, Void> {

        MapsActivity mapsActivity;
        Activity activity;
        String location;
        double lat;
        double lon;
        int ERROR_NONE = 0;
        int ERROR_CANT_FIND = 1;
        int error;


        @Override
        protected Void doInBackground(LocationLoaderParams... params) {

            location = params[0].location;
            activity = params[0].activity;
            mapsActivity = params[0].mapsActivity;

            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

            // Zero is only a placeholder. onPostExecute uses lat and lon only when error is
            // ERROR_NONE.
            lat = 0;
            lon = 0;
            try {
                error = ERROR_NONE;
                Log.d(TAG, "doinbg location is " + location);
                // Asks for at most one result. An empty list is turned into an IOException below,
                // so "no match" and a lookup failure share the ERROR_CANT_FIND path.
                List<Address> addresses = geocoder.getFromLocationName(location, 1);

                if (addresses.size() <= 0) {
                    // no addresses found
                    throw new IOException("Nothing returned for location");
                }

                lat = addresses.get(0).getLatitude();
                lon = addresses.get(0).getLongitude();

                // success
                mapsActivity.mLocationFound = true;
                // These fields of the activity are written from the background thread. getLocation
                // later reads them to decide whether the same text needs another lookup.
                mapsActivity.mLocation = location;

            } catch (IOException ex) {
                Log.e(TAG, "Error getting location: " + ex.toString());
                mapsActivity.mLocationFound = false;
                error = ERROR_CANT_FIND;

            }

            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            mProgressBar.setVisibility(View.INVISIBLE);

            if (error == ERROR_CANT_FIND) {
                Log.d(TAG, "error: can't find location " + location);
                locationError(location);

            } else {
                Log.d(TAG, "Found location, setting pin");

                // Stored in mPinLocation so that onStop saves it and onMapReady can redraw it
                // after recreation.
                LatLng l = new LatLng(lat, lon);
                setPin(l);
                // save the pin location
                mPinLocation = l;
                // setPin has wiped the route to the old pin, so it is no longer kept either
                mRoutes = null;
                mHasRoute = false;
                Lib.deleteFile(ROUTE_FILENAME, MapsActivity.this);

                moveToLocation(lat, lon);
            }
        }
    }

    private void getLocation(Activity activity) {

        String loc = searchBox.getText().toString().trim();

        Log.d(TAG, "Location is '" + loc + "'");

        // skip blank input, the search box hint text, and an already found location
        if (!loc.equals("") && !loc.equals(getString(R.string.search_box_text))
                && (!loc.equals(mLocation) || !mLocationFound)) {
            // show progress bar
            mProgressBar.setVisibility(View.VISIBLE);

            // use AsyncTask so this does't happen in UI thread
            new LocationLoader().execute(new LocationLoaderParams(activity, loc, this));
            return;
        }

        Log.d(TAG, "Location is blank or unchanged, not trying to get");
        // Reached for blank text, the placeholder text, or an already found location. Blank and
        // placeholder text also overwrite mLocation, which onStop skips saving when it is empty.
        mLocation = loc;
    }

    private void getRoute() {
        // Does nothing until a pin exists. The origin comes from mCurrentLocation, which stays the
        // default location until a location callback finds the device. The query looks like
        // "origin=lat,lon&destination=lat,lon&key=...", is appended to directionsUrl, and the
        // reply arrives in handleResponse.
        if (mMarkers.size() > 0) {
            LatLng destination = mMarkers.get(0);
            // the query is the destinatino format plus the key
            String query = "origin=" + mCurrentLocation.latitude + "," +
                    mCurrentLocation.longitude + "&destination=" +
                    destination.latitude + "," +
                    destination.longitude +
                    "&key=" +
                    mApiKey;

            // show progress bar
            mProgressBar.setVisibility(View.VISIBLE);

            htmlLoader.get(query);

        }

    }


    private void zoomToRoute() {

        // Skipped while isReload is true, so a route restored on reload keeps the camera on the
        // pin instead of refitting.
        if (!isReload) {
            Log.d(TAG, "Not a reload, zooming");

            LatLng destination = mMarkers.get(0);

            LatLngBounds.Builder bld = new LatLngBounds.Builder();
            bld.include(destination);
            bld.include(mCurrentLocation);

            // include all of the route coordinates in the map
            for (int i = 0; i < mRoutePoints.size(); i++) {
                Log.d(TAG, mRoutePoints.get(i).toString());
                bld.include(mRoutePoints.get(i));
            }

            LatLngBounds bounds = bld.build();

            // TODO: we're assuming the fragment is already drawn here, this may not be the case

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            mMap.animateCamera(cu);
        }
    }

    /**
     * The map's state is saved only when the map is ready, because the camera position comes from
     * mMap. The views and fragments are always saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mMap != null) {
            Log.d(TAG, "Saving instance state");
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
            outState.putString(KEY_ROUTE, mRoutes);
            outState.putParcelable(KEY_PIN_LOCATION, mPinLocation);
            outState.putBoolean(KEY_HAS_ROUTE, mHasRoute);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // TODO: error handling if the maps can't be loaded
        Log.d(TAG, "\n\nRunning onMapReady\n\n");

        // Prompt the user for permission.
        getLocationPermission();

        // Turn on the My Location layer and the related control on the map.
        updateLocationUI();

        // Get the current location of the device and set the position of the map.
        getDeviceLocation();

        // add traffic if it's selected
        setTrafficView();

        // we should have a saved pin here
        if (mPinLocation != null) {
            Log.d(TAG, "Setting pin location");
            setPin(mPinLocation);

            // isHardReload is set only by onStart when a pin or route file was read. Setting
            // isReload after the move keeps getDeviceLocation from jumping the camera back to the
            // device.
            if (isHardReload) {
                // move to pin locaiton if it's a reload
                try {
                    Log.d(TAG, "Moving to location");
                    moveToLocation(mPinLocation.latitude, mPinLocation.longitude);
                    Log.d(TAG, "Moved");
                    isReload = true;
                } catch (Exception e) {
                    Log.e(TAG, "Error in moveToLocation: " + e.toString());
                }
            }
        }

        // With a route stored, isReload is left true so that neither the device-location callback
        // nor zoomToRoute moves the camera away from the restored view. A hard reload has already
        // set isReload while moving to the pin, so only the hard-reload flag is cleared here.
        if (mHasRoute) {
            // set reload, so the map doesn't reorient to current location

            if (isHardReload) {
                isHardReload = false;
            } else {
                isReload = true;
            }

            Log.d(TAG, "Reload is " + isReload);

            ParserTask parserTask = new ParserTask();
            try {
                parserTask.execute( new JSONObject(mRoutes));
            } catch (JSONException je) {
                Log.e(TAG, "ERROR parsing stored route JSON object");
            }

            // background that we're no longer in hard reload mode
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isReload = false;
                }
            }, 10000);
        }

        // start tracking location updates
        updateLocation();
    }

    /**
     * Reschedules itself every 10 seconds until onDestroy, whether or not permission is granted, so
     * a later grant is picked up by the next run. Unlike getDeviceLocation, it never moves the
     * camera.
     */
    private void updateLocation() {
        Log.d(TAG, "*** Updating location");
        // refresh the current device location without moving the map
        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                // The listener is tied to this activity, so results arriving after the activity
                // stops are not delivered.
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            try {
                                mCurrentLocation = mDefaultLocation;
                                mLastKnownLocation = task.getResult();
                                // A null last location throws here and lands in the catch, leaving
                                // the default location as the route origin. The warning toast is
                                // shown at most once per activity instance.
                                mCurrentLocation = new LatLng(mLastKnownLocation.getLatitude(),
                                        mLastKnownLocation.getLongitude());
                                Log.d(TAG, "New location: " + mCurrentLocation.latitude + " : "
                                        + mCurrentLocation.longitude);
                            } catch (Exception e) {
                                Log.e(TAG, "Unable to retrieve last known location");
                                // only warn the user once
                                if (!locationWarningShown) {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.no_location_warning, Toast.LENGTH_LONG).show();
                                    locationWarningShown = true;
                                }
                            }
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.d(TAG, "ERROR: " + e.toString());
        }

        Log.d(TAG, "*** location " + mCurrentLocation);
        mHandler.postDelayed(new Runnable() {
            @Override

            public void run() {
                updateLocation();
            }
        }, 10000);
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation() {
        Log.d(TAG, "****** getting device location");
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            mCurrentLocation = null;
                            mLastKnownLocation = task.getResult();
                            // A successful task can still return no location. In that case the
                            // default location becomes the route origin.
                            if (mLastKnownLocation != null) {
                                mCurrentLocation = new LatLng(mLastKnownLocation.getLatitude(),
                                        mLastKnownLocation.getLongitude());
                            } else {
                                mCurrentLocation = mDefaultLocation;
                            }

                            if (!isReload) {
                                // if it's not a reload, reset the map to the current location.
                                // if it is a reload, don't show the current location
                                Log.d(TAG, "Not a reload, resetting location");
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation,
                                        DEFAULT_ZOOM));

                            }

                        } else {
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                            // On failure the camera moves to the default location unless this is a
                            // reload, and the my-location button is turned off.
                            if (!isReload) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
                            }
                            mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        }
                    }
                });
            }
        } catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Prompts the user for permission to use the device location.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Handles the result of the request for location permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Cleared first, so any other request code or a cancelled request leaves permission off.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                }
            }
        }
        // Only a grant changes the UI. When permission was refused, or the request was cancelled,
        // updateLocationUI would ask for it again, and a refusal or cancellation that Android
        // answers at once would make the two call each other without end.
        if (mLocationPermissionGranted) {
            updateLocationUI();
        }
    }

    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        // This can run from the permission callback before onMapReady has set mMap.
        if (mMap == null) {
            return;
        }
        try {
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                // Asks for permission again every time the UI is updated without it.
                getLocationPermission();
            }
        } catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    //TODO: move map routines to separate class
    private class ParserTask extends AsyncTask<JSONObject, Integer, List<List<HashMap<String, String>>>> {


        /**
         * Returns null when lat or lng is missing or not a number.
         */
        private LatLng getLatLng(JSONObject jLocation) {

            try {
                double lat = jLocation.getDouble("lat");
                double lng = jLocation.getDouble("lng");
                return new LatLng(lat, lng);
            } catch (JSONException je) {
                return null;
            }


        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(JSONObject... jObject) {
            Log.d(TAG, "Starting DoInBackground");
            // Stays null if any step of parsing throws, because the exception is only logged.
            List<List<HashMap<String, String>>> routes = null;

            try {
                // A new list for every parse, so bounds never mix points from an earlier route.
                mRoutePoints = new ArrayList<LatLng>();
                JSONObject jObj = jObject[0];
                JSONArray jRoutes = jObj.getJSONArray("routes");
                Log.d(TAG, jRoutes.toString());


                // Only the first route and its first leg are read. The end_location of each step
                // becomes a point in mRoutePoints, which zoomToRoute uses for its bounds.
                JSONObject jRoute = jRoutes.getJSONObject(0);  // the first (only?) route
                JSONArray jLegs = jRoute.getJSONArray("legs");
                JSONObject jLeg = jLegs.getJSONObject(0);    // first (only?) leg of steps
                JSONArray jSteps = jLeg.getJSONArray("steps");

                // parse the entire route path into a set of LatLng adn add to mRoutePoints for use
                // by zoomToRoute
                for (int i = 0; i < jSteps.length(); i++) {
                    Log.d(TAG, "*** adding point " + jSteps.getJSONObject(i).getJSONObject("end_location").toString());
                    mRoutePoints.add(getLatLng(jSteps.getJSONObject(i).getJSONObject("end_location")));
                }


                Log.d("ParserTask",jObject[0].toString());

                // DataParser is the main routes parser
                DataParser parser = new DataParser();
                Log.d("ParserTask", parser.toString());
                // Starts parsing data
                routes = parser.parse(jObj);
                Log.d("ParserTask","Executing routes");
                Log.d("ParserTask",routes.toString());

            } catch (Exception e) {
                Log.d("ParserTask", e.toString());
                e.printStackTrace();
            }

            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points ;
            PolylineOptions lineOptions = null;

            // Called before drawing, so an earlier polyline is removed when a route is already
            // shown. The destination marker is put back.
            clearRoute();

            // Traversing through all the routes; a failed parse (null) draws none
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(20);
                lineOptions.color(Color.CYAN);

                Log.d("onPostExecute","onPostExecute lineoptions decoded");

                mHasRoute = true;
                // zoom to the route
                zoomToRoute();
            }

            // Drawing polyline in the Google Map for the i-th route
            if(lineOptions != null) {
                mMap.addPolyline(lineOptions);
            }
            else {
                Log.d("onPostExecute","without Polylines drawn");
            }
        }
    }



    private void clearRoute() {
        // get the lat/lmg of the pin
        if (mHasRoute) {
            LatLng l = null;
            if (mMarkers.size() > 0)
                l = mMarkers.get(0);

            mMap.clear();

            // re-add the dest marker, if it exists
            if (l != null) {
                mMarkers.add(l);
                mMap.addMarker(new MarkerOptions().position(l).title(mLocation));
            }
        }
    }

    /*
    Helper to handle the response from the async routes http request
     */
    @Override
    public void handleResponse(String response) {

        mProgressBar.setVisibility(View.INVISIBLE);

        boolean hasError = false;
        // parse the JSON)
        try {
            JSONObject jObject = new JSONObject(response);
            String status = jObject.getString("status");
            JSONArray routes = jObject.getJSONArray("routes");
            // Only responses with a non-empty routes array are stored in mRoutes. Anything else,
            // including malformed JSON, shows the "No route" toast and keeps the previous stored
            // route.
            if (status.equals("ZERO_RESULTS") || routes.length() < 1) {
                hasError = true;
            } else {
                ParserTask task = new ParserTask();

                // save the JSON response
                mRoutes = response;
                // Invokes the thread for parsing the JSON data
                task.execute(jObject);

            }
        } catch (JSONException je ) {
            hasError = true;
            Log.e(TAG, "JSON parse error with route response");
        }

        if (hasError) {
            String msg = "No route to " + searchBox.getText();
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(this, msg, duration);
            toast.show();
        }

    }

    @Override
    public void onPause() {
        Log.d(TAG, "*** PAUSING");
        super.onPause();
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "Stopping MapsActivity, saving locations and routes");

        // save and pin locations
        if (mLocation != null && mLocation.length() != 0) {
            Log.d(TAG, "Saving pin location");
            try {
                Lib.saveFile(LOCATION_FILENAME, mLocation, this);
            } catch (Exception e) {
                Log.e(TAG, "ERROR saving location: " + e.toString());
            }
        }

        if (mPinLocation != null) {
            Log.d(TAG, "Saving pin");
            try {
                // Written as "latitude,longitude", the format onStart splits on the comma.
                Lib.saveFile(PIN_FILENAME, mPinLocation.latitude + "," + mPinLocation.longitude, this);
            } catch (Exception e) {
                Log.e(TAG, "ERROR saving pin: " + e.toString());
            }
        }

        if (mRoutes != null && mRoutes.length() != 0) {
            Log.d(TAG, "Saving routes");
            try {
                Lib.saveFile(ROUTE_FILENAME, mRoutes, this);
            } catch (Exception e) {
                Log.e(TAG, "ERROR saving routes: " + e.toString());
            }
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // ends the location polling and the reload reset, which would otherwise keep this activity
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
