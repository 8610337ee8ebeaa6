/*
 * Once a token is stored, sets up the toolbar, the children list fragment and the menu buttons.
 * Each button starts its screen for a result, but only once a child is selected. The pending badge
 * has two sources: local "Mycount" broadcasts while the activity lives, and the stored per-child
 * counts when the history screen returns. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package com.norvalio.parentapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.fragments.FragChildrenList;
import com.norvalio.parentapp.fragments.FragOneChild;
import com.norvalio.parentapp.service.NorvalioServices;

import java.util.HashMap;

/**
 * The launcher and home screen. Without a stored token it hands over to the language screen;
 * otherwise it hosts the children pager and opens every other screen.
 */
public class MenuOptions extends BaseActivity {
    /**
     * Request code of the history screen; onActivityResult refreshes the badge for this code and
     * no other.
     */
    static final int HISTORY = 5;
    private Store store;
    private TextView title;
    private TextView pending;

    /**
     * Reads the new total from the "count" extra; a missing extra gives 0, which hides the badge.
     */
    private final BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setActionBarpending("" + intent.getIntExtra("count", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = Store.getInstance(getApplicationContext());
        // No token means no registration yet, so the language screen takes over and this activity
        // finishes. The return skips all setup below, including the receiver registration.
        if (store.getToken().isEmpty()) {
            startActivity(new Intent(this, LangPick.class));
            finish();
            return;
        }
        // Replaces the default handler for every thread in the process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        NorvalioServices.reset(getApplicationContext());

        setContentView(R.layout.activity_menu_options);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        // The toolbar's own title is hidden; the separate title view filled by setActionBarTitle
        // shows it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        title = findViewById(R.id.title);
        pending = findViewById(R.id.pending);

        // Id of the child to show first; it is null when the launcher starts this screen without
        // the extra.
        String selected = getIntent().getStringExtra("SELECTSTUDENT");
        // Only on a fresh start, since the fragment manager restores the list after recreation.
        if (savedInstanceState == null) {
            FragChildrenList list = new FragChildrenList();
            Bundle args = new Bundle();
            args.putString("SELECTSTUDENT", selected);
            list.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, list).commit();
        }
        // "TRUE".equals needs no null check when the extra is missing. The child is stored as
        // selected before the bus map opens, because the screens read the selected child.
        if ("TRUE".equals(getIntent().getStringExtra("BUSMAP"))) {
            store.setSelectedStudentID(selected);
            startActivityForResult(new Intent(this, BusScreen.class), FragOneChild.BUS_SCREEN);
        }

        // The request codes run 1 to 7, with BUS_SCREEN as 4 and HISTORY as 5, so every screen has
        // its own code and onActivityResult can pick out the history screen.
        opens(R.id.menuStudent, ChildOneDetails.class, 1);
        opens(R.id.menuSchool, SchoolDetails.class, 2);
        opens(R.id.menuTrip, TripDetails.class, 3);
        opens(R.id.menuBus, BusScreen.class, FragOneChild.BUS_SCREEN);
        opens(R.id.menuHistory, HistoryList.class, HISTORY);
        opens(R.id.menuAbsence, Absmessage.class, 6);
        opens(R.id.menuAlarms, AlarmZones.class, 7);
        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, new IntentFilter("Mycount"));
    }

    /**
     * The Class and request code are final so the click listener can capture them.
     */
    private void opens(int id, final Class<?> screen, final int requestCode) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every screen reads the selected child, which the list sets once it has loaded.
                if (!store.getSelectedStudentID().isEmpty())
                    startActivityForResult(new Intent(MenuOptions.this, screen), requestCode);
            }
        });
    }

    public void setActionBarTitle(String text) {
        title.setText(text);
    }

    /**
     * The badge hides only for the exact text "0"; any other text, even an empty string, shows it.
     * For example, "3" shows the badge and "0" hides it.
     */
    public void setActionBarpending(String count) {
        pending.setText(count);
        pending.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the history screen's return refreshes the badge, from the stored per-child counts.
        if (requestCode == HISTORY) {
            HashMap<Integer, Integer> counts = store.getPendingNotifications();
            String id = store.getSelectedStudentID();
            // An empty id or a child with no entry both give 0, which hides the badge. For
            // example, id "43" with the map {43=2} shows "2". parseInt throws on a non-numeric id.
            Integer count = id.isEmpty() ? null : counts.get(Integer.parseInt(id));
            setActionBarpending("" + (count == null ? 0 : count));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the manager would keep a reference
        // to this activity and deliver counts to it after it is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);
        super.onDestroy();
    }
}
