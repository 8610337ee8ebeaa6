/*
 * Shows the selected student's alarm zones as a list and opens the zone editor for a tapped alarm.
 * When the view is created, it reads all alarms from Store and keeps at most one pick-up (type 1)
 * and one drop-off (type 2) alarm for the student whose ID Store holds as selected. It hands these
 * to AlarmListAdapter. A tap looks the alarm up again in the full map and checks that the student
 * has a matching pick or drop location, then either shows a toast or swaps in FragSetAlarmZone
 * with the alarm id as its argument.
 */
package com.norvalio.parentapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.R;
import com.norvalio.parentapp.adapters.AlarmListAdapter;
import com.norvalio.parentapp.datastore.AlarmEntry;
import com.norvalio.parentapp.datastore.LocationEntry;
import com.norvalio.parentapp.datastore.Store;

import java.util.ArrayList;
import java.util.HashMap;

public class FragAlarmZonesList extends Fragment{

    static String TAG = "NORVALIO_{" + FragAlarmZonesList.class.getName() + "}";

    ListView listViewAlarms;
    AlarmListAdapter adapter;

    /**
     * Every alarm from Store, keyed by a string; onCreateView replaces it with the Store map and
     * the click handler looks rows up in it.
     */
    HashMap<String,AlarmEntry> alarms = new HashMap<>();
    /**
     * The rows actually shown: pick-up first, then drop-off, so it holds zero to two entries.
     */
    ArrayList<AlarmEntry> studentAlarms = new ArrayList<>();
    Long[] ids;
    Store store;

    FragmentActivity listener;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_alarm_zones_list, container, false);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView textView = (TextView)v.findViewById(R.id.title);
        textView.setText(R.string.zones_alarm);

        ImageButton btnActionBarBack = (ImageButton)v.findViewById(R.id.btnActionBarBack);
        btnActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the whole host activity rather than popping a fragment
                // off the back stack.
                getActivity().finish();
            }
        });

        listViewAlarms = (ListView)v.findViewById(R.id.alarmZoneList);
        store = com.norvalio.parentapp.datastore.Store.getInstance(getActivity().getApplicationContext());
        alarms.clear();
        studentAlarms.clear();
        alarms = store.getAlarms();
        // The selected ID is kept as text; Integer.parseInt throws NumberFormatException if it is
        // not a whole number.
        int studentID = Integer.parseInt(store.getSelectedStudentID());

        AlarmEntry pickUpAlarm = null;
        AlarmEntry dropOffAlarm = null;

        // Takes the first alarm of each type for this student in the map's iteration order; other
        // types are skipped, and the loop stops as soon as both are found.
        for (AlarmEntry alarm : alarms.values())
        {
            if (alarm.studentID != studentID)
                continue;
            else
            {
                if (alarm.type == 1) {
                    pickUpAlarm = alarm;
                }
                else if (alarm.type == 2){
                    dropOffAlarm = alarm;
                }
            }

            if (pickUpAlarm != null && dropOffAlarm != null)
                break;
        }

        if (pickUpAlarm != null)
            studentAlarms.add(pickUpAlarm);

        if (dropOffAlarm != null)
            studentAlarms.add(dropOffAlarm);

        adapter = new AlarmListAdapter(studentAlarms,getActivity());
        listViewAlarms.setAdapter(adapter) ;
        adapter.notifyDataSetChanged();
        listViewAlarms.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // Rows are matched to alarms by turning the adapter's row id into the map's string
                // key; a row with no matching alarm does nothing.
                AlarmEntry selectedAlarm = alarms.get(""+id);
                if (selectedAlarm != null){

                    //Before going further check if the student is subscribed in this trip
                    LocationEntry home;
                    // Type 1 needs a pick location for the student; any other type is checked
                    // against the drop locations.
                    if (selectedAlarm.type == 1)
                        home = store.getPickLocations().get(""+selectedAlarm.studentID);
                    else
                        home = store.getDropLocations().get(""+selectedAlarm.studentID);

                    if (home == null){
                        Toast.makeText(getActivity(), getString(R.string.not_subscribed_in_trip), Toast.LENGTH_SHORT).show();
                    }

                    else {
                        FragSetAlarmZone setAlarmsFragment = new FragSetAlarmZone();
                        // Added to the back stack so Back returns to this list; the last two
                        // animations are the ones played on that return.
                        FragmentTransaction fragmentTransaction =
                                getFragmentManager().beginTransaction().addToBackStack(null);
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.fragment_container, setAlarmsFragment);
                        Bundle bundle = new Bundle();
                        // FragSetAlarmZone receives the alarm's own id under the key "id".
                        bundle.putLong("id", alarms.get("" + id).id);
                        setAlarmsFragment.setArguments(bundle);
                        fragmentTransaction.commit();
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept, cast to FragmentActivity.
        if (context instanceof Activity){
            listener =(FragmentActivity) context;
        }
    }

}
