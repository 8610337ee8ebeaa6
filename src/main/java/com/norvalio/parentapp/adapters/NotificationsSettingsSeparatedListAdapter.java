/*
 * Combines titled sections into one list for the notification settings screen: each section is
 * shown as a header row from adapter_settingsheader followed by the rows of its own adapter. All
 * position lookups walk the sections in insertion order and subtract each section's row count plus
 * one. Sections and headers must be added together through addSection to keep header index k
 * paired with section k.
 */
package com.norvalio.parentapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.norvalio.parentapp.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationsSettingsSeparatedListAdapter extends BaseAdapter {

    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public NotificationsSettingsSeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.adapter_settingsheader);
    }

    /**
     * The header label and the map key are the same string; reusing a name replaces that section's
     * adapter but still appends a second header.
     */
    public void addSection(String section, Adapter adapter) {
        this.headers.add(section);
        this.sections.put(section, adapter);
    }
    public Map<String, Adapter> getSections(){
    	return this.sections;
    }
    /**
     * Returns the section name at a header position, the child adapter for a row inside that
     * section, or null past the end.
     */
    public Object getList(int position){
    	for (Object section : this.sections.keySet()) {
	          Adapter adapter = sections.get(section);
	          int size = adapter.getCount() + 1;
	
	          // check if position inside this section 
	          if (position == 0) return section;
	          if (position < size) return adapter;
	
	          // otherwise jump into next section
	          position -= size;
	      }
	      return null;
    }

    /**
     * With sections of 1 and 4 rows, position 2 lands on the second header and returns its name,
     * while position 3 returns item 0 of the second adapter.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    /**
     * Each section's types are offset by 1 plus the type counts of all earlier sections, so no
     * child type collides with the header's 0; past the end it returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Headers are disabled; the -1 returned past the end counts as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    /**
     * sectionnum tracks which header label to draw when the position lands on a header.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if (position == 0) return headers.getView(sectionnum, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * The id is just the flat position, so a row's id changes whenever sections before it grow or
     * are added.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
