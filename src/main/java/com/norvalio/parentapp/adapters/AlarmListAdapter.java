/*
 * Renders alarms as rows with an on/off switch, a sound or mute icon, the radius text and the trip
 * kind. Each toggle is written back to the Store. A toggle loads the Store's alarm map, updates
 * every entry whose id matches this row's alarm, and saves the whole map with setAlarms. The sound
 * icon's tag records its state: "sound" when unmuted and null when muted.
 */
package com.norvalio.parentapp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.norvalio.parentapp.R;
import com.norvalio.parentapp.datastore.AlarmEntry;
import com.norvalio.parentapp.datastore.Store;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Replaced by the list given to the constructor, which is kept as given, not copied.
     */
    private ArrayList<AlarmEntry> alarms = new ArrayList<AlarmEntry>();
    private Context context;
    /**
     * Fetched again in each getView call and used by both click handlers to read and save alarms.
     */
    Store store;
    public AlarmListAdapter(ArrayList<AlarmEntry> myalarms, Context context) {
        alarms = myalarms;
        this.context = context;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public AlarmEntry getItem(int pos) {
        return alarms.get(pos);
    }

    public String getMeters(int pos) {
        return alarms.get(pos).meters;
    }

    public boolean getOnOff(int pos) {
        return alarms.get(pos).on;
    }

    public boolean getMute(int pos) {
        return alarms.get(pos).mute;
    }

    public boolean getRepeat(int pos) {
        return alarms.get(pos).repeat;
    }

    public int getType(int pos) {
        return alarms.get(pos).type;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the alarms' own ids.
        return alarms.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_alarmzonelist, null);
        }

        TextView tvMeters = (TextView) view.findViewById(R.id.tvMeters);
        final TextView tvRepeat = (TextView) view.findViewById(R.id.tvRepeatAlarm);
        TextView tvType = (TextView) view.findViewById(R.id.tvAlarmTripType);
        final ImageView ivSound = (ImageView) view.findViewById(R.id.ivSound);
        final Switch onOff = (Switch) view.findViewById(R.id.switch1);
        // A recycled row still carries the listener of the alarm it showed before.
        onOff.setOnCheckedChangeListener(null);
        // With the listener removed, this and the checks below write nothing to the Store.
        onOff.setChecked(false);

        // The tag set here is what the icon's click handler reads to decide which way to toggle.
        if (getMute(position)) {
            ivSound.setImageDrawable(context.getResources().getDrawable(R.mipmap.mute_black));
            ivSound.setTag(null);
        } else {
            ivSound.setImageDrawable(context.getResources().getDrawable(R.mipmap.sound));
            ivSound.setTag("sound");
        }

        // Only cleared for non-repeating alarms; otherwise the text from the layout stays.
        if (!getRepeat(position)) {
            tvRepeat.setText("");
        }

        // The sound icon is hidden while the alarm is off, so mute can only be changed on an
        // active alarm.
        if (getOnOff(position)) {

            onOff.setChecked(true);
            ivSound.setVisibility(View.VISIBLE);
        } else {
            onOff.setChecked(false);
            ivSound.setVisibility(View.INVISIBLE);
        }

        store = Store.getInstance(context.getApplicationContext());

        onOff
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

                        HashMap<String, AlarmEntry> storeAlarms = store.getAlarms();
                        if (isChecked) {
                            ivSound.setVisibility(View.VISIBLE);
                        } else {
                            ivSound.setVisibility(View.INVISIBLE);
                        }

                        // Entries are matched by alarm id, not by map key. Every entry with that
                        // id is updated before the whole map is saved.
                        for (AlarmEntry alarm : storeAlarms.values()) {
                            if (alarm.id == getItem(position).id) {
                                alarm.on = isChecked;
                            }
                        }
                        store.setAlarms(storeAlarms);
                    }
                });

        ivSound.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                boolean mute;
                HashMap<String, AlarmEntry> storeAlarms = store.getAlarms();

                // A null tag means muted, so a click unmutes; a "sound" tag mutes. The icon and
                // tag are flipped together so the next click goes the other way.
                if (view.getTag() == null) {
                    ivSound.setImageDrawable(context.getResources().getDrawable(R.mipmap.sound));
                    mute = false;
                    ivSound.setTag("sound");

                } else {
                    ivSound.setImageDrawable(context.getResources().getDrawable(R.mipmap.mute_black));
                    mute = true;
                    ivSound.setTag(null);
                }

                for (AlarmEntry alarm : storeAlarms.values()) {
                    if (alarm.id == getItem(position).id) {
                        alarm.mute = mute;
                    }
                }
                store.setAlarms(storeAlarms);


            }
        });
        // Built as HTML: the within text, then the meters value and the meter string in bold blue,
        // then the radius text. For example, meters "300" puts "300" plus the meter string in
        // bold.
        tvMeters.setText(Html.fromHtml(context.getResources().getString(R.string.within)+" <font color='#00ADEF'> <b>" + getMeters(position) + context.getResources().getString(R.string.meter)+"</b></font> " + context.getResources().getString(R.string.radius)));


        // Type 1 shows as pickup; any other value shows as dropoff.
        if (getType(position) == 1) {
            tvType.setText(R.string.pickup);
        } else {
            tvType.setText(R.string.dropoff);
        }


        return view;
    }
}
