/*
 * Flattens a sequence of titled sections into one list: each section adds a header row followed by
 * the rows of its own adapter. Every position lookup walks the sections in map order, subtracting
 * each section's size (its item count plus one for the header) until the position falls inside a
 * section. getCount, getItem, getItemViewType and getView must therefore all walk the same order.
 * The headers adapter holds one label per section in that same order, and sortMyAdapter reorders
 * the sections and the labels together.
 */
package com.norvalio.parentapp.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.norvalio.parentapp.App;
import com.norvalio.parentapp.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class HistorySeparatedListAdapter extends BaseAdapter {

    /**
     * Insertion-ordered, so sections appear in the order addSection was called until sortMyAdapter
     * rebuilds them; keys are the raw section names passed to addSection, not the shown labels.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    /**
     * Header labels indexed by section number; entry k must belong to the k-th key of sections for
     * getView to draw the right header.
     */
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public HistorySeparatedListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.adapter_historyheader);
    }

    /**
     * Three fixed section names are shown with a localized label while the map keeps the
     * untranslated name; adding an existing name again replaces its adapter in the map but still
     * appends another header label.
     */
    public void addSection(String section, Adapter adapter) {
        String sec = section;
        if (section.equals("Alerts")) {
            sec = App.getContext().getString(R.string.Alerts);
        } else if (section.equals("School Admin")) {
            sec = App.getContext().getString(R.string.SchoolAdmin);
        } else if (section.equals("Assistant")) {
            sec = App.getContext().getString(R.string.Assistanttag);
        }
        this.headers.add(sec);
        this.sections.put(section, adapter);
    }

    public Map<String, Adapter> getSections() {
        return this.sections;
    }

    /**
     * Returns the section key for a header position, the child adapter for any row inside that
     * section, and null past the end.
     */
    public Object getList(int position) {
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
     * With section A of 2 rows and section B of 3 rows, position 4 skips A (size 3, leaving 1),
     * then falls in B and returns B's item 0; position 3 returns B's key, and position 7 or more
     * returns null.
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
     * Child view types are shifted past the header type and past all earlier sections' types: if A
     * has 1 type and B has 2, A's rows get 1 and B's rows get 2 or 3, inside the 4 reported by
     * getViewTypeCount; past the end it returns -1.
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
     * Header rows are not clickable; a position past the end yields -1 and so counts as enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    /**
     * sectionnum counts the sections already passed, so a header position maps to its label index
     * in headers.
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Re-keys the sections through a TreeMap ordered by MyComparator, so keys are parsed as
     * dd-MM-yyyy dates and end up newest first. They are then copied back into the linked map so
     * its iteration order follows the sort. headers is refilled from those keys so header index k
     * again matches section k.
     */
    public void sortMyAdapter() {
        TreeMap<String, Adapter> tm = new TreeMap<String, Adapter>(new MyComparator());
        tm.putAll(this.getSections());
        this.getSections().clear();
        this.getSections().putAll(tm);
        headers.clear();
        headers.addAll(this.getSections().keySet());
        Log.d("OOOOO", sections.toString());
        Log.d("OOOOO", tm.toString());

    }

}
