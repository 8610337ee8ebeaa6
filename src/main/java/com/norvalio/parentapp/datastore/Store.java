/*
 * Keeps the app's local state in one SharedPreferences file: the token, the selected student,
 * language and service settings, and collections of students, trips, locations, alarms and
 * notifications. Entry collections are stored as a JSON array under one key and rebuilt through
 * IEntry, keyed by a named field of each entry, while notification maps go through Gson wrapper
 * classes. Each read parses the stored text again into a new map, so changes reach storage only
 * through the matching setter. listen exposes changes, and notifyRefresh makes one on demand.
 */
package com.norvalio.parentapp.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norvalio.parentapp.customdatatype.History;
import com.norvalio.parentapp.customdatatype.MapPendingWrapper;
import com.norvalio.parentapp.customdatatype.MapWrapper;
import com.norvalio.parentapp.customdatatype.MapWrapperSettings;
import com.norvalio.parentapp.service.NorvalioServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper over the "norvalio" SharedPreferences file. Every setter uses commit(), which writes
 * synchronously on the calling thread; its success result is not checked.
 */
public class Store {
    private static final String TAG = "NORVALIO_SHARED_DATA";
    /**
     * One Store per application context: every activity and service of the app shares it, and no
     * activity or service context is kept.
     */
    private static HashMap<Context, Store> instances = new HashMap<>();
    private SharedPreferences _sharedPref;

