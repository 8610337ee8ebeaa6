/*
 * Compares two day-month-year strings by their parsed time, putting the later date first; equal
 * dates also return -1.
 */
package com.norvalio.parentapp.adapters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders "dd-MM-yyyy" date strings from newest to oldest.
 */
class MyComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
        Date one=new Date(),two=new Date();
        DateFormat df=new SimpleDateFormat("dd-MM-yyyy");
        // If parsing throws, that date and any not yet parsed keep the time captured by new Date()
        // above, and the stack trace is printed.
        try {
            one= df.parse(o1);
            two=df.parse(o2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(one.getTime()>=two.getTime()){
            return -1;
        }else{
            return 1;
        }
    }
}
