/*
 * Carries one ArchTrip record that Gson reads from JSON. The scalar fields hold ids, codes and
 * times. The object fields hold the nested template, bus, driver and assistant, plus the location
 * and track-point arrays. Each @SerializedName fixes the JSON key, so a Java field can be renamed
 * freely, but changing an annotation string breaks the mapping. @Expose matters only when the Gson
 * instance is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ArchTrip {

    /**
     * id is the only String identifier here. Gson's string reader also accepts a JSON number for
     * it and stores the number's text, so a JSON 42 becomes "42".
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * The id fields are primitive ints, so a JSON key that is missing or null leaves 0. That 0
     * cannot be told apart from a real id of 0.
     */
    @SerializedName("templateID")
    @Expose
    private int templateID;
    @SerializedName("driverID")
    @Expose
    private int driverID;
    @SerializedName("assistantID")
    @Expose
    private int assistantID;
    @SerializedName("busID")
    @Expose
    private int busID;
    @SerializedName("type")
    @Expose
    private int type;
    @SerializedName("direction")
    @Expose
    private int direction;
    /**
     * startedOn, completedOn and scheduledOn are ints, so the JSON must send whole numbers. A
     * quoted number such as "12" still parses. A formatted date string fails with
     * JsonSyntaxException, and so does any value above 2147483647, such as a millisecond count.
     */
    @SerializedName("startedOn")
    @Expose
    private int startedOn;
    @SerializedName("completedOn")
    @Expose
    private int completedOn;
    @SerializedName("scheduledOn")
    @Expose
    private int scheduledOn;
    /**
     * Gson builds template, bus, driver and assistant only from their own embedded JSON objects.
     * Nothing here checks them against templateID, busID, driverID or assistantID, and they stay
     * null when their keys are absent.
     */
    @SerializedName("template")
    @Expose
    private TripTemplate template;
    @SerializedName("assistant")
    @Expose
    private Supervisor assistant;
    @SerializedName("bus")
    @Expose
    private Bus bus;
    @SerializedName("driver")
    @Expose
    private Supervisor driver;
    /**
     * The array stays null when the key is absent and is empty when the JSON sends an empty array.
     */
    @SerializedName("archTripLocations")
    @Expose
    private ArchTripLocation[] archTripLocations;
    @SerializedName("archTripTrackPoints")
    @Expose
    private ArchTripTrackPoint[] archTripTrackPoints;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTemplateID() {
        return templateID;
    }

    public void setTemplateID(int templateID) {
        this.templateID = templateID;
    }

    public int getDriverID() {
        return driverID;
    }

    public void setDriverID(int driverID) {
        this.driverID = driverID;
    }

    public int getAssistantID() {
        return assistantID;
    }

    public void setAssistantID(int assistantID) {
        this.assistantID = assistantID;
    }

    public int getBusID() {
        return busID;
    }

    public void setBusID(int busID) {
        this.busID = busID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStartedOn() {
        return startedOn;
    }

    public void setStartedOn(int startedOn) {
        this.startedOn = startedOn;
    }

    public int getCompletedOn() {
        return completedOn;
    }

    public void setCompletedOn(int completedOn) {
        this.completedOn = completedOn;
    }

    public int getScheduledOn() {
        return scheduledOn;
    }

    public void setScheduledOn(int scheduledOn) {
        this.scheduledOn = scheduledOn;
    }

    public TripTemplate getTemplate() {
        return template;
    }

    public void setTemplate(TripTemplate template) {
        this.template = template;
    }

    public Supervisor getAssistant() {
        return assistant;
    }

    public void setAssistant(Supervisor assistant) {
        this.assistant = assistant;
    }

    public Bus getBus() {
        return bus;
    }

    public void setBus(Bus bus) {
        this.bus = bus;
    }

    public Supervisor getDriver() {
        return driver;
    }

    public void setDriver(Supervisor driver) {
        this.driver = driver;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this ArchTrip.
     */
    public ArchTripLocation[] getArchTripLocations() {
        return archTripLocations;
    }

    public void setArchTripLocations(ArchTripLocation[] archTripLocations) {
        this.archTripLocations = archTripLocations;
    }

    public ArchTripTrackPoint[] getArchTripTrackPoints() {
        return archTripTrackPoints;
    }

    public void setArchTripTrackPoints(ArchTripTrackPoint[] archTripTrackPoints) {
        this.archTripTrackPoints = archTripTrackPoints;
    }

    @Override
    public String toString() {
        // String concatenation prints null for missing nested objects, and Arrays.toString prints
        // null for a missing array. Otherwise each element's own toString is used.
        return "ArchTrip{" +
                "id='" + id + '\'' +
                ", templateID=" + templateID +
                ", driverID=" + driverID +
                ", assistantID=" + assistantID +
                ", busID=" + busID +
                ", type=" + type +
                ", direction=" + direction +
                ", startedOn=" + startedOn +
                ", completedOn=" + completedOn +
                ", scheduledOn=" + scheduledOn +
                ", template=" + template +
                ", assistant=" + assistant +
                ", bus=" + bus +
                ", driver=" + driver +
                ", archTripLocations=" + Arrays.toString(archTripLocations) +
                ", archTripTrackPoints=" + Arrays.toString(archTripTrackPoints) +
                '}';
    }
}
