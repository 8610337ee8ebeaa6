/*
 * Holds one recorded position of an archived trip with its accuracy, heading angle and creation
 * time. The coordinates and accuracy are primitive doubles, so a missing key leaves 0.0, while the
 * Integer fields stay null.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a track point of an archived trip.
 */
public class ArchTripTrackPoint {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("tripID")
    @Expose
    private Integer tripID;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    @SerializedName("accuracy")
    @Expose
    private double accuracy;
    @SerializedName("angle")
    @Expose
    private Integer angle;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
}
