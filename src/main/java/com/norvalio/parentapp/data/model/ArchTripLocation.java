/*
 * Carries one stop of an archived trip: the trip and child it belongs to, its place in the stop
 * order, and the scheduled and actual arrival times kept as strings.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a location of an archived trip.
 */
public class ArchTripLocation {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("tripID")
    @Expose
    private Integer tripID;
    @SerializedName("studentID")
    @Expose
    private Integer studentID;
    @SerializedName("order")
    @Expose
    private Integer order;
    @SerializedName("scheduledOn")
    @Expose
    private String scheduledOn;
    @SerializedName("arrivedOn")
    @Expose
    private String arrivedOn;
}
