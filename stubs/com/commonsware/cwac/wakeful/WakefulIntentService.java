// Stand-in for com.commonsware.cwac.wakeful (not served): an IntentService whose work runs under
// a partial wake lock, and alarms that an AlarmListener arms with a PendingIntent that, when it
// fires, reaches AlarmReceiver, which calls the listener's sendWakefulWork.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";
    private static PowerManager.WakeLock lock;

    public interface AlarmListener {
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context);

        void sendWakefulWork(Context context);

        long getMaxAge(Context context);
    }

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    public static void sendWakefulWork(Context context, Class<?> service) {
        getLock(context).acquire();
        context.startService(new Intent(context, service));
    }

    private static PendingIntent alarmIntent(Context context, String listener) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (listener != null)
            intent.putExtra(EXTRA_LISTENER, listener);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void scheduleAlarms(AlarmListener listener, Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The listener's class name rides in the alarm intent here, whereas the library's
        // AlarmReceiver reads it from the receiver's manifest meta-data.
        listener.scheduleAlarms(mgr, alarmIntent(context, listener.getClass().getName()), context);
    }

    public static void cancelAlarms(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(alarmIntent(context, null));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock wakeLock = getLock(this);
            if (wakeLock.isHeld())
                wakeLock.release();
        }
    }
}
