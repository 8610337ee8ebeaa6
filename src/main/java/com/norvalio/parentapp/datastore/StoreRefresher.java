/*
 * Fetches the student list with the token held by the Store and merges a 200 reply into the local
 * Store: notification settings, student entries, pick-up and drop-off locations with their alarms,
 * and the set of active trips. refresh runs the request on the io scheduler and delivers results
 * on the main thread. There onNext records the Response on the CallBack and either merges it
 * through processSuccess or passes the status code to one of the CallBack's handlers.
 * processSuccess reads five maps from the Store, edits them, rebuilds the active trips, writes all
 * six maps back and only then calls onSuccess. CallBack's default handlers show toasts unless
 * showTaost returns false.
 */
package com.norvalio.parentapp.datastore;

import android.util.Log;
import android.widget.Toast;

import com.norvalio.parentapp.App;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.common.DateUtils;
import com.norvalio.parentapp.data.model.Items;
import com.norvalio.parentapp.data.model.Student;
import com.norvalio.parentapp.data.remote.ApiUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StoreRefresher {
    public static final String TAG = "DataManager";

    /**
     * Callers see the outcome only through callBack, since the method returns right after
     * subscribing and nothing is retried. In RxJava 1 a reply is followed by onNext and then
     * onCompleted, while a failure calls onError with no onCompleted, so onComplete runs after the
     * status handlers of a reply but not after a failure.
     */
    public static void refresh(final CallBack callBack) {

        Log.i(TAG, "START REFRESH");

        Store store = Store.getInstance(App.getContext());

        // The token is read once per refresh, so a token changed while the request is in flight
        // does not affect this call.
        String token = store.getToken();

        // Clear api response
        callBack.response = null;

        // Because response was cleared just above, getResponse returns null until onNext stores
        // the new reply, and it stays null if the request fails.
        ApiUtils.getAPIService().getListStudents(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<Student>>() {
                    // In each of the three callbacks, exceptions thrown by the caller's handlers
                    // are caught and only logged, so they never leave the subscriber.
                    @Override
                    public void onCompleted() {
                        try {
                            callBack.onComplete();
                        } catch (Throwable e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            callBack.onException(e);
                        } catch (Throwable ex) {
                            Log.e(TAG, ex.getMessage());
                        }
                    }

                    // The try block also covers processSuccess, so a merge that throws part way
                    // skips the rest of that method, including onSuccess, and onCompleted still
                    // follows.
                    @Override
                    public void onNext(Response<Student> post) {

                        // Stored before dispatch so every handler, onUnkown in particular, can
                        // read the status code and message through response.
                        callBack.response = post;
                        try {
                            // Only 200 counts as success, and any code without its own branch,
                            // including other 2xx codes such as 204, ends in onUnkown. With
                            // Retrofit's Response wrapper, HTTP error statuses arrive here and not
                            // in onError.
                            if (post.code() == 200) {
                                processSuccess(post, callBack);
                            } else if (post.code() == 400) {
                                callBack.onBadRequestError();
                            } else if (post.code() == 401) {
                                callBack.onAuthenticationError();
                            } else if (post.code() == 404) {
                                callBack.onNotFoundError();
                            } else if (post.code() == 405) {
                                callBack.onInvalidMethodError();
                            } else if (post.code() == 422) {
                                callBack.onDataValidationError();
                            } else if (post.code() == 429) {
                                callBack.onServerBusyError();
                            } else if (post.code() == 500) {
                                callBack.onInternalServerError();
                            } else {
                                callBack.onUnkown();
                            }
                        } catch (Throwable ex) {
                            Log.e(TAG, ex.getMessage());
                        }
                    }
                });
    }

    /**
     * Merges one successful reply into the store. Alarms, students and notification settings are
     * loaded and updated in place, and so are pick-up and drop-off locations, so a location the
     * reply no longer has takes its alarm with it. Active trips are rebuilt from this reply alone.
     */
    private static void processSuccess(Response<Student> post, CallBack callBack) {
        Store store = Store.getInstance(App.getContext());

        try {
            // A ParseException is only printed, so a server-time header that fails to parse does
            // not stop the merge.
            DateUtils.getInstance().setServerTime(post.headers().get("X-Server-Time"), post.headers().get("X-Server-Time-Zone"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each item drives one pass of the loop below. An empty list leaves students, locations
        // and alarms as stored, writes an empty active-trip map and prunes every notification
        // setting.
        List<Items> childs = post.body().getItems();

        // These five maps are loaded from the store and carry entries over from earlier
        // refreshes. The maps created below start empty.
        HashMap<String, AlarmEntry> alarms = store.getAlarms();
        HashMap<String, StudentEntry> students = store.getStudents();
        HashMap<String, LocationEntry> dropLocations = store.getDropLocations();
        HashMap<String, LocationEntry> pickLocations = store.getPickLocations();
        HashMap<String, TripEntry> activeTrips = new HashMap<>();
        HashMap<Integer, ArrayList<String>> notificationSettings = store.getNotificationsSettings();
        // Ids seen in this reply, used after the loop to drop the settings of students no longer
        // listed.
        ArrayList<Integer> newIDs = new ArrayList<>();

        for (int i = 0; i < childs.size(); i++) {
            Items child = childs.get(i);

            newIDs.add(child.getId());

            // notificationsSettings
            {
                // Each list holds the first name at index 0, the id as text at index 1 and flag
                // strings at indexes 2 to 15, 16 entries in all.
                ArrayList<String> notificationsSetting;

                if (notificationSettings.containsKey(child.getId())) {
                    notificationsSetting = notificationSettings.get(child.getId());
                    // For a known student only the name is refreshed, so the id and any flags
                    // changed since stay as stored.
                    notificationsSetting.set(0, child.getFirstName());
                } else {
                    notificationsSetting = new ArrayList<>();
                    notificationsSetting.add(child.getFirstName());
                    notificationsSetting.add(child.getId() + "");
                    // Settings from position 2 on default to enabled, except 7, 11 and 13
                    for (int l = 2; l < 16; l++)
                    {
                        // Trace: l runs from 2 to 15 and adds 14 flags, where positions 7, 11 and
                        // 13 get "false" and the other 11 get "true".
                        if (l == 7 || l == 11 || l == 13) {
                            notificationsSetting.add("false");
                        } else {
                            notificationsSetting.add("true");
                        }
                    }
                }

                notificationSettings.put(child.getId(), notificationsSetting);
            }

            // Students
            {
                // Students are keyed by the id as a string, while notification settings use the
                // integer id.
                if (students.containsKey(child.getId()+"")) {
                    // Updating in place keeps image and absenceClearDate, which are not taken from
                    // the reply.
                    StudentEntry studentEntry = students.get(child.getId() + "");
                    studentEntry.name = child.getFirstName();
                    studentEntry.schoolName = child.getSchool().getName();
                    studentEntry.grade = child.getGrade() + "";
                    studentEntry.gender = child.getGender() + "";
                    studentEntry.className = child.getClassName();
                    studentEntry.Status = child.getTrip().getStudentStatus() + "";
                    studentEntry.ArrivedOn = child.getTrip().getArrivedOn(); // Can be null.
                } else {
                    // A new entry starts with an empty image and absenceClearDate, and its
                    // arrived-on value may be null here too.
                    StudentEntry studentEntry = new StudentEntry(child.getId() + "",
                            child.getFirstName(), child.getSchool().getName(), "", child.getGrade() + "",
                            child.getGender() + "", "", child.getTrip().getStudentStatus() + "", child.getTrip().getArrivedOn(),
                            child.getClassName() + "");
                    students.put(child.getId() + "", studentEntry);
                }
            }

            // pickLocation
            {
                // The location is replaced on every refresh with the reply's coordinates, while an
                // existing alarm is kept. Type 1 marks pickup alarms and type 2 drop-off alarms.
                if (child.getPickupLocation() != null) {
                    LocationEntry pickLocation = new LocationEntry(child.getId() + "", "",
                            child.getPickupLocation().getLatitude(), child.getPickupLocation().getLongitude(), 0);
                    pickLocations.put(child.getId() + "", pickLocation);

                    boolean found = false;
                    // Linear scan over all alarms for a pickup alarm of this student. Only its
                    // presence matters, so the loop stops at the first match.
                    for (Iterator<Map.Entry<String, AlarmEntry>> iterator = alarms.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, AlarmEntry> entry = iterator.next();

                        if (entry.getValue().studentID == child.getId() && entry.getValue().type == 1) // pickup
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // The new alarm is keyed by the next store sequence as text, and the same
                        // number is handed to AlarmEntry as its first argument.
                        long nextSeq = store.nextSequence();

                        AlarmEntry alarm = new AlarmEntry(nextSeq, child.getId(), child.getFirstName(), "500", 0,
                                1, true, false, false, 0);
                        alarms.put(nextSeq + "", alarm);
                    }


                } else {
                    // Alarms are deleted only when a stored pickup location existed, so a student
                    // with pickup alarms but no stored location keeps them.
                    if (pickLocations.containsKey(child.getId() + "")) {
                        pickLocations.remove(child.getId() + "");

                        // The iterator's remove deletes entries during the walk without a
                        // ConcurrentModificationException. Unlike the search above, this walk does
                        // not stop at the first match, so every pickup alarm of the student goes.
                        for (Iterator<Map.Entry<String, AlarmEntry>> iterator = alarms.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, AlarmEntry> entry = iterator.next();

                            if (entry.getValue().studentID == child.getId() && entry.getValue().type == 1) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }

            // dropLocations
            {
                // Mirrors the pickup block, using type 2 and the drop-off map.
                if (child.getDropOffLocation() != null) {
                    LocationEntry dropLocation = new LocationEntry(child.getId() + "", "",
                            child.getDropOffLocation().getLatitude(), child.getDropOffLocation().getLongitude(), 0);
                    dropLocations.put(child.getId() + "", dropLocation);

                    boolean found = false;
                    for (Iterator<Map.Entry<String, AlarmEntry>> iterator = alarms.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, AlarmEntry> entry = iterator.next();

                        if (entry.getValue().studentID == child.getId() && entry.getValue().type == 2) // dropoff
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        long nextSeq = store.nextSequence();

                        AlarmEntry alarm = new AlarmEntry(nextSeq, child.getId(), child.getFirstName(), "500", 0,
                                2, true, false, false, 0);
                        alarms.put(nextSeq + "", alarm);
                    }
                } else {
                    if (dropLocations.containsKey(child.getId() + "")) {
                        dropLocations.remove(child.getId() + "");

                        for (Iterator<Map.Entry<String, AlarmEntry>> iterator = alarms.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, AlarmEntry> entry = iterator.next();

                            if (entry.getValue().studentID == child.getId() && entry.getValue().type == 2) // dropoff
                            {
                                iterator.remove();
                            }
                        }
                    }
                }
            }

            // A trip stays active while it isn't completed and the student status is 1 or 6
            {
                // && binds tighter than ||, so the test reads as "completed, or status neither 1
                // nor 6". Example: status 6 with completedOn null gives an active trip, status 1
                // with completedOn set does not, and status 3 never does.
                if ((child.getTrip().getCompletedOn() != null && !child.getTrip().getCompletedOn().isEmpty()) || child.getTrip().getStudentStatus() != 1 && child.getTrip().getStudentStatus() != 6) {
                    // activeTrips starts empty on every run, so this removal only takes effect
                    // when the reply lists the same student id twice.
                    if (activeTrips.containsKey(child.getId() + "")) {
                        activeTrips.remove(child.getId() + "");
                    }
                } else {
                    // Keyed by student id, so a student has at most one active trip. The entry
                    // stores the trip id and its direction.
                    TripEntry tripEntry = new TripEntry(child.getTrip().getId() + "",
                            child.getId() + "", child.getTrip().getDirection());
                    activeTrips.put(child.getId() + "", tripEntry);
                }
            }
        }

        // To remove non valid settings of students
        {
            // Students dropped from the reply lose only their notification settings here, while
            // their student, location and alarm entries stay in the store. The scan runs only when
            // the map has more entries than ids seen. Example: 3 stored settings and a reply with
            // ids 4 and 7 give 3 > 2, and the one key outside newIDs is removed.
            if (notificationSettings.size() > newIDs.size()) {
                for (Iterator<Map.Entry<Integer, ArrayList<String>>> iter = notificationSettings.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<Integer, ArrayList<String>> settingEntry = iter.next();
                    if (!newIDs.contains(settingEntry.getKey()))
                        iter.remove();
                }
            }
        }

        // All six maps are written before onSuccess, so the callback reads the merged state from
        // the store.
        store.setAlarms(alarms);
        store.setStudents(students);
        store.setPickLocations(pickLocations);
        store.setDropLocations(dropLocations);
        store.setActiveTrips(activeTrips);
        store.setNotificationsSettings(notificationSettings);

        callBack.onSuccess();
    }

    /**
     * Receives the outcome of refresh on the main thread. Subclasses must supply onComplete and
     * onSuccess, and the handlers that show a toast check showTaost first.
     */
    public static abstract class CallBack {
        /**
         * Set by refresh, and null from the start of a request until a reply arrives.
         */
        protected Response response;

        public abstract void onComplete();

        public abstract void onSuccess();

        /**
         * Override to return false to silence the default toasts of the handlers below.
         */
        public boolean showTaost() {
            return true;
        }

        public Response getResponse() {
            return response;
        }

        public void onAuthenticationError() {
            if (showTaost())
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
        }

        public void onBadRequestError() {
            if (showTaost())
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.bad_request), Toast.LENGTH_SHORT).show();
        }

        public void onDataValidationError() {
            if (showTaost())
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.there_is_a_conflict_in_the_entered_dates), Toast.LENGTH_SHORT).show();
        }

        public void onNotFoundError() {
            if (showTaost())
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        public void onInvalidMethodError() {
            if (showTaost())
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.error_contact_support), Toast.LENGTH_SHORT).show();
        }

        public void onServerBusyError() {
            if (showTaost()) {
            }

        }

        public void onInternalServerError() {
            if (showTaost())
                Toast.makeText(App.getContext(), App.getContext().getString(R.string.internal_server_error), Toast.LENGTH_SHORT).show();
        }

        public void onException(Throwable e) {
            if (showTaost()) {
            }
        }

        /**
         * Shows the raw status code and message, such as "503 Service Unavailable", as a long
         * toast. It relies on response having been set in onNext before the call.
         */
        public void onUnkown() {
            if (showTaost())
                Toast.makeText(App.getContext(), response.code() + " " + response.message(), Toast.LENGTH_LONG).show();
        }
    }
}
