/*
 * Runs a background job that, when a login token is stored, asks the server for the bus position
 * of each active trip, merges the user's alarms into saved alarm state, and posts a notification
 * when a bus comes within an alarm's radius of the student's pick or drop location. At the end of
 * each run it stores active or passive mode, based on whether any trips are active, and schedules
 * its own next run through the shared listener. The listener reads that mode and the static
 * background interval set here. The bus locations gathered first are used by the alarm check later
 * in the same run, so the steps must keep their order.
 */
package com.norvalio.parentapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norvalio.parentapp.MenuOptions;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.data.model.TripTrackPoint;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.AlarmEntry;
import com.norvalio.parentapp.datastore.LocationEntry;
import com.norvalio.parentapp.datastore.ServiceAlarmEntry;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.TripEntry;
import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Because it extends the wakeful library's service, doWakefulWork runs on a worker thread with a
 * wake lock held, so the blocking network calls below are allowed.
 */
public class NorvalioServices extends WakefulIntentService {
    private APIService mAPIService;
    private Store store;
    private String token;
    /**
     * Sync triggers related constants
     */
    final static int CLOSE_DISTANCE = 1500;
    final static int PASSIVE_INTERVAL = 86400000; // one day in milliseconds
    final static int ACTIVE_BACKGROUND_FAR_INTERVAL = 30000; // 30 seconds
    final static int ACTIVE_BACKGROUND_CLOSE_INTERVAL = 10000; // 10 seconds
    final static int ACTIVE_FOREGROUND_INTERVAL = 5000; // 5 seconds
    final static String TAG = "NORVALIO_SERVICE";

    /**
     * The mode is saved in Store and read by the listener, which waits a whole day between runs in
     * passive mode.
     */
    public final static int MODE_ACTIVE = 1;
    public final static int MODE_PASSIVE = 2;
    /**
     * Read by the listener: true selects backgroundInterval, false selects the 5-second foreground
     * interval.
     */
    static public boolean isBackground = true;
    /**
     * Single listener instance that is handed to the library both by reset and at the end of every
     * run.
     */
    static private NorvalioServicesListener listener = new NorvalioServicesListener();
    /**
     * Rebuilt on every run and keyed by student id; it only has entries for students whose
     * location request returned a body.
     */
    private HashMap<String, LocationEntry> busLocations;
    /**
     * Shared with the listener and rewritten by fireAlarms each run: 10 s when any bus is near a
     * home point, otherwise 30 s.
     */
    static int backgroundInterval = ACTIVE_BACKGROUND_CLOSE_INTERVAL;
    /**
     * Active trips keyed by student id, loaded from Store at the start of each run that has a
     * token.
     */
    private HashMap<String, TripEntry> activeTrips;
    /**
     * Alarm state keyed by alarm id; fired and didExit are saved back to Store so they last from
     * one run to the next.
     */
    private HashMap<String, ServiceAlarmEntry> serviceAlarms;

    /**
     * Puts the scheduler back into fast active polling, then cancels and re-registers the alarm so
     * the next run uses the 10-second interval. The mode has to be saved before scheduleAlarms
     * because the listener reads it.
     */
    public static void reset(Context context) {
        Log.i(TAG, "Resetting scheduler");
        backgroundInterval = ACTIVE_BACKGROUND_CLOSE_INTERVAL;
        Store.getInstance(context).setServiceMode(MODE_ACTIVE);
        WakefulIntentService.cancelAlarms(context);
        WakefulIntentService.scheduleAlarms(listener, context);
    }

