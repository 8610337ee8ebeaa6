/*
 * Holds one child's profile: name, gender and grade codes, class, school id and the nested school,
 * plus the child's trip and the pickup and drop-off locations. Gson fills each field by its
 * serialized name. Every field is a boxed or object type, so a key absent from the reply reads
 * back as null from its getter.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one child in the student list reply.
 */
public class Items {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    /**
     * FragOneChild compares this with 1 to choose the male avatar; any other value, null included,
     * gives the female one.
     */
    @SerializedName("gender")
    @Expose
    private Integer gender;
    @SerializedName("grade")
    @Expose
    private Integer grade;
    @SerializedName("className")
    @Expose
    private String className;
    @SerializedName("schoolID")
    @Expose
    private Integer schoolID;
    @SerializedName("school")
    @Expose
    private School school;
    @SerializedName("trip")
    @Expose
    private TripStudent trip;
    @SerializedName("pickupLocation")
    @Expose
    private Home pickupLocation;
    @SerializedName("dropOffLocation")
    @Expose
    private Home dropOffLocation;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public Integer getGender() {
        return gender;
    }

    public Integer getGrade() {
        return grade;
    }

    public String getClassName() {
        return className;
    }

    public Integer getSchoolID() {
        return schoolID;
    }

    public School getSchool() {
        return school;
    }

    public TripStudent getTrip() {
        return trip;
    }

    public Home getPickupLocation() {
        return pickupLocation;
    }

    public Home getDropOffLocation() {
        return dropOffLocation;
    }
}
