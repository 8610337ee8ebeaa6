/*
 * Holds one TripStudent record mapped by Gson: the id, direction and studentStatus codes as
 * nullable Integers, plus four time values kept as the raw strings the JSON sent. Nothing here
 * parses those strings, so callers convert them themselves.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripStudent {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("direction")
    @Expose
    private Integer direction;

    /**
     * studentStatus is a boxed Integer, so a missing key leaves null rather than 0. Unboxing it
     * into an int, or switching on it, then throws NullPointerException.
     */
    @SerializedName("studentStatus")
    @Expose
    private Integer studentStatus;
    /**
     * The time strings stay exactly as received and are null when their keys are absent.
     */
    @SerializedName("startedOn")
    @Expose
    private String startedOn;
    @SerializedName("completedOn")
    @Expose
    private String completedOn;
    @SerializedName("arrivedOn")
    @Expose
    private String arrivedOn;
    @SerializedName("estimatedOn")
    @Expose
    private String estimatedOn;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Integer getStudentStatus() {
        return studentStatus;
    }

    public void setStudentStatus(Integer studentStatus) {
        this.studentStatus = studentStatus;
    }

    public String getStartedOn() {
        return startedOn;
    }

    public void setStartedOn(String startedOn) {
        this.startedOn = startedOn;
    }

    public String getCompletedOn() {
        return completedOn;
    }

    public void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

    public String getArrivedOn() {
        return arrivedOn;
    }

    public void setArrivedOn(String arrivedOn) {
        this.arrivedOn = arrivedOn;
    }

    public String getEstimatedOn() {
        return estimatedOn;
    }

    public void setEstimatedOn(String estimatedOn) {
        this.estimatedOn = estimatedOn;
    }

    @Override
    public String toString() {
        // Prints only studentStatus and the four time strings, leaving out id and direction.
        return "TripStudent{" +
                "studentStatus=" + studentStatus +
                ", startedOn='" + startedOn + '\'' +
                ", completedOn='" + completedOn + '\'' +
                ", arrivedOn='" + arrivedOn + '\'' +
                ", estimatedOn='" + estimatedOn + '\'' +
                '}';
    }
}
