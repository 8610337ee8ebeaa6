/*
 * Stores one active trip, with its trip id, student id and direction, and converts it to and from
 * JSON for persistence.
 */
package com.norvalio.parentapp.datastore;

import org.json.JSONException;
import org.json.JSONObject;

public class TripEntry implements IEntry {
    public String id;
    public String studentID;
    public int type; // direction

    public TripEntry(String id, String studentID, int type) {
        this.id = id;
        this.studentID = studentID;
        this.type = type;
    }

    public TripEntry(JSONObject jsonEntry) throws JSONException {
        fromJson(jsonEntry);
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // The id field is saved under the key tripID, and getInt throws JSONException if type is
        // missing or not numeric.
        this.id = json.getString("tripID");
        this.studentID = json.getString("studentID");
        this.type = json.getInt("type");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonEntry = new JSONObject();
        jsonEntry.put("tripID", id);
        jsonEntry.put("studentID", studentID);
        jsonEntry.put("type", type);
        return jsonEntry;
    }
}
