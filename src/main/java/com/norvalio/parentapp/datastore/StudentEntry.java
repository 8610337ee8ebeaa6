/*
 * Holds one student's cached profile and trip state as strings and converts it to and from a
 * JSONObject with fixed keys, so the store can persist it. fromJson reads every key with
 * getString, which throws JSONException when a key is absent, so a stored object must carry all
 * ten keys to load.
 */
package com.norvalio.parentapp.datastore;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentEntry implements IEntry
{
    public String id;

    public String name;
    public String schoolName;
    public String image; // path

    public String grade;
    public String gender;

    public String absenceClearDate;
    public String Status;
    public String ArrivedOn;
    public String className;


    /**
     * The argument order differs from the field order: status and Arrivedon come before className.
     */
    public StudentEntry(String id, String name, String schoolName, String imagePath, String grade, String gender, String absenceClearDate, String status, String Arrivedon, String className) {
        this.id = id;
        this.name = name;
        this.schoolName = schoolName;
        this.image = imagePath;
        this.grade = grade;
        this.gender = gender;
        this.absenceClearDate = absenceClearDate;
        this.Status = status;
        this.ArrivedOn = Arrivedon;
        this.className = className;
    }

    /**
     * Loads through fromJson, so the same key rules apply as when reading stored data.
     */
    public StudentEntry(JSONObject jsonEntry) throws JSONException {
        this.fromJson(jsonEntry);
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        this.name = json.getString("name");
        this.schoolName = json.getString("schoolName");
        this.image = json.getString("image");

        this.grade = json.getString("grade");
        this.gender = json.getString("gender");

        this.absenceClearDate = json.getString("absenceClearDate");
        // The fields Status and ArrivedOn map to the lowercase keys status and arrivedon.
        Status = json.getString("status");
        ArrivedOn = json.getString("arrivedon");
        this.className = json.getString("className");

    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonEntry = new JSONObject();
        jsonEntry.put("id", id);
        jsonEntry.put("name", name);
        jsonEntry.put("schoolName", schoolName);
        jsonEntry.put("image", image);

        jsonEntry.put("grade", grade);
        jsonEntry.put("gender", gender);

        jsonEntry.put("absenceClearDate", absenceClearDate);
        jsonEntry.put("status", Status);
        // A null ArrivedOn is written as an empty string because org.json's put drops a key whose
        // value is null, and fromJson's getString would then throw on reading it back. After a
        // round trip the value is "" and no longer null.
        jsonEntry.put("arrivedon", ArrivedOn == null ? "" : ArrivedOn);
        jsonEntry.put("className", className);
        return jsonEntry;
    }

    @Override
    public String toString() {
        return "StudentEntry{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", image='" + image + '\'' +
                ", grade='" + grade + '\'' +
                ", gender='" + gender + '\'' +
                ", absenceClearDate='" + absenceClearDate + '\'' +
                ", Status='" + Status + '\'' +
                ", ArrivedOn='" + (ArrivedOn == null ? "" : ArrivedOn) + '\'' +
                ", className='" + className + '\'' +
                '}';
    }
}
