/*
 * Shows a prompt, titled with a student's first name, that asks whether the student is absent or
 * present and reports the answer to the server. Touching outside the prompt does not close it.
 * onCreate reads the token from the Store and the student, location and trip IDs from the
 * launching intent. Each button first cancels the app's notifications, then, if online, sends
 * either an instant absence (student and trip) or a present notification (student and location),
 * and closes the screen. A Handler closes the screen by itself after 60 seconds. Both request
 * methods run on an IO thread and turn HTTP status codes into toasts on the main thread.
 */
package com.norvalio.parentapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.data.model.Item;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackSuccess extends Activity {
    /**
     * The starting value of 1 is replaced in onCreate. Bundle.getInt returns 0 for a missing key,
     * so an intent without "tripID" sends trip 0, not 1.
     */
    int studentID = 1, tripId = 1, locationID = 1, childID;

    int type;
    String Token, studentFName;
    Store store;
    private APIService mAPIService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification_dialog);
        setFinishOnTouchOutside(false);

        mAPIService = ApiUtils.getAPIService();
        store = Store.getInstance(getApplicationContext());
        Token = store.getToken();
        // Needs a selected student whose id is a decimal string, or this line throws before the
        // prompt is shown.
        childID = Integer.parseInt(store.getSelectedStudent().id);


        TextView tv = findViewById(R.id.textViewHeader);

        Intent intent = getIntent();
        // The intent must carry extras; "fname" missing gives null, which shows as an empty
        // header.
        studentID = intent.getExtras().getInt("studentID");
        locationID = intent.getExtras().getInt("locationID");
        tripId = intent.getExtras().getInt("tripID");
        studentFName = intent.getExtras().getString("fname");

        tv.setText(studentFName);

        Button absent = findViewById(R.id.dialogButtoncancel);
        Button present = findViewById(R.id.dialogButtonGO);

        absent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //send absence Request

                //stop vibration and sound and cancel
                stopSoundAutomatically();
                // This runs after the notifications are cancelled, so the alert stops even when
                // the request cannot be sent.
                if (MainActivity.isNetworkAvailable(FeedbackSuccess.this)) {
                    createInstantAbsence(Token, studentID, tripId);
                } else
                    Toast.makeText(getBaseContext(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

                // The screen closes whether or not a request was sent. A request in flight still
                // delivers its toast after the screen has closed.
                FeedbackSuccess.this.finish();


            }
        });

        present.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //send present request

                //stop vibration and sound and cancel
                stopSoundAutomatically();
                if (MainActivity.isNetworkAvailable(FeedbackSuccess.this)) {
                    // The present call takes the location ID, while the absence call above takes
                    // the trip ID.
                    createInstantPresent(Token, studentID, locationID);
                } else
                    Toast.makeText(getBaseContext(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

                FeedbackSuccess.this.finish();
            }
        });


        // The Handler is created on the UI thread and is bound to its looper, so the runnable also
        // runs on the main thread.
        final Handler handler = new Handler();
        final Runnable autoCloseWorker = new Runnable() {
            @Override
            public void run() {
                // A button may already have closed the screen within the minute, so the runnable
                // finishes it only if it is still alive.
                if (!FeedbackSuccess.this.isFinishing() && !FeedbackSuccess.this.isDestroyed()) {
                    FeedbackSuccess.this.finish();
                }

            }
        };
        // close the dialog automatically after one minute
        handler.postDelayed(autoCloseWorker, 60000);

    }

    /**
     * Sends an absence for the given student and trip. A 200 shows the generic "sent" toast; the
     * other codes follow the same mapping as the present request.
     */
    public void createInstantAbsence(String token, int studentID, int tripID) {
        mAPIService.createInstantAbsence(token, studentID, tripID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<Item>>() {
            @Override
            public void onCompleted() {
                Log.d("request  ", "completed");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("fail", "Unable to submit post to API.");
                Log.e("fail", "" + e);
            }

            @Override
            public void onNext(Response<Item> post) {
                if (post.code() == 200) {
                    Toast.makeText(getBaseContext(), getString(R.string.message_sent_successfully), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 400) {
                    Toast.makeText(getBaseContext(), getString(R.string.bad_request), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 401) {
                    Toast.makeText(getBaseContext(), getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
                    // The token is cleared first. NEW_TASK together with CLEAR_TASK then empties
                    // the current task so PhoneNumRegister becomes its only activity.
                    store.setToken("");
                    Intent intent = new Intent(FeedbackSuccess.this, PhoneNumRegister.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (post.code() == 404) {
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 405) {
                    Toast.makeText(getBaseContext(), getString(R.string.error_contact_support), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 422) {
                    // no message is shown for a conflict
                } else if (post.code() == 429) {
                    Toast.makeText(getBaseContext(), getString(R.string.server_is_busy), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 500) {
                    Toast.makeText(getBaseContext(), getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("Code", post.code() + " " + post.message());
                    Toast.makeText(FeedbackSuccess.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends a present mark for the given student at the given trip location. A 200 shows the
     * "Present" string instead of the generic sent message.
     */
    public void createInstantPresent(String token, int studentID, int tripLocationID) {
        mAPIService.createpresentnotification(token, studentID, tripLocationID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<Item>>() {
            @Override
            public void onCompleted() {
                Log.d("request  ", "completed");
            }

            @Override
            public void onError(Throwable e) {
                Log.e("fail", "Unable to submit post to API.");
                Log.e("fail", "" + e);
            }

            @Override
            public void onNext(Response<Item> post) {
                if (post.code() == 200) {
                    Toast.makeText(getBaseContext(), getString(R.string.Present), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 400) {
                    Toast.makeText(getBaseContext(), getString(R.string.bad_request), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 401) {
                    // Unlike the absence path, this 401 branch opens the login screen without
                    // clearing the stored token.
                    Toast.makeText(getBaseContext(), getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
                    //Simply launch the login page
                    Intent intent = new Intent(FeedbackSuccess.this, PhoneNumRegister.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (post.code() == 404) {
                    Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 405) {
                    Toast.makeText(getBaseContext(), getString(R.string.error_contact_support), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 422) {
                    // no message is shown for a conflict
                } else if (post.code() == 429) {
                    Toast.makeText(getBaseContext(), getString(R.string.server_is_busy), Toast.LENGTH_SHORT).show();
                } else if (post.code() == 500) {
                    Toast.makeText(getBaseContext(), getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
                } else {
                    // Any unlisted status is logged and shown as the code and reason phrase, for
                    // example "502 Bad Gateway".
                    Log.d("Code", post.code() + " " + post.message());
                    Toast.makeText(FeedbackSuccess.this, post.code() + " " + post.message(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * cancelAll removes every notification this app has posted, not only the one that opened this
     * prompt.
     */
    public void stopSoundAutomatically() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);

        nMgr.cancelAll();
    }
}
