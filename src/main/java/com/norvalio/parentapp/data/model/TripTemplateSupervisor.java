/*
 * Holds one TripTemplateSupervisor record mapped by Gson: the supervisorID and tripTemplateID
 * values and, when the JSON nests them, the full Supervisor and TripTemplate objects. The ids and
 * objects come from separate keys, and this class does not check them against each other.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripTemplateSupervisor {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("supervisorID")
    @Expose
    private Integer supervisorID;
    @SerializedName("tripTemplateID")
    @Expose
    private Integer tripTemplateID;
    @SerializedName("supervisor")
    @Expose
    private Supervisor supervisor;
    /**
     * Gson builds tripTemplate fresh from this record's own JSON. It is therefore a different
     * instance from any TripTemplate whose tripTemplateSupervisors array holds this record, unless
     * code sets it otherwise.
     */
    @SerializedName("tripTemplate")
    @Expose
    private TripTemplate tripTemplate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSupervisorID() {
        return supervisorID;
    }

    public void setSupervisorID(Integer supervisorID) {
        this.supervisorID = supervisorID;
    }

    public Integer getTripTemplateID() {
        return tripTemplateID;
    }

    public void setTripTemplateID(Integer tripTemplateID) {
        this.tripTemplateID = tripTemplateID;
    }

    public Supervisor getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(Supervisor supervisor) {
        this.supervisor = supervisor;
    }

    public TripTemplate getTripTemplate() {
        return tripTemplate;
    }

    public void setTripTemplate(TripTemplate tripTemplate) {
        this.tripTemplate = tripTemplate;
    }

    @Override
    public String toString() {
        return "TripTemplateSupervisor{" +
                "id=" + id +
                ", supervisorID=" + supervisorID +
                ", tripTemplateID=" + tripTemplateID +
                ", supervisor=" + supervisor +
                ", tripTemplate=" + tripTemplate +
                '}';
    }
}
