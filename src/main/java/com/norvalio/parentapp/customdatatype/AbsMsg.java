/*
 * Holds one absence message as strings received from the server, with an id and a type code. The
 * date getters do not hand back the stored text directly. Each one parses the text with a fixed
 * US-locale pattern and formats it back, so the result is normalized. Text that fails to parse
 * prints a stack trace and yields an empty string.
 */
package com.norvalio.parentapp.customdatatype;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AbsMsg {

	int id;   //absence message id
	String fromDate;
    String toDate;
	int type;
	String creationon;
    /**
     * Null means there is no cancellation time, and getCancellationon passes that null through
     * instead of an empty string.
     */
    String cancellationon = null;
	boolean cleared ;
	String clearedon;
	Calendar c = Calendar.getInstance();
	public AbsMsg(int id, String fromdate, String todate, int type,  String creationtime, String canceltime , String cleartime)
	{
	this.id =id;
	this.creationon = creationtime;
	// Starts false even when a clear time is passed in, and only setCleared changes it, so cleared
	// and clearedon are set independently.
	this.cleared = false;
    this.cancellationon = canceltime;
    this.clearedon = cleartime;
    this.fromDate = fromdate;
    this.toDate = todate;
    this.type = type;
	}
	public boolean isCleared() {
		return cleared;
	}
	public void setCleared(boolean cleared) {
		this.cleared = cleared;
	}
	public String getClearedon() {
		
		return clearedon;
	}
	public void setClearedon(String clearedon) {
		this.clearedon = clearedon;
	}
	/**
	 * Reparses with the server's 24-hour pattern, and the lenient parser normalizes the value, so
	 * 2019-02-30 10:00:00 comes back as 2019-03-02 10:00:00.
	 */
	public String getCreationon() {
		
		// parse the date of absence messages received from the server
		  String myFormat = "yyyy-MM-dd HH:mm:ss";
		  SimpleDateFormat df = new SimpleDateFormat( myFormat,Locale.US);
		  Date startDate = null;
		  String finalDate = "";
		try {
			startDate = df.parse(creationon);
			finalDate = df.format(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return finalDate;
	}
	public String getCancellationon() {
        Date startDate = null;
        String finalDate ="";
        if(cancellationon == null )
            return null;
        else {
            String myFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat df = new SimpleDateFormat( myFormat,Locale.US);
            try {
                startDate = df.parse(cancellationon);
                finalDate = df.format(startDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return finalDate;
	}
	public void setCreationon(String creationon) {
		this.creationon = creationon;
	}
	public void setCancellationon(String cancellationon) {
		this.cancellationon = cancellationon;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * The date-only pattern reads just the leading date, so 2019-03-05 08:00:00 comes back as
	 * 2019-03-05. getToDate works the same way.
	 */
	public String getFromDate() {
        // parse the date of absence messages received from the server
        String myFormat = "yyyy-MM-dd";

        String finalResult="";

        SimpleDateFormat df = new SimpleDateFormat( myFormat,Locale.US);
        try {
            Date startDate = df.parse(fromDate);
            finalResult = df.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalResult;
	}
	public void setFromDate(String fromdate) {
		this.fromDate = fromdate;
	}
	public String getToDate() {
		
		// parse the date of absence messages received from the server
		  String myFormat = "yyyy-MM-dd";

		  String finalResult="";
		  Date startDate = null;
		  SimpleDateFormat df = new SimpleDateFormat( myFormat,Locale.US);
		try {
			 startDate = df.parse(toDate);
			 finalResult = df.format(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return finalResult;
	}
	public void setToDate(String todate) {
	
		this.toDate = todate;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}


}
