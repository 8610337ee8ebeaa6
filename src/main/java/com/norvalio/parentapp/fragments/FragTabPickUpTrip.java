/*
 * Shows the pick-up leg (direction 1) of the selected child's bus trip: the bus number, the
 * driver, the first assistant, and the times the bus leaves and reaches school. onCreateView shows
 * a non-cancelable progress dialog, reads the token and student ID from Store, binds the views and
 * issues one request. The response is delivered on the main thread, and onNext turns each HTTP
 * status into either formatted trip details or not-available placeholders through setData.
 * onDestroyView drops the pending Subscription and the dialog, and a 401 wipes the token and sends
 * the user back to registration.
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

public class FragTabPickUpTrip extends Fragment {

    /**
     * Bound in onCreateView to the unsuffixed IDs of fragment_triptab1, and filled only through
     * setData.
     */
    TextView tvAssistantName;
    TextView tvDriverName;
    TextView tvBusNum;
    TextView tvLeavingSchool;
    TextView tvArrivingSchool;

    /**
     * Set up in onCreateView before getViewTripTemplate runs; the request reads token and childID
     * from its arguments, not from these fields.
     */
    private APIService mAPIService;
    Store store;
    String token;
    int childID;
    Trip tripTemplate;

    /**
     * Resolves to "NORVALIO_{com.norvalio.parentapp.fragments.FragTabPickUpTrip}".
     */
    static String TAG = "NORVALIO_{" + FragTabPickUpTrip.class.getName() + "}";

    /**
     * Opened once per view creation and dismissed by whichever callback runs first; any later
     * dismiss calls do nothing.
     */
    ProgressDialog progressDialog;
    /**
     * Held so that onDestroyView can cancel the request if the view goes away before a reply.
     */
    Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_triptab1,container,false);

        // Non-cancelable, so the user cannot back out of the loading state; only the callbacks or
        // teardown close it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The toast does not stop the call: with no connection the request fails into onError and
        // the placeholders appear.
        if(!MainActivity.isNetworkAvailable(getActivity())){
            Toast.makeText(getActivity(),getString(R.string.checkconnection),Toast.LENGTH_SHORT).show();
        }
        mAPIService = ApiUtils.getAPIService();
        store = Store.getInstance(getActivity().getApplicationContext());
        token = store.getToken();
        // The selected student ID is stored as text and must hold a decimal integer, or parseInt
        // throws here.
        childID = Integer.parseInt(store.getSelectedStudentID());

        tvBusNum = view.findViewById(R.id.tvBusNum);
        tvDriverName = view.findViewById(R.id.tvDriverName);
        tvAssistantName = view.findViewById(R.id.tvAssistantName);
        tvLeavingSchool = view.findViewById(R.id.tvLeavingSchool);
        tvArrivingSchool = view.findViewById(R.id.tvArrivingSchool);

        // Direction 1 asks for the pick-up template; the drop-off tab sends 2.
        getViewTripTemplate(token,childID,1);

        return view;
    }

    /**
     * The five arguments map in order to bus, driver, assistant, leaving time and arriving time;
     * the error paths fill all five with not_available.
     */
    public void setData(String busNum,String driverName,String assistantName,String leavingSchool,String arrivingSchool){
        tvBusNum.setText(busNum);
        tvDriverName.setText(driverName);
        tvAssistantName.setText(assistantName);
        tvLeavingSchool.setText(leavingSchool);
        tvArrivingSchool.setText(arrivingSchool);
    }

    public void getViewTripTemplate(String token, int childID, int direction){
        // The call runs on the IO scheduler and its results are observed on the main thread, which
        // the TextView and Toast calls below depend on.
        subscription = mAPIService.getViewTripTemplate(token,childID,direction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Trip>>() {

                    @Override
                    public void onCompleted() {
                        // Runs after onNext for a normal reply, so this second dismiss has no
                        // effect.
                        progressDialog.dismiss();
                        Log.d(TAG,"Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only transport or parsing failures reach here; non-2xx replies still
                        // arrive in onNext as a Response.
                        progressDialog.dismiss();
                        System.out.println(TAG + "ERROR"+e);
                        setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                    }

                    @Override
                    public void onNext(Response<Trip> post) {
                        progressDialog.dismiss();
                        // Logs the reason phrase before any status check, so it appears for every
                        // reply, successful or not.
                        Log.d(TAG+"ResponseOnNext??",post.message());
                        if (post.code() == 200) {
                            // The locale is built from the language code kept in Store, so the
                            // AM/PM text matches the app's language setting rather than the
                            // device's.
                            Locale locale = new Locale(Store.getInstance(getActivity()).getLanguage());
                            // The 12-hour pattern with a marker turns a converted 09:30 into 09:30
                            // AM, and 17:45 into 05:45 PM.
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm a",locale);

                            // Both times default to empty strings, so a failed conversion leaves
                            // its label blank here, unlike the drop-off tab, which falls back to
                            // the raw server value.
                            String scheduledStart = "";
                            String scheduledArrive = "";
                            try {
                                Date scheduledStartDate = DateUtils.getInstance().convertToDevice(post.body().getScheduledOn());
                                scheduledStart = df.format(scheduledStartDate);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            try {
                                // The arriving time comes from the student entry's own scheduled
                                // time, not from the trip's start.
                                Date scheduledArriveDate = DateUtils.getInstance().convertToDevice(post.body().getStudent().getScheduledOn());
                                scheduledArrive = df.format(scheduledArriveDate);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            Log.d(TAG+"Code",post.body().toString() + " " + post.message());
                            // Only the first entry of the assistants list is shown, so a 200 reply
                            // is expected to carry a bus, a driver, a student and at least one
                            // assistant.
                            setData(post.body().getBus().getBusNo(),post.body().getDriver().getFirstName() + " " + post.body().getDriver().getLastName(),
                                    post.body().getAssistants().get(0).getFirstName() + " " + post.body().getAssistants().get(0).getLastName(),
                                    scheduledStart,scheduledArrive);
                        }
                        else if(post.code() == 400){
                            // Coded error toasts in this tab use LENGTH_SHORT, while the catch-all
                            // else below uses LENGTH_LONG.
                            Toast.makeText(getActivity(), getString(R.string.bad_request), Toast.LENGTH_SHORT).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 401){
                            Log.d(TAG,String.valueOf(post.body()) + "401!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
                            Intent myIntent = new Intent(getActivity(), PhoneNumRegister.class);
                            // The token is cleared before the activities close, so the
                            // registration screen starts without credentials. finishAffinity ends
                            // this activity and the ones below it in the task.
                            store.setToken("");
                            getActivity().finishAffinity();
                            getActivity().startActivity(myIntent);
                        }
                        else if(post.code() == 404){
                            Log.d(TAG,String.valueOf(post.body()) + "404!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 405){
                            Log.d(TAG,String.valueOf(post.body()) + "405!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.error_contact_support), Toast.LENGTH_SHORT).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 422){
                            Log.d(TAG,String.valueOf(post.body()) + "422!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            // A 422 means there is no active trip for this child and direction;
                            // the labels show placeholders.
                            Toast.makeText(getActivity(), getString(R.string.no_active_trips), Toast.LENGTH_SHORT).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 429){
                            Log.d(TAG,String.valueOf(post.body()) + "429!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.server_is_busy), Toast.LENGTH_SHORT).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else if(post.code() == 500){
                            Log.d(TAG,String.valueOf(post.body()) + "500!!");
                            Log.d(TAG,post.errorBody()+"!!");
                            Toast.makeText(getActivity(), getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                        else {
                            // Unlisted statuses, for example 201 or 503, end up here and are shown
                            // as code and reason phrase.
                            Log.d(TAG+"Code",post.code() + " " + post.message());
                            Toast.makeText(getActivity(),post.code() + " " + post.message(),Toast.LENGTH_LONG).show();
                            setData(getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available),getString(R.string.not_available));
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A reply after the tab's views are gone is dropped; the tab asks again when shown anew.
        subscription.unsubscribe();
        // Closing the dialog here covers a teardown that happens before the request has answered.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
