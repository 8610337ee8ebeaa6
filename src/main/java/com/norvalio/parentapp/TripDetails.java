/*
 * Shows the trips of the student selected in the Store as tabs, one for pickup and one for
 * dropoff, each hosting its own fragment. A tab is added only when the Store holds a location of
 * that kind under the student's id. So the screen shows one, two or no tabs. The toolbar back
 * button, the hardware back key and onBackPressed all finish the screen with RESULT_OK and an
 * "empty" extra of "0".
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvalio.parentapp.datastore.LocationEntry;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.StudentEntry;
import com.norvalio.parentapp.fragments.FragTabDropoffTrip;
import com.norvalio.parentapp.fragments.FragTabPickUpTrip;

public class TripDetails extends BaseActivity {


    private FragmentTabHost mTabHost;

    static String TAG = "NORVALIO_{" + TripDetails.class.getName() + "}";

    NavigationView navigationView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.trip_details);

        ImageButton btnActionBarBack = (ImageButton) findViewById(R.id.btnActionBarBack);
        btnActionBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("empty", "0");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });


        // setup must run before any addTab call. It gives the host the fragment manager and the
        // container, realtabcontent, that each tab's fragment is placed in.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        Store store = Store.getInstance(this);
        // A selected student is needed here. Its id is the key into both location maps.
        StudentEntry student = store.getSelectedStudent();

        LocationEntry pickupLoc = store.getPickLocations().get(student.id);
        LocationEntry dropoffLoc = store.getDropLocations().get(student.id);

        // The locations only decide whether a tab exists; the fragment gets a null argument
        // bundle.
        if (pickupLoc != null) {
            mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getString(R.string.pickup)),
                    FragTabPickUpTrip.class, null);
        }

        if (dropoffLoc != null) {
            // When no pickup location exists, this tab is the first one and shows first.
            mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getString(R.string.dropoff)),
                    FragTabDropoffTrip.class, null);
        }

        // Tab switches need no extra work here, because FragmentTabHost swaps the fragments
        // itself.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

            }
        });

    }

    // Override the default onKeyDown() handler to detect when the user presses
    // the Back button.  Return 'true' if you handle the event, else pass it onto the
    // normal Back button handler by returning 'super.onKeyDown()'
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 limits this to the first event of a held back key, which goes
        // through onBackPressed so it returns the same result as the toolbar button.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d(TAG + "CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called. The result is set before finish() so the caller sees RESULT_OK.
        Log.d(TAG + "CDA", "onBackPressed Called");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("empty", "0");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
