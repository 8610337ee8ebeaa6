/*
 * Holds one Item record mapped by Gson and adds two helpers that turn the toDate and clearedOn
 * strings into Date objects. Both helpers parse with the pattern yyyy-MM-dd HH:mm:ss, log the
 * outcome, and return null when the text does not match instead of throwing ParseException. The
 * clearedOn helper also passes the parsed date through DateUtils.getInstance().convertToDevice and
 * returns that result.
 */
package com.norvalio.parentapp.data.model;

import android.util.Log;

import com.norvalio.parentapp.common.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Item {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("studentID")
    @Expose
    private Integer studentID;
    @SerializedName("type")
    @Expose
    private Integer type;
    @SerializedName("fromDate")
    @Expose
    private String fromDate;
    @SerializedName("toDate")
    @Expose
    private String toDate;
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("canceledOn")
    @Expose
    private String canceledOn;
    @SerializedName("clearedOn")
    @Expose
    private String clearedOn;
    /**
     * items is typed Object, so Gson fills it with whatever the JSON holds. That is a map for an
     * object, a list for an array, a Double for any number, or a String or Boolean. Callers must
     * check the runtime type before casting.
     */
    @SerializedName("items")
    @Expose
    private Object items;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getClearedOn() {
        return clearedOn;
    }

    public void setClearedOn(String clearedOn) {
        this.clearedOn = clearedOn;
    }

    public Integer getStudentID() {
        return studentID;
    }

    public void setStudentID(Integer studentID) {
        this.studentID = studentID;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getCanceledOn() {
        return canceledOn;
    }

    public void setCanceledOn(String canceledOn) {
        this.canceledOn = canceledOn;
    }

    public Object getItems() {
        return items;
    }

    public void setItems(Object items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Item{" +
                "id=" + id +
                ", studentID=" + studentID +
                ", type=" + type +
                ", fromDate='" + fromDate + '\'' +
                ", toDate='" + toDate + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", canceledOn='" + canceledOn + '\'' +
                ", clearedOn='" + clearedOn + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * Reads toDate in the device's default time zone, which SimpleDateFormat uses when none is
     * set. Each call builds its own formatter, so no formatter instance is shared between threads.
     */
    public Date getTodateformat() {

        Date startDate = null;
        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(myFormat, Locale.US);

        try {
            // parse(String) reads from the start and ignores trailing text, so fractional seconds
            // after the pattern are dropped. It is lenient by default, so a month of 13 rolls into
            // January of the next year instead of failing.
            startDate = df.parse(this.toDate);

            df.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Logs the text null when parsing failed, since startDate is still null then.
        Log.d("Parsed", "" + startDate);
        return startDate;
    }

    public Date getclearedonasdate() {

        Date startDate = null;
        String myFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat df = new SimpleDateFormat(myFormat, Locale.US);

        try {
            startDate = df.parse(this.clearedOn);

            // Runs only after a successful parse, and its result replaces the parsed date. When
            // the parse fails, this step is skipped and null is returned.
            startDate = DateUtils.getInstance().convertToDevice(startDate);
            df.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Log.d("Parsed", "" + startDate);
        return startDate;
    }
}
