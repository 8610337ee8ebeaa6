/*
 * Holds one trip: its direction code, start and scheduled times as strings, the home, school and
 * student locations, the bus, the driver and the list of assistants. Gson fills the nested Home,
 * Bus and Supervisor objects recursively. A missing key leaves its field null, except for
 * direction.
 */
package com.norvalio.parentapp.data.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a trip, as trip/view and trip-template/view return it.
 */
public class Trip {
    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * The only primitive field, so a reply without it reads 0, and 0 cannot be told apart from a
     * missing key.
     */
    @SerializedName("direction")
    @Expose
    private int direction;
    @SerializedName("startedOn")
    @Expose
    private String startedOn;
    @SerializedName("scheduledOn")
    @Expose
    private String scheduledOn;
    @SerializedName("home")
    @Expose
    private Home home;
    @SerializedName("schoolLocation")
    @Expose
    private Home schoolLocation;
    @SerializedName("student")
    @Expose
    private Home student;
    @SerializedName("bus")
    @Expose
    private Bus bus;
    @SerializedName("driver")
    @Expose
    private Supervisor driver;
    @SerializedName("assistants")
    @Expose
    private List<Supervisor> assistants;

    public int getDirection() {
        return direction;
    }

    public String getStartedOn() {
        return startedOn;
    }

    public String getScheduledOn() {
        return scheduledOn;
    }

    public Home getHome() {
        return home;
    }

    public Home getSchoolLocation() {
        return schoolLocation;
    }

    public Home getStudent() {
        return student;
    }

    public Bus getBus() {
        return bus;
    }

    public Supervisor getDriver() {
        return driver;
    }

    public List<Supervisor> getAssistants() {
        return assistants;
    }
}
