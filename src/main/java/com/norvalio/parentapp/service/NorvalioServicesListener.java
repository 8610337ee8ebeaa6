/*
 * Tells the wakeful library when the service should next run and how to start it. The delay is
 * picked from the stored mode and the service's static flags, and one single-shot alarm is
 * registered. Since the service calls scheduleAlarms again at the end of each run, the polling
 * continues as a chain of one-shot alarms.
 */
package com.norvalio.parentapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.norvalio.parentapp.datastore.Store;
import com.commonsware.cwac.wakeful.WakefulIntentService;

public class NorvalioServicesListener implements WakefulIntentService.AlarmListener {
    static final String TAG = "NORVALIO_SERVICE_LISTENER";

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        int serviceMode = Store.getInstance(context).getServiceMode();
        int period;

        // Passive mode always waits a day. Active mode uses the distance-based background
        // interval, or 5 s when the app is in the foreground.
        if (serviceMode == NorvalioServices.MODE_PASSIVE) {
            Log.i(TAG, "Service passive schedule");
            period = NorvalioServices.PASSIVE_INTERVAL;
        } else if (NorvalioServices.isBackground) {
            Log.i(TAG, "Service active background schedule");
            period = NorvalioServices.backgroundInterval;
        } else {
            Log.i(TAG, "Service active foreground schedule");
            period = NorvalioServices.ACTIVE_FOREGROUND_INTERVAL;
        }
        // For example, the far background interval gives an alarm 30 000 ms from now.
        long nextTime = System.currentTimeMillis() + period;

        // Lollipop and later use an alarm-clock alarm, which fires at the exact time even when the
        // device is idle. KitKat needs setExact because plain set is inexact there; older versions
        // keep set, which is exact on them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo =
                    new AlarmManager.AlarmClockInfo(nextTime, pi);
            mgr.setAlarmClock(alarmClockInfo, pi);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi);
        } else {
            mgr.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
        }
    }

    @Override
    public void sendWakefulWork(Context context) {
        WakefulIntentService.sendWakefulWork(context, NorvalioServices.class);
    }

    @Override
    public long getMaxAge(Context context) {
        // Maximum alarm age passed back to the wakeful library, here thirty minutes in
        // milliseconds.
        return 30 * 60 * 1000; // 30 mins
    }
}
