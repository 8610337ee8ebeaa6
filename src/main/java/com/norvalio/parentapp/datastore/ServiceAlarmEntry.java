/*
 * AlarmEntry with two extra flags, fired and didExit, which Store saves and restores with the rest
 * of the alarm. update copies a newer AlarmEntry's settings in while keeping this entry's identity
 * and flags, and isValid checks the alarm against the map of active trips.
 */
package com.norvalio.parentapp.datastore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAlarmEntry extends AlarmEntry {
    public boolean fired = false;
    public boolean didExit = false;

    public ServiceAlarmEntry(long id, int studentID, String studentName, String meters, final int metersOnly, int type, boolean on, boolean repeat, boolean mute, int sound, boolean fired, boolean didExit) {
        super(id, studentID, studentName, meters, metersOnly, type, on, repeat, mute, sound);
        this.fired = fired;
        this.didExit = didExit;
    }

    /**
     * fired and didExit start false through their initializers, since an AlarmEntry carries
     * neither.
     */
    public ServiceAlarmEntry(AlarmEntry entry) {
        super(entry);
    }

    /**
     * The second fromJson is needed: super(data) already runs this class's fromJson, but the
     * initializers for fired and didExit run after the super constructor returns and reset both to
     * false.
     */
    public ServiceAlarmEntry(JSONObject data) throws JSONException {
        super(data);
        fromJson(data);
    }

    /**
     * id, studentID, studentName, fired and didExit are left as they are.
     */
    public void update(AlarmEntry entry) {
        this.meters = entry.meters;
        this.metersOnly = entry.metersOnly;
        this.type = entry.type;
        this.on = entry.on;
        this.repeat = false;
        this.mute = entry.mute;
        this.sound = entry.sound;
    }

    @Override
    public void fromJson(JSONObject data) throws JSONException {
        super.fromJson(data);
        this.fired = data.getBoolean("fired");
        this.didExit = data.getBoolean("didExit");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject data = super.toJson();
        data.put("fired", this.fired);
        data.put("didExit", this.didExit);

        return data;
    }

    @Override
    public String toString() {
        return "ServiceAlarmEntry{" +
                "id=" + id +
                ", studentID=" + studentID +
                ", studentName='" + studentName + '\'' +
                ", meters='" + meters + '\'' +
                ", metersOnly=" + metersOnly +
                ", type=" + type +
                ", on=" + on +
                ", repeat=false" +
                ", mute=" + mute +
                ", sound=" + sound +
                ", fired=" + fired +
                ", didExit=" + didExit +
                '}';
    }

    /**
     * The int studentID becomes a string key (42 becomes "42") to match the string keys of
     * Store.getActiveTrips, and the alarm counts only while it is on and its type equals that
     * trip's type.
     */
    public boolean isValid(HashMap<String, TripEntry> activeTrips) {
        return this.on && activeTrips.containsKey("" + this.studentID) && this.type == activeTrips.get("" + this.studentID).type;
    }
}
