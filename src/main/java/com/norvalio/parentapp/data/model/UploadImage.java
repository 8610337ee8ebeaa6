/*
 * Holds the id and storage path of a photo, as the upload reply gives them.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an uploaded photo.
 */
public class UploadImage {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("photoPath")
    @Expose
    private String photoPath;
}
