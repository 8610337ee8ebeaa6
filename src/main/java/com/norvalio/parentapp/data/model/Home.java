/*
 * Holds one Home record mapped by Gson from JSON keys of the same names: two time strings, an
 * order number, a stops text and a longitude/latitude pair. Every field is an object type, so any
 * key absent from the JSON leaves that field null.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Home {

    @SerializedName("scheduledOn")
    @Expose
    private String scheduledOn;

    public String getScheduledOn() {
        return scheduledOn;
    }

    public void setScheduledOn(String scheduledOn) {
        this.scheduledOn = scheduledOn;
    }

    /**
     * These fields are declared after the first accessors. Gson maps by annotation, not by
     * position, so their place in the class does not matter.
     */
    @SerializedName("estimatedOn")
    @Expose
    private String estimatedOn;
    @SerializedName("order")
    @Expose
    private Integer order;
    @SerializedName("stops")
    @Expose
    private String stops;
    /**
     * longitude and latitude are boxed Doubles, so unboxing a null one into a double throws
     * NullPointerException. Check both before doing arithmetic.
     */
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("latitude")
    @Expose
    private Double latitude;

    public String getEstimatedOn() {
        return estimatedOn;
    }

    public void setEstimatedOn(String estimatedOn) {
        this.estimatedOn = estimatedOn;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getStops() {
        return stops;
    }

    public void setStops(String stops) {
        this.stops = stops;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public String toString() {
        return "Home{" +
                "scheduledOn='" + scheduledOn + '\'' +
                ", estimatedOn='" + estimatedOn + '\'' +
                ", order=" + order +
                ", stops='" + stops + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
