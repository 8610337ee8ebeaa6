/*
 * Contract Store relies on to write entries into, and rebuild them from, JSON objects.
 */
package com.norvalio.parentapp.datastore;

import org.json.JSONException;
import org.json.JSONObject;

public interface IEntry {
    void fromJson(JSONObject data) throws JSONException;

    JSONObject toJson() throws JSONException;
}
