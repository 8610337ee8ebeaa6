/*
 * Robolectric tests of the zone-alarm list, the radius editor and the background polling that
 * raises zone notifications. Each test starts from the home screen and reads or edits alarm
 * entries in the shared store, then checks what ends up in the store, on the server and in the
 * posted notifications. The helpers find alarms by child and trip type: type 1 is the pick-up
 * alarm and type 2 the drop-off alarm. They also open the editor for the first list row. Polling
 * tests advance the service one scheduled run at a time and read the next trigger time from the
 * alarm each run returns.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.norvalio.parentapp.datastore.AlarmEntry;
import com.norvalio.parentapp.datastore.LocationEntry;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.fragments.FragSetAlarmZone;
import com.norvalio.parentapp.service.NorvalioServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends ServerTest {

    /**
     * Opens the alarm-zone list through the home screen's alarms menu entry.
     */
    private Activity zones() {
        return open(home(), R.id.menuAlarms);
    }

    private static ListView list(Activity zones) {
        return zones.findViewById(R.id.alarmZoneList);
    }

    private AlarmEntry alarm(int type) {
        return alarm(42, type);
    }

    /**
     * Scans every stored alarm for the child and trip type and returns the first match, or null
     * when there is none, so tests can assert that an alarm was removed.
     */
    private AlarmEntry alarm(int studentID, int type) {
        for (AlarmEntry alarm : store.getAlarms().values())
            if (alarm.studentID == studentID && alarm.type == type)
                return alarm;
        return null;
    }

    /**
     * Sets the radius of every stored alarm, for both children and both types. The map is then
     * handed back to setAlarms, so the store keeps the change without relying on edits to the
     * returned entries.
     */
    private void setMeters(String meters) {
        HashMap<String, AlarmEntry> alarms = store.getAlarms();
        for (AlarmEntry alarm : alarms.values())
            alarm.meters = meters;
        store.setAlarms(alarms);
    }

    /**
     * Clicks the first row, the pick-up alarm, then flushes the pending fragment transaction and
     * the main looper. This way the editor fragment is attached and has its view before it is
     * looked up in the container.
     */
    private static Fragment editor(Activity zones) {
        ListView list = list(zones);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ((android.support.v4.app.FragmentActivity) zones).getSupportFragmentManager().executePendingTransactions();
        Screens.idle();
        return ((android.support.v4.app.FragmentActivity) zones).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The editor's map sits in a child fragment, so it is found through the editor's own fragment
     * manager rather than the activity's.
     */
    private static GoogleMap map(Fragment editor) {
        return Screens.map(editor.getChildFragmentManager().findFragmentById(R.id.mapAlarm));
    }

    @Test
    public void zoneListShowsTheChildsAlarmsAndKeepsTheirSwitches() {
        Activity zones = zones();
        // The screen must use the same store instance the test edits; otherwise the alarm asserts
        // below would check entries the screen never touched.
        assertSame(store, Store.getInstance(zones));
        ListView list = list(zones);
        // Child 42 has exactly two alarms, pick-up in row 0 and drop-off in row 1, and the 500m
        // text comes from the stored meters value.
        assertEquals(2, list.getAdapter().getCount());
        View pickup = list.getAdapter().getView(0, null, list);
        assertEquals("Pick-up", text(pickup, R.id.tvAlarmTripType));
        assertEquals("Within 500m radius", text(pickup, R.id.tvMeters));
        assertEquals("Drop-off", text(list.getAdapter().getView(1, null, list), R.id.tvAlarmTripType));

        ((Switch) pickup.findViewById(R.id.switch1)).setChecked(false);
        // Turning the first row's switch off writes only the pick-up alarm; the drop-off alarm
        // stays on.
        assertFalse(alarm(1).on);
        assertTrue(alarm(2).on);
        ((Switch) pickup.findViewById(R.id.switch1)).setChecked(true);
        // The sound icon sets mute on that same pick-up entry.
        pickup.findViewById(R.id.ivSound).performClick();
        assertTrue(alarm(1).mute);

        // With no pick-up locations left, a click on the row is answered with the not-subscribed
        // toast.
        store.setPickLocations(new HashMap<String, LocationEntry>());
        list.performItemClick(pickup, 0, list.getAdapter().getItemId(0));
        assertEquals(zones.getString(R.string.not_subscribed_in_trip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowLeavesTheAlarmItShowedBeforeAlone() {
        MenuOptions home = home();
        // Only pick-up alarms are left on, so row 0 binds with a checked switch and row 1 with an
        // unchecked one.
        HashMap<String, AlarmEntry> alarms = store.getAlarms();
        for (AlarmEntry alarm : alarms.values())
            alarm.on = alarm.type == 1;
        store.setAlarms(alarms);
        ListView list = list(open(home, R.id.menuAlarms));
        View row = list.getAdapter().getView(0, null, list);
        // Rebinding row 0's view to position 1 flips its switch off. The pick-up alarm must stay
        // on, so the rebinding must not write that change to the alarm the row showed before.
        list.getAdapter().getView(1, row, list);
        assertTrue(alarm(1).on);
        assertFalse(((Switch) row.findViewById(R.id.switch1)).isChecked());
    }

    /** The server forgets one of Omar's stops, and the app refreshes. */
    private void dropOmarsStop(String stop) {
        // The child's stops are edited under the server's lock so the change never overlaps a
        // request being answered; notifyRefresh then makes the app reload its locations.
        synchronized (server) {
            server.children.get(43).remove(stop);
        }
        store.notifyRefresh();
    }

    @Test
    public void aStopTheServerNoLongerHasTakesItsZoneAlarmAway() {
        home();
        assertNotNull(alarm(43, 1));
        // Removing child 43's pick-up stop removes only its type 1 alarm once the pick-up
        // locations have reloaded. Its drop-off alarm survives until that stop goes too, and child
        // 42's alarms stay untouched throughout.
        dropOmarsStop("pickupLocation");
        Screens.waitFor(() -> !store.getPickLocations().containsKey("43"));
        assertNull(alarm(43, 1));
        assertNotNull(alarm(43, 2));

        dropOmarsStop("dropOffLocation");
        Screens.waitFor(() -> !store.getDropLocations().containsKey("43"));
        assertNull(alarm(43, 2));
        assertNotNull(alarm(42, 1));
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void editorDrawsTheZoneAndSavesANewRadius() {
        Activity zones = zones();
        // The editor opens on the pick-up alarm, with a marker titled Home and a circle whose 500
        // radius matches the stored meters.
        Fragment editor = editor(zones);
        assertTrue(editor instanceof FragSetAlarmZone);
        View v = editor.getView();
        GoogleMap map = map(editor);
        assertEquals("Home", map.getMarkers().get(0).getTitle());
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);
        assertEquals(zones.getString(R.string.edit_pickup_alarm), ((android.widget.TextView) v.findViewById(R.id.title)).getText().toString());

        SeekBar seek = v.findViewById(R.id.seekBar);
        // Seek progress 6 shows 700 m, the same 700 that the save later sends and stores.
        seek.setProgress(6);
        assertEquals("700 m", ((android.widget.TextView) v.findViewById(R.id.progressMeters)).getText().toString());

        ((Spinner) v.findViewById(R.id.spinnerSound)).setSelection(2);
        // Idling lets the spinner deliver its selection callback before the play and mute buttons
        // are clicked.
        Screens.idle();
        v.findViewById(R.id.isPlay).performClick();
        assertEquals("playing", v.findViewById(R.id.isPlay).getTag());
        // Muting shows the muted label and hides the play button.
        v.findViewById(R.id.isMute).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvIsMute).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.isPlay).getVisibility());

        // Saving sends the radius to the server under the key 42/1, child then type. It stores
        // meters, sound index 2 and mute, then finishes the list and starts the zone list again.
        v.findViewById(R.id.actionBarAdd).performClick();
        Screens.waitFor(() -> zones.isFinishing());
        assertEquals(Integer.valueOf(700), server.zoneDistances.get("42/1"));
        assertEquals("700", alarm(1).meters);
        assertEquals(2, alarm(1).sound);
        assertTrue(alarm(1).mute);
        assertEquals(AlarmZones.class.getName(), shadowOf(zones).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSaveKeepsTheEditorOpen() throws Exception {
        Activity zones = zones();
        Fragment editor = editor(zones);
        // With the server down the save fails: the error toast shows, the list stays open and the
        // stored radius keeps its earlier 500, so a failed request leaves the store unchanged.
        server.stop();
        editor.getView().findViewById(R.id.actionBarAdd).performClick();
        final String error = zones.getString(R.string.error_contact_support);
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(zones.isFinishing());
        assertEquals("500", alarm(1).meters);
    }

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Runs one scheduled poll of the background service and returns the alarm it scheduled next;
     * the tests compare that alarm's trigger time with the clock.
     */
    private ShadowAlarmManager.ScheduledAlarm poll() {
        return Screens.poll();
    }

    /**
     * Counts only the posted notifications that carry child 42's zone title; all others are
     * ignored.
     */
    private int zoneNotifications() {
        int count = 0;
        for (Notification n : PushTest.posted())
            if ("Norvalio Parent - Sara".equals(PushTest.title(n)))
                count++;
        return count;
    }

    @Test
    public void pollingStoresTheBusAndRaisesTheZoneNotificationOnce() {
        home();
        // Opening the home screen already schedules the first poll.
        assertNotNull(shadowOf(alarms()).peekNextScheduledAlarm());
        // For the first eight polls the bus stays outside the 500 m zone and nothing is raised.
        // Afterwards the server's bus counter reads 8 and child 42's bus location is stored.
        for (int run = 0; run < 8; run++) {
            poll();
            assertEquals(0, zoneNotifications());
        }
        assertEquals(8, server.busPosition(7));
        assertNotNull(store.getBusLocations().get("42"));
        // The ninth poll raises exactly one notification with the alarm1 sound and schedules the
        // next run about 10 s ahead. The 2000 ms tolerance covers the time spent between
        // scheduling and this check.
        ShadowAlarmManager.ScheduledAlarm next = poll();
        assertEquals(1, zoneNotifications());
        Notification n = PushTest.posted().get(0);
        assertEquals("The bus is within 500 m", PushTest.content(n));
        assertEquals(Uri.parse("android.resource://com.norvalio.parentapp/" + R.raw.alarm1), n.sound);
        assertEquals(10000, next.getTriggerAtMs() - System.currentTimeMillis(), 2000);
        // A tenth poll leaves the count at one, so the zone alarm is not raised again.
        poll();
        assertEquals(1, zoneNotifications());
    }

    @Test
    public void aRadiusTheBusNeverEntersRaisesNothing() {
        home();
        // At 200 m the bus never triggers the zone in ten polls, yet the interval still drops to
        // about 10 s, so the shorter interval does not depend on an alarm having fired.
        setMeters("200");
        ShadowAlarmManager.ScheduledAlarm next = null;
        for (int run = 0; run < 10; run++)
            next = poll();
        assertEquals(0, zoneNotifications());
        assertEquals(10000, next.getTriggerAtMs() - System.currentTimeMillis(), 2000);
    }

    @Test
    public void intervalFollowsTheStoredModeAndTheBusDistance() {
        home();
        // The first poll, with an active trip, leaves the service in active mode and schedules the
        // next run about 30 s away.
        ShadowAlarmManager.ScheduledAlarm next = poll();
        assertEquals(NorvalioServices.MODE_ACTIVE, store.getServiceMode());
        assertEquals(30000, next.getTriggerAtMs() - System.currentTimeMillis(), 2000);

        // Clearing the active trips switches the next poll to passive mode, which waits a day: 24
        // × 3600 × 1000 = 86,400,000 ms.
        store.setActiveTrips(new HashMap<String, com.norvalio.parentapp.datastore.TripEntry>());
        next = poll();
        assertEquals(NorvalioServices.MODE_PASSIVE, store.getServiceMode());
        assertEquals(24 * 3600 * 1000L, next.getTriggerAtMs() - System.currentTimeMillis(), 2000);
    }

    @Test
    public void mutedZoneSoundsSilent() {
        home();
        // Every alarm is muted and widened to 1000 m so the bus enters the zone within the nine
        // polls the loop allows; the first notification must then carry the silent sound.
        HashMap<String, AlarmEntry> alarms = store.getAlarms();
        for (AlarmEntry alarm : alarms.values())
            alarm.mute = true;
        store.setAlarms(alarms);
        setMeters("1000");
        for (int run = 0; run < 9 && zoneNotifications() == 0; run++)
            poll();
        assertEquals(Uri.parse("android.resource://com.norvalio.parentapp/" + R.raw.silent), PushTest.posted().get(0).sound);
    }
}
