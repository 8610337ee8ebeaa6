package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the registration replies; accessToken is the token of every later call.
 */
public class StudentParent {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("mobileNo")
    @Expose
    private String mobileNo;
    @SerializedName("accessToken")
    @Expose
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
