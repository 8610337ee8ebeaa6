/*
 * Shows a screen where the parent types a feedback message and sends it for the selected student
 * to the school whose ID arrives in the launching intent's "sid" extra. onCreate reads the token
 * and the selected student ID from the shared Store once. It wires the Send button to feedback()
 * and the back button to SchoolDetails. feedback() makes the API call on an IO thread and handles
 * the HTTP status on the main thread, turning each known code into a toast. The activity finishes
 * as soon as the request is started, so the response callbacks run after finish() has been called.
 */
package com.norvalio.parentapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.data.model.ParentFeedback;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Feedback extends BaseActivity {

    /**
     * Prefix for every log tag in this class; each log call appends a suffix such as "request ",
     * "fail" or "Code".
     */
    static String TAG = "NORVALIO_{" + Feedback.class.getName() + "}";
    /**
     * Token and childID are read once in onCreate and then reused by the Send click, so a later
     * change in the Store is not seen by this screen.
     */
    String Token;
    int childID;
    EditText message;
    Store store;
    private APIService mAPIService;

    NavigationView navigationView = null;
    Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        // The launching intent must carry extras, or getExtras() is null and this line throws; a
        // missing "sid" key yields 0.
        final int sid = intent.getExtras().getInt("sid");
        Button actionBarAdd = findViewById(R.id.actionBarAdd);
        actionBarAdd.setVisibility(View.VISIBLE);
        actionBarAdd.setText(R.string.send);
        mAPIService = ApiUtils.getAPIService();
        store = Store.getInstance(getApplicationContext());
        Token = store.getToken();
        // Throws NumberFormatException unless a student with a numeric ID has already been
        // selected in the Store.
        childID = Integer.parseInt(store.getSelectedStudentID());
        message = findViewById(R.id.editTextMessage);
        TextView actionBarTitle = findViewById(R.id.title);
        ImageButton btnActionBarBack = findViewById(R.id.btnActionBarBack);
        actionBarAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Connectivity is checked before the message. Only an exactly empty string is
                // rejected; text made only of spaces is sent as typed.
                if (MainActivity.isNetworkAvailable(Feedback.this)) {
                    if (!message.getText().toString().equals("")) {
                        feedback(Token, childID, message.getText().toString(), sid);
                        // The request is already subscribed, so closing the screen here does not
                        // cancel it; the response is still handled later on the main thread.
                        finish();

                    } else
                        Toast.makeText(getBaseContext(), getString(R.string.fillfirst), Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(Feedback.this, getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();
            }
        });
        btnActionBarBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(Feedback.this, SchoolDetails.class);
                // CLEAR_TOP removes any activities above an existing SchoolDetails in this task
                // instead of stacking a second copy on top.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Feedback.this.startActivity(myIntent);
                finish();
            }
        });
        actionBarTitle.setText(getResources().getText(R.string.feedback));
    }

    /**
     * Retrofit wraps the reply in Response, so HTTP error statuses arrive in onNext with their
     * code. Only transport or parsing failures reach onError.
     */
    public void feedback(String token, int studentID, String feedback, int schoolID) {
        mAPIService.feedback(token, studentID, feedback,schoolID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<ParentFeedback>>() {
            @Override
            public void onCompleted() {
                Log.d(TAG + "request ", "completed");
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG + "fail", "Unable to submit post to API.");
                Log.e(TAG + "fail", "" + e);
            }

            @Override
            public void onNext(Response<ParentFeedback> post) {
                if (post.code() == 200) {
                    Toast.makeText(getBaseContext(), getString(R.string.message_sent_successfully), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 400) {
                    Toast.makeText(getBaseContext(), getString(R.string.bad_request), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 401) {
                    Toast.makeText(getBaseContext(), getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
                    // On 401 the token is cleared before MainActivity starts, and finishAffinity
                    // closes every activity in this task's affinity so none of them stays below
                    // it.
                    Intent myIntent = new Intent(Feedback.this, MainActivity.class);
                    store.setToken("");
                    finishAffinity();
                    startActivity(myIntent);
                } else if (post.code() == 404) {
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 405) {
                    Toast.makeText(getBaseContext(), getString(R.string.error_contact_support), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 422) {
                    Toast.makeText(getBaseContext(), getString(R.string.there_is_a_conflict_in_the_entered_dates), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 429) {
                    Toast.makeText(getBaseContext(), getString(R.string.server_is_busy), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 500) {
                    Toast.makeText(getBaseContext(), getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Any unlisted status, for example 503, is logged and shown as the code plus
                    // the reason phrase, such as "503 Service Unavailable".
                    Log.d(TAG + "Code", post.code() + " " + post.message());
                    Toast.makeText(Feedback.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