    public NorvalioServices() {
        super("NorvalioService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Norvalio service destroyed");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Log.i(TAG, "Service invoked");

        try {
            // Everything is loaded fresh on each run, since a new service instance may handle each
            // wakeup.
            store = Store.getInstance(this.getApplicationContext());
            mAPIService = ApiUtils.getAPIService();
            token = store.getToken();

            // With no token, no network or alarm work is done, but the mode and next alarm are
            // still set below.
            if (token != null && !token.isEmpty()) {
                activeTrips = store.getActiveTrips();
                refreshBusLocations();
                refreshAlarms();
                fireAlarms();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception in service!" + e.getMessage());
            e.printStackTrace();
        }

        // Runs even after a caught failure, so a failed refresh still leads to the next run being
        // scheduled. Any active trip keeps the service in active mode; otherwise it drops to the
        // once-a-day schedule.
        if (store.getActiveTrips().size() > 0) {
            store.setServiceMode(MODE_ACTIVE);
        } else {
            store.setServiceMode(MODE_PASSIVE);
        }

        // Must come after setServiceMode, because the listener picks the delay from the stored
        // mode and from backgroundInterval.
        WakefulIntentService.scheduleAlarms(listener, getApplicationContext());
    }

    private void refreshBusLocations() {
        busLocations = new HashMap<String, LocationEntry>();

        for (Map.Entry<String, TripEntry> tripSet : activeTrips.entrySet()) {
            String studentID = tripSet.getKey();
            TripEntry trip = tripSet.getValue();
            // The map key is used for storage, while the request uses the trip's own student and
            // trip ids.
            LocationEntry location = getBusLocation(trip.studentID, trip.id);

            if (location != null)
                busLocations.put(studentID, location);
        }

        // Replaces the saved locations with this run's map, so a student whose request failed
        // loses the earlier position.
        store.setBusLocations(busLocations);
    }

    private LocationEntry getBusLocation(String studentID, String tripID) {
        // parseInt throws on a non-numeric id. That is not an IOException, so it ends the whole
        // run in doWakefulWork's catch.
        Call<TripTrackPoint> call = mAPIService.getTripTrackingPoint(token, Integer.parseInt(studentID));
        LocationEntry location = null;

        try {
            // A synchronous request; it blocks the worker thread until the response arrives or an
            // IOException is thrown.
            Response<TripTrackPoint> response = call.execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "Bus location API invocation error:" + response.code());
                // Reading the error body can itself throw IOException, which the catch below
                // handles.
                Log.e(TAG, "Bus location API invocation error body:" + response.errorBody().string());
            } else if (response.body() == null) {
                Log.i(TAG, "No bus location yet for the specified trip");
            } else {
                location = new LocationEntry(studentID, tripID,
                        response.body().getLatitude(),
                        response.body().getLongitude(),
                        response.body().getAccuracy());
            }
        } catch (IOException e) {
            Log.e(TAG, "IO error while refreshing bus location: " + e.getMessage());
        }
        return location;
    }

    /**
     * Syncs the user's alarm settings with the service's per-alarm state. New alarms are added
     * only if valid for the current trips, and existing ones are updated in place so their fired
     * and didExit flags carry over. Ones that become invalid are dropped.
     */
    private void refreshAlarms() {
        HashMap<String, AlarmEntry> alarms = store.getAlarms();
        serviceAlarms = store.getServiceAlarms();

        for (Map.Entry<String, AlarmEntry> alarmSet : alarms.entrySet()) {
            String id = alarmSet.getKey();
            AlarmEntry alarm = alarmSet.getValue();
            ServiceAlarmEntry serviceAlarm = serviceAlarms.get(id);

            if (serviceAlarm == null) {
                serviceAlarm = new ServiceAlarmEntry(alarm);
                if (serviceAlarm.isValid(activeTrips))
                    serviceAlarms.put(id, serviceAlarm);
            } else {
                serviceAlarm.update(alarm);
                if (!serviceAlarm.isValid(activeTrips))
                    serviceAlarms.remove(id);
            }
        }

        // remove stale alarms
        serviceAlarms.keySet().retainAll(alarms.keySet());
    }

    /**
     * For each tracked alarm, compares the bus position with the student's home point and fires
     * the alarm on zone entry. It also records whether the bus is outside the zone and picks the
     * next background interval.
     */
    private void fireAlarms() {
        HashMap<String, LocationEntry> dropLocations = store.getDropLocations();
        HashMap<String, LocationEntry> pickLocations = store.getPickLocations();
        boolean oneIsClose = false;

        for (ServiceAlarmEntry serviceAlarm : serviceAlarms.values()) {
            String studentID = "" + serviceAlarm.studentID;
            TripEntry trip = activeTrips.get(studentID);

            if (trip == null)
                continue;

            // target alarm location depends on the trip type
            LocationEntry homeLocation;
            // A trip of type 1 is measured against the pick location; any other type uses the drop
            // location.
            if (trip.type == 1) {
                homeLocation = pickLocations.get(studentID);
            } else {
                homeLocation = dropLocations.get(studentID);
            }

            if (homeLocation == null)
                continue;

            LocationEntry busLocation = busLocations.get(studentID);
            int radius;
            double accuracy;

            // An alarm is checked only when the bus position is known, the alarm type matches the
            // trip type, and the alarm has not fired yet or repeats. A one-shot alarm is therefore
            // skipped for good after its first firing.
            if ((busLocation != null) &&
                (trip.type == serviceAlarm.type) &&
                (!serviceAlarm.fired || serviceAlarm.repeat)){
                // meters is stored as text; a non-numeric value throws here and ends the run.
                radius = Integer.parseInt(serviceAlarm.meters);
                accuracy = busLocation.accuracy;
            } else
                // no alarm for this entry
                continue;

            // Great-circle distance in metres between the bus and the home point.
            double distance = SphericalUtil.computeDistanceBetween(
                    new LatLng(busLocation.latitude, busLocation.longitude),
                    new LatLng(homeLocation.latitude, homeLocation.longitude)
            );

            // Adding the GPS accuracy means the whole uncertainty circle must lie inside the
            // radius. For example, with radius 500, distance 420 and accuracy 50, the sum is 470
            // and the alarm triggers; with accuracy 100 the sum is 520, which counts as outside
            // and sets didExit.
            if ((distance + accuracy) < radius) {
                // First entry fires any alarm. After that, only a repeating alarm can fire again,
                // and only if an earlier run saw the bus outside.
                if (!serviceAlarm.fired) {
                    fireAlarm(serviceAlarm);
                    serviceAlarm.fired = true;
                } else if (serviceAlarm.repeat && serviceAlarm.didExit) {
                    // repeating alarms fire again only after the bus has left the zone
                    fireAlarm(serviceAlarm);
                    serviceAlarm.fired = true;
                }
                serviceAlarm.didExit = false;
            } else {
                // Marks the bus as outside, which arms a repeating alarm for its next entry.
                serviceAlarm.didExit = true;
            }

            // Check to see if the bus is approaching the zone
            if (distance < CLOSE_DISTANCE)
                oneIsClose = true;
        }

        // Adjust the background syncing interval based on whether a bus
        // is close or far.
        if (oneIsClose) {
            // Only buses that passed the checks above count, so a run with no eligible alarms
            // falls back to the 30-second interval.
            Log.i(TAG, "One bus at least is close, setting background triggers to close interval");
            backgroundInterval = ACTIVE_BACKGROUND_CLOSE_INTERVAL;
        } else {
            Log.i(TAG, "No bus is close, setting background triggers to far interval");
            backgroundInterval = ACTIVE_BACKGROUND_FAR_INTERVAL;
        }

        // Saves the updated flags so the next run does not fire the same alarm again.
        store.setServiceAlarms(serviceAlarms);
    }

    /**
     * Posts a notification for one alarm; tapping it opens the menu activity with extras that ask
     * for the bus map of that student.
     */
    private void fireAlarm(ServiceAlarmEntry alarm) {
        Random r = new Random();
        // The cast keeps only the low 32 bits of the clock, and adding a random int wraps on
        // overflow. The value serves as both the request code and the notification id, so separate
        // alarms normally get separate notifications and intents.
        int id = (int) System.currentTimeMillis() + r.nextInt();
        Intent notificationIntent = new Intent(getApplicationContext(), MenuOptions.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
        // existing menu activity instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("BUSMAP", "TRUE");
        notificationIntent.putExtra("SELECTSTUDENT", "" + alarm.studentID);
        // Because the request code differs for each notification, FLAG_UPDATE_CURRENT only
        // replaces extras on a matching intent and does not overwrite other alarms' student ids.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(
                getApplicationContext());

        // sound resources are referenced by their raw resource ids
        String soundStr = "android.resource://" + getPackageName() + "/";
        // A muted alarm still posts a notification but plays the silent resource. Sound indexes 0
        // to 6 map to alarm1 to alarm7, and any other value falls back to alarm1.
        if (alarm.mute)
            soundStr += R.raw.silent;
        else
            switch (alarm.sound) {
                case 0:
                    soundStr += R.raw.alarm1;
                    break;
                case 1:
                    soundStr += R.raw.alarm2;
                    break;
                case 2:
                    soundStr += R.raw.alarm3;
                    break;
                case 3:
                    soundStr += R.raw.alarm4;
                    break;
                case 4:
                    soundStr += R.raw.alarm5;
                    break;
                case 5:
                    soundStr += R.raw.alarm6;
                    break;
                case 6:
                    soundStr += R.raw.alarm7;
                    break;
                default:
                    soundStr += R.raw.alarm1;
                    break;
            }
        Uri soundUri = Uri.parse(soundStr);

        // setDefaults(0) switches off the system sound, vibration and lights, so only the custom
        // sound and blue lights set here are used.
        builder.setDefaults(0)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(getString(R.string.app_name) + " - " + alarm.studentName)
                .setContentText(getString(R.string.enter_zone_message, alarm.meters) + " " +  getString(R.string.meter))
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setLights(Color.BLUE, 300, 1000)
                .setContentIntent(notificationPendingIntent);
        // The notification is removed when tapped.
        builder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, builder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, the transparent logo is used as the small status-bar icon; older
        // versions use the full logo.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo_transparent : R.drawable.logo;
    }
}
