/*
 * Shows the notification-settings screen for one child at a time. The store supplies a map from
 * student id to a list whose element 0 is the child's name and element 1 is the id. That map fills
 * a dropdown of children sorted by numeric id. The static childID starts as the store's selected
 * student and changes whenever a child is picked. The button and the arrow open the dropdown, and
 * the arrow's rotation records whether it is open. Below it, a sectioned list shows the general,
 * pickup and dropoff labels, each through its own row adapter.
 */
package com.norvalio.parentapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalio.parentapp.adapters.NotificationSettingsListAdapter;
import com.norvalio.parentapp.adapters.NotificationsSettingsSeparatedListAdapter;
import com.norvalio.parentapp.customdatatype.NotificationSettings;
import com.norvalio.parentapp.datastore.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotificationsSettings extends BaseActivity {
    ImageView arrow;
    static String TAG = "NORVALIO_{" + NotificationSettings.class.getName() + "}";
    Store store;
    ListView lv;
    /**
     * Public and static, so it can be read outside an instance; the store's selected student sets
     * it in onCreate, and each dropdown pick resets it.
     */
    public static Integer childID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ImageButton back = (ImageButton) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationsSettings.this.finish();
            }
        });

        TextView toolbar_title = (TextView) findViewById(R.id.title);
        toolbar_title.setText(R.string.notification_settings);
        ArrayList<String> general = new ArrayList<>();
        general.add(getString(R.string.assistant_notifications));
        general.add(getString(R.string.school_admin_notifications));
        ArrayList<String> Pickup = new ArrayList<>();
        Pickup.add(getString(R.string.start_trip2));
        Pickup.add(getString(R.string.student_missed_picked));
        Pickup.add(getString(R.string.trip_ended));
        ArrayList<String> droppedoff = new ArrayList<>();
        droppedoff.add(getString(R.string.start_trip));
        droppedoff.add(getString(R.string.student_drop));

        lv = (ListView) findViewById(R.id.nameslist);
        lv.setPivotX(lv.getWidth() / 2);
        lv.setPivotY(lv.getHeight() / 2);
        arrow = (ImageView) findViewById(R.id.arrow);

        store = Store.getInstance(getApplicationContext());
        // Requires the store's selected id to parse as an integer and to be a key in the settings
        // map; otherwise get(childID) below yields no list to read a name from.
        childID = Integer.parseInt(store.getSelectedStudentID());
        final HashMap<Integer, ArrayList<String>> settingsMap = store.getNotificationsSettings();
        final Button name = (Button) findViewById(R.id.Child);
        name.setText(settingsMap.get(childID).get(0));
        // ArrayAdapter displays each option's toString(), which is the child's name.
        ArrayAdapter<ChildOption> arrayAdapter = new ArrayAdapter<>(this, R.layout.listexpand, getListOptions(settingsMap));
        lv.setAdapter(arrayAdapter);

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name button only opens the dropdown; the arrow below toggles it both ways.
                lv.setVisibility(View.VISIBLE);
                arrow.setRotation(180);

            }
        });

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation 0 means closed and 180 means open; no separate field tracks the state.
                if (arrow.getRotation() == 0) {

                    lv.setVisibility(View.VISIBLE);
                    arrow.setRotation(180);
                } else {
                    arrow.setRotation(0);
                    lv.setVisibility(View.GONE);
                }

            }
        });


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Picking a child updates the label and childID, rebinds the rows to that child's
                // settings, then collapses the dropdown.
                NotificationsSettings.ChildOption childOption = (NotificationsSettings.ChildOption) parent.getItemAtPosition(position);
                name.setText(childOption.name);
                childID = Integer.parseInt(childOption.id);
                ((ListView) findViewById(R.id.listView1)).invalidateViews();
                arrow.setRotation(0);
                lv.setVisibility(View.GONE);



            }
        });
        ListView listViewHistory = (ListView) findViewById(R.id.listView1);
        listViewHistory.setFooterDividersEnabled(false);

        listViewHistory.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        // We need to create a new Adapter
        NotificationsSettingsSeparatedListAdapter adapter = new NotificationsSettingsSeparatedListAdapter(this);

        // Sections are added in the order general, pickup, dropoff, each wrapping one of the label
        // lists built above.
        NotificationSettingsListAdapter generalAdapter = new NotificationSettingsListAdapter(this, general);
        adapter.addSection(getString(R.string.general), generalAdapter);

        NotificationSettingsListAdapter pickupAdapter = new NotificationSettingsListAdapter(this, Pickup);
        adapter.addSection(getString(R.string.pickup), pickupAdapter);

        NotificationSettingsListAdapter dropoffAdapter = new NotificationSettingsListAdapter(this, droppedoff);
        adapter.addSection(getString(R.string.dropoff), dropoffAdapter);

        listViewHistory.setFocusableInTouchMode(true);

        listViewHistory.setAdapter(adapter);


    }

    /**
     * Builds one option per map entry, taking the name from index 0 and the id from index 1, then
     * sorts by numeric id. Map order therefore does not matter; e.g. ids "12" and "3" come out as
     * 3 then 12, not in text order.
     */
    public List<ChildOption> getListOptions(HashMap<Integer, ArrayList<String>> notificationSettings) {
        List<ChildOption> options = new ArrayList<>();
        for (ArrayList<String> studentSettings : notificationSettings.values()) {
            options.add(new ChildOption(studentSettings.get(1), studentSettings.get(0)));
        }
        Collections.sort(options);
        return options;
    }
    /**
     * Uses raw Comparable, so compareTo casts its argument and expects another ChildOption.
     */
    private static class ChildOption implements Comparable {
        public String id;
        public String name;

        public ChildOption(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }


        @Override
        public int compareTo(Object o) {
            // Compares the ids as integers; e.g. this id "3" against "12" gives 3 - 12 = -9, so 3
            // sorts first. Both ids must parse as integers.
            return Integer.parseInt(this.id) - Integer.parseInt(((ChildOption) o).id);
        }
    }

}
