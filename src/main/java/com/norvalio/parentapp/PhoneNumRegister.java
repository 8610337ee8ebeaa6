/*
 * Collects a phone number with its country dial code and submits it for registration. The country
 * spinner and country_codes are parallel by position. The start position comes from the SIM's
 * country ISO, matched through the CountryCodes resource, and falls back to 0. Selecting a country
 * sets code, the dial code without its '+'. Next needs a network and a non-empty code and number.
 * It strips one leading zero and sends code+number with RxJava, doing the work on the io scheduler
 * and observing on the main thread. The response callbacks close the progress dialog. HTTP 200
 * opens CodeVerification with the number; 404 and other failures only show a toast.
 */
package com.norvalio.parentapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvalio.parentapp.data.model.StudentParent;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneNumRegister extends BaseActivity implements AdapterView.OnItemSelectedListener {
    /**
     * The dial code as stored in country_codes, with its leading '+'; code below holds the same
     * value without it.
     */
    String countryCode;
    EditText countryCodeText;
    /**
     * Spinner entries; onItemSelected indexes country_codes by the same position, so country_codes
     * must be at least as long as this array.
     */
    String[] country_array;

    String[] country_codes;
    int countryIndex = 0;
    private Toolbar toolbar;
    /**
     * Empty until the spinner reports a selection, and Next refuses to send while it is empty.
     */
    String code = "";
    ProgressDialog progressDialog;
    private APIService mAPIService;
    static String TAG = "NORVALIO_{" + PhoneNumRegister.class.getName() + "}";
    EditText phoneNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phonenumber);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(PhoneNumRegister.this, MainActivity.class);
                PhoneNumRegister.this.startActivity(myIntent);
                PhoneNumRegister.this.finish();

            }
        });


        mAPIService = ApiUtils.getAPIService();

        Button next = (Button) findViewById(R.id.Next);
        phoneNo = (EditText) findViewById(R.id.phone);
        phoneNo.requestFocus();

        //Register Button Listener
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //check the connection, then that country code and number are filled in
                if (MainActivity.isNetworkAvailable(PhoneNumRegister.this)) {
                    String number = phoneNo.getText().toString().trim();

                    if (!code.equals("") && !number.equals("")) {
                        // Only one zero is removed; e.g. code "44" and number "07700" give
                        // "447700", while "00123" becomes "0123".
                        if (number.startsWith("0"))
                            number = number.substring(1);

                        // The dialog is created after the request, but the results are delivered
                        // on the main thread and so run only after this handler returns, when
                        // progressDialog is already set.
                        sendRequest(code+number);

                        progressDialog = new ProgressDialog(PhoneNumRegister.this);
                        progressDialog.setMessage(getString(R.string.loading)); // Setting Message
                        progressDialog.setCancelable(false);

                        progressDialog.show(); // Display Progress Dialog
                    } else if (code.equals("")) {

                        Toast.makeText(PhoneNumRegister.this.getBaseContext(), R.string.countrycode,
                                Toast.LENGTH_SHORT).show();
                    } else if (number.equals("")) {
                        Toast.makeText(PhoneNumRegister.this.getBaseContext(), R.string.phonenum,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PhoneNumRegister.this.getBaseContext(), PhoneNumRegister.this.getString(R.string.checkconnection),

                            Toast.LENGTH_SHORT).show();
                }

            }
        });


        country_array = getResources().getStringArray(R.array.country_arrays);
        country_codes = getResources().getStringArray(R.array.country_code);
        // Any failure in the SIM lookup leaves countryIndex at 0.
        try {

            // Any exception from the SIM lookup keeps countryIndex at 0.
            countryIndex = GetCountryZipCode();
        } catch (Exception ex) {


        }


        countryCode = country_codes[countryIndex];

        countryCodeText = (EditText) findViewById(R.id.code);
        // An empty entry at the found index falls back to the first code.
        if (!countryCode.equals(""))
            countryCodeText.setText(countryCode);
        else
            countryCodeText.setText(country_codes[0]);

        Spinner mySpinner = (Spinner) findViewById(R.id.country);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.row, R.id.countries1, country_array);
        mySpinner.setAdapter(adapter);
        // code is filled only through onItemSelected, which the spinner also calls for the
        // position set at 516.
        mySpinner.setOnItemSelectedListener(this);

        try {
            mySpinner.setSelection(countryIndex);


        } catch (Exception ex) {
        }


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {


        countryCode = country_codes[pos];
        countryCodeText.setText(countryCode);
        // Drops the first character, e.g. "+44" becomes "44", so every country_codes entry must be
        // non-empty.
        code = countryCode.substring(1);


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Returns the country_code index whose value equals "+" followed by the SIM country's dial
     * code, or 0. Each CountryCodes entry is "dial,ISO". E.g. SIM ISO "gb" is upper-cased to "GB",
     * matches "44,GB", and the method then returns the position of "+44". With no ISO match the
     * dial code stays empty and only a bare "+" entry could match.
     */
    public int GetCountryZipCode() {
        String countryZipCode = "";
       int index = 0;

        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String countryID = manager.getSimCountryIso().toUpperCase();
        if (!countryID.equals("")) {
            String[] countryCodes = this.getResources().getStringArray(R.array.CountryCodes);
            for (int i = 0; i < countryCodes.length; i++) {
                String[] dialAndIso = countryCodes[i].split(",");
                if (dialAndIso[1].trim().equals(countryID.trim())) {
                    countryZipCode = dialAndIso[0];
                    break;
                }
            }
            String[] dialCodes = this.getResources().getStringArray(R.array.country_code);
            for (int i = 0; i < dialCodes.length; i++) {
                if (("+" + countryZipCode).equals(dialCodes[i])) {
                    index = i;
                    return index;
                }
            }
        }
        return index;
    }

    public void sendRequest(final String mobileNo) {
        mAPIService.requestRegistration(mobileNo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<StudentParent>>() {

            @Override
            public void onCompleted() {
                Log.d(TAG, "Successful");
            }

            @Override
            public void onError(Throwable e) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Log.e(TAG + "fail", "Unable to submit post to API.");
                Log.e(TAG + "fail", "" + e.getMessage());
                Toast.makeText(PhoneNumRegister.this, R.string.checkconnection, Toast.LENGTH_SHORT).show();

            }


            @Override
            public void onNext(Response<StudentParent> post) {
                // On 200 the verification screen receives the same digits that were sent, with no
                // '+'.
                if (post.code()==200) {
                    progressDialog.cancel();
                    Intent myIntent = new Intent(PhoneNumRegister.this, CodeVerification.class);
                    myIntent.putExtra("phoneNo", mobileNo);
                    PhoneNumRegister.this.startActivity(myIntent);
                    PhoneNumRegister.this.finish();
                }
                else{
                    // 404 keeps the user here to correct the number.
                    if(post.code()==404){
                        Toast.makeText(PhoneNumRegister.this.getBaseContext(), R.string.make_sure_that_your_number_is_entered_correctly, Toast.LENGTH_SHORT).show();
                        progressDialog.cancel();
                    }
                    else {
                        // Any other status shows its code and message to the user and logs them.
                        Log.d(TAG + "Code", post.code()+" "+post.message());
                        Toast.makeText(PhoneNumRegister.this, post.code()+" "+post.message(), Toast.LENGTH_LONG).show();
                        progressDialog.cancel();
                    }
                }
            }
        });
    }

}
