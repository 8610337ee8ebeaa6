/*
 * Holds one log entry, as Gson reads it through the serialized names: its id, a numeric severity
 * and the message text.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a log entry.
 */
public class LogMessage {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("severity")
    @Expose
    private Integer severity;
    @SerializedName("message")
    @Expose
    private String message;
}
