/*
 * Only logs when a broadcast arrives; it does not start the service or schedule any alarm.
 */
package com.norvalio.parentapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
    final static String TAG = "NORVALIO_SERVICE_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Boot received");
    }
}
