/*
 * Lets the user create or edit a zone alarm centred on the selected student's pickup or drop-off
 * location. onCreateView reads the student, locations and alarm map from Store, wires the controls
 * and, when arguments hold an "id", loads that alarm into them; onMapReady later draws the home
 * marker and a circle sized from the seek bar. Progress p on the seek bar always means p*100+100
 * meters, for the label, the circle and the value sent to the server. Saving calls the server
 * first and only on success writes an AlarmEntry into the shared map, persists it and returns to
 * AlarmZones. One MediaPlayer previews the chosen tone; resetPlayer rebuilds it and cleanPlayer
 * releases it.
 */
package com.norvalio.parentapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalio.parentapp.AlarmZones;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.data.model.validationerrors;
import com.norvalio.parentapp.data.remote.APIService;
import com.norvalio.parentapp.data.remote.ApiUtils;
import com.norvalio.parentapp.datastore.AlarmEntry;
import com.norvalio.parentapp.datastore.LocationEntry;
import com.norvalio.parentapp.datastore.Store;
import com.norvalio.parentapp.datastore.StudentEntry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragSetAlarmZone extends Fragment implements OnMapReadyCallback {
    /**
     * With RADIUS_STEP, maps seek bar progress to meters: progress 0 gives 100 m and progress 4
     * gives 4*100+100 = 500 m.
     */
    private static final int INIT_RADIUS = 100;
    private static final int RADIUS_STEP = 100;
    private static String[] NUMBERS =  new String[100];

    FragmentActivity listener;
    private GoogleMap mMap;
    /**
     * Alarms keyed by the decimal string of their id; this is the map from Store, changed in place
     * and written back with setAlarms.
     */
    HashMap<String, AlarmEntry> alarms;
    Switch switchRepeat;
    ImageView isMute;
    ImageView isPlay;
    TextView tvIsMute;
    /**
     * Id under which a saved alarm is stored: the argument id when editing, otherwise the next
     * value from store.nextSequence().
     */
    long num;
    Spinner spinner;
    /**
     * Spinner position; resetPlayer maps 1 to 6 to alarm_tone2 to alarm_tone7 and any other value
     * to alarm_tone1.
     */
    int selectedRingtone = 0;
    boolean isMuteAlarm;
    /**
     * Preview player for the selected tone; set to null by cleanPlayer and recreated by
     * resetPlayer.
     */
    MediaPlayer mp = null;
    int childID;
    String childName;

    String pickUpLat;
    String pickUpLon;
    String dropOffLat;
    String dropOffLon;

    ProgressDialog progressDialog;
    int check = 0;

    /**
     * 1 centres the zone on the pickup location, any other value on the drop-off location. Being
     * static, it keeps the type of the last edited alarm for later instances of this fragment.
     */
    static int typeAlarm = 1;
    static String TAG = "NORVALIO_{" + FragSetAlarmZone.class.getName() + "}";

    TextView progressMeters;
    SeekBar sb;
    /**
     * Radius in meters set when the seek bar is released; the save path recomputes the radius from
     * the seek bar rather than reading this.
     */
    int place = 1;
    /**
     * Centre of the marker and circle, set in onCreateView and read by onMapReady and the seek bar
     * listener.
     */
    LatLng home;
    Store store;
    /**
     * The one zone circle on the map, removed when a drag starts and added again when it ends.
     */
    Circle circle;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_set_alarm_zone, parent, false);
        final Bundle bundle = getArguments();

        store = Store.getInstance(getActivity().getApplicationContext());
        StudentEntry selectedStudent = store.getSelectedStudent();
        // Both maps are keyed by student id and may lack an entry, so the coordinate strings below
        // become null in that case.
        LocationEntry pickLocation = store.getPickLocations().get(selectedStudent.id);
        LocationEntry dropLocation = store.getDropLocations().get(selectedStudent.id);

        // parseInt throws NumberFormatException if the student id is not a decimal integer.
        childID = Integer.parseInt(selectedStudent.id);
        childName = selectedStudent.name;

        pickUpLat = pickLocation != null ? "" + pickLocation.latitude : null;
        pickUpLon = pickLocation != null ? "" + pickLocation.longitude : null;

        dropOffLat = dropLocation != null ? "" + dropLocation.latitude : null;
        dropOffLon = dropLocation != null ? "" + dropLocation.longitude : null;

        alarms = store.getAlarms();

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.tool_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        final Button actionBarAdd = v.findViewById(R.id.actionBarAdd);
        actionBarAdd.setVisibility(View.VISIBLE);
        final TextView actionBarTitle = v.findViewById(R.id.title);
        final ImageButton btnActionBarBack = v.findViewById(R.id.btnActionBarBack);
        switchRepeat = v.findViewById(R.id.switchRepeat);
        isMute = v.findViewById(R.id.isMute);
        tvIsMute = v.findViewById(R.id.tvIsMute);
        isPlay = v.findViewById(R.id.isPlay);

        // The tag holds the sound state: null means muted, so a click unmutes, and "sound" means
        // unmuted, so a click mutes.
        isMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() == null) {
                    isMuteAlarm = false;
                    isMute.setImageDrawable(getResources().getDrawable(R.mipmap.sound));
                    isMute.setTag("sound");
                    tvIsMute.setVisibility(View.INVISIBLE);
                    isPlay.setVisibility(View.VISIBLE);
                }
                else {
                    isMuteAlarm = true;
                    isMute.setImageDrawable(getResources().getDrawable(R.mipmap.mute_black));
                    isMute.setTag(null);
                    tvIsMute.setVisibility(View.VISIBLE);
                    isPlay.setVisibility(View.INVISIBLE);
                    // Muting rebuilds the player, which also stops a preview that is playing.
                    resetPlayer();
                }
            }
        });

        // A null tag means idle, so a tap starts the player made by resetPlayer; "playing" means a
        // tap stops it by releasing and recreating the player.
        isPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() == null) {
                    isPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
                    isPlay.setTag("playing");
                    mp.start();
                }
                else {
                    resetPlayer();
                }
            }
        });

        // Goes back to AlarmZones, clearing activities above it, finishes the host and releases
        // the player so no tone outlives the screen.
        btnActionBarBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(),
                        AlarmZones.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                getActivity().finish();
                cleanPlayer();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapAlarm);
        // The map arrives later through onMapReady; until then mMap is null.
        mapFragment.getMapAsync(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressMeters = v.findViewById(R.id.progressMeters);

        spinner = v.findViewById(R.id.spinnerSound);
        sb = v.findViewById(R.id.seekBar);

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.tones_array, R.layout.view_spinner_row);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.view_spinner_row);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        spinner.setSelected(false);
        spinner.setSelection(0, true);

        // Each change of tone rebuilds the player for the new tone and stops any preview.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedRingtone = i;
                resetPlayer();
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedRingtone = 0;
                resetPlayer();
            }
        });

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser)
            {
                // Shows the radius while dragging, e.g. progress 3 shows 3*100+100 = 400 meters.
                progressMeters.setText(getString(R.string.meter_value, progresValue*RADIUS_STEP+ INIT_RADIUS));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Removing the old circle here keeps only one circle on the map once the drag
                // ends.
                if (circle != null) {
                    circle.remove();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Uses mMap, so this assumes the map was ready before the user released the seek
                // bar.
                place = sb.getProgress()*RADIUS_STEP + INIT_RADIUS;

                circle = mMap.addCircle(new CircleOptions()
                        .center(new LatLng(home.latitude, home.longitude))
                        .radius(place)
                        .strokeColor(Color.argb(0, 0, 173, 239))
                        .strokeWidth(3)
                        .fillColor(Color.argb(50, 0, 173, 239)));
                // Zooms so the new circle fits, e.g. 300 m gives zoom 16 from getZoomLevel.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(home.latitude, home.longitude),
                        getZoomLevel(circle)));
            }
        });

        // The progress dialog cannot be cancelled and is dismissed in every path of
        // saveAlarmOnServer.
        actionBarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Sends the same meter value the label shows, e.g. progress 2 sends 300.
                saveAlarmOnServer(store.getToken(), childID, sb.getProgress()*RADIUS_STEP + INIT_RADIUS, typeAlarm);
            }
        });

        // Creates the first player, for tone 0 as set above, before any edited alarm changes the
        // tone.
        resetPlayer();

        // Arguments mean edit mode: "id" names the stored alarm whose values fill the controls.
        if (bundle != null) {
            AlarmEntry selectedAlarm = alarms.get(""+ bundle.getLong("id"));
            // Reverses the meter formula: "500" gives (500-100)/100 = 4; integer division drops
            // any remainder, so "450" also gives 3.
            sb.setProgress((Integer.parseInt(selectedAlarm.meters)-INIT_RADIUS)/RADIUS_STEP);
            typeAlarm = selectedAlarm.type;
            switchRepeat.setChecked(selectedAlarm.repeat);
            selectedRingtone = alarms.get(""+ bundle.getLong("id")).sound;
            spinner.setSelected(false);
            spinner.setSelection(selectedRingtone, true);
            // Sets the same state and tag the mute click handler would, so later clicks toggle
            // from the stored setting.
            if(selectedAlarm.mute) {
                isMuteAlarm = true;
                isMute.setImageDrawable(getResources().getDrawable(R.mipmap.mute_black));
                isMute.setTag(null);
                tvIsMute.setVisibility(View.VISIBLE);
                isPlay.setVisibility(View.INVISIBLE);
            }
            else {
                isMuteAlarm = false;
                isMute.setImageDrawable(getResources().getDrawable(R.mipmap.sound));
                isMute.setTag("sound");
                tvIsMute.setVisibility(View.INVISIBLE);
            }
            // Type 1 edits a pickup alarm and centres on the pickup point; other types use the
            // drop-off point.
            if (selectedAlarm.type == 1) {
                home = pickLocation.getMapLocation();
                actionBarTitle.setText(getResources().getText(R.string.edit_pickup_alarm));
            } else {
                home = dropLocation.getMapLocation();
                actionBarTitle.setText(getResources().getText(R.string.edit_dropoff_alarm));
            }
            actionBarAdd.setText(getString(R.string.save));
        }
        else {
            // A new alarm is centred on the location of its type, as an edited one is.
            home = (typeAlarm == 1 ? pickLocation : dropLocation).getMapLocation();
            // A new alarm keeps whatever typeAlarm currently holds to choose its centre.
            actionBarTitle.setText(getResources().getText(R.string.new_zone_alarm));
        }

        return v;
    }

    /**
     * Sends the alarm asynchronously with Retrofit, whose callbacks run on the main thread, so UI
     * work inside them is allowed. On success the entry is written to the shared map and Store,
     * then the screen returns to AlarmZones; a non-success response, a failure or a throw from
     * enqueue each dismiss the dialog and show the error toast.
     */
    private void saveAlarmOnServer(String token, int studentID, int distance, int type) {
        APIService apiService = ApiUtils.getAPIService();
        Call<validationerrors> call = apiService.updateZoneAlarm(token, studentID,
                distance, type);

        try {
            call.enqueue(new Callback<validationerrors>() {
                @Override
                public void onResponse(Call<validationerrors> call, Response<validationerrors> response) {
                    progressDialog.dismiss();
                    if (response.isSuccessful()) {
                        // The arguments decide whether the save replaces the edited alarm's entry
                        // or adds a new one under a fresh sequence number.
                        Bundle bundle = getArguments();
                        if (bundle != null) {
                            num = bundle.getLong("id");
                        }
                        else {
                            num = store.nextSequence();
                        }
                        // Meters are stored as a string, e.g. progress 2 gives "300", the form the
                        // edit path parses back; the ringtone and mute flag come from the current
                        // controls.
                        alarms.put(""+ num,
                                new AlarmEntry(num, childID, childName,
                                        ""+ (sb.getProgress()*RADIUS_STEP + INIT_RADIUS), 0,
                                        typeAlarm, true, false, isMuteAlarm, selectedRingtone));

                        store.setAlarms(alarms);
                        Intent myIntent = new Intent(getActivity(),
                                AlarmZones.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myIntent);
                        getActivity().finish();
                    } else {
                        saveAlarmOnServerError();
                    }
                }

                @Override
                public void onFailure(Call<validationerrors> call, Throwable t) {
                    progressDialog.dismiss();
                    saveAlarmOnServerError();
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
            saveAlarmOnServerError();
        }
    }

    private void saveAlarmOnServerError() {
        Toast.makeText(getContext(),
                R.string.error_contact_support,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The completion listener is detached first so it cannot run against a released player;
     * setting mp to null makes repeat calls do nothing.
     */
    private void cleanPlayer() {
        if (mp != null) {
            mp.setOnCompletionListener(null);

            mp.reset();
            mp.release();

            mp = null;
        }
    }

    /**
     * Always leaves the play button idle and a fresh player for selectedRingtone, so it serves
     * both to stop a preview and to switch tones.
     */
    private void resetPlayer() {
        isPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        isPlay.setTag(null);
        cleanPlayer();

        if(selectedRingtone == 1) {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone2);
        }
        else if(selectedRingtone == 2) {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone3);
        }
        else if(selectedRingtone == 3) {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone4);

        }
        else if(selectedRingtone == 4) {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone5);

        }
        else if(selectedRingtone == 5) {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone6);
        }
        else if(selectedRingtone == 6) {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone7);

        }
        else  {
            mp = MediaPlayer.create(getActivity(), R.raw.alarm_tone1);
        }

        // When a preview ends on its own, the icon and tag go back to idle so the next tap starts
        // it again.
        mp.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                isPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                isPlay.setTag(null);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }


    /**
     * Draws the circle from current seek bar progress, so an edited alarm shows its stored radius
     * once the map is ready.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        drawMarker(home);
        circle = mMap.addCircle(new CircleOptions()
                .center(new LatLng(home.latitude, home.longitude))
                .radius(sb.getProgress()*RADIUS_STEP + INIT_RADIUS)
                .strokeColor(Color.argb(0, 0, 173, 239))
                .strokeWidth(3)
                .fillColor(Color.argb(50, 0, 173, 239)));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(home.latitude, home.longitude),
                getZoomLevel(circle)));
    }

    public void drawMarker(LatLng home) {
        // clear() removes every earlier marker and circle before the home marker is added.
        mMap.clear();

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_home);
        MarkerOptions homeMarker = new MarkerOptions()
                .position(home).title("Home")
                .anchor(.5f, .5f)
                .icon(icon).flat(true);
        mMap.addMarker(homeMarker);
        // Moves instantly to zoom 16; the animated zoom from the caller then adjusts to the
        // circle.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, 16));
    }

    /**
     * Pads the radius by half, divides by 500 and takes the log base 2 from 16: 100 m gives
     * 150/500 = 0.3, 16+1.74 = 17.74, truncated to 17; 500 m gives 750/500 = 1.5, 16-0.58 = 15.42,
     * giving 15. A null circle gives 11.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 11;
        if (circle != null){
            double radius = circle.getRadius();
            radius = radius + radius / 2;
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the host as listener only when the context is an Activity, and casts it to
        // FragmentActivity.
        if (context instanceof Activity){
            listener = (FragmentActivity) context;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the preview player when the fragment is destroyed.
        cleanPlayer();
        super.onDestroy();
    }
}
