/*
 * Holds a bus number and the bus position. Latitude and longitude are boxed Doubles, so a missing
 * position reads null, and unboxing it without a check throws.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a bus and its last known position.
 */
public class Bus {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("busNo")
    @Expose
    private String busNo;
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;

    public String getBusNo() {
        return busNo;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
}
