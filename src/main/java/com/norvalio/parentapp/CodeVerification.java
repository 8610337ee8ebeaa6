/*
 * Second step of phone sign-in: the user types the code received for the number passed in the
 * phoneNo extra, and Next sends the number, that code and MainActivity.notifytoken to the Register
 * call. A TextWatcher keeps Next enabled only while the field holds exactly six characters; at any
 * other length the progress bar shows instead. Tapping takinglong clears the field and calls
 * requestRegistration again for the same number. Both calls run on the io scheduler, deliver on
 * the main thread and are collected in one CompositeSubscription that onDestroy unsubscribes. A
 * 200 from Register stores the access token and moves on to MenuOptions.
 */
package com.norvalio.parentapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.data.model.StudentParent;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;

import java.net.HttpURLConnection;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CodeVerification extends BaseActivity {
    EditText code;
    static String TAG = "NORVALIO_{" + CodeVerification.class.getName() + "}";
    private APIService mAPIService;
    String messagerec;
    TextView takinglong;
    ProgressBar wait;
    Button next;
    Toolbar toolbar;
    /** The requests in flight, dropped when the screen is destroyed. */
    CompositeSubscription requests = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_verification);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Returns to PhoneNumRegister by starting it again and finishing this screen, rather than
        // popping the back stack.
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(CodeVerification.this,
                        PhoneNumRegister.class);
                startActivity(myIntent);
                finish();
            }
        });

        // Null if the extra is absent; it is then logged as "null" and sent as null with either
        // call.
        final String mobileNo = getIntent().getStringExtra("phoneNo");
        Log.d(TAG + "phone", "" + mobileNo);
        mAPIService = ApiUtils.getAPIService();

        code = (EditText) findViewById(R.id.code);
        wait = (ProgressBar) findViewById(R.id.progressBar2);
        takinglong = (TextView) findViewById(R.id.takinglong);
        takinglong.setClickable(true);
        takinglong.setFocusable(true);
        next = (Button) findViewById(R.id.Next);
        // Starts disabled because the field is empty; only the TextWatcher below enables it.
        next.setEnabled(false);


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity up front, so no request is made while offline; only a toast
                // is shown.
                if (MainActivity.isNetworkAvailable(CodeVerification.this)) {
                    permissionRegister(mobileNo, code.getText().toString(),
                            MainActivity.notifytoken);

                } else {
                    Toast.makeText(getBaseContext(),
                            getString(R.string.checkconnection),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        takinglong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Underlines the link for 500 ms as click feedback; the delayed runnable clears
                // only the underline bit and keeps the other paint flags.
                takinglong.setPaintFlags(takinglong.getPaintFlags()
                        | Paint.UNDERLINE_TEXT_FLAG);
                wait.setVisibility(View.VISIBLE);
                // Clearing the field fires onTextChanged with length 0, which disables Next and
                // shows the progress bar while a new code is awaited.
                code.setText("");
                takinglong.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takinglong.setPaintFlags(takinglong.getPaintFlags()
                                & ~Paint.UNDERLINE_TEXT_FLAG);
                    }
                }, 500);
                if (MainActivity.isNetworkAvailable(CodeVerification.this)) {
                    sendRequest(mobileNo);
                } else {

                    Toast.makeText(getBaseContext(),
                            getString(R.string.checkconnection),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
        code.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
                // For example, "12345" keeps Next disabled with the progress bar visible, "123456"
                // enables it and hides the bar, and any other length reverses that again.
                if (charSequence.length() != 6)
                {
                    next.setEnabled(false);
                    wait.setVisibility(View.VISIBLE);
                }
                else
                {
                    next.setEnabled(true);
                    wait.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Tapping the digit text moves focus to the code field and opens the soft keyboard for it.
        findViewById(R.id.digittext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                code.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(code,InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Adding the subscription to requests lets onDestroy cancel it, so its callbacks do not run
     * after the screen is gone.
     */
    public void permissionRegister(String mobileNo, String confirmToken, String notificationToken) {
        requests.add(mAPIService.Register(mobileNo, confirmToken, notificationToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<StudentParent>>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG + "registered", "!!");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG + "fail", "Unable to submit post to API.");
                        Log.e(TAG + "fail", "" + e.getMessage());
                        Toast.makeText(CodeVerification.this, R.string.checkconnection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<StudentParent> post) {
                        // 200 saves the access token and replaces this screen with MenuOptions.
                        // 401 means the code was wrong. Any other status shows its code and
                        // message. Failures without a response ask to check the connection.
                        if (post.code() == HttpURLConnection.HTTP_OK) {
                            Intent myIntent = new Intent(CodeVerification.this, MenuOptions.class);
                            Log.d(TAG + "YYYYY", "access token received");
                            Store store = Store.getInstance(getApplicationContext());
                            // The token is saved before MenuOptions starts, so the next screen can
                            // read it from the Store.
                            store.setToken(post.body().getAccessToken());
                            startActivity(myIntent);
                            finish();
                        }
                        else if (post.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Toast.makeText(getBaseContext(),
                                    R.string.incorrect_code_try_again,
                                    Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Log.d(TAG + "Code", post.code() + " " +
                                    post.message()
                            );
                            Toast.makeText(CodeVerification.this,
                                    post.code() + " " +
                                            post.message(), Toast.LENGTH_LONG).show();

                        }

                    }
                }));
    }


    public void sendRequest(String mobileNo) {
        // Uses the same threading and subscription tracking as permissionRegister.
        requests.add(mAPIService.requestRegistration(mobileNo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<StudentParent>>() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG + "fail", "Unable to submit post to API.");
                        Log.e(TAG + "fail", "" + e.getMessage());
                        Toast.makeText(CodeVerification.this, R.string.checkconnection, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Response<StudentParent> post) {
                        if (post.code() == HttpURLConnection.HTTP_OK) {
                            // On success Next is disabled; the field was cleared on the tap, so
                            // the user has to type the new code to enable it again.
                            next.setEnabled(false);

                        }
                        else {
                            Log.d(TAG + "Code", post.code() + " " +
                                    post.message()
                            );
                            Toast.makeText(CodeVerification.this,
                                    post.code() + " " +
                                            post.message(), Toast.LENGTH_LONG).show();
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops pending callbacks, and any later add to this composite is
        // unsubscribed at once.
        requests.unsubscribe();
        super.onDestroy();
    }
}
