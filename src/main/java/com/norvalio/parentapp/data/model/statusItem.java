package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of the student status list.
 */
public class statusItem {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("trip")
    @Expose
    private TripStudent trip;
}
