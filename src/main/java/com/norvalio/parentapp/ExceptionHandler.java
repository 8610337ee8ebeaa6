/*
 * Crash handler tied to one activity: it schedules a one-shot relaunch of that activity's class
 * with crash=true about 500 ms later through AlarmManager, then finishes the activity and ends the
 * process. The clear and new-task flags start the relaunch in a fresh task. It relies on
 * App.instance being set.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public ExceptionHandler(Activity context) {
        activity = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                App.instance.getBaseContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Restart the activity shortly after the process exits
        AlarmManager mgr = (AlarmManager) App.instance.getBaseContext()
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, pendingIntent);

        activity.finish();
        // Ends the process with status 2 so that the pending alarm, not the crashed process,
        // brings the activity back.
        System.exit(2);

    }

}
