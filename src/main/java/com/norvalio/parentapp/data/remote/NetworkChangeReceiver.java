/*
 * BroadcastReceiver whose onReceive body is empty, so each broadcast delivered to it is accepted
 * and nothing follows.
 */
package com.norvalio.parentapp.data.remote;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    ProgressDialog progressDialog;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
