/*
 * Holds one TripTemplateLocation record mapped by Gson: its own id, the studentID and
 * templateTripID values, a scheduledOn string and an order number. It also holds the embedded
 * templateTrip and student objects, which are filled only when the JSON nests them.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripTemplateLocation {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("studentID")
    @Expose
    private Integer studentID;
    @SerializedName("templateTripID")
    @Expose
    private Integer templateTripID;
    @SerializedName("scheduledOn")
    @Expose
    private String scheduledOn;
    /**
     * order is a boxed Integer and may be null. Sorting entries with unboxing comparisons throws
     * NullPointerException when it meets such an entry.
     */
    @SerializedName("order")
    @Expose
    private Integer order;
    /**
     * Nothing ties templateTrip to templateTripID, or student to studentID. Each comes from its
     * own JSON key, so an object can be null while its id is set.
     */
    @SerializedName("templateTrip")
    @Expose
    private TripTemplate templateTrip;
    @SerializedName("student")
    @Expose
    private Student student;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStudentID() {
        return studentID;
    }

    public void setStudentID(Integer studentID) {
        this.studentID = studentID;
    }

    public Integer getTemplateTripID() {
        return templateTripID;
    }

    public void setTemplateTripID(Integer templateTripID) {
        this.templateTripID = templateTripID;
    }

    public String getScheduledOn() {
        return scheduledOn;
    }

    public void setScheduledOn(String scheduledOn) {
        this.scheduledOn = scheduledOn;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public TripTemplate getTemplateTrip() {
        return templateTrip;
    }

    public void setTemplateTrip(TripTemplate templateTrip) {
        this.templateTrip = templateTrip;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    @Override
    public String toString() {
        // Includes templateTrip's full toString, which prints that template's own location array
        // again, so the output can grow large.
        return "TripTemplateLocation{" +
                "id=" + id +
                ", studentID=" + studentID +
                ", templateTripID=" + templateTripID +
                ", scheduledOn='" + scheduledOn + '\'' +
                ", order=" + order +
                ", templateTrip=" + templateTrip +
                ", student=" + student +
                '}';
    }
}
