/*
 * One stored point tied to a student and a trip, with an accuracy figure, kept by Store as JSON
 * through IEntry and handed to the map as a LatLng.
 */
package com.norvalio.parentapp.datastore;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEntry implements IEntry {
    /**
     * studentID is the field Store keys the pick, drop and bus location maps by, so each of those
     * maps holds at most one location per student.
     */
    public String studentID;
    public String tripID;
    public double latitude;
    public double longitude;
    public double accuracy;

    public LocationEntry(String studentID, String tripID, double latitude, double longitude, double accuracy) {
        this.studentID = studentID;
        this.tripID = tripID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public LocationEntry(JSONObject data) throws JSONException {
        fromJson(data);
    }

    @Override
    public void fromJson(JSONObject data) throws JSONException {
        this.studentID = data.getString("studentID");
        this.tripID = data.getString("tripID");
        this.longitude = data.getDouble("longitude");
        this.latitude = data.getDouble("latitude");
        this.accuracy = data.getDouble("accuracy");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("studentID", this.studentID);
        data.put("tripID", this.tripID);
        data.put("longitude", this.longitude);
        data.put("latitude", this.latitude);
        data.put("accuracy", this.accuracy);

        return data;
    }

    /**
     * LatLng takes latitude first, and its constructor clamps latitude to -90..90 and wraps
     * longitude into the -180..180 range.
     */
    public LatLng getMapLocation() {
        return new LatLng(latitude, longitude);
    }
}
