/*
 * Broadcast receiver that, for each broadcast it receives, reads the intent's extras bundle and
 * returns.
 */
package com.norvalio.parentapp.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FCMReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
    }
}
