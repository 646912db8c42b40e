/*
 * Robolectric tests that drive MapsActivity through its views, permission callbacks and lifecycle.
 * A shadow Geocoder places only Durham and Raleigh. A DirectionsServer whose url goes into the
 * directions.url property is the other side of the directions fetch. The map the fragment hands
 * out keeps its camera, markers and polylines, so the tests can read back what the activity drew.
 * grantLocation must come before open. open and attach idle the main looper to get the map, and
 * waitFor keeps idling while background fetches finish.
 */
package com.poc.justamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import directions.DirectionsServer;

/**
 * The Config line registers PlacesGeocoder for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.PlacesGeocoder.class)
public class MapsActivityTest {

    /**
     * Geocoder answers "Raleigh" with this point, so searching Raleigh pins the device's own spot.
     */
    private static final LatLng DEVICE = new LatLng(35.77959, -78.63818);
    /**
     * With no device location, the camera and the route origin fall back to this point, as the
     * tests below expect.
     */
    private static final LatLng DEFAULT_PLACE = new LatLng(35.843965, -78.7851419);
    private static final LatLng DURHAM = new LatLng(35.99403, -78.89862);

    /** The host's Geocoder: finds Durham and Raleigh (the device's place) only, and counts the lookups. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * It is static so that one count covers every Geocoder. setUp zeroes it, because a static
         * survives from test to test.
         */
        static int lookups;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            lookups++;
            List<Address> found = new ArrayList<>();
            // Any other name gets an empty list, which the search test expects to show as "Could
            // not find <name>". maxResults is ignored, and at most one address comes back.
            LatLng place = name.equals("Durham") ? DURHAM : name.equals("Raleigh") ? DEVICE : null;
            if (place != null) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(place.latitude);
                address.setLongitude(place.longitude);
                found.add(address);
            }
            return found;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private DirectionsServer server;
    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        PlacesGeocoder.lookups = 0;
        server = new DirectionsServer(0);
        // tearDown clears this property and stops the server, so no test sees another's server.
        System.setProperty("directions.url", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("directions.url");
        server.stop();
    }

    private void grantLocation(LatLng device) {
        // The grant only affects later permission checks, so it must come before open.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With null, permission is granted but no fix exists, which the tests use to reach
        // DEFAULT_PLACE.
        if (device != null) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(device.latitude);
            location.setLongitude(device.longitude);
            // The location client keeps the fix with the newest time across the enabled providers,
            // so a current time is set.
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    /** Starts MapsActivity as Robolectric does and waits for its map. */
    private void open() {
        // setup carries the activity through create, start and resume before the map is fetched.
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        attach();
    }

    private void attach() {
        activity = controller.get();
        // This first idle runs what the activity posted during setup, its own map callback
        // included.
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The fragment hands every caller the same GoogleMap instance, so the test reads the map
        // the activity draws on.
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // getMapAsync only posts the callback, and this idle delivers it so that map is set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background tasks run. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop gives up to 1000 rounds of 10 ms, about ten seconds. Sleeping lets the fetch
        // thread work, and idling delivers its onPostExecute.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private EditText searchBox() {
        return activity.findViewById(R.id.search_box);
    }

    private void search(String place) throws InterruptedException {
        searchBox().setText(place);
        // The done action starts the lookup. For blank or unchanged text the progress bar never
        // shows, so the wait ends at once.
        searchBox().onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.findViewById(R.id.getLocationProgressBar).getVisibility() != View.VISIBLE);
    }

    private void requestDirections() throws InterruptedException {
        activity.findViewById(R.id.directionsButton).performClick();
        // It finishes when the first route line is drawn.
        waitFor(() -> !map.getPolylines().isEmpty());
    }

    private void assertCameraOn(LatLng place) {
        // LatLng.equals compares the doubles exactly, with no tolerance.
        assertEquals(place, map.getCameraPosition().target);
    }

    private void assertPin(LatLng place) {
        assertEquals(1, map.getMarkers().size());
        assertEquals(place, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void opensOnTheDeviceLocationAndLoadsTheAd() {
        grantLocation(DEVICE);
        open();
        assertCameraOn(DEVICE);
        assertTrue(map.isMyLocationEnabled());
        // AdView keeps the last request it was given, so a non-null request means loadAd was
        // called.
        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getRequest());
        assertEquals(activity.getString(R.string.search_box_text), searchBox().getText().toString());
    }

    @Test
    public void opensOnTheDefaultPlaceWithoutADeviceLocation() {
        grantLocation(null);
        open();
        assertCameraOn(DEFAULT_PLACE);
    }

    @Test
    public void opensAskingForTheLocationPermission() {
        open();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void trafficSwitchTurnsTrafficOnAndOff() {
        open();
        View trafficSwitch = activity.findViewById(R.id.traffic_switch);
        trafficSwitch.performClick();
        assertTrue(map.isTrafficEnabled());
        trafficSwitch.performClick();
        assertFalse(map.isTrafficEnabled());
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgainAndAGrantTurnsMyLocationOn() {
        open();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // After a refusal, the last requested permission is the same object, so the activity has
        // not asked again.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(map.isMyLocationEnabled());

        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
        // A grant turns on both the location layer and its button.
        assertTrue(map.getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void withoutADeviceLocationClearAndDirectionsUseTheDefaultPlace() throws Exception {
        open();
        // With no device fix, Clear moves the camera back to DEFAULT_PLACE.
        activity.findViewById(R.id.clearButton).performClick();
        assertCameraOn(DEFAULT_PLACE);
        search("Durham");
        requestDirections();
        LatLng origin = map.getPolylines().get(0).getPoints().get(0);
        // Route points go through DataParser's 1e5 integer scale, so the six decimals of 35.843965
        // survive only to within 1e-5.
        assertEquals(DEFAULT_PLACE.latitude, origin.latitude, 1e-5);
        assertEquals(DEFAULT_PLACE.longitude, origin.longitude, 1e-5);
    }

    @Test
    public void directionsDrawACyanRouteFromTheDeviceToThePinAndFitTheCamera() throws Exception {
        grantLocation(DEVICE);
        open();
        search("Durham");
        requestDirections();
        assertEquals(1, map.getPolylines().size());
        PolylineOptions route = map.getPolylines().get(0);
        assertEquals(Color.CYAN, route.getColor());
        // DEVICE and DURHAM have five decimals, so they pass the 1e5 scale unchanged and can be
        // compared exactly, unlike DEFAULT_PLACE.
        assertEquals(DEVICE, route.getPoints().get(0));
        assertEquals(DURHAM, route.getPoints().get(route.getPoints().size() - 1));
        assertPin(DURHAM);
        // A bounds move centres the camera on the box around the route. For this route that is the
        // midpoint of its ends: ((35.77959 + 35.99403) / 2, (-78.63818 + -78.89862) / 2) =
        // (35.88681, -78.7684).
        assertCameraOn(new LatLng((DEVICE.latitude + DURHAM.latitude) / 2,
                (DEVICE.longitude + DURHAM.longitude) / 2));
    }

    @Test
    public void repliesWithoutARouteAndFailedFetchesShowNoRouteAndDrawNothing() throws Exception {
        grantLocation(DEVICE);
        open();
        search("Durham");
        // A status other than OK, an OK reply with no routes, and a body that is not JSON must all
        // give the same toast.
        String[] replies = {"{\"status\":\"ZERO_RESULTS\",\"routes\":[{}]}",
                "{\"status\":\"OK\",\"routes\":[]}", "<html>not found</html>"};
        for (String reply : replies) {
            ShadowToast.reset();
            // This is called straight on the main thread, so no fetch is made.
            activity.handleResponse(reply);
            assertEquals("No route to Durham", ShadowToast.getTextOfLatestToast());
        }

        ShadowToast.reset();
        // With the server stopped the fetch fails and HtmlLoader hands "" to handleResponse. That
        // must also hide the progress bar and draw no route.
        server.stop();
        activity.findViewById(R.id.directionsButton).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No route to Durham", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.getLocationProgressBar).getVisibility());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void searchSaysWhenItCannotFindAPlaceAndPinsAPlaceItFinds() throws Exception {
        open();
        search("Nowhere");
        assertEquals("Could not find Nowhere", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getMarkers().isEmpty());
        search("Durham");
        assertPin(DURHAM);
        assertCameraOn(DURHAM);
    }

    @Test
    public void blankPlaceholderAndAlreadyFoundTextStartNoLookupAndFocusClearsThePlaceholder()
            throws Exception {
        open();
        String placeholder = activity.getString(R.string.search_box_text);
        // The blank text, the placeholder and the second "Durham" (the place already found) must
        // all skip the Geocoder, so only one lookup is counted.
        for (String text : new String[] {"  ", placeholder, "Durham", "Durham"}) {
            search(text);
        }
        assertEquals(1, PlacesGeocoder.lookups);

        searchBox().setText(placeholder);
        // Focusing the box while it shows the placeholder empties it.
        searchBox().requestFocus();
        assertEquals("", searchBox().getText().toString());
    }

    @Test
    public void clearEmptiesTheMapAndTheClearedPinDoesNotComeBack() throws Exception {
        grantLocation(DEVICE);
        open();
        search("Durham");
        requestDirections();
        activity.findViewById(R.id.clearButton).performClick();
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(activity.getString(R.string.search_box_text), searchBox().getText().toString());
        assertCameraOn(DEVICE);
        // Clear must also delete the three files that stop writes.
        for (String file : new String[] {"location_file", "pin_file", "route_file"}) {
            assertFalse(file, app.getFileStreamPath(file).exists());
        }

        controller.pause().stop();
        // A fresh activity must not bring back the cleared pin, and with a fix it opens on the
        // device.
        open();
        assertTrue(map.getMarkers().isEmpty());
        assertCameraOn(DEVICE);
    }

    @Test
    public void stopKeepsTextPinAndRouteForTheNextActivityRecreationKeepsThePinAndANewPinDropsTheRoute() throws Exception {
        grantLocation(DEVICE);
        open();
        search("Durham");
        requestDirections();
        // On stop the activity saves the search text, the pin as "lat,lng" and the directions
        // reply whose status is read back below.
        controller.pause().stop();
        assertEquals("Durham", Lib.loadFile("location_file", app));
        // The pin is the doubles joined by a comma in Java's string form, here
        // "35.99403,-78.89862".
        assertEquals(DURHAM.latitude + "," + DURHAM.longitude, Lib.loadFile("pin_file", app));
        assertEquals("OK", new JSONObject(Lib.loadFile("route_file", app)).getString("status"));

        open();
        // The saved route is drawn again only once a background step finishes, hence the wait.
        waitFor(() -> !map.getPolylines().isEmpty());
        assertEquals("Durham", searchBox().getText().toString());
        assertPin(DURHAM);
        // On reopening, the camera goes to the pin, not to the box around the route.
        assertCameraOn(DURHAM);

        controller.recreate();
        // recreate makes a new activity and a new map, so attach reads both again from the
        // controller.
        attach();
        assertPin(DURHAM);

        // A new pin at Raleigh (DEVICE) drops the route, so stop deletes route_file.
        search("Raleigh");
        controller.pause().stop();
        assertEquals(DEVICE.latitude + "," + DEVICE.longitude, Lib.loadFile("pin_file", app));
        assertFalse(app.getFileStreamPath("route_file").exists());
    }

    @Test
    public void locationIsRefreshedEveryTenSecondsUntilDestroyWithoutMovingTheCameraAndAMissingOneWarnsOnce() {
        grantLocation(null);
        open();
        // Twenty seconds spans two ten-second refreshes with no fix, yet only one warning toast
        // may show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.no_location_warning), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.clearButton).performClick();
        assertCameraOn(DEFAULT_PLACE);

        grantLocation(DEVICE);
        // The refresh takes in the new fix but leaves the camera where it is. Only the Clear below
        // moves it to DEVICE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertCameraOn(DEFAULT_PLACE);
        activity.findViewById(R.id.clearButton).performClick();
        assertCameraOn(DEVICE);

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // A next task time of zero means nothing more is scheduled, so destroy must cancel the
        // repeating refresh.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
