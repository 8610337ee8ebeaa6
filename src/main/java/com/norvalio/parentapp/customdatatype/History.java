/*
 * Represents one notification history entry whose texts arrive prepared: the date as dd-MM-yyyy
 * text, the time in a plain and an Arabic form, and a recipient name. The constructor parses the
 * date once into orgdate. getDate and getTimeDisplay read the stored language from Store on every
 * call and choose the Arabic form when it is ar. getTitle turns the recipient into a localized
 * title.
 */
package com.norvalio.parentapp.customdatatype;

import android.util.Log;

import com.norvalio.parentapp.App;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.datastore.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class History {

	String date;
	String time;
	Integer type;
	String desc;
	String recepient;
	long id;
    boolean seen;
    String timearabic,fulltime;
    /**
     * Null when date did not parse, and getDate retries the parse before using it.
     */
    Date orgdate;
    int timetodisplay;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

    /**
     * Starts at 0 in the constructor and changes only through setCount.
     */
    int count;
	public History(long id, String recepient, String date, Integer type, String time, String timearabic, String fulltime , String desc )
	{
		this.recepient = recepient;
		this.id = id;
		this.time = time;
		this.date = date;
		this.type = type;
		this.desc = desc;
		this.seen = false;
		this.count = 0;
        this.timearabic = timearabic;
         this.fulltime = fulltime;
		// Parses with the default locale, and a failure only prints the stack trace.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		try {
			orgdate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Log.d("LLLLLLL", seen+"");
	}

	public String getFulltime() {
		return fulltime;
	}

	public void setFulltime(String fulltime) {
		this.fulltime = fulltime;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public String getTimearabic() {
		return timearabic;
	}

     /**
      * Overwritten on every getTimeDisplay and getDate call, so it holds only the last language
      * read.
      */
     String language ;
	/**
	 * Returns the Arabic time string when the stored language is "ar", and the plain time
	 * otherwise.
	 */
	public String getTimeDisplay() {
        language = Store.getInstance(App.getContext()).getLanguage();
        if(language.equals("ar"))
            return  getTimearabic();
        else
            return time ;
	}

	/**
	 * Returns the language-dependent form, not the raw time field that toString prints.
	 */
	public String getTime(){
		return getTimeDisplay();
	}

    public String getRecepient()
    {
        return recepient;
    }
	public String  getTitle()

	{
		return gettitlenotification(recepient);
	}
	/**
	 * For ar, the parsed date is formatted again with the same day-month-year pattern under the
	 * Arabic locale. If the date still cannot be parsed, or for any other language, the stored
	 * date text is returned unchanged.
	 */
	public String getDate() {
		 language = Store.getInstance(App.getContext()).getLanguage();
		if(language.equals("ar"))
		{
			if(orgdate == null )
			{
				SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
				try {
					orgdate = format.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(orgdate != null )
			{
		    SimpleDateFormat formatter=new SimpleDateFormat("dd-MM-yyyy",new Locale("ar"));
		    return  formatter.format(orgdate);
			}
		}
			return date;
		
	}

	public Integer getType() {
		return type;
	}
	public String getDesc() {
		return desc;
	}
	public void set(String date, Integer type, String desc) {
		this.date = date;
		this.type = type;
		this.desc = desc;
	}
	public long getId() {
		return id;
	}
	
	@Override
	public String toString() {
		return "History{" +
				"date='" + date + '\'' +
				", time='" + time + '\'' +
				", type=" + type +
				", desc='" + desc + '\'' +
                ", recepient='" + recepient + '\'' +
                ", id=" + id +
				'}';
	}

    /**
     * Matches are exact and case-sensitive. Alerts and School Admin map to their own resources,
     * and every other recipient, including Assistant, gets the assistant tag.
     */
    public String gettitlenotification(String recepient)
    {
        String notificationTitle = "";

        if (recepient.equals("Alerts")) {
            notificationTitle = App.getContext().getString(R.string.Alerts);
        } else if (recepient.equals("School Admin")) {
            notificationTitle = App.getContext().getString(R.string.SchoolAdmin);
        }  else {

                notificationTitle = App.getContext().getString(R.string.Assistanttag);

        }
        return  notificationTitle;
    }
}
