/*
 * Settings of one alarm tied to a student, kept in Store as JSON and rebuilt through the
 * JSONObject constructor, which Store calls by reflection. All three constructors and fromJson
 * leave repeat false, and toJson always writes false, so the flag reads back false whatever a
 * caller or the stored data held.
 */
package com.norvalio.parentapp.datastore;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmEntry implements IEntry {
    /**
     * id is written as a JSON number, and Store.getAlarms reads it back with getString, so an
     * alarm with id 12 lands under the map key "12".
     */
    public long id;
    public int studentID;
    public String studentName;
    /**
     * meters is kept as text beside metersOnly as a number, and nothing here ties the two values
     * together.
     */
    public String meters;
    public int metersOnly;
    public int type;
    public boolean on;
    public boolean repeat;
    public boolean mute;
    public int sound;

    public AlarmEntry(long id, int studentID, String studentName, String meters, int metersOnly, int type, boolean on, boolean repeat, boolean mute, int sound) {
        this.id = id;
        this.studentID = studentID;
        this.studentName = studentName;
        this.meters = meters;
        this.metersOnly = metersOnly;
        this.type = type;
        this.on = on;
        // Repeating alarms are not supported; repeat is always off.
        this.repeat = false;
        this.mute = mute;
        this.sound = sound;
    }

    /**
     * Field-by-field copy, so the copy and src share the same immutable String instances.
     */
    public AlarmEntry(AlarmEntry src) {
        this.id = src.id;
        this.studentID = src.studentID;
        this.studentName = src.studentName;
        this.meters = src.meters;
        this.metersOnly = src.metersOnly;
        this.type = src.type;
        this.on = src.on;
        this.repeat = false;
        this.mute = src.mute;
        this.sound = src.sound;
    }

    public AlarmEntry(JSONObject data) throws JSONException {
        fromJson(data);
    }

    @Override
    public void fromJson(JSONObject data) throws JSONException {
        this.id = data.getLong("id");
        this.studentID = data.getInt("studentID");
        this.studentName = data.getString("studentName");
        this.meters = data.getString("meters");
        this.metersOnly = data.getInt("metersOnly");
        this.type = data.getInt("type");
        this.mute = data.getBoolean("mute");
        this.on = data.getBoolean("on");
        this.repeat = false;
        this.sound = data.getInt("sound");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("id", this.id);
        data.put("studentID", this.studentID);
        data.put("studentName", this.studentName);
        data.put("meters", this.meters);
        data.put("metersOnly", this.metersOnly);
        data.put("type", this.type);
        data.put("mute", this.mute);
        data.put("on", this.on);
        data.put("repeat", false);
        data.put("sound", this.sound);

        return data;
    }

    @Override
    public String toString() {
        return "AlarmEntry{" +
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
                '}';
    }
}
