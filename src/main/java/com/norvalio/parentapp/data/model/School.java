/*
 * Holds a school's name, contact details, description and logo path, read by Gson. Only the
 * address depends on state outside the object, since getAddress looks up the stored language
 * through Store on each call.
 */
package com.norvalio.parentapp.data.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norvalio.parentapp.datastore.Store;

/**
 * Gson model of a school. The address has an Arabic variant, picked by the stored language.
 */
public class School {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("addressAr")
    @Expose
    private String addressAr;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("fixedNo")
    @Expose
    private String fixedNo;
    @SerializedName("logoPath")
    @Expose
    private String logoPath;

    public String getName() {
        return name;
    }

    /**
     * Never null, since the caller hands it to Html.fromHtml.
     */
    public String getAddress(Context context) {
        // The Arabic text is used only when the language is exactly "ar" and addressAr came in;
        // otherwise the default address is used. For example, "ar" with addressAr null gives
        // address, and if that is null too the next line returns "".
        String text = "ar".equals(Store.getInstance(context.getApplicationContext()).getLanguage()) && addressAr != null
                ? addressAr : address;
        return text == null ? "" : text;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getFixedNo() {
        return fixedNo;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
