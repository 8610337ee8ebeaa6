/*
 * Wraps a map of integer keys to string lists; the setter keeps the given map itself, not a copy.
 */
package com.norvalio.parentapp.customdatatype;

import java.util.ArrayList;
import java.util.HashMap;

public class MapWrapperSettings {
    private HashMap<Integer, ArrayList<String>> myMap;

    public HashMap<Integer, ArrayList<String>> getMyMap() {
        return myMap;
    }

    public void setMyMap(HashMap<Integer, ArrayList<String>> myMap) {
        this.myMap = myMap;
    }
}
