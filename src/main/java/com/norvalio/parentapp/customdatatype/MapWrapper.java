/*
 * Wraps a map of integer keys to History lists; the setter keeps the given map itself, not a copy.
 */
package com.norvalio.parentapp.customdatatype;

import java.util.ArrayList;
import java.util.HashMap;

public class MapWrapper {
	 private HashMap<Integer, ArrayList<History>> myMap;

	    public HashMap<Integer, ArrayList<History>> getMyMap() {
	        return myMap;
	    }

	    public void setMyMap(HashMap<Integer, ArrayList<History>> myMap) {
	        this.myMap = myMap;
	    }

}
