/*
 * Activity that puts the zone alarm list fragment into its container once, on a fresh start.
 */
package com.norvalio.parentapp;

import android.os.Bundle;

import com.norvalio.parentapp.fragments.FragAlarmZonesList;

/**
 * Hosts the zone alarm list, and the editor that replaces it.
 */
public class AlarmZones extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_zones);
        // Skipped on recreation, when the fragment manager restores the list or the editor by
        // itself; adding again would stack a second list.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FragAlarmZonesList())
                    .commit();
    }
}
