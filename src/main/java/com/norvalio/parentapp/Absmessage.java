/*
 * Shows the selected child's absence messages in two lists, active and history, and lets the
 * parent add new absences and cancel active ones through the remote API. onCreate reads the token,
 * language and selected student from Store, then starts getRegisteredAbsence. Its reply fills
 * myMessages and history, and changedata rebuilds both adapters from those lists. Long-pressing
 * active rows collects message ids in selected and swaps the add button for the delete button;
 * confirming cancels each selected id and moves it to history locally. The add dialog builds a
 * type and date range and posts it through createAbsence. Every request callback dismisses the
 * shared progressDialog, and each 401 reply handled here clears the stored token and restarts at
 * MainActivity.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.adapters.historymessageListAdapter;
import com.norvalio.parentapp.adapters.messagesListAdapter;
import com.norvalio.parentapp.common.DateUtils;
import com.norvalio.parentapp.customdatatype.AbsMsg;
import com.norvalio.parentapp.data.model.Absence;
import com.norvalio.parentapp.data.model.Item;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.StudentEntry;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Absmessage extends BaseActivity {
    /**
     * Prefix for every log tag in this class; each call appends its own suffix such as "fail" or
     * "Code".
     */
    static String TAG = "NORVALIO_{" + Absmessage.class.getName() + "}";
    Toolbar toolbar = null;
    LinearLayout addnew;
    LinearLayout cancelmsg;
    Calendar myCalendar = Calendar.getInstance();
    int position;
    Date clearedonasdate = null;
    int msgid = 0;
    ProgressDialog progressDialog;
    ListView activemsgs;
    ListView historymessages;
    /**
     * Active messages backing activemsgs. Entries are added by the fetch and by a successful
     * create, and are moved to history on cancel.
     */
    ArrayList<AbsMsg> myMessages;
    /**
     * Past or canceled messages backing historymessages; also receives messages canceled locally.
     */
    ArrayList<AbsMsg> history;
    historymessageListAdapter historyarrayAdapter;
    /**
     * Server ids (not list positions) of active messages the user has long-pressed; it is
     * non-empty exactly while the delete button is shown.
     */
    ArrayList<Integer> selected;
    messagesListAdapter arrayAdapter;
    TextView noactive;
    String to ,type;
    private APIService mAPIService;
    Store store;
    String cleardate = null;
    String Token;
    Calendar c;
    /**
     * Absence type sent with createAbsence; the spinner listener sets it to position + 1, and it
     * stays 0 until that listener fires.
     */
    int typenumber = 0;
    Spinner spinner;
    private List<Item> abslist = null;
    Item created;
    int childID;
    String tempcanceldate;
    boolean empty = true;
    /**
     * Static so the static height helpers can read it; it is only set in onCreate, so those
     * helpers depend on an activity having been created first.
     */
    static String lang ;
    /**
     * fullfrom and fullto hold the full "yyyy-MM-dd HH:mm:ss" range that createAbsence sends; from
     * itself is not assigned in this class.
     */
    String  from = null, fullfrom = null, fullto = null;
    /**
     * Tells the single shared date listener which field, from or to, the open picker is editing.
     */
    Boolean isFromSelection = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_abs_msgs);
        store = Store.getInstance(getApplicationContext());
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The dialog is not cancelable and stays up until a getRegisteredAbsence callback
        // dismisses it, which blocks the screen during the first load.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Being offline only shows a toast here; the fetch below is still started and its failure
        // reaches onError.
        if (MainActivity.isNetworkAvailable(this) == false) {
            Toast.makeText(getBaseContext(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

        }
        mAPIService = ApiUtils.getAPIService();
        Token = store.getToken();
        lang = store.getLanguage();
        StudentEntry student = store.getSelectedStudent();
        // Integer.parseInt throws NumberFormatException if the stored student id is not a plain
        // integer, so the activity relies on Store holding numeric ids.
        childID = Integer.parseInt(student.id);
        // Logs only whether a token exists, never its value.
        Log.d(TAG + "DeviceToken", Token == null || Token.isEmpty() ? "missing" : "present");
        ImageButton back = findViewById(R.id.back);
        // Gives the same result as onBackPressed: RESULT_OK with extra "empty" = "0", after
        // dismissing the progress dialog.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("empty", "0");
                setResult(Activity.RESULT_OK, resultIntent);
                finish();


            }
        });
        TextView toolbar_title = findViewById(R.id.title);
        toolbar_title.setText(R.string.absence_message);
        addnew = findViewById(R.id.add);
        noactive = findViewById(R.id.textView21);
        myMessages = new ArrayList<AbsMsg>();
        history = new ArrayList<AbsMsg>();
        selected = new ArrayList<Integer>();
        activemsgs = findViewById(R.id.activelist);
        historymessages = findViewById(R.id.history);
        cancelmsg = findViewById(R.id.delete);
        // The request runs asynchronously and its results are delivered on the main thread, so the
        // listeners attached below are in place before the lists fill.
        getRegisteredAbsence(Token, childID);
        activemsgs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // Toggles selection by the message's id. For example, the first long press on a
                // row whose id is 57 tints it and adds 57; a second long press whitens it and
                // removes 57.
                if (selected.contains(myMessages.get(position).getId())) {
                    view.setBackgroundColor(ContextCompat.getColor(Absmessage.this, R.color.white));

                    // Integer.valueOf makes this remove(Object), removing the id value; a plain
                    // int would call remove(int) and remove by index instead.
                    selected.remove(Integer.valueOf(myMessages.get(position).getId()));
                    // Deselecting the last row returns the toolbar action to "add".
                    if (selected.isEmpty() == true) {
                        backtoadd();
                    }

                } else {
                    view.setBackgroundColor(ContextCompat.getColor(Absmessage.this, R.color.Bluelighter));

                    selected.add(Integer.valueOf(myMessages.get(position).getId()));
                    switchToDelete();
                }


                return true;
            }
        });
        cancelmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Absmessage.this);
                dialog1.setContentView(R.layout.fragment_cancel_alarm);

                Button send = (Button) dialog1.findViewById(R.id.dialogButtonGO);
                Button cancel = (Button) dialog1.findViewById(R.id.dialogButtoncancel);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MainActivity.isNetworkAvailable(Absmessage.this)) {
                            // For each selected id, find the active message with that id, request
                            // its cancellation, and move it to history straight away without
                            // waiting for the server reply.
                            for (int i = 0; i < selected.size(); i++) {

                                for (int j = 0; j < myMessages.size(); j++) {

                                    if (myMessages.get(j).getId() == selected.get(i)) {
                                        cancelAbsence(Token, myMessages.get(j).getId());
                                        myCalendar = Calendar.getInstance();

                                        String myFormat = "yyyy-MM-dd' 'HH:mm:ss";
                                        SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
                                        // The local cancellation time is the device's current time
                                        // passed through DateUtils.convertToServer and formatted
                                        // with a space between date and time.
                                        myMessages.get(j).setCancellationon(formatter.format(DateUtils.getInstance().convertToServer(myCalendar.getTime())));
                                        history.add(myMessages.get(j));
                                        myMessages.remove(myMessages.get(j));
                                    }

                                }
                            }
                            // Rebuilds both adapters so the moved messages show in history and
                            // disappear from the active list.
                            changedata();
                            activemsgs.setBackgroundColor(ContextCompat.getColor(Absmessage.this, R.color.white));
                            // Selection is cleared after the loop, so every selected id has been
                            // processed before the UI returns to "add" mode.
                            selected.clear();
                            backtoadd();
                            if (myMessages.isEmpty())
                                noactive.setVisibility(View.VISIBLE);
                            dialog1.cancel();
                        } else {
                            // Offline: the dialog closes and nothing is sent; the selection and
                            // delete mode stay as they were.
                            dialog1.cancel();

                            Toast.makeText(getBaseContext(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();


                        }
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.cancel();

                    }
                });

                dialog1.show();
            }
        });
        // add a new absence message to the active list
        addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog1 = new Dialog(Absmessage.this);
                dialog1.setContentView(R.layout.fragment_set_alarm);


                Button send = dialog1.findViewById(R.id.dialogButtonGO);
                Button cancel = dialog1.findViewById(R.id.dialogButtoncancel);
                final TextView dateFrom = dialog1.findViewById(R.id.tvFrom);
                final TextView dateTo = dialog1.findViewById(R.id.tvTo);
                // Stored in the field, so each new add dialog replaces the previous spinner.
                spinner = dialog1.findViewById(R.id.spinner2);

                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(Absmessage.this,
                        R.array.types, R.layout.view_spinner_row);

                adapter.setDropDownViewResource(R.layout.view_spinner_row);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // type numbers are 1-based spinner positions
                        typenumber = position + 1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }

                });
                // Both calendars start at the current moment, and the date pickers only overwrite
                // year, month and day, keeping the time of day.
                final Calendar fromCalendar = Calendar.getInstance();
                final Calendar toCalendar = Calendar.getInstance();

                // Locale.US keeps the digits ASCII whatever the device language, since these
                // strings go to the server.
                final SimpleDateFormat shortFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                final SimpleDateFormat longFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date d = new Date();
                String output = shortFormatter.format(d);
                dateFrom.setText(output);
                dateFrom.setFocusable(false);
                dateTo.setText(output);
                dateTo.setFocusable(false);
                // Until a date is picked, both ends are today's local time, formatted without
                // convertToServer; after a pick, the edited end goes through convertToServer.
                fullfrom = longFormatter.format(d);
                fullto = longFormatter.format(d);

                // One listener serves both pickers. isFromSelection chooses which calendar it
                // edits, and the other end is pulled along so that from never ends up after to.
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (isFromSelection) {
                            fromCalendar.set(Calendar.YEAR, year);
                            fromCalendar.set(Calendar.MONTH, monthOfYear);
                            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            fullfrom = longFormatter.format(DateUtils.getInstance().convertToServer(fromCalendar.getTime()));
                            dateFrom.setText(shortFormatter.format(fromCalendar.getTime()));


                            // If the new start is later than the end, the end is snapped to the
                            // same day. For example, with to on day 5, picking from on day 8 moves
                            // to to day 8 as well.
                            if (fromCalendar.compareTo(toCalendar) > 0) {
                                toCalendar.set(Calendar.YEAR, year);
                                toCalendar.set(Calendar.MONTH, monthOfYear);
                                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                fullto = longFormatter.format(DateUtils.getInstance().convertToServer(toCalendar.getTime()));
                                dateTo.setText(shortFormatter.format(toCalendar.getTime()));
                            }

                        } else {
                            toCalendar.set(Calendar.YEAR, year);
                            toCalendar.set(Calendar.MONTH, monthOfYear);
                            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            fullto = longFormatter.format(DateUtils.getInstance().convertToServer(toCalendar.getTime()));

                            dateTo.setText(shortFormatter.format(toCalendar.getTime()));

                            // Mirror case: an end earlier than the start pulls the start back to
                            // the end's day.
                            if (fromCalendar.compareTo(toCalendar) > 0) {
                                fromCalendar.set(Calendar.YEAR, year);
                                fromCalendar.set(Calendar.MONTH, monthOfYear);
                                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                fullfrom = longFormatter.format(DateUtils.getInstance().convertToServer(fromCalendar.getTime()));
                                dateFrom.setText(shortFormatter.format(fromCalendar.getTime()));

                            }
                        }
                    }
                };


                dateFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFromSelection = true;
                        DatePickerDialog picker = new DatePickerDialog(Absmessage.this, date, fromCalendar
                                .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                                fromCalendar.get(Calendar.DAY_OF_MONTH));

                        // Today stays pickable because the minimum is one second in the past. The
                        // maximum is 1000*60*60*24*14 = 1,209,600,000 ms (14 days), which still
                        // fits in an int before it is added to the long time.
                        picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        picker.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 14);
                        picker.show();
                    }
                });
                dateTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFromSelection = false;
                        DatePickerDialog picker = new DatePickerDialog(Absmessage.this, date, toCalendar
                                .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                                toCalendar.get(Calendar.DAY_OF_MONTH));
                        picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        picker.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 14);
                        picker.show();
                    }
                });

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG + "childID",childID+"");
                        if (MainActivity.isNetworkAvailable(Absmessage.this)) {

                            // fullfrom and fullto are never null here because the dialog set them
                            // when it opened; trim strips surrounding whitespace before the
                            // request.
                            createAbsence(Token, childID, typenumber, fullfrom.trim(), fullto.trim());
                        } else {

                            Toast.makeText(getBaseContext(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();


                        }
                        // The dialog closes whether or not the request was sent.
                        dialog1.cancel();

                    }


                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.cancel();
                    }
                });
                dialog1.show();

            }
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. A first, non-repeated back key press is
        // routed to onBackPressed so that the result is set; held-key repeats fall through to the
        // default handling.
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
        // Dismissing first avoids leaving the progress window attached to a finishing activity.
        progressDialog.dismiss();
        Log.d(TAG + "CDA", "onBackPressed Called");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("empty", "0");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    //switch add button to delete button
    public void switchToDelete() {
        addnew.setVisibility(View.GONE);
        cancelmsg.setVisibility(View.VISIBLE);
    }

    //switch back to add button
    public void backtoadd() {
        addnew.setVisibility(View.VISIBLE);
        cancelmsg.setVisibility(View.GONE);
        activemsgs.setBackgroundColor(ContextCompat.getColor(Absmessage.this, R.color.white));

    }

    /**
     * New adapters are built over the current lists on each call. Call this after any change to
     * myMessages or history.
     */
    public void changedata() {
        // Fresh adapters are built over myMessages and history instead of notifying the old ones;
        // invalidate then asks the list views to redraw.
        historyarrayAdapter = new historymessageListAdapter(history, this);

        historymessages.setAdapter(historyarrayAdapter);
        historymessages.invalidate();
        arrayAdapter = new messagesListAdapter(myMessages, this);

        activemsgs.setAdapter(arrayAdapter);
        activemsgs.invalidate();
    }

    /**
     * Replaces both lists with the server's current absences for childID. It is called at start
     * and again when a cancel is refused because of an active trip.
     */
    public void getRegisteredAbsence(String Token, int childID) {

        // The network call runs on the io scheduler, and every callback runs on the main thread,
        // so views and lists are only touched there.
        mAPIService.getAbsence(Token, childID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<retrofit2.Response<Absence>>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        Log.d(TAG + "request ", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure only logs; the lists keep whatever they held before.
                        progressDialog.dismiss();
                        Log.d(TAG + "fail", "Unable to submit post to API.  " + e.getMessage());


                    }

                    @Override
                    public void onNext(final retrofit2.Response<Absence> post) {
                        progressDialog.dismiss();
                        // Only 200 fills the lists; every other code gets a toast, and 401 also
                        // logs the user out.
                        if (post.code() == 200) {

                            Log.d(TAG + "response??", post.code() + " " + post.message());
                            try {
                                // Server time and zone come from the response headers and are set
                                // before the loop below calls convertToServer. A ParseException is
                                // only printed, and the lists are still built.
                                DateUtils.getInstance().setServerTime(post.headers().get("X-Server-Time"), post.headers().get("X-Server-Time-Zone"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            abslist = post.body().getItems();
                            // Clearing first makes a refetch replace the lists instead of
                            // appending duplicates.
                            myMessages.clear();
                            history.clear();
                            for (int l = 0; l < abslist.size(); l++) {
                                Item temp = abslist.get(l);
                                myCalendar = Calendar.getInstance();
                                // substring(0, 10) keeps the "yyyy-MM-dd" part of the server
                                // timestamps; a value shorter than 10 characters would throw
                                // StringIndexOutOfBoundsException.
                                AbsMsg msg = new AbsMsg(temp.getId(), temp.getFromDate().substring(0, 10),
                                        temp.getToDate().substring(0, 10), temp.getType(), temp.getCreatedOn(), temp.getCanceledOn(), temp.getClearedOn());

                                // An item is active only if it has no cancellation time and its
                                // end is after now as converted by DateUtils. For example, an
                                // uncanceled item ending tomorrow is active, while one ending
                                // yesterday or one already canceled goes to history.
                                if (temp.getCanceledOn() == null && temp.getTodateformat().after(

                                        DateUtils.getInstance().convertToServer(Calendar.getInstance().getTime())

                                )) {
                                    myMessages.add(msg);
                                } else {
                                    history.add(msg);
                                }

                            }
                            // The "no active messages" text shows exactly when the active list is
                            // empty.
                            if (myMessages.size() > 0) {
                                noactive.setVisibility(View.GONE);
                            } else {
                                noactive.setVisibility(View.VISIBLE);
                            }
                            changedata();

                        } else {



                           if (post.code() == 400 ) {
                                Toast.makeText(getBaseContext(), R.string.bad_request, Toast.LENGTH_LONG).show();

                            } else if (post.code() == 401) {
                                Toast.makeText(getBaseContext(), getString(R.string.authentication_error), Toast.LENGTH_LONG).show();
                                // On 401 the stored token is blanked, the whole task is finished,
                                // and MainActivity is started, so the user must sign in again.
                                Intent myIntent = new Intent(Absmessage.this, MainActivity.class);
                                store.setToken("");
                                finishAffinity();
                                startActivity(myIntent);

                            } else if (post.code() == 404) {

                                Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();

                            } else if (post.code() == 405) {

                                Toast.makeText(getBaseContext(), getString(R.string.error_contact_support), Toast.LENGTH_LONG).show();

                            } else if (post.code() == 422) {
                               Toast.makeText(getBaseContext(), getString(R.string.there_is_a_conflict_in_the_entered_dates), Toast.LENGTH_LONG).show();
                           }else if (post.code() == 429) {

                                Toast.makeText(getBaseContext(), getString(R.string.server_is_busy), Toast.LENGTH_LONG).show();

                            } else if (post.code() == 500) {

                                Toast.makeText(getBaseContext(), getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();

                            }else {
                                Log.d(TAG + "Code", post.code() + " " + post.message());
                                Toast.makeText(Absmessage.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();

                            }

                        }
                    }
                });
    }

    /**
     * Posts a new absence for the child. On 200, the server's copy is appended to the active list;
     * there is no refetch, so history is left unchanged.
     */
    public void createAbsence(String Token, int childID, int type, String from, String to) {

        mAPIService.createAbsence(Token, childID, type, from, to)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Response<Item>>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        Log.d(TAG + "request ", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        Log.e(TAG + "fail", "Unable to submit post to API.");
                        Log.e(TAG + "fail", "" + e);

                    }

                    @Override
                    public void onNext(final retrofit2.Response<Item> post) {
                        progressDialog.dismiss();
                        // This toast appears for every HTTP response, before the status code is
                        // checked.
                        Toast.makeText(getBaseContext(), getString(R.string.message_is_being_sent), Toast.LENGTH_LONG).show();
                        if (post.code() == 200) {

                            created = post.body();


                            // Dates are cut to "yyyy-MM-dd", as in the fetch, so created rows look
                            // like fetched ones.
                            AbsMsg msg = new AbsMsg(created.getId(), created.getFromDate()
                                    .substring(0, 10), created.getToDate().substring(0, 10),
                                    created.getType(), created.getCreatedOn(), created.getCanceledOn(), created.getClearedOn());
                            Toast.makeText(getBaseContext(), getString(R.string.message_sent_successfully), Toast.LENGTH_LONG).show();


                            myMessages.add(msg);

                            changedata();
                            // The list now holds at least the new message, so the empty text is
                            // hidden without checking.
                            noactive.setVisibility(View.GONE);
                            activemsgs.setBackgroundColor(ContextCompat.getColor(Absmessage.this, R.color.white));

                        }else if (post.code() == 422) {

                            Toast.makeText(getBaseContext(), getString(R.string.there_is_a_conflict_in_the_entered_dates), Toast.LENGTH_LONG).show();

                        } else {

                            Log.d(TAG + "Code", post.code() + " " + post.message());
                            Toast.makeText(Absmessage.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }

    /**
     * Asks the server to cancel one message. The caller has already moved that message to history,
     * so this reply only adds toasts or, in one 422 case, a refetch.
     */
    public void cancelAbsence(String Token, int messageID) {

        mAPIService.cancelAbsence(Token, messageID)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Response<Item>>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        Log.d(TAG + "request ", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        Log.e(TAG + "fail", "Unable to submit post to API.");
                        Log.e(TAG + "fail", "" + e);

                    }

                    @Override
                    public void onNext(final retrofit2.Response<Item> post) {
                        progressDialog.dismiss();
                        if (post.code() == 200) {
                            Toast.makeText(Absmessage.this, R.string.selected_messages_were_cancelled, Toast.LENGTH_LONG).show();
                            // Keeps the server's cancellation time in tempcanceldate; the history
                            // entry keeps the local time set by the caller.
                            tempcanceldate = post.body().getCanceledOn();

                        }
                        else if (post.code() == 400) {

                            Toast.makeText(getBaseContext(), getString(R.string.bad_request), Toast.LENGTH_LONG).show();

                        } else if (post.code() == 401) {
                            Toast.makeText(getBaseContext(), getString(R.string.authentication_error), Toast.LENGTH_LONG).show();
                            Intent myIntent = new Intent(Absmessage.this, MainActivity.class);
                            store.setToken("");
                            finishAffinity();
                            startActivity(myIntent);

                        } else if (post.code() == 404) {

                            Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();

                        } else if (post.code() == 422) {
                            try {
                                // errorBody().string() consumes the body, so it is read once here.
                                // When the server refuses because of an active trip, the lists are
                                // reloaded so that the message moved locally returns to the state
                                // the server holds.
                                if(post.errorBody().string().contains("Can not set student as absent, there is an active trip")) {
                                    Toast.makeText(getBaseContext(), getString(R.string.there_is_an_active_trip), Toast.LENGTH_LONG).show();
                                    // Absmessage.this.Token names the field, because the parameter
                                    // Token shadows it in this method.
                                    getRegisteredAbsence(Absmessage.this.Token, childID);
                                }
                                else
                                    Toast.makeText(getBaseContext(), getString(R.string.there_is_a_conflict_in_the_entered_dates), Toast.LENGTH_LONG).show();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }else if (post.code() == 405) {

                            Toast.makeText(getBaseContext(), getString(R.string.error_contact_support), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 429) {

                            Toast.makeText(getBaseContext(), getString(R.string.server_is_busy), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 500) {

                            Toast.makeText(getBaseContext(), getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();

                        }
                        else {

                            Log.d(TAG + "Code", post.code() + " " + post.message());
                            Toast.makeText(Absmessage.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }

    /**
     * Sends the given message ids with the activity's childID. A 200 reply only shows a toast;
     * myMessages and history are not changed here.
     */
    public void clearAbsence(String Token, int[] messageID) {

        mAPIService.clearAbsence(Token, childID, messageID)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Response<List<Item>>>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        Log.d(TAG + "request ", "completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        Log.e(TAG + "fail", "Unable to submit post to API.");
                        Log.e(TAG + "fail", "" + e);

                    }

                    @Override
                    public void onNext(final retrofit2.Response<List<Item>> post) {
                        progressDialog.dismiss();
                        if (post.code() == 200) {
                            Toast.makeText(getBaseContext(), getString(R.string.cleared), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 400) {

                            Toast.makeText(getBaseContext(), getString(R.string.bad_request), Toast.LENGTH_LONG).show();

                        } else if (post.code() == 401) {
                            Toast.makeText(getBaseContext(), getString(R.string.authentication_error), Toast.LENGTH_LONG).show();
                            Intent myIntent = new Intent(Absmessage.this, MainActivity.class);
                            store.setToken("");
                            finishAffinity();
                            startActivity(myIntent);

                        } else if (post.code() == 404) {

                            Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 405) {

                            Toast.makeText(getBaseContext(), getString(R.string.error_contact_support), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 422) {

                            Toast.makeText(getBaseContext(), getString(R.string.there_is_a_conflict_in_the_entered_dates), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 429) {

                            Toast.makeText(getBaseContext(), getString(R.string.server_is_busy), Toast.LENGTH_LONG).show();

                        }else if (post.code() == 500) {

                            Toast.makeText(getBaseContext(), getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();

                        }
                        else {

                            Log.d(TAG + "Code", post.code() + " " + post.message());
                            Toast.makeText(Absmessage.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }


    /**
     * Sizes a list view to the full height of all its rows, using the list's current width. Call
     * it after layout, because getWidth() is 0 before then and the rows would be measured at zero
     * width.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, so the height is left unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        View viewContainer = listView.findViewById(android.R.id.content);
        if ((null != viewContainer)) {
            viewContainer.getMeasuredHeight();
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        View listItem = null;

        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        int i;
        // Each row is built from the adapter and passed back as the convertView for the next one.
        // It is measured at exactly the list's width with unbounded height, and the heights are
        // summed.
        for (i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            // The first view built may lack layout params, so it is given width-matched,
            // wrap-content params before measure; later rows reuse that view.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        // lang must already be set by onCreate, since equals on a null lang throws
        // NullPointerException. Only for "en" is an extra divider per row plus a fixed amount
        // added.
        if (lang.equals("en")) {

            totalHeight += (listView.getDividerHeight() * i + 27);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100 px, top and bottom padding of 10, divider 2, lang not "en" gives
        // 20 + 300 + 2*(3-1) = 324 px. With "en" the total gains 2*3 + 27, for 357 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    /**
     * Same measurement as the one-argument version; the only difference is the larger fixed amount
     * added when lang is "en".
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, String s) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        View viewContainer = listView.findViewById(android.R.id.content);
        if ((null != viewContainer)) {
            viewContainer.getMeasuredHeight();
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        View listItem = null;

        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();
        int i;
        for (i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        if (lang.equals("en")) {

            totalHeight += (listView.getDividerHeight() * i + 251);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example with the "en" branch: 2 rows of 80 px, no padding, divider 1 gives 160 + (1*2 +
        // 251) + 1*(2-1) = 414 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


}
