/*
 * Shows one row per notification kind for the child selected in NotificationsSettings, each row
 * with a switch for whether the kind is on and an icon for whether it plays sound. getView reads
 * the per-child settings map from Store, picks the list indices for the row by matching its label
 * against string resources, and sets the switch and the icon. The switch and icon listeners then
 * reload the map, change those indices and write the whole map back through Store. Nothing is
 * cached between calls, so each change starts from what Store holds at that moment.
 */
package com.norvalio.parentapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.norvalio.parentapp.NotificationsSettings;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.datastore.Store;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationSettingsListAdapter extends BaseAdapter {

    /**
     * Shared by every row: getView overwrites it from NotificationsSettings.childID, and the
     * listeners read this field when they fire, not a copy taken for their row.
     */
    int childID;
    /**
     * Row labels; the constructor copies the caller's list into it, so later changes to that list
     * do not show here.
     */
    ArrayList<String> Data = new ArrayList<String>();
    Context ctx;
    LayoutInflater lInflater;
    Store store;

    public NotificationSettingsListAdapter(Context context, ArrayList<String> Items) {
        ctx = context;
        Data.addAll(Items);
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        store = Store.getInstance(ctx.getApplicationContext());

    }

    @Override
    public int getCount() {
        return Data.size();
    }

    /**
     * Returns the position itself, not the label; getData gives the labels.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Returns the live backing list, so changes made through it affect what getCount and getView
     * use.
     */
    public ArrayList<String> getData() {
        return Data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no listener from an
        // earlier row is left attached.
        View view = lInflater.inflate(R.layout.adapter_settingschild, parent, false);
        TextView t = (TextView) view.findViewById(R.id.code);
        final ImageView sound = (ImageView) view.findViewById(R.id.soundon);
        t.setText(Data.get(position));
        Switch s = (Switch) view.findViewById(R.id.checkBox);
        childID = NotificationsSettings.childID;
        Boolean checkboxstatus = false;
        Boolean buttonstatus = false;
        // per child: odd index = enabled, preceding even index = with sound
        HashMap<Integer, ArrayList<String>> childrenlist = store.getNotificationsSettings();
        // Each label maps to a fixed index pair: the assistant row reads index 3 for the switch
        // and 2 for sound, on through the student_drop row at 15 and 14, and indices 0 and 1 are
        // not used here. The map must hold an entry for childID with at least 16 elements. A label
        // matching none of the seven strings leaves both flags false.
        if (Data.get(position).equals(ctx.getString(R.string.assistant_notifications))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(3));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(2));
        } else if (Data.get(position).equals(ctx.getString(R.string.school_admin_notifications))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(5));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(4));
        } else if (Data.get(position).equals(ctx.getString(R.string.start_trip2))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(7));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(6));
        } else if (Data.get(position).equals(ctx.getString(R.string.student_missed_picked))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(9));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(8));
        } else if (Data.get(position).equals(ctx.getString(R.string.trip_ended))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(11));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(10));
        } else if (Data.get(position).equals(ctx.getString(R.string.start_trip))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(13));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(12));
        } else if (Data.get(position).equals(ctx.getString(R.string.student_drop))) {
            checkboxstatus = Boolean.parseBoolean(childrenlist.get(childID).get(15));
            buttonstatus = Boolean.parseBoolean(childrenlist.get(childID).get(14));
        }
        // The switch state is set before its listener is attached, so loading the stored value
        // does not trigger a write back to Store.
        s.setChecked(checkboxstatus);
        // The tag carries the current sound state for the click listener, which flips it; the icon
        // image mirrors the tag.
        if (!buttonstatus) {
            sound.setTag(false);
            sound.setImageResource(R.mipmap.mute_black);
        } else{
            sound.setTag(true);
            sound.setImageResource(R.mipmap.sound);
        }
        Boolean with;
        // The sound icon is only shown while the kind is switched on.
        if (checkboxstatus) {
            sound.setVisibility(View.VISIBLE);
            with=true;
        } else {
            sound.setVisibility(View.GONE);
            with=false;
        }
        // Turning a kind on also turns its sound on and shows the icon; turning it off hides the
        // icon and stores sound as off.
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The map is reloaded here rather than reusing the one read in getView, so changes
                // saved by other rows since then are kept.
                HashMap<Integer, ArrayList<String>> childrenlist = store.getNotificationsSettings();
                Boolean on,withsound;
                if (isChecked) {
                    sound.setVisibility(View.VISIBLE);
                    sound.setImageResource(R.mipmap.sound);
                    sound.setTag(true);
                    withsound=true;
                    on=true;
                } else {
                    sound.setVisibility(View.GONE);
                    withsound=false;
                    on=false;
                }

                // Same label-to-index pairs as in getView; the values are stored as the strings
                // "true" or "false".
                if (Data.get(position).equals(ctx.getString(R.string.assistant_notifications))) {
                    childrenlist.get(childID).set(3, on+"");
                    childrenlist.get(childID).set(2, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.school_admin_notifications))) {
                    childrenlist.get(childID).set(5, on+"");
                    childrenlist.get(childID).set(4, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.start_trip2))) {
                    childrenlist.get(childID).set(7, on+"");
                    childrenlist.get(childID).set(6, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.student_missed_picked))) {
                    childrenlist.get(childID).set(9, on+"");
                    childrenlist.get(childID).set(8, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.trip_ended))) {
                    childrenlist.get(childID).set(11, on+"");
                    childrenlist.get(childID).set(10, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.start_trip))) {
                    childrenlist.get(childID).set(13, on+"");
                    childrenlist.get(childID).set(12, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.student_drop))) {
                    childrenlist.get(childID).set(15, on+"");
                    childrenlist.get(childID).set(14, withsound+"");
                }

                Log.d("mymapsound", "!!" + String.valueOf(childrenlist.get(childID)));
                Log.d("mymaprow", Data.get(position));
                // Saves the whole map for all children, not just this row.
                store.setNotificationsSettings(childrenlist);
            }
        });


        // The icon can only be tapped while it is visible, that is while the switch is on; each
        // tap flips its Boolean tag and image and stores only the sound index for this row.
        sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<Integer, ArrayList<String>> childrenlist = store.getNotificationsSettings();

                if ((Boolean)v.getTag()) {
                    v.setTag(false);
                    sound.setImageResource(R.mipmap.mute_black);

                } else {
                    v.setTag(true);
                    sound.setImageResource(R.mipmap.sound);
                }

                Boolean withsound = (Boolean)v.getTag();
                // Removing and then inserting at the same index keeps the list length and replaces
                // the value at that index, the same effect as set.
                if (Data.get(position).equals(ctx.getString(R.string.assistant_notifications))) {
                    childrenlist.get(childID).remove(2);
                    childrenlist.get(childID).add(2, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.school_admin_notifications))) {
                    childrenlist.get(childID).remove(4);
                    childrenlist.get(childID).add(4, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.start_trip2))) {
                    childrenlist.get(childID).remove(6);
                    childrenlist.get(childID).add(6, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.student_missed_picked))) {
                    childrenlist.get(childID).remove(8);
                    childrenlist.get(childID).add(8, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.trip_ended))) {
                    childrenlist.get(childID).remove(10);
                    childrenlist.get(childID).add(10, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.start_trip))) {
                    childrenlist.get(childID).remove(12);
                    childrenlist.get(childID).add(12, withsound+"");
                } else if (Data.get(position).equals(ctx.getString(R.string.student_drop))) {
                    childrenlist.get(childID).remove(14);
                    childrenlist.get(childID).add(14, withsound+"");
                }

                Log.d("mymapsound", "!!" + String.valueOf(childrenlist.get(childID)));

                store.setNotificationsSettings(childrenlist);

            }

        });

        return view;

    }

}
