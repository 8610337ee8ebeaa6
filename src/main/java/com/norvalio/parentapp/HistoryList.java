/*
 * Shows the selected child's notification history from Store in a sectioned list, grouped either
 * by date or by recipient, and supports a single-date view and deleting items picked by long
 * press. Each view change clears the shared dates map, regroups the child's items into it, builds
 * a new HistorySeparatedListAdapter with one HistoryListAdapter section per group, sorts it only
 * when grouping by date, and sets it on the ListView. The handlers share the fields data,
 * byRecipient, indate, allselected and positions, and returntofilter resets the button bar and
 * ends any selection. Deletions are written back with store.setNotifications before the list is
 * rebuilt. A local "MyData" broadcast, received only between onStart and onStop, reloads the data
 * and refreshes the list. Leaving the screen marks all of the child's items as seen and returns
 * RESULT_OK with the extra "empty" set to "0".
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.adapters.HistoryListAdapter;
import com.norvalio.parentapp.adapters.HistorySeparatedListAdapter;
import com.norvalio.parentapp.customdatatype.History;
import com.norvalio.parentapp.customdatatype.NotificationEntries;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map.Entry;

public class HistoryList extends BaseActivity {
    static Dialog dialog1;
    /**
     * Log tag; onKeyDown and onBackPressed append "CDA" to it.
     */
    static String TAG = "NORVALIO_{" + HistoryList.class.getName() + "}";
    Context context;
    /**
     * Maps a child ID to that child's history list as loaded from Store; deletions change these
     * lists in place and then save the whole map back.
     */
    HashMap<Integer, ArrayList<History>> data;
    HistorySeparatedListAdapter adapter;
    ListView listViewHistory;
    Button filterdate;
    Button filterrec;
    Button gotodate;
    LinearLayout showall;
    Button selectall;
    Button delete;
    /**
     * Adapter positions that have been long-pressed, with section headers counted as the ListView
     * counts them. In normal mode these rows are to be deleted; in select-all mode they are the
     * rows to keep.
     */
    private ArrayList<Integer> positions = new ArrayList<Integer>();
    TextView dateEditText;
    int childID;
    Store store;
    String Token;
    /**
     * Holds the date shown and picked in the go-to-date dialog; it starts at the current time and
     * keeps the last pick, so the dialog reopens on that date.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Scratch list used only by updatelistinvert, which fills it and clears it again before
     * returning.
     */
    ArrayList<History> temp = new ArrayList<History>();
    /**
     * True while the single-date view is showing; update and updateafternotification then filter
     * again to the date in dateEditText, so a refresh stays in that view.
     */
    boolean indate = false;
    /**
     * Grouping mode, false for by date; returntofilter also reads it to show the button that
     * switches to the other mode.
     */
    boolean byRecipient = false;
    /**
     * Section key (a date string or a recipient) to that section's items, in list order. Delete in
     * select-all mode reads it to learn which rows are currently shown.
     */
    HashMap<String, ArrayList<History>> dates = new HashMap<String, ArrayList<History>>();
    /**
     * Select-all mode: every shown row is marked for deletion, and long presses mark exceptions.
     */
    boolean allselected = false;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reassigning the field makes every handler that reads data see the reloaded map from
            // now on.
            data = store.getNotifications();
            // Clears this child's unread counter, since the new item is being shown.
            resetPending();
            // setEntry does the refresh on the UI thread.
            setEntry();
        }
    };
    private APIService mAPIService;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification__history);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ImageButton back = (ImageButton) findViewById(R.id.back);

        mAPIService = ApiUtils.getAPIService();
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resetView();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("empty", "0");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.historyList);
        listViewHistory = (ListView) findViewById(R.id.listView1);


        adapter = new HistorySeparatedListAdapter(this);
        filterdate = (Button) findViewById(R.id.filter);
        filterrec = (Button) findViewById(R.id.filter2);
        gotodate = (Button) findViewById(R.id.godate);
        showall = (LinearLayout) findViewById(R.id.showall);
        selectall = (Button) findViewById(R.id.select);
        delete = (Button) findViewById(R.id.delete);


        store = Store.getInstance(getApplicationContext());

        Token = store.getToken();
        // The stored selected-student ID must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        childID = Integer.parseInt(store.getSelectedStudentID());
        ImageButton settings = (ImageButton) findViewById(R.id.settings);
        // Clears the pending count before loading, because the history is being viewed now.
        resetPending();
        data = store.getNotifications();
        // updateafternotification reads the child's list without a null check, so it is called
        // only when the child has an entry.
        if (data.get(childID) != null) {

            updateafternotification(data, childID);
        }


        settings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(HistoryList.this,
                        NotificationsSettings.class);
                startActivity(myIntent);

            }
        });

        // Sets the starting buttons: with byRecipient false, the by-recipient and go-to-date
        // buttons are shown.
        returntofilter();
        if (byRecipient == false) {
            adapter.sortMyAdapter();
        }

        // Select is shown only in delete mode, so at least one row was picked before this.
        // Clearing positions drops those picks, and from here on long presses mark rows to keep
        // instead.
        selectall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (byRecipient == false) {
                    adapter.sortMyAdapter();
                }
                // Setting the same adapter again makes the list redraw its rows under the new
                // background colour.
                listViewHistory.setAdapter(adapter);
                listViewHistory.setBackgroundColor(getResources().getColor(
                        R.color.Bluelighter));
                allselected = true;
                positions.clear();

            }
        });


        filterrec.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before returntofilter so that it now shows the by-date button.
                byRecipient = true;
                returntofilter();
                dates.clear();

                // Group the child's notifications by recipient
                if (data.containsKey(childID)) {

                    // Example: items whose recipients are A, B, A give dates {A: [first, third],
                    // B: [second]}.
                    for (int t = 0; t < data.get(childID).size(); t++) {

                        if (dates.containsKey(data.get(childID).get(t)
                                .getRecepient())) {
                            dates.get(data.get(childID).get(t).getRecepient())
                                    .add(data.get(childID).get(t));
                        } else {
                            dates.put(data.get(childID).get(t).getRecepient(),
                                    new ArrayList<History>());
                            dates.get(data.get(childID).get(t).getRecepient())
                                    .add(data.get(childID).get(t));

                        }
                    }
                }

                listViewHistory = (ListView) findViewById(R.id.listView1);

                adapter = new HistorySeparatedListAdapter(HistoryList.this);


                for (Entry<String, ArrayList<History>> entry : dates.entrySet()) {

                    adapter.addSection(entry.getKey(),
                            new HistoryListAdapter(HistoryList.this, entry
                                    .getValue()));

                }
                // byRecipient was just set to true, so this is skipped and recipient sections keep
                // HashMap iteration order, which is unspecified.
                if (byRecipient == false) {
                    adapter.sortMyAdapter();
                }

                listViewHistory.setAdapter(adapter);

            }
        });
        filterdate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                // Set before returntofilter so that it shows the by-recipient button again.
                byRecipient = false;
                returntofilter();
                dates.clear();

                // Group the child's notifications by date
                if (data.containsKey(childID)) {

                    for (int t = 0; t < data.get(childID).size(); t++) {

                        if (dates.containsKey(data.get(childID).get(t).getDate())) {
                            dates.get(data.get(childID).get(t).getDate()).add(
                                    data.get(childID).get(t));
                        } else {
                            dates.put(data.get(childID).get(t).getDate(), new ArrayList<History>());
                            dates.get(data.get(childID).get(t).getDate()).add(
                                    data.get(childID).get(t));


                        }
                    }
                }

                listViewHistory = (ListView) findViewById(R.id.listView1);

                adapter = new HistorySeparatedListAdapter(HistoryList.this);

                for (Entry<String, ArrayList<History>> entry : dates.entrySet()) {

                    adapter.addSection(entry.getKey(),
                            new HistoryListAdapter(HistoryList.this, entry
                                    .getValue()));

                }
                if (byRecipient == false) {
                    adapter.sortMyAdapter();
                }

                listViewHistory.setAdapter(adapter);

            }
        });
        gotodate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // This local dialog shadows the static field of the same name.
                final Dialog dialog1 = new Dialog(HistoryList.this);
                dialog1.setContentView(R.layout.custom);
                Button go = (Button) dialog1.findViewById(R.id.dialogButtonGO);
                Button cancel = (Button) dialog1.findViewById(R.id.dialogButtonCANCEL);
                dateEditText = (TextView) dialog1.findViewById(R.id.tvFrom);

                // dd-MM-yyyy matches updateLabel, so the field's text always has the form that the
                // go handler passes to timeConverter.
                String myFormat = "dd-MM-yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
                dateEditText.setText(sdf.format(myCalendar.getTime()));


                // A tap then goes to the click listener below, which opens the date picker,
                // instead of focusing the field.
                dateEditText.setFocusable(false);


                final OnDateSetListener date = new OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker gives months zero-based, as Calendar.MONTH stores them, so
                        // the value is set with no adjustment.
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabel();
                    }

                };
                dateEditText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The picker opens on the date currently held in myCalendar.
                        new DatePickerDialog(HistoryList.this, date,
                                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
                go.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog1.cancel();
                        // The text is converted by timeConverter with argument 5, and the result
                        // must equal a History.getDate() string exactly for checkDate to keep that
                        // item.
                        checkDate(NotificationEntries.getInstance().timeConverter(dateEditText.getText().toString(), 5));
                        // In the single-date view only the show-all control stays visible.
                        filterdate.setVisibility(View.GONE);
                        filterrec.setVisibility(View.GONE);
                        gotodate.setVisibility(View.GONE);
                        showall.setVisibility(View.VISIBLE);
                        selectall.setVisibility(View.GONE);
                        delete.setVisibility(View.GONE);

                    }
                });
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog1.cancel();

                    }
                });

                dialog1.show();
            }
        });


        // Leaves the single-date view. checkDate already forced byRecipient to false, so the
        // rebuild here groups by date and sorts.
        showall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                indate = false;
                dates.clear();
                if (data.containsKey(childID)) {

                    for (int t = 0; t < data.get(childID).size(); t++) {

                        if (dates.containsKey(data.get(childID).get(t).getDate())) {
                            dates.get(data.get(childID).get(t).getDate()).add(
                                    data.get(childID).get(t));
                        } else {
                            dates.put(data.get(childID).get(t).getDate(), new ArrayList<History>());
                            dates.get(data.get(childID).get(t).getDate()).add(
                                    data.get(childID).get(t));


                        }
                    }
                }

                listViewHistory = (ListView) findViewById(R.id.listView1);

                adapter = new HistorySeparatedListAdapter(HistoryList.this);


                for (Entry<String, ArrayList<History>> entry : dates.entrySet()) {

                    adapter.addSection(entry.getKey(),
                            new HistoryListAdapter(HistoryList.this, entry
                                    .getValue()));

                }
                if (byRecipient == false) {
                    adapter.sortMyAdapter();
                }

                listViewHistory.setAdapter(adapter);
                // Called after the adapter is set, so the button bar returns to the filter layout
                // with no selection.
                returntofilter();
            }
        });
        // Long press toggles an item's selection; in select-all mode it marks items to keep
        listViewHistory
                .setOnItemLongClickListener(new OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {

                        // In select-all mode a press toggles a row between marked to delete
                        // (transparent over the blue list) and kept (white).
                        if (allselected) {
                            if (positions.contains(position)) {
                                view.setBackgroundColor(getResources().getColor(
                                        android.R.color.transparent));

                                positions.remove((Integer) position);

                            } else {
                                view.setBackgroundColor(getResources().getColor(
                                        R.color.white));
                                positions.add(position);
                                // This compares against the number of item rows shown (headers
                                // left out); when equal, every shown item is marked to keep.
                                if (positions.size() == adapter.getCount() - adapter.getSections().size()) {

                                    // With every row kept nothing would be deleted, so select-all
                                    // ends; returntofilter also clears allselected and positions.
                                    listViewHistory.setBackgroundColor(getResources()
                                            .getColor(
                                                    R.color.white));
                                    returntofilter();
                                }
                            }
                        } else {
                            // In normal mode a second press on a picked row unpicks it, and when
                            // none are left the filter buttons come back.
                            if (positions.contains(position)) {
                                view.setBackgroundColor(getResources().getColor(
                                        android.R.color.transparent));

                                positions.remove((Integer) position);

                                if (positions.isEmpty() && allselected == false) {

                                    returntofilter();
                                }
                            } else {
                                view.setBackgroundColor(getResources().getColor(
                                        R.color.Bluelighter));

                                positions.add(position);
                                // Each new pick calls this again, which sets the delete listener
                                // anew each time.
                                swtichToDelete();
                            }

                        }

                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Build.VERSION.SDK is a string and is parsed here. Only the first back event is handled,
        // so it goes through onBackPressed, and repeats from a held key go to the default
        // handling.
        if ((Integer.parseInt(Build.VERSION.SDK) > 5) && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Log.d(TAG + "CDA", "onKeyDown Called");
            onBackPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG + "CDA", "onBackPressed Called");

        Intent resultIntent = new Intent();
        resultIntent.putExtra("empty", "0");
        setResult(Activity.RESULT_OK, resultIntent);
        resetView();
        finish();
    }

    /**
     * Writes the picked date into the dialog field in the same dd-MM-yyyy form used when the
     * dialog opens.
     */
    private void updateLabel() {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        dateEditText.setText(sdf.format(myCalendar.getTime()));

    }

    /**
     * This regroups the given list by date or by recipient according to byRecipient. list must not
     * be null.
     */
    public void update(ArrayList<History> list) {
        dates.clear();
        if (byRecipient == false) {
            for (int t = 0; t < list.size(); t++) {
                if (dates.containsKey(list.get(t).getDate())) {
                    dates.get(list.get(t).getDate()).add(list.get(t));
                } else {
                    dates.put(list.get(t).getDate(), new ArrayList<History>());
                    dates.get(list.get(t).getDate()).add(list.get(t));


                }


            }

        } else {
            if (byRecipient == true) {
                for (int t = 0; t < list.size(); t++) {
                    if (dates.containsKey(list.get(t).getRecepient())) {
                        dates.get(list.get(t).getRecepient()).add(list.get(t));
                    } else {
                        dates.put(list.get(t).getRecepient(), new ArrayList<History>());
                        dates.get(list.get(t).getRecepient())
                                .add(list.get(t));


                    }


                }


            }
        }

        // The section order comes from the HashMap; only sortMyAdapter imposes an order, and it
        // runs only for date grouping.
        adapter = new HistorySeparatedListAdapter(HistoryList.this);


        for (Entry<String, ArrayList<History>> entry : dates.entrySet()) {

            adapter.addSection(entry.getKey(),
                    new HistoryListAdapter(HistoryList.this, entry.getValue()));

        }
        if (byRecipient == false) {
            adapter.sortMyAdapter();
        }

        listViewHistory.setAdapter(adapter);
        // In the single-date view, checkDate rebuilds the adapter again from data, not from list,
        // and replaces the one just set.
        if (indate) {
            checkDate(NotificationEntries.getInstance().timeConverter(dateEditText.getText().toString(), 5));
        }

    }

    /**
     * Precondition: mymap.get(myid) must not be null, since list.size() is called on it directly.
     * It groups and displays like update, but reads the list from the map.
     */
    public void updateafternotification(
            HashMap<Integer, ArrayList<History>> mymap, int myid) {
        ArrayList<History> list = mymap.get(myid);
        dates.clear();

        if (byRecipient == false) {
            for (int t = 0; t < list.size(); t++) {
                if (dates.containsKey(list.get(t).getDate())) {
                    dates.get(list.get(t).getDate()).add(list.get(t));
                } else {
                    dates.put(list.get(t).getDate(), new ArrayList<History>());
                    dates.get(list.get(t).getDate()).add(list.get(t));


                }


            }

        } else {
            if (byRecipient == true) {
                for (int t = 0; t < list.size(); t++) {
                    if (dates.containsKey(list.get(t).getRecepient())) {
                        dates.get(list.get(t).getRecepient())
                                .add(list.get(t));
                    } else {
                        dates.put(list.get(t).getRecepient(), new ArrayList<History>());
                        dates.get(list.get(t).getRecepient())
                                .add(list.get(t));


                    }


                }


            }
        }

        adapter = new HistorySeparatedListAdapter(HistoryList.this);

        for (Entry<String, ArrayList<History>> entry : dates.entrySet()) {

            adapter.addSection(entry.getKey(),
                    new HistoryListAdapter(HistoryList.this, entry.getValue()));

        }
        if (byRecipient == false) {
            adapter.sortMyAdapter();
        }

        if (byRecipient == false) {
            adapter.sortMyAdapter();
        }
        listViewHistory.setAdapter(adapter);
        if (indate) {
            checkDate(NotificationEntries.getInstance().timeConverter(dateEditText.getText().toString(), 5));
        }

    }

    /**
     * Keeps only the child's items whose getDate() equals date, so at most one section results,
     * and a date with no items leaves an empty list. It forces date grouping so that a later
     * returntofilter shows the by-recipient button.
     */
    public void checkDate(String date) {
        Log.d("DDDDD", "" + date);
        // Setting indate makes later refreshes call this method again with the date still in the
        // dialog field.
        indate = true;

        byRecipient = false;
        dates.clear();

        // Keep only the notifications from the chosen date
        if (data.containsKey(childID)) {

            for (int t = 0; t < data.get(childID).size(); t++) {
                Log.d("DDDDD", "" + data.get(childID).get(t).getDate());

                if (date.equals(data.get(childID).get(t).getDate())) {

                    if (dates.containsKey(data.get(childID).get(t).getDate())) {
                        dates.get(data.get(childID).get(t).getDate()).add(
                                data.get(childID).get(t));
                    } else {
                        dates.put(data.get(childID).get(t).getDate(), new ArrayList<History>());
                        dates.get(data.get(childID).get(t).getDate()).add(
                                data.get(childID).get(t));


                    }
                }
            }
        }
        adapter = new HistorySeparatedListAdapter(HistoryList.this);


        for (Entry<String, ArrayList<History>> entry : dates.entrySet()) {

            adapter.addSection(entry.getKey(),
                    new HistoryListAdapter(HistoryList.this, entry.getValue()));

        }
        if (byRecipient == false) {
            adapter.sortMyAdapter();
        }

        listViewHistory.setAdapter(adapter);

    }

    /**
     * Shows only select and delete, which makes up the delete mode entered on the first long
     * press.
     */
    public void swtichToDelete() {
        filterdate.setVisibility(View.GONE);
        filterrec.setVisibility(View.GONE);
        gotodate.setVisibility(View.GONE);
        showall.setVisibility(View.GONE);
        selectall.setVisibility(View.VISIBLE);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Normal mode with nothing picked only shows a hint; no dialog opens.
                if (positions.size() == 0 && !allselected) {
                    Toast.makeText(HistoryList.this, R.string.pickfirst,
                            Toast.LENGTH_LONG).show();
                } else {
                    final Dialog dialog = new Dialog(HistoryList.this);
                    dialog.setContentView(R.layout.fragment_delete_notification);
                    Button send = (Button) dialog
                            .findViewById(R.id.dialogButtonGO);
                    Button cancel = (Button) dialog
                            .findViewById(R.id.dialogButtoncancel);

                    send.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // There are three cases. Normal mode deletes the picked rows.
                            // Select-all with no exclusions deletes every shown row, which is one
                            // date's rows in the single-date view. Select-all with exclusions
                            // keeps only the excluded rows of those shown.
                            if (!allselected) {

                                updatelist(positions);

                            } else {
                                if (positions.isEmpty()) {
                                    // Removes from the child's list every entry that equals an
                                    // item in a shown section, so in the single-date view items
                                    // from other dates survive.
                                    for (ArrayList<History> shown : dates.values())
                                        data.get(childID).removeAll(shown);
                                    // Saves before rebuilding so that the stored notifications
                                    // match the list that is shown.
                                    store.setNotifications(data);
                                    allselected = false;
                                    positions.clear();
                                    updateafternotification(data, childID);


                                } else {
                                    updatelistinvert(positions);

                                    allselected = false;
                                    positions.clear();
                                }
                            }
                            // Cleared again because updatelist leaves positions untouched, and
                            // returntofilter below resets the buttons and allselected.
                            positions.clear();

                            listViewHistory.setBackgroundColor(getResources()
                                    .getColor(
                                            R.color.white));
                            returntofilter();
                            Toast.makeText(HistoryList.this, R.string.deleted,
                                    Toast.LENGTH_LONG).show();
                            dialog.cancel();
                        }
                    });
                    cancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            dialog.cancel();

                        }
                    });

                    dialog.show();
                }

            }
        });
    }

    /**
     * Shows the filter button for the mode not in use plus go-to-date, hides show-all, select and
     * delete, and ends any selection. Row background colours set on long press are not reset here.
     */
    public void returntofilter() {
        if (!byRecipient) {
            filterrec.setVisibility(View.VISIBLE);
            filterdate.setVisibility(View.GONE);
        } else {
            filterdate.setVisibility(View.VISIBLE);
            filterrec.setVisibility(View.GONE);
        }
        gotodate.setVisibility(View.VISIBLE);
        showall.setVisibility(View.GONE);
        selectall.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        allselected = false;
        positions.clear();
    }

    // Removes the notifications at the given list positions
    public void updatelist(ArrayList position) {

        // Each position is resolved against the adapter as it was before any deletion, since the
        // adapter is rebuilt only by update at the end.
        for (int i = 0; i < position.size(); i++) {
            int pos = Integer.parseInt(position.get(i).toString());
            // getList gives the section adapter holding the row, and getItem's string parsed as an
            // integer is used as the row's index inside that section's data.
            HistoryListAdapter listadapter = (HistoryListAdapter) adapter
                    .getList(pos);
            if (data.containsKey(childID)) {
                // Only the first stored item with a matching ID is removed, and then the scan
                // stops.
                for (int t = 0; t < data.get(childID).size(); t++) {
                    if (data.get(childID).get(t).getId() == listadapter
                            .getData().get(
                                    Integer.parseInt(adapter.getItem(pos)
                                            .toString())).getId()) {

                        data.get(childID).remove(t);
                        break;
                    }
                }
            }

        }


        // update regroups the child's list, so the child must still have an entry in data.
        store.setNotifications(data);
        update(data.get(childID));
    }

    // Keeps only the notifications at the given list positions
    public void updatelistinvert(ArrayList position) {

        // Finds each kept row's stored item in the same way as updatelist, but collects it into
        // temp instead of removing it.
        for (int i = 0; i < position.size(); i++) {
            int pos = Integer.parseInt(position.get(i).toString());
            HistoryListAdapter listadapter = (HistoryListAdapter) adapter
                    .getList(pos);
            if (data.containsKey(childID)) {
                for (int t = 0; t < data.get(childID).size(); t++) {
                    if (data.get(childID).get(t).getId() == listadapter
                            .getData().get(
                                    Integer.parseInt(adapter.getItem(pos)
                                            .toString())).getId()) {


                        // Adds a reference to the stored item, so the removeAll below does not
                        // affect the copy held in temp.
                        temp.add(data.get(childID).get(t));
                        break;
                    }
                }
            }
        }

        // This assumes the child has an entry in data. The shown rows are dropped and the kept
        // ones written back in the order they were long-pressed, not in their original order.
        for (ArrayList<History> shown : dates.values())
            data.get(childID).removeAll(shown);

        // Adding the kept items back at the end puts them after any items that were not shown.
        for (int q = 0; q < temp.size(); q++) {
            data.get(childID).add(temp.get(q));
        }
        // Cleared so that the next call does not write back items kept this time.
        temp.clear();

        store.setNotifications(data);
        // Rebuilds with the current grouping and, in the single-date view, filters to the date
        // again.
        updateafternotification(data, childID);


    }

    public void setEntry() {

        // Runs the refresh on the UI thread, where the ListView and its adapter are changed.
        HistoryList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reloaded map may have no entry for this child, and updateafternotification
                // needs one.
                if (data.get(childID) != null) {
                    // The rebuilt rows no longer match picked positions, so a selection ends.
                    if (!positions.isEmpty() || allselected) {
                        listViewHistory.setBackgroundColor(getResources().getColor(R.color.white));
                        returntofilter();
                    }
                    updateafternotification(data, childID);
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes happen only while the screen is started. Broadcasts sent while it is stopped
        // are missed, and onStart does not reload from the store.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MyData"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private void resetPending() {
        // Maps each child to a pending count. Only an existing entry is set to 0, but the map is
        // always saved back.
        HashMap<Integer, Integer> pending = store.getPendingNotifications();
        if (pending.containsKey(childID)) pending.put(childID, 0);
        store.setPendingNotifications(pending);
    }

    private void resetView() {
        // Reads a fresh copy from the store rather than using data, marks every item of the child
        // as seen, and saves it.
        HashMap<Integer, ArrayList<History>> myitems = store.getNotifications();
        if (myitems.containsKey(childID)) {
            for (int i = 0; i < myitems.get(childID).size(); i++) {
                Log.d("SEENbeforeresetting", "" + myitems
                        .get(childID).get(i).isSeen());
                myitems.get(childID).get(i).setSeen(true);

                Log.d("SEENafterresetting", "" + myitems
                        .get(childID).get(i).isSeen());

            }
            store.setNotifications(myitems);

        }
    }
}
