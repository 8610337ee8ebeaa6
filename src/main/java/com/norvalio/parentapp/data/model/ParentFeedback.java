/*
 * Holds a feedback entry as the server returns it: its id, the child and school it concerns, the
 * text, and its creation time kept as a string.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a feedback reply.
 */
public class ParentFeedback {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("studentID")
    @Expose
    private Integer studentID;
    @SerializedName("schoolID")
    @Expose
    private Integer schoolID;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
}
