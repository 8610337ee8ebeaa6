/*
 * Holds one SchoolDevice record mapped by Gson: numeric id and schoolID, the imei and
 * notificationToken strings, an isAdminDefined flag kept as an int, the nested School, and an
 * array of Supervisor objects. Only accessors and toString are defined, and nothing here checks
 * schoolID against the nested school.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class SchoolDevice {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("schoolID")
    @Expose
    private int schoolID;
    @SerializedName("imei")
    @Expose
    private String imei;
    @SerializedName("notificationToken")
    @Expose
    private String notificationToken;
    /**
     * isAdminDefined is an int, not a boolean, so the JSON must send a number. A JSON true or
     * false fails with JsonSyntaxException, and a missing key leaves 0.
     */
    @SerializedName("isAdminDefined")
    @Expose
    private int isAdminDefined;
    @SerializedName("school")
    @Expose
    private School school;
    /**
     * Stays null when the key is absent. The getter hands back this same array, so editing it
     * changes this object.
     */
    @SerializedName("supervisors")
    @Expose
    private Supervisor[] supervisors;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(int schoolID) {
        this.schoolID = schoolID;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public int getIsAdminDefined() {
        return isAdminDefined;
    }

    public void setIsAdminDefined(int isAdminDefined) {
        this.isAdminDefined = isAdminDefined;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public Supervisor[] getSupervisors() {
        return supervisors;
    }

    public void setSupervisors(Supervisor[] supervisors) {
        this.supervisors = supervisors;
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for a missing supervisors array; otherwise it calls each
        // Supervisor's toString in order.
        return "SchoolDevice{" +
                "id=" + id +
                ", schoolID=" + schoolID +
                ", imei='" + imei + '\'' +
                ", notificationToken='" + notificationToken + '\'' +
                ", isAdminDefined=" + isAdminDefined +
                ", school=" + school +
                ", supervisors=" + Arrays.toString(supervisors) +
                '}';
    }
}
