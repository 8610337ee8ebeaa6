// Part of the stand-in for com.commonsware.cwac.wakeful: the receiver of the alarm that
// WakefulIntentService.scheduleAlarms arms; it hands on to the listener named in the intent.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
            WakefulIntentService.AlarmListener listener =
                    (WakefulIntentService.AlarmListener) Class.forName(name).newInstance();
            listener.sendWakefulWork(context);
        } catch (Exception e) {
            Log.e("WakefulIntentService", "Alarm without a usable listener", e);
        }
    }
}
