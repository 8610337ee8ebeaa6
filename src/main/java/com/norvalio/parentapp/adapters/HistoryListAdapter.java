/*
 * Shows history entries newest first, each with a title, message, time and icon. The background of
 * entries not yet seen is greyed. The constructor copies the given list and sorts the copy by full
 * timestamp, so later changes to the caller's list don't reach the adapter. getData returns that
 * sorted copy itself, and getView reads everything from it by position.
 */
package com.norvalio.parentapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvalio.parentapp.R;
import com.norvalio.parentapp.customdatatype.History;
import com.norvalio.parentapp.customdatatype.MapWrapper;
import com.norvalio.parentapp.datastore.Store;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class HistoryListAdapter extends BaseAdapter {

    // Declare Variables
    Context ctx;
    LayoutInflater lInflater;
    Gson gson;
    RelativeLayout myrow;
    ArrayList<String> Datastring = new ArrayList<>();
    ArrayList<History> Data = new ArrayList<>();
    HashMap<Integer, ArrayList<History>> data;
    MapWrapper wrapper;
    Boolean seen = false;
    int index = 0;
    int count = 0;
    Store store;
    int childID;


    public HistoryListAdapter(Context context, final ArrayList<History> items) {
        this.ctx = context;

        // Copies the caller's entries, so sorting reorders only this adapter's list.
        Data.addAll(items);
        // Newest entries first
        Collections.sort(Data, new Comparator<History>() {

            @Override
            public int compare(History o1, History o2) {
                Date oneDate = new Date(Long.MAX_VALUE);
                Date twoDate = new Date(Long.MAX_VALUE);


                // Full times must match day-month-year and 24-hour time, separated by dashes and
                // colons, to be compared by their actual value.
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                // A time that fails to parse counts as the latest possible one, so the entry
                // sorts as newest, the same on every call.
                try {
                    oneDate = df.parse(o1.getFulltime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    twoDate = df.parse(o2.getFulltime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The later time comes first; equal times compare as equal.
                return Long.compare(twoDate.getTime(), oneDate.getTime());
            }

        });
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return Data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry; the entries themselves come from getData.
        return position;
    }

    public ArrayList<History> getData() {
        return Data;
    }

    @Override
    public long getItemId(int position) {
        History model = Data.get(position);
        // The row id is the entry's own id.
        return model.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.adapter_historyrow, parent, false);
        }
        myrow = (RelativeLayout) convertView.findViewById(R.id.row);
        data = new HashMap<>();
        gson = new Gson();
        wrapper = new MapWrapper();
        store = Store.getInstance(ctx.getApplicationContext());
        // The stored student id must be a decimal number string, or parseInt throws while drawing
        // the row.
        childID = Integer.parseInt(store.getSelectedStudentID());
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView msg = (TextView) convertView.findViewById(R.id.message);
        TextView time = (TextView) convertView.findViewById(R.id.date);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView3);


        // Every period is removed, not only a final one. For example, "Bus arrived." becomes "Bus
        // arrived" and "1.5 km" becomes "15 km".
        name.setText(Data.get(position).getTitle().replace(".", ""));
        msg.setText(Data.get(position).getDesc().replace(".", ""));
        time.setText(Data.get(position).getTime());
        // The entry's type is used directly as a drawable resource id.
        image.setImageResource(Data.get(position).getType());

        Log.d("SEENcheckingseen", "" + Data.get(position).isSeen());

        // Both branches set a colour, so a recycled row never keeps the grey of the entry it
        // showed before.
        if (!Data.get(position).isSeen()) {
            myrow.setBackgroundColor(ContextCompat.getColor(ctx, R.color.BTGray));
        } else {
            myrow.setBackgroundColor(ContextCompat.getColor(ctx, R.color.transparent));
        }


        return convertView;
    }

}
