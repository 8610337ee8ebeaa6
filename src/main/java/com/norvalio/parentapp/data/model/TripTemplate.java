/*
 * Holds one TripTemplate record mapped by Gson together with everything nested under it in the
 * JSON: ArchTrip and Trip arrays, the School and Bus objects, and the location, supervisor and
 * track-point arrays. Several nested types hold a TripTemplate of their own (ArchTrip.template,
 * TripTemplateLocation.templateTrip, TripTemplateSupervisor.tripTemplate), so templates can nest
 * inside templates. Gson builds each level as a separate object from the JSON tree and never links
 * a nested entry back to its parent. toString descends through every level.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TripTemplate {

    /**
     * Unlike ArchTrip, every numeric field here is a boxed Integer. An absent or null key leaves
     * null, and unboxing that null throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("schoolID")
    @Expose
    private Integer schoolID;
    @SerializedName("busID")
    @Expose
    private Integer busID;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("direction")
    @Expose
    private Integer direction;
    /**
     * active and published are integer codes, not booleans, so a JSON true or false fails to parse
     * into them.
     */
    @SerializedName("active")
    @Expose
    private Integer active;
    /**
     * activeFrom, activeTo and scheduledOn stay raw strings, and nothing in this class parses or
     * compares them.
     */
    @SerializedName("activeFrom")
    @Expose
    private String activeFrom;
    @SerializedName("activeTo")
    @Expose
    private String activeTo;
    @SerializedName("scheduledOn")
    @Expose
    private String scheduledOn;
    @SerializedName("published")
    @Expose
    private Integer published;
    /**
     * archTrips and trips come from separate JSON keys. Nothing here merges them or checks that
     * their entries refer to this template's id.
     */
    @SerializedName("archTrips")
    @Expose
    private ArchTrip[] archTrips;
    @SerializedName("trips")
    @Expose
    private Trip[] trips;
    @SerializedName("school")
    @Expose
    private School school;
    @SerializedName("bus")
    @Expose
    private Bus bus;
    /**
     * Each location, supervisor and track-point entry is built from its own JSON. A nested
     * template inside an entry is therefore a separate instance, not this object.
     */
    @SerializedName("tripTemplateLocations")
    @Expose
    private TripTemplateLocation[] tripTemplateLocations;
    @SerializedName("tripTemplateSupervisors")
    @Expose
    private TripTemplateSupervisor[] tripTemplateSupervisors;
    @SerializedName("tripTemplateTrackPoints")
    @Expose
    private TripTemplateTrackPoint[] tripTemplateTrackPoints;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(Integer schoolID) {
        this.schoolID = schoolID;
    }

    public Integer getBusID() {
        return busID;
    }

    public void setBusID(Integer busID) {
        this.busID = busID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public String getActiveFrom() {
        return activeFrom;
    }

    public void setActiveFrom(String activeFrom) {
        this.activeFrom = activeFrom;
    }

    public String getActiveTo() {
        return activeTo;
    }

    public void setActiveTo(String activeTo) {
        this.activeTo = activeTo;
    }

    public String getScheduledOn() {
        return scheduledOn;
    }

    public void setScheduledOn(String scheduledOn) {
        this.scheduledOn = scheduledOn;
    }

    public Integer getPublished() {
        return published;
    }

    public void setPublished(Integer published) {
        this.published = published;
    }

    /**
     * The array getters return the stored arrays themselves, so writes through them change this
     * template.
     */
    public ArchTrip[] getArchTrips() {
        return archTrips;
    }

    public void setArchTrips(ArchTrip[] archTrips) {
        this.archTrips = archTrips;
    }

    public Trip[] getTrips() {
        return trips;
    }

    public void setTrips(Trip[] trips) {
        this.trips = trips;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    public TripTemplateLocation[] getTripTemplateLocations() {
        return tripTemplateLocations;
    }

    public void setTripTemplateLocations(TripTemplateLocation[] tripTemplateLocations) {
        this.tripTemplateLocations = tripTemplateLocations;
    }

    public TripTemplateSupervisor[] getTripTemplateSupervisors() {
        return tripTemplateSupervisors;
    }

    public void setTripTemplateSupervisors(TripTemplateSupervisor[] tripTemplateSupervisors) {
        this.tripTemplateSupervisors = tripTemplateSupervisors;
    }

    public TripTemplateTrackPoint[] getTripTemplateTrackPoints() {
        return tripTemplateTrackPoints;
    }

    public void setTripTemplateTrackPoints(TripTemplateTrackPoint[] tripTemplateTrackPoints) {
        this.tripTemplateTrackPoints = tripTemplateTrackPoints;
    }

    @Override
    public String toString() {
        // Recurses into every nested object, and a nested template prints its own arrays again. If
        // code links an entry back to this same instance, for example by setting a location's
        // templateTrip to it, the calls never end and throw StackOverflowError. Keep the graph
        // free of such cycles before printing or logging it.
        return "TripTemplate{" +
                "id=" + id +
                ", schoolID=" + schoolID +
                ", busID=" + busID +
                ", type=" + type +
                ", direction=" + direction +
                ", active=" + active +
                ", activeFrom='" + activeFrom + '\'' +
                ", activeTo='" + activeTo + '\'' +
                ", scheduledOn='" + scheduledOn + '\'' +
                ", published=" + published +
                ", archTrips=" + Arrays.toString(archTrips) +
                ", trips=" + Arrays.toString(trips) +
                ", school=" + school +
                ", bus=" + bus +
                ", tripTemplateLocations=" + Arrays.toString(tripTemplateLocations) +
                ", tripTemplateSupervisors=" + Arrays.toString(tripTemplateSupervisors) +
                ", tripTemplateTrackPoints=" + Arrays.toString(tripTemplateTrackPoints) +
                '}';
    }
}
