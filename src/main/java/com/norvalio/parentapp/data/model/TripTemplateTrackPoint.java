/*
 * Gson model for one point on a trip template's track: a position, a scheduled time, an angle and
 * the template it belongs to. It is filled from JSON and read through plain getters and setters.
 * Each field is mapped by its @SerializedName key, and @Expose also lets it through a Gson
 * instance built to require that annotation.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripTemplateTrackPoint {
    @SerializedName("id")
    @Expose
    private String  id;
    @SerializedName("templateID")
    @Expose
    private Integer templateID;
    /**
     * longitude and latitdue are primitives, so a point whose JSON lacks either key keeps 0.0
     * rather than null, while the boxed templateID and angle stay null.
     */
    @SerializedName("longitude")
    @Expose
    private double  longitude;
    /**
     * The JSON key is spelled "latitdue", so the reply must carry that exact name for the value to
     * be read.
     */
    @SerializedName("latitdue")
    @Expose
    private double  latitdue;
    @SerializedName("scheduledOn")
    @Expose
    private String scheduledOn;
    @SerializedName("angle")
    @Expose
    private Integer angle;
    @SerializedName("template")
    @Expose
    private TripTemplate template;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTemplateID() {
        return templateID;
    }

    public void setTemplateID(Integer templateID) {
        this.templateID = templateID;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitdue() {
        return latitdue;
    }

    public void setLatitdue(double latitdue) {
        this.latitdue = latitdue;
    }

    public String getScheduledOn() {
        return scheduledOn;
    }

    public void setScheduledOn(String scheduledOn) {
        this.scheduledOn = scheduledOn;
    }

    public Integer getAngle() {
        return angle;
    }

    public void setAngle(Integer angle) {
        this.angle = angle;
    }

    public TripTemplate getTemplate() {
        return template;
    }

    public void setTemplate(TripTemplate template) {
        this.template = template;
    }

    @Override
    public String toString() {
        return "TripTemplateTrackPoint{" +
                "id='" + id + '\'' +
                ", templateID=" + templateID +
                ", longitude=" + longitude +
                ", latitdue=" + latitdue +
                ", scheduledOn='" + scheduledOn + '\'' +
                ", angle=" + angle +
                ", template=" + template +
                '}';
    }
}
