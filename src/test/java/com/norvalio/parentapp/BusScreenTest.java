/*
 * Robolectric tests of the live bus screen: its map markers and trip texts, the follow-the-bus
 * camera mode, and how it handles late, failed or rejected trip loads. Tests sign in through the
 * home screen, open the bus screen and wait for the first trip reply before checking the map. Bus
 * positions reach the screen in two ways, from the server's trip replies and from bus locations
 * written into the shared store, and the tests use both. Two tests hold the server's lock so a
 * reply arrives only after the screen has closed.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.norvalio.parentapp.customdatatype.BusMapTouchableWrapper;
import com.norvalio.parentapp.datastore.LocationEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BusScreenTest extends ServerTest {

    /**
     * The map is taken from the screen's fragment with id map.
     */
    private static GoogleMap map(Activity bus) {
        return Screens.map(((BusScreen) bus).getSupportFragmentManager().findFragmentById(R.id.map));
    }

    /**
     * Returns the first marker with the given title, or null when the map has none.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (title.equals(marker.getTitle()))
                return marker;
        return null;
    }

    /**
     * The order text fills only once the first trip reply has been shown, so waiting on it keeps
     * the map asserts from running before the markers exist.
     */
    private Activity openBus() {
        final Activity bus = open(home(), R.id.menuBus);
        Screens.waitFor(() -> !text(bus, R.id.tvOrder).isEmpty());
        return bus;
    }

    @Test
    public void busMapShowsTheTripAndItsMarkersAndFollowsTheMovingBus() {
        Activity bus = openBus();
        GoogleMap map = map(bus);
        // The child is third in the bus order, and the times are shown in 12-hour format.
        assertEquals("3", text(bus, R.id.tvOrder));
        assertTrue(text(bus, R.id.tvPickInDropOff).matches("Pick-up in \\d+ min"));
        assertTrue(text(bus, R.id.tvTripStartTime).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(bus, R.id.tvTimeToReach).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(31.97, marker(map, "School").getPosition().latitude, 1e-9);
        assertEquals(31.95, marker(map, "Home").getPosition().latitude, 1e-9);
        final LatLng first = marker(map, "School Bus").getPosition();
        assertEquals(31.99, first.latitude, 1e-9);
        // The camera starts halfway between the bus and home: (31.99 + 31.95) / 2 = 31.97.
        assertEquals((31.99 + 31.95) / 2, map.getCameraTarget().latitude, 1e-9);

        // The screen polls trip/view every 10 s, and the stand-in's bus has moved on by then.
        Screens.waitFor(() -> server.busPosition(7) > 1, 15000);
        Screens.waitFor(() -> marker(map, "School Bus").getPosition().latitude < first.latitude);

        // A bus location written to the store moves the bus marker at once, without waiting for
        // the next poll.
        HashMap<String, LocationEntry> located = new HashMap<>();
        located.put("42", new LocationEntry("42", "7", 31.96, 35.92, 10));
        store.setBusLocations(located);
        assertEquals(31.96, marker(map, "School Bus").getPosition().latitude, 1e-9);

        // The back button ends the screen with RESULT_OK and an empty extra of "0".
        bus.findViewById(R.id.btnActionBarBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bus).getResultCode());
        assertEquals("0", shadowOf(bus).getResultIntent().getStringExtra("empty"));
    }

    @Test
    public void followButtonMovesTheCameraToTheBusUntilTheMapIsTouched() {
        Activity bus = openBus();
        GoogleMap map = map(bus);
        View follow = bus.findViewById(R.id.ibBusTracker);
        // Follow mode tags the button Activated and centres the camera on the bus at zoom 16.
        follow.performClick();
        assertEquals("Activated", follow.getTag());
        assertEquals(31.99, map.getCameraTarget().latitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0);

        // While following, each new stored position moves the camera along with the bus.
        HashMap<String, LocationEntry> located = new HashMap<>();
        located.put("42", new LocationEntry("42", "7", 31.96, 35.92, 10));
        store.setBusLocations(located);
        assertEquals(31.96, map.getCameraTarget().latitude, 1e-9);

        // The touch wrapper is the button's parent. A touch-down on it clears the tag and leaves
        // follow mode, so the next position at 31.955 no longer moves the camera away from 31.96.
        BusMapTouchableWrapper wrapper = (BusMapTouchableWrapper) bus.findViewById(R.id.ibBusTracker).getParent();
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(follow.getTag());
        located.put("42", new LocationEntry("42", "7", 31.955, 35.915, 10));
        store.setBusLocations(located);
        assertEquals(31.96, map.getCameraTarget().latitude, 1e-9);

        // Two clicks switch follow on and then off again, leaving the tag null.
        follow.performClick();
        follow.performClick();
        assertNull(follow.getTag());
    }

    @Test
    public void aBusPositionThatComesBeforeTheMapIsDrawnOnceTheMapIsReady() {
        home();
        // The screen is only created, not resumed, yet a position stored before its map is ready
        // must still end up as the bus marker.
        BusScreen bus = Robolectric.buildActivity(BusScreen.class).create().get();
        HashMap<String, LocationEntry> located = new HashMap<>();
        located.put("42", new LocationEntry("42", "7", 31.96, 35.92, 10));
        store.setBusLocations(located);
        assertNotNull(marker(map(bus), "School Bus"));
    }

    @Test
    public void aTripThatArrivesAfterTheScreenClosedIsIgnored() throws Exception {
        home();
        // The request count taken before the screen opens tells when its trip request has reached
        // the server.
        final int before = server.requestCount();
        ActivityController<BusScreen> bus;
        // The stand-in answers under its own lock, so holding it keeps the trip request at the
        // server until the screen has closed, however fast the io thread sends it.
        synchronized (server) {
            bus = Robolectric.buildActivity(BusScreen.class).create();
            Screens.waitFor(() -> server.requestCount() > before);
            bus.destroy();
        }
        // Once the lock is released the delayed reply is handled. The order text stays empty and
        // no poll scheduler exists, so a reply for a destroyed screen neither fills views nor
        // starts polling.
        Thread.sleep(500);
        Screens.idle();
        assertEquals("", text(bus.get(), R.id.tvOrder));
        assertNull(bus.get().scheduler);
    }

    @Test
    public void firstLoadFailureShowsItsMessageAndCloses() {
        // Child 43 has no active trip, so the first load shows the no-active-trips toast and
        // closes the screen.
        MenuOptions home = home(new Intent().putExtra("SELECTSTUDENT", "43"));
        final Activity bus = open(home, R.id.menuBus);
        Screens.waitFor(() -> bus.isFinishing());
        assertEquals(bus.getString(R.string.no_active_trips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedTokenGoesToTheWelcomeScreen() {
        MenuOptions home = home();
        // A token the server rejects makes the screen show the authentication error, close and
        // start MainActivity.
        store.setToken("expired");
        home.findViewById(R.id.menuBus).performClick();
        final Activity bus = Screens.start(shadowOf(home).getNextStartedActivity());
        Screens.waitFor(() -> bus.isFinishing());
        assertEquals(bus.getString(R.string.authentication_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(bus).getNextStartedActivity().getComponent().getClassName());
    }
}
