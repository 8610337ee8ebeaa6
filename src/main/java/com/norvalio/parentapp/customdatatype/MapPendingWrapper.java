package com.norvalio.parentapp.customdatatype;

import java.util.HashMap;

/**
 * Holds the unseen notification count of each child, keyed by the child's id. The generic type
 * makes Gson read the keys back as Integers.
 */
public class MapPendingWrapper {
	 private HashMap<Integer, Integer> myMap;

	    public HashMap<Integer, Integer> getMyMap() {
	        return myMap;
	    }

	    public void setMyMap(HashMap<Integer, Integer> myMap) {
	        this.myMap = myMap;
	    }

}