    private Store(Context context) {
        this._sharedPref = context.getSharedPreferences("norvalio", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static Store getInstance(Context context) {
        // Swapping in the application context before the lookup makes every activity or service
        // resolve to the same key, and the first call for that context creates the Store.
        context = context.getApplicationContext();
        if (!instances.containsKey(context))
            instances.put(context, new Store(context));

        return instances.get(context);
    }


    public String getToken() {
        // Returns "" when no token was saved, never null.
        return this._sharedPref.getString("token", "");
    }

    public void setToken(String token) {
        this._sharedPref.edit().putString("token", token).commit();
    }

    public String getSelectedStudentID() {
        return this._sharedPref.getString("selectedStudentID", "");
    }

    public StudentEntry getSelectedStudent() {
        String studentID = getSelectedStudentID();
        // null both when no student is selected and when the saved id no longer matches any stored
        // student.
        return studentID.isEmpty() ? null : getStudent(studentID);
    }

    public void setSelectedStudentID(String selectedStudentID) {
        this._sharedPref.edit().putString("selectedStudentID", selectedStudentID).commit();
    }

    public HashMap<String, StudentEntry> getStudents() {
        // Keyed by each stored entry's "id" field, not by whatever key was used when saving.
        return getEntries(StudentEntry.class, "students", this._sharedPref, "id");
    }

    public void setStudents(HashMap<String, StudentEntry> students) {
        setEntries("students", students, this._sharedPref);
    }

    public StudentEntry getStudent(String id) {
        HashMap<String, StudentEntry> students = getStudents();

        // Parses the whole students array on every call, so looking up many ids costs a full parse
        // each time.
        return students.containsKey(id) ? students.get(id) : null;
    }

    public void updateStudent(StudentEntry student) {
        HashMap<String, StudentEntry> students = getStudents();
        // A stored entry with the same id is replaced, a new id is added, and the whole collection
        // is written back.
        students.put(student.id, student);
        setStudents(students);
    }

    public HashMap<Integer, ArrayList<History>> getNotifications() {
        String json = getNotificationsMap();
        HashMap<Integer, ArrayList<History>> notifications = new HashMap<>();

        // With nothing saved yet, the result is an empty map and Gson is not called on an empty
        // string.
        if (!json.isEmpty()) {
            Gson gson = new Gson();

            MapWrapper wrapper = gson.fromJson(json, MapWrapper.class);
            notifications = wrapper.getMyMap();
        }

        return notifications;
    }

    public void setNotifications(HashMap<Integer, ArrayList<History>> notifications) {

        MapWrapper wrapper = new MapWrapper();
        Gson gson = new Gson();
        // Gson writes the map's Integer keys as JSON strings and turns them back into Integers
        // when getNotifications reads through MapWrapper.
        wrapper.setMyMap(notifications);
        String json = gson.toJson(wrapper);

        setNotificationsMap(json);
    }

    private String getNotificationsMap() {
        return this._sharedPref.getString("notificationsMap", "");
    }

    private void setNotificationsMap(String notificationsMap) {
        this._sharedPref.edit().putString("notificationsMap", notificationsMap).commit();
    }


    /**
     * Same scheme as getNotifications, under its own key and wrapper, mapping an Integer to an
     * Integer.
     */
    public HashMap<Integer, Integer> getPendingNotifications() {
        String json = getPendingNotificationsMap();
        HashMap<Integer, Integer> notifications = new HashMap<>();

        if (!json.isEmpty()) {
            Gson gson = new Gson();

            MapPendingWrapper wrapper = gson.fromJson(json, MapPendingWrapper.class);
            notifications = wrapper.getMyMap();
        }

        return notifications;
    }

    public void setPendingNotifications(HashMap<Integer, Integer> notifications) {

        MapPendingWrapper wrapper = new MapPendingWrapper();
        Gson gson = new Gson();
        wrapper.setMyMap(notifications);
        String json = gson.toJson(wrapper);

        setPendingNotificationsMap(json);
    }

    private String getPendingNotificationsMap() {
        return this._sharedPref.getString("pendingNotificationsMap", "");
    }

    private void setPendingNotificationsMap(String notificationsMap) {
        this._sharedPref.edit().putString("pendingNotificationsMap", notificationsMap).commit();
    }

    public HashMap<Integer, ArrayList<String>> getNotificationsSettings() {
        String json = getNotificationsSettingsMap();
        HashMap<Integer, ArrayList<String>> notifications = new HashMap<>();

        if (!json.isEmpty()) {
            Gson gson = new Gson();

            MapWrapperSettings wrapper = gson.fromJson(json, MapWrapperSettings.class);
            notifications = wrapper.getMyMap();
        }

        return notifications;
    }

    public void setNotificationsSettings(HashMap<Integer, ArrayList<String>> notifications) {
        MapWrapperSettings wrapper = new MapWrapperSettings();
        Gson gson = new Gson();
        wrapper.setMyMap(notifications);
        String json = gson.toJson(wrapper);

        setNotificationsSettingsMap(json);
    }

    private String getNotificationsSettingsMap() {
        return this._sharedPref.getString("notificationsSettingsMap", "");
    }

    private void setNotificationsSettingsMap(String notificationsMap) {
        this._sharedPref.edit().putString("notificationsSettingsMap", notificationsMap).commit();
    }


    public String getLanguage() {
        // Defaults to "en" until setLanguage stores another code.
        return this._sharedPref.getString("language", "en");
    }

    public void setLanguage(String language) {
        this._sharedPref.edit().putString("language", language).commit();
    }

    public HashMap<String, TripEntry> getActiveTrips() {
        // Keyed by each trip's "studentID" field, so two stored trips for the same student
        // collapse into whichever is read last.
        return getEntries(TripEntry.class, "activeTrips", this._sharedPref, "studentID");
    }

    public void setActiveTrips(HashMap<String, TripEntry> activeTrips) {
        setEntries("activeTrips", activeTrips, this._sharedPref);
    }

    public HashMap<String, LocationEntry> getPickLocations() {
        // Pick, drop and bus locations use three separate keys but the same LocationEntry shape
        // and studentID keying.
        return getEntries(LocationEntry.class, "pickLocations", this._sharedPref, "studentID");
    }

    public void setPickLocations(HashMap<String, LocationEntry> pickLocations) {
        setEntries("pickLocations", pickLocations, this._sharedPref);
    }

    public HashMap<String, LocationEntry> getDropLocations() {
        return getEntries(LocationEntry.class, "dropLocations", this._sharedPref, "studentID");
    }

    public void setDropLocations(HashMap<String, LocationEntry> dropLocations) {
        setEntries("dropLocations", dropLocations, this._sharedPref);
    }

    public HashMap<String, LocationEntry> getBusLocations() {
        return getEntries(LocationEntry.class, "busLocations", this._sharedPref, "studentID");
    }

    public void setBusLocations(HashMap<String, LocationEntry> busLocations) {
        setEntries("busLocations", busLocations, this._sharedPref);
    }

    public HashMap<String, AlarmEntry> getAlarms() {
        return getEntries(AlarmEntry.class, "alarms", this._sharedPref, "id");
    }

    public void setAlarms(HashMap<String, AlarmEntry> alarms) {
        setEntries("alarms", alarms, this._sharedPref);
    }

    public HashMap<String, ServiceAlarmEntry> getServiceAlarms() {
        // Rebuilt through ServiceAlarmEntry's JSONObject constructor, so each stored object also
        // needs fired and didExit; one without them maps to null.
        return getEntries(ServiceAlarmEntry.class, "serviceAlarms", this._sharedPref, "id");
    }

    public void setServiceAlarms(HashMap<String, ServiceAlarmEntry> serviceAlarmEntries) {
        setEntries("serviceAlarms", serviceAlarmEntries, this._sharedPref);
    }

    /**
     * Returns the stored value plus one, so the first call returns 1. synchronized serializes
     * calls on the app's one Store.
     */
    public synchronized long nextSequence() {
        long sequence = this._sharedPref.getLong("sequence", 0) + 1;
        // The new value is committed before it is returned, so a later call continues from it even
        // after a restart.
        this._sharedPref.edit().putLong("sequence", sequence).commit();

        return sequence;
    }

    /**
     * Builds each value by calling the type's public JSONObject constructor through reflection and
     * keys it by the entry's field named by id, read as text.
     */
    private static <T> HashMap<String, T> getEntries(Class<T> type, String item, SharedPreferences sharedPreferences, String id) {
        HashMap<String, T> entries = new HashMap<>();

        try {
            String strEntries = sharedPreferences.getString(item, "");
            if (!strEntries.isEmpty()) {
                JSONArray jEntries = new JSONArray(strEntries);
                for (int i = 0; i < jEntries.length(); i++) {
                    JSONObject jEntry = jEntries.getJSONObject(i);

                    T entry = null;
                    try {
                        // If construction throws, the error is only logged, and the entry's key
                        // still goes into the map with a null value.
                        entry = type.getConstructor(JSONObject.class).newInstance(jEntry);
                    } catch (Exception error) {
                        Log.e(TAG, "Initialization error for " + item + " entries: " + error.getMessage());
                    }

                    // A missing key field or a malformed array raises JSONException, which ends
                    // the whole read but still returns the entries parsed before it; a repeated
                    // key keeps the later entry.
                    entries.put(jEntry.getString(id), entry);
                }
            }
        } catch (JSONException error) {
            Log.e(TAG, "JSON error getting " + item + " entries: " + error.getMessage());
        }

        return entries;
    }

    /**
     * Only the values are written; keys are rebuilt on read from each entry's own field, so an
     * alarm with id 5 saved under key "x" comes back under "5".
     */
    private static <T extends IEntry> void setEntries(String item, HashMap<String, T> entries, SharedPreferences sharedPreferences) {
        JSONArray jEntries = new JSONArray();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        try {
            for (Map.Entry<String, T> entry : entries.entrySet()) {
                jEntries.put(entry.getValue().toJson());
            }
            editor.putString(item, jEntries.toString()).commit();
        } catch (JSONException error) {
            Log.e(TAG, "JSON error setting " + item + " entries: " + error.getMessage());
            // A failure stores "" rather than a partial array, and getEntries reads that back as
            // an empty map.
            editor.putString(item, "").commit();
        }
    }

    /**
     * Writes a fresh random number as text under "refresh"; because the stored value changes,
     * listeners added through listen see a change of that key, which carries no data of its own.
     */
    public void notifyRefresh() {
        SharedPreferences.Editor editor = this._sharedPref.edit();
        String origVal = this._sharedPref.getString("refresh", "");
        String newVal;
        do {
            newVal = "" + Math.random();

        } while (origVal == newVal);
        editor.putString("refresh", newVal).commit();
    }

    public int getServiceMode() {
        // Without a saved value the service mode is NorvalioServices.MODE_PASSIVE.
        return this._sharedPref.getInt("serviceMode", NorvalioServices.MODE_PASSIVE);
    }

    public void setServiceMode(int serviceMode) {
        this._sharedPref.edit().putInt("serviceMode", serviceMode).commit();
    }

    public boolean getSkipProtectedApps() {
        return this._sharedPref.getBoolean("skipProtectedApps", false);
    }

    public void setSkipProtectedApps(boolean skipProtectedApps) {
        this._sharedPref.edit().putBoolean("skipProtectedApps", skipProtectedApps).commit();
    }

    public void listen(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds listeners only weakly, so the caller keeps its own reference for
        // callbacks to arrive and passes the same instance to unlisten.
        this._sharedPref.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unlisten(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this._sharedPref.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
