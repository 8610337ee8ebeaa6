/*
 * Wraps the list found under the JSON key items. The list stays null when that key is absent, and
 * a getter caller must handle that.
 */
package com.norvalio.parentapp.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StudentStatuses {
    @SerializedName("items")
    @Expose
    private List<statusItem> items = null;

    public List<statusItem> getItems() {
        return items;
    }

    public void setItems(List<statusItem> items) {
        this.items = items;
    }
}
