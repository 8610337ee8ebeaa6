/*
 * Shows the drop-off leg (direction 2) of the selected child's bus trip: the bus number, the
 * driver, the first assistant, and the times the bus leaves school and reaches home. onCreateView
 * opens a blocking progress dialog, reads the token and child ID from Store, binds five TextViews
 * and sends one request. The reply comes back on the main thread, where onNext maps the HTTP
 * status either to real values or to a not-available placeholder through setData. The request's
 * Subscription and the dialog are shared fields that onDestroyView releases. A 401 reply clears
 * the stored token and restarts at the phone-number screen.
 */
package com.norvalio.parentapp.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.MainActivity;
import com.norvalio.parentapp.PhoneNumRegister;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.common.DateUtils;
import com.norvalio.parentapp.data.model.Trip;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.Store;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FragTabDropoffTrip extends Fragment{

    /**
     * Bound in onCreateView to the "2"-suffixed IDs of fragment_triptab2; setData writes all five.
     */
    TextView tvAssistantName;
    TextView tvDriverName;
    TextView tvBusNum;
    TextView tvLeavingSchool;
    TextView tvArrivingHome;

    /**
     * Service, store, token and child ID are filled in onCreateView before the request goes out;
     * token and childID are then passed to getViewTripTemplate as arguments.
     */
    private APIService mAPIService;
    Store store;
    String token;
    int childID;

    /**
     * Resolves to "NORVALIO_{com.norvalio.parentapp.fragments.FragTabDropoffTrip}".
     */
    static String TAG = "NORVALIO_{" + FragTabDropoffTrip.class.getName() + "}";

    /**
     * Shown as non-cancelable on create, then dismissed by each subscriber callback and by
     * onDestroyView; dismissing a dialog that is already hidden does nothing.
     */
    ProgressDialog progressDialog ;
    /**
     * Handle to the single request in flight, assigned in getViewTripTemplate.
     */
    Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_triptab2,container,false);

        // Back presses cannot close this dialog, so it stays up until a reply, an error or
        // teardown dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Only a warning: the request below is still sent, and without a network it ends in
        // onError, which fills in the placeholders.
        if(!MainActivity.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),getString(R.string.checkconnection),Toast.LENGTH_SHORT).show();
        }
        mAPIService = ApiUtils.getAPIService();
        store = Store.getInstance(getActivity().getApplicationContext());
        token = store.getToken();
        // The stored student ID must parse as a decimal int, or NumberFormatException stops the
        // view from being created.
        childID = Integer.parseInt(store.getSelectedStudentID());

        tvBusNum = view.findViewById(R.id.tvBusNum2);
        tvDriverName = view.findViewById(R.id.tvDriverName2);
        tvAssistantName = view.findViewById(R.id.tvAssistantName2);
        tvLeavingSchool = view.findViewById(R.id.tvLeavingSchool2);
        tvArrivingHome = view.findViewById(R.id.tvArrivingHome2);

        // Direction 2 selects the drop-off template; the pick-up tab sends 1 to the same endpoint.
        getViewTripTemplate(token,childID,2);

        return view;
    }

    /**
     * Argument order follows the layout: bus, driver, assistant, leaving school, arriving home.
     * Every failure path passes the not_available string to all five.
     */
    public void setData(String busNum,String driverName,String assistantName,String leavingSchool,String arrivingHome){
        tvBusNum.setText(busNum);
        tvDriverName.setText(driverName);
        tvAssistantName.setText(assistantName);
        tvLeavingSchool.setText(leavingSchool);
        tvArrivingHome.setText(arrivingHome);
    }

    public void getViewTripTemplate(String token, int childID, int direction){
        // subscribeOn runs the network call on the IO scheduler, and observeOn moves the callbacks
        // to the main thread so they can touch the TextViews and show toasts.
        subscription = mAPIService.getViewTripTemplate(token,childID,direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Trip>>() {

                    @Override
                    public void onCompleted() {
                        // A single Response normally arrives as onNext followed by onCompleted, so
                        // the dialog is dismissed twice, which is harmless.
                        progressDialog.dismiss();
                        Log.d(TAG,"Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures such as no connection, a timeout or an unparsable
                        // body land here; HTTP error statuses come through onNext because the
                        // result type wraps them in Response.
                        progressDialog.dismiss();
                        System.out.println(TAG + "ERROR"+e);
                        setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                    }


                    @Override
                    public void onNext(Response<Trip> post) {
                        progressDialog.dismiss();
                        // Statuses are matched exactly, so a 201 or a 204 falls through to the
                        // final else and shows placeholders.
                        if (post.code() == 200) {

                            Log.e(TAG, "onNext: " + Locale.getDefault().getLanguage());
                            // Time labels use the app's chosen language from Store, not the device
                            // default logged above, so the AM/PM marker follows the in-app
                            // setting.
                            Locale locale = new Locale(Store.getInstance(getActivity()).getLanguage());
                            // "hh:mm a" is a 12-hour clock with a marker: a converted time of
                            // 14:05 prints as 02:05 PM in English.
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm a",locale);
                            // Starts as the raw server string, so if conversion or formatting
                            // throws, the label shows the unconverted value instead of nothing.
                            String scheduledStart = post.body().getScheduledOn();
                            try {
                                Date scheduledStartDate = DateUtils.getInstance().convertToDevice(post.body().getScheduledOn());
                                scheduledStart = df.format(scheduledStartDate);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            // The arrival time is the child's own scheduled time from the student
                            // object, converted the same way and with the same raw fallback.
                            String scheduledArrive = post.body().getStudent().getScheduledOn();
                            try {
                                Date scheduledArriveDate = DateUtils.getInstance().convertToDevice(post.body().getStudent().getScheduledOn());
                                scheduledArrive = df.format(scheduledArriveDate);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            Log.d(TAG+"CodeBody",post.body().toString()+ " " +post.message());
                            // Only the first assistant is shown, so a 200 body is expected to hold
                            // a bus, a driver, a student and a non-empty assistants list.
                            setData(post.body().getBus().getBusNo(),post.body().getDriver().getFirstName() + " " + post.body().getDriver().getLastName(),
                                    post.body().getAssistants().get(0).getFirstName()+ " " +post.body().getAssistants().get(0).getLastName(),scheduledStart,scheduledArrive);
                        }
                        else if(post.code() == 400){
                            // Error toasts in this tab use LENGTH_LONG; the pick-up tab uses
                            // LENGTH_SHORT for the same coded cases.
                            Toast.makeText(getActivity(), getString(R.string.bad_request), Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 401){
                            Log.d(TAG,String.valueOf(post.body()) + "401!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.authentication_error), Toast.LENGTH_LONG).show();
                            // The intent is built while the fragment is still attached, because
                            // getActivity is needed both for it and for the calls that follow.
                            Intent myIntent = new Intent(getActivity(), PhoneNumRegister.class);
                            // The token is blanked before leaving. finishAffinity then closes this
                            // activity and those below it in the task, and the registration screen
                            // starts, so the parent has to sign in again.
                            store.setToken("");
                            getActivity().finishAffinity();
                            getActivity().startActivity(myIntent);
                        }
                        else if(post.code() == 404){
                            Log.d(TAG,String.valueOf(post.body()) + "404!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 405){
                            Log.d(TAG,String.valueOf(post.body()) + "405!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.error_contact_support), Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 422){
                            Log.d(TAG,String.valueOf(post.body()) + "422!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            // A 422 is treated as "no active trips" for this child and direction,
                            // and the fields show placeholders.
                            Toast.makeText(getActivity(), getString(R.string.no_active_trips), Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 429){
                            Log.d(TAG,String.valueOf(post.body()) + "429!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.server_is_busy), Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 500){
                            Log.d(TAG,String.valueOf(post.body()) + "500!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else {
                            // Any other status is shown as its raw code and reason phrase, for
                            // example "503 Service Unavailable".
                            Log.d(TAG+"Code",post.code() + " " + post.message());
                            Toast.makeText(getActivity(),post.code()+ " " + post.message(),Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A reply after the tab's views are gone is dropped; the tab asks again when shown anew.
        subscription.unsubscribe();
        // The dialog is closed here as well, so a teardown before any reply does not leave it on
        // screen.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
