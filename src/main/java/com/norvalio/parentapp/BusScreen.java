/*
 * Shows the selected child's school, home and bus on a map, along with trip details, and keeps
 * them current. onCreate fetches the trip behind a loading dialog, and the first successful reply
 * starts a timer that fetches again every 10 seconds. Bus positions written to the Store also
 * arrive through a preference listener. Both paths write the shared school, home and bus fields
 * and call drawMarkers, and onMapReady draws whatever arrived before the map existed. The tracker
 * button toggles trackBusEnabled, which makes updates recentre on the bus instead of fitting home
 * and bus once.
 */
package com.norvalio.parentapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.common.DateUtils;
import com.norvalio.parentapp.data.model.Trip;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.LocationEntry;
import com.norvalio.parentapp.datastore.Store;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BusScreen extends BaseActivity implements OnMapReadyCallback {

    static String TAG = "NORVALIO_{" + BusScreen.class.getName() + "}";

    public TextView tvPickInDropOff;
    public TextView tvStartTime;
    public TextView tvOrder;
    public TextView tvTimeToReach;
    Toolbar toolbar = null;

    private APIService mAPIService;
    ProgressDialog progressDialog;

    Store store;
    /**
     * Parsed from the Store's selected student ID string, so a non-numeric value throws inside
     * onCreate.
     */
    int childID;
    String token;
    int tripDirection;

    private GoogleMap mMap;
    /**
     * Latest known positions. Each is null until a trip reply, or for bus a stored location,
     * supplies it, and drawMarkers skips any that are null.
     */
    LatLng school;
    LatLng home;
    LatLng bus;
    long id;
    boolean trackBusEnabled = false;
    ImageButton ibBusTracker;
    /**
     * Null until the first successful trip reply. The null check in onNext makes sure only one
     * timer is created.
     */
    Timer scheduler;
    /**
     * Holds only the most recent request, because each timer tick replaces it.
     */
    Subscription tripSubscription;

    SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bus__screen);

        // Not cancelable, so the screen stays blocked until the first request's callback dismisses
        // the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Only warns. The request below still runs, and if it fails, onError closes the screen.
        if (!MainActivity.isNetworkAvailable(this))
            Toast.makeText(getApplicationContext(), getString(R.string.checkconnection), Toast.LENGTH_SHORT).show();

        tvPickInDropOff = (TextView) findViewById(R.id.tvPickInDropOff);
        tvStartTime = (TextView) findViewById(R.id.tvTripStartTime);
        tvOrder = (TextView) findViewById(R.id.tvOrder);
        tvTimeToReach = (TextView) findViewById(R.id.tvTimeToReach);
        ibBusTracker = (ImageButton) findViewById(R.id.ibBusTracker);

        mAPIService = ApiUtils.getAPIService();
        store = Store.getInstance(getApplicationContext());
        token = store.getToken();
        childID = Integer.parseInt(store.getSelectedStudentID());

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.bus_screen);

        ImageButton btnActionBarBack = (ImageButton) findViewById(R.id.btnActionBarBack);
        // Leaves with RESULT_OK and the extra "empty" set to "0", the same result onBackPressed
        // gives.
        btnActionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("empty", "0");
                setResult(RESULT_OK, resultIntent);
                finish();

            }
        });

        ibBusTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's tag holds the toggle state: a null tag means tracking is off, so
                // the first press sets it to "Activated" and the second clears it.
                if (view.getTag() == null) {
                    ibBusTracker.setColorFilter(getResources().getColor(R.color.blue));
                    ibBusTracker.setTag("Activated");
                    trackBusEnabled = true;
                } else {
                    ibBusTracker.setColorFilter(getResources().getColor(R.color.DGray));
                    ibBusTracker.setTag(null);
                    trackBusEnabled = false;
                }
                // Turning tracking on recentres at once if the map is ready. Turning it off leaves
                // the camera where it is.
                if (mMap != null) {
                    if (trackBusEnabled) {
                        trackBus();
                    }
                }
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        // Reset so the first successful reply starts the polling timer.
        scheduler = null;

        // isLoad true marks the first fetch. Only this fetch shows error toasts for most codes,
        // closes the screen on them and fits the camera when tracking is off.
        getViewTrip(token, childID, true);

        // Reacts only to the "busLocations" key and looks up this child's entry by its ID as a
        // string. If the trip reply has not arrived yet, school and home are still null and only
        // the bus is drawn.
        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Log.d(TAG + "SHAREDPREFERENCES", key);
                if (key.equals("busLocations")) {
                    HashMap<String, LocationEntry> busLocations = store.getBusLocations();
                    LocationEntry busLocation = busLocations.get("" + childID);
                    if (busLocation != null) {
                        bus = new LatLng(busLocation.latitude, busLocation.longitude);
                        drawMarkers(school, home, bus);
                        if (trackBusEnabled)
                            trackBus();
                    }
                }

            }
        };

        store.listen(listener);

        tvPickInDropOff.setText("");

        // Clears the three text fields. A null timeToReach skips the countdown text, so
        // tvPickInDropOff keeps the empty text set above.
        setDetails("", "", "", null);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is parsed as a number. The first back press, ignoring key repeats,
        // goes to onBackPressed so the OK result is set before finishing.
        if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.d(TAG + "CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG + "CDA", "onBackPressed Called");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("empty", "0");
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG + "MAINACT", "onDestroy!");
        // Stops preference callbacks, the request in flight and the polling timer so nothing
        // updates after destroy.
        store.unlisten(listener);
        tripSubscription.unsubscribe();
        if (scheduler != null) {
            try {
                scheduler.cancel();
            } catch (Exception e) {

            }
        }
        super.onDestroy();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // A trip reply or bus position that came before the map is drawn now.
        drawMarkers(school, home, bus);
        // With tracking on, the camera zooms to the bus. Otherwise it fits home, plus the bus if
        // known, but only once home has arrived, because adjustCamera needs at least one point.
        if (trackBusEnabled)
            trackBus();
        else if (home != null)
            adjustCamera();

    }

    private void schedule() {
        scheduler = new Timer();
        // First run comes 10 s after scheduling and then every 10 s, on the Timer's own thread.
        // With isLoad false, codes other than 200 and 401 are ignored, but onError and 401 still
        // close the screen.
        scheduler.scheduleAtFixedRate(new TimerTask() {

            /**
             * The task that my scheduled service must run.
             */
            @Override
            public void run() {
                getViewTrip(token, childID, false);
            }
        }, 10 * 1000, 10 * 1000);

    }

    public void getViewTrip(String token, int id, final boolean isLoad) {
        Log.i(TAG, "Start trip update");

        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // subscriber can update views and the map directly.
        tripSubscription = mAPIService.getViewTrip(token, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Trip>>() {

                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        Log.d(TAG, "Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();

                        // Any network or conversion error closes the screen, on the first load and
                        // on timer ticks alike.
                        onBackPressed();

                        Log.e(TAG, "ERROR: " + e.getMessage());
                    }

                    @Override
                    public void onNext(Response<Trip> post) {
                        Log.i(TAG, "Trip update result received");

                        progressDialog.dismiss();
                        // Stays 0 when there is no estimate or date parsing fails. setDetails then
                        // shows "1" minute.
                        long timeToReach = 0;
                        if (post.code() == 200) {
                            String startedOnStr = "";
                            String estimatedOnStr = "";
                            try {
                                SimpleDateFormat df;

                                // The server time headers are handed to DateUtils before the
                                // conversions below, which go through the same DateUtils instance.
                                DateUtils.getInstance().setServerTime(post.headers().get("X-Server-Time"), post.headers().get("X-Server-Time-Zone"));
                                df = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

                                String estimatedOn = post.body().getHome().getEstimatedOn();
                                if (estimatedOn != null && !estimatedOn.isEmpty()) {
                                    Date now = new Date();
                                    Date estimatedOnDate = DateUtils.getInstance().convertToDevice(estimatedOn);
                                    timeToReach = estimatedOnDate.getTime() - now.getTime();
                                    // The remaining time never goes below one minute. An estimate
                                    // 20 s away, or already past, becomes 60000 ms, and the
                                    // displayed time becomes now plus one minute.
                                    if (timeToReach < 60 * 1000) {
                                        timeToReach = 60 * 1000;
                                    }
                                    estimatedOnDate.setTime(now.getTime() + timeToReach);
                                    estimatedOnStr = df.format(estimatedOnDate);

                                    // Uses whole minutes: 330000 ms gives 5 and the screen stays,
                                    // while 360000 ms gives 6, which closes the screen for
                                    // direction 2. The rest of onNext still runs after
                                    // onBackPressed returns.
                                    if ((timeToReach / (60 * 1000)) > 5) {
                                        if (post.body().getDirection() == 2) {
                                            onBackPressed();
                                        }
                                    }
                                }
                                Date startedOnDate = DateUtils.getInstance().convertToDevice(post.body().getStartedOn());
                                startedOnStr = df.format(startedOnDate);
                            } catch (Exception e) {
                                // A failure here leaves startedOnStr empty, and estimatedOnStr
                                // keeps whatever value was set before the failure.
                                Log.e(TAG, "Error while parsing date: " + post.body().getHome().getEstimatedOn() + " with this message: " + e.getMessage());
                            }

                            // Must be set before setDetails, which uses it to choose between the
                            // pickup and drop-off text.
                            tripDirection = post.body().getDirection();


                            setDetails(post.body().getHome().getOrder().toString(),
                                    startedOnStr,
                                    estimatedOnStr,
                                    timeToReach
                            );

                            school = new LatLng(post.body().getSchoolLocation().getLatitude(),
                                    post.body().getSchoolLocation().getLongitude());
                            home = new LatLng(post.body().getHome().getLatitude(), post.body().getHome().getLongitude());
                            // The bus position is optional in the reply. When it is missing, the
                            // last known position from an earlier reply or from the Store is kept.
                            if (post.body().getBus() != null) {
                                bus = new LatLng(post.body().getBus().getLatitude(), post.body().getBus().getLongitude());
                            }
                            drawMarkers(school, home, bus);
                            // Without tracking, only the first load moves the camera. Later
                            // replies redraw the markers but leave the view alone.
                            if (trackBusEnabled) {
                                trackBus();
                            } else {
                                if (isLoad) {
                                    adjustCamera();
                                }
                            }

                            if (scheduler == null) {
                                schedule();
                            }
                        } else {
                            // An authentication failure goes back to MainActivity and finishes
                            // this screen on every fetch, not only the first.
                            if (post.code() == 401) {
                                Log.d(TAG, post.body() + "401!!");
                                Log.d(TAG, post.errorBody() + "!!");
                                Toast.makeText(BusScreen.this, getString(R.string.authentication_error), Toast.LENGTH_LONG).show();
                                Intent myIntent = new Intent(BusScreen.this, MainActivity.class);
                                BusScreen.this.startActivity(myIntent);
                                BusScreen.this.finish();
                            } else {
                                // Other codes are acted on only during the first load: a toast
                                // matched to the code, then the screen closes. On timer ticks they
                                // are silently ignored.
                                if (isLoad) {
                                    if (post.code() == 400) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.bad_request), Toast.LENGTH_LONG).show();
                                    } else if (post.code() == 404) {
                                        Log.d(TAG, post.body() + "404!!");
                                        Log.d(TAG, post.errorBody() + "!!");
                                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
                                    } else if (post.code() == 405) {
                                        Log.d(TAG, post.body() + "405!!");
                                        Log.d(TAG, post.errorBody() + "!!");
                                        Toast.makeText(getApplicationContext(), getString(R.string.error_contact_support), Toast.LENGTH_LONG).show();
                                    } else if (post.code() == 422) {
                                        Log.d(TAG, post.body() + "422!!");
                                        Log.d(TAG, post.errorBody() + "!!");
                                        Toast.makeText(getApplicationContext(), getString(R.string.no_active_trips), Toast.LENGTH_LONG).show();
                                    } else if (post.code() == 429) {
                                        Log.d(TAG, post.body() + "429!!");
                                        Log.d(TAG, post.errorBody() + "!!");
                                        Toast.makeText(getApplicationContext(), getString(R.string.server_is_busy), Toast.LENGTH_LONG).show();
                                    } else if (post.code() == 500) {
                                        Log.d(TAG, post.body() + "500!!");
                                        Log.d(TAG, post.errorBody() + "!!");
                                        Toast.makeText(getApplicationContext(), getString(R.string.internal_server_error), Toast.LENGTH_LONG).show();
                                    } else {
                                        Log.d(TAG + "Code", post.code() + " " + post.message());
                                        Toast.makeText(getApplicationContext(), post.code() + " " + post.message(), Toast.LENGTH_LONG).show();
                                    }
                                    onBackPressed();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fills the trip fields. When timeToReach is present, it is shown as whole minutes: 125000 ms
     * gives "2", and anything up to 60000 ms gives "1". tripDirection 1 picks the pickup text, and
     * any other value, including 0 before a reply, picks the drop-off text.
     */
    public void setDetails(String order, String startedOn, String estimatedOn, Long timeToReach) {
        tvOrder.setText(order);
        tvStartTime.setText(startedOn);
        tvTimeToReach.setText(estimatedOn);
        if (timeToReach != null) {
            String hms;
            if (timeToReach > (60 * 1000)) {
                hms = "" + (timeToReach / (60 * 1000));
            } else {
                hms = "1";
            }

            String strPickInDropOff;
            if (tripDirection == 1) {
                strPickInDropOff = getString(R.string.pickup_in, hms);
            } else {
                strPickInDropOff = getString(R.string.dropoff_in, hms);
            }
            tvPickInDropOff.setText(strPickInDropOff);

        } else {
            String strPickInDropOff;
            strPickInDropOff = getString(R.string.no_active_trips2);
        }

    }

    /**
     * Clears every marker and adds back the known positions, so repeated updates never stack
     * markers. School and home are anchored at their centre, while the bus uses the default
     * anchor.
     */
    public void drawMarkers(LatLng school, LatLng home, LatLng bus) {
        // Before the map is ready there is nothing to draw on; onMapReady draws them.
        if (mMap == null)
            return;
        mMap.clear();
        if (school != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_school);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(school)
                    .title("School")
                    .anchor(.5f, .5f)
                    .icon(icon);
            mMap.addMarker(markerOptions);
        }
        if (home != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_home);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(home)
                    .title("Home")
                    .anchor(.5f, .5f)
                    .icon(icon);
            mMap.addMarker(markerOptions);
        }
        if (bus != null) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_bus);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(bus)
                    .title("School Bus")
                    .icon(icon);

            mMap.addMarker(markerOptions);

        }
    }

    /**
     * Fits home and bus, padded by 200 px. It waits for a layout pass because newLatLngBounds
     * needs the map view's size, and the listener removes itself after one run. The bounds builder
     * throws if neither point is set.
     */
    public void adjustCamera() {
        if (mMap == null)
            return;
        final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    LatLngBounds.Builder bld = new LatLngBounds.Builder();
                    if (home != null) {
                        bld.include(home);
                    }
                    if (bus != null) {
                        bld.include(bus);
                    }

                    LatLngBounds bounds = bld.build();

                    BusScreen.this.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });
        }
    }

    /**
     * Centres on the bus at zoom 16. It does nothing until both the bus position and the map are
     * known.
     */
    public void trackBus() {
        if (bus != null && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bus, 16f));
        }
    }

    /**
     * Turns tracking off the same way a second button press does, restoring the grey tint and
     * clearing the tag, but leaves the camera where it is.
     */
    public void handleMapTouch() {
        if (trackBusEnabled) {
            ibBusTracker.setColorFilter(getResources().getColor(R.color.DGray));
            ibBusTracker.setTag(null);
            trackBusEnabled = false;
        }
    }
}
