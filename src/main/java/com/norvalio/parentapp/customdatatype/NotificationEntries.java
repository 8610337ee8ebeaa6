/*
 * Builds one notification record from server fields and turns type codes into display text.
 * setparameters stores the type and creation time, copies only the fields that type uses, and sets
 * payload to a localized phrase or to the message itself. Static helpers map a type code to its
 * payload phrase, a localized title or a fixed English title for storage, and getimage maps it to
 * an icon. The title helpers and getimage all treat 2 and 4 as assistant and 32 and 64 as school
 * admin. timeConverter then reformats the creation time for display.
 */
package com.norvalio.parentapp.customdatatype;

import android.content.Context;
import android.content.res.Configuration;

import com.norvalio.parentapp.App;
import com.norvalio.parentapp.R;
import com.norvalio.parentapp.datastore.Store;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationEntries {

    /**
     * Stays 0 unless the id constructor or setID sets it. setID takes an int and widens it to this
     * long field.
     */
    long ID = 0;
    int type;
    int studentID;
    int locationID;
    String studentFName;
    String studentLName;
    String message;
    int tripDirection;
    String estimatedOn;
    String arrivedOn;
    String startedOn;
    String completedOn;
    int supervisorID;
    String timesent;
    String timesentStore;

    /**
     * Filled by setparameters only for the trip types 128, 256 and 512, and null otherwise.
     */
    String latitude,longitude;

    String datesentStore;
    String fulltimeStore;

    /**
     * Null until setparameters handles a known type, because unknown type codes leave it
     * unchanged.
     */
    String payload;
    Calendar myCalendar = Calendar.getInstance();
    public NotificationEntries() {
    }

    public NotificationEntries(long id)
    {
        this.ID = id;
    }

    /**
     * Returns a fresh, empty object on every call, so no instance is shared.
     */
    public static NotificationEntries getInstance()
    {
        return new NotificationEntries();
    }

    public int getType() {
        return type;
    }

    public long getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTimesent() {
        return timesent;
    }

    public int getStudentID() {
        return studentID;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public int getLocationID() {
        return locationID;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public String getStudentFName() {
        return studentFName;
    }

    public void setStudentFName(String studentFName) {
        this.studentFName = studentFName;
    }

    public String getStudentLName() {
        return studentLName;
    }

    public void setStudentLName(String studentLName) {
        this.studentLName = studentLName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTripDirection() {
        return tripDirection;
    }

    public void setTripDirection(int tripDirection) {
        this.tripDirection = tripDirection;
    }

    public String getEstimatedOn() {
        return estimatedOn;
    }

    public void setEstimatedOn(String estimatedOn) {
        this.estimatedOn = estimatedOn;
    }

    public String getArrivedOn() {
        return arrivedOn;
    }

    public void setArrivedOn(String arrivedOn) {
        this.arrivedOn = arrivedOn;
    }

    public String getStartedOn() {
        return startedOn;
    }

    public void setStartedOn(String startedOn) {
        this.startedOn = startedOn;
    }

    public String getCompletedOn() {
        return completedOn;
    }

    public void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

    public int getSupervisorID() {
        return supervisorID;
    }

    public void setSupervisorID(int supervisorID) {
        this.supervisorID = supervisorID;
    }
    /**
     * Checks the same code groups as the title helpers. 2 or 4 gives the assistant icon, 32 or 64
     * the school admin icon, and any other code, such as 8 or 8192, the alerts icon.
     */
    public int getimage(int titleofnotification)
    {
        int photo = R.mipmap.alerts;
        if(titleofnotification == 2 || titleofnotification == 4)
            photo = R.mipmap.assistant;
        else if (titleofnotification == 32 || titleofnotification == 64 )
            photo = R.mipmap.school_admin;
        return photo;
    }


    @Override
    public String toString() {
        // Lists the student, trip and time fields, but not ID, payload, the coordinates or
        // createdOn.
        return "NotificationEntries{" +
                "type=" + type +
                ", studentID=" + studentID +
                ", locationID=" + locationID +
                ", studentFName='" + studentFName + '\'' +
                ", studentLName='" + studentLName + '\'' +
                ", message='" + message + '\'' +
                ", tripDirection=" + tripDirection +
                ", estimatedOn='" + estimatedOn + '\'' +
                ", arrivedOn='" + arrivedOn + '\'' +
                ", startedOn='" + startedOn + '\'' +
                ", completedOn='" + completedOn + '\'' +
                ", supervisorID=" + supervisorID +
                ", timesent='" + timesent + '\'' +
                '}';
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Always stores type and createdOn. Each branch then copies only the arguments its type uses
     * and ignores the rest. Nothing is cleared first, so values from an earlier call stay. For
     * example, type 8 keeps arrivedOn but not estimatedOn, and a code with no branch, such as
     * 1024, changes only type and createdOn.
     */
    public void setparameters(
            String longitude,
            String latitude,
            int type,
            int studentID,
            int locationID,
            String studentFName,
            String studentLName,
            String message,
            int tripDirection,
            String estimatedOn,
            String arrivedOn,
            String startedOn,
            String completedOn,
            int supervisorID,
            String createdOn, Context ctx
    )
    {
        this.type = type ;
        this.createdOn = createdOn;
        // The codes are single bits, 1 through 512 plus 8192, but each branch tests one exact
        // value, so a combined value such as 3 matches no branch.
        if(type == 1)
        {
            //BUSWAITING
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            // Status types take their payload from a string resource in ctx, so the phrase follows
            // ctx's current language.
            this.payload = ctx.getString(R.string.Busiswaiting);
        }
        else if (type == 2)
        {
            //ASSITTANT MESSAGE (will contains location)
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.message = message;
            // Message types use the message text itself as payload, so payload is null whenever
            // message is.
            this.payload = message;
        }
        else if(type == 4)
        {
            // KIDNEXT
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.tripDirection = tripDirection;
            this.estimatedOn = estimatedOn;
            this.payload = ctx.getString(R.string.Yourkidisnext);
        }
        else if (type == 8)
        {
            //KIDPICKEDUBUS
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.arrivedOn = arrivedOn;
            this.payload = ctx.getString(R.string.Yourkidhasbeenpickedup);
        }

        else if (type == 16 )
        {
            //KIDDROPPEDOFF
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.arrivedOn = arrivedOn;
            this.payload = ctx.getString(R.string.Yourkidhasbeendroppedoff);
        }
        else if (type == 8192)
        {
            //MISSEDPICKUP
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.arrivedOn = arrivedOn;
            this.payload = ctx.getString(R.string.Yourkidhasbeenmissed);
        }
        else if (type ==32 )
        {
            // SCHOOL ADMIN
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.message = message;
            this.payload = message;

        }
        else if (type ==64)
        {
            // SCHOOL ADMIN MESSAGE (no student)
            this.message = message;
            this.payload = message;

        }
        else if (type == 128)
        {
            //TRIP STARTED
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.startedOn = startedOn;
            this.estimatedOn = estimatedOn;
            this.payload = ctx.getString(R.string.Pickuptripstarted);
            this.latitude = latitude;
            this.longitude = longitude;
        }
        else if (type ==256)
        {
            //TRIP ARRIVED
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.startedOn = startedOn;
            this.completedOn = completedOn;
            this.payload = ctx.getString(R.string.Pickuptriparrived);
            this.latitude = latitude;
            this.longitude = longitude;
        }
        else if (type == 512)
        {
            //DROP OFF TRIP STARTED
            this.studentID = studentID;
            this.locationID = locationID;
            this.studentFName = studentFName;
            this.studentLName = studentLName;
            this.startedOn = startedOn;
            this.estimatedOn = estimatedOn;
            this.payload = ctx.getString(R.string.dropofftripstarted);
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }
    /**
     * Returns the same phrases that setparameters puts in payload for status types. Message types
     * 2, 32 and 64, whose payload in setparameters is the message itself, give an empty string,
     * and so does any code without a branch.
     */
    public static String getnotificationpayload(int type, Context ctx)
    {
        String payload = "";
        if (type == 1) payload =  ctx.getString(R.string.Busiswaiting);
        else if (type == 2) payload = "";
        else if(type == 4) payload = ctx.getString(R.string.Yourkidisnext);
        else if (type == 8) payload = ctx.getString(R.string.Yourkidhasbeenpickedup);
        else if (type == 16 ) payload = ctx.getString(R.string.Yourkidhasbeendroppedoff);
        else if (type == 8192) payload = ctx.getString(R.string.Yourkidhasbeenmissed);
        else if (type ==32 ) payload = "";
        else if (type ==64) payload = "";
        else if (type == 128) payload = ctx.getString(R.string.Pickuptripstarted);
        else if (type ==256) payload = ctx.getString(R.string.Pickuptriparrived);
        else if (type == 512) payload = ctx.getString(R.string.dropofftripstarted);

        return  payload;
    }
    /**
     * Before reading the title, this switches the process default locale and ctx's resource
     * configuration to the stored language. Later default-locale parsing, such as in
     * timeConverter, and later string lookups through ctx then use that language too.
     */
    public static String gettitlenotification(int type, Context ctx)
    {
        // This initial value is always replaced by one of the three branches below.
        String title = "Alerts";

        String language = Store.getInstance(ctx).getLanguage();

        Locale locale = new Locale(language);

        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        ctx.getResources().updateConfiguration(configuration, ctx.getResources().getDisplayMetrics());

        if(type == 2 || type == 4) title =  ctx.getString(R.string.Assistant);
        else if (type == 32 || type == 64) title = ctx.getString(R.string.SchoolAdmin);
        else title = ctx.getString(R.string.Alerts);

        return  title;
    }

    /**
     * Returns fixed English text for the same code groups, whatever the language.
     * History.gettitlenotification matches these strings when it builds a title.
     */
    public static String gettitlenotificationStore(int type, Context ctx)
    {
        String title = "Alerts";
        if(type == 2 || type == 4) title = "Assistant";
        else if (type == 32 || type == 64) title = "School Admin";

        return  title;
    }

    /**
     * Format 5 parses the given string as dd-MM-yyyy. Every other format ignores timetoConvert and
     * parses createdOn with the 24-hour pattern. Parsing uses the default locale.
     */
    public String timeConverter(String timetoConvert,int format)
    {
        // Worked example for createdOn 2019-03-05 14:07:00. Format 2 gives 02:07 PM, format 3
        // gives 05-03-2019 14:07:00 and format 4 gives 05-03-2019. Format 5 instead parses a
        // passed date such as 05-03-2019.
        String myFormat = "yyyy-MM-dd HH:mm:ss";
        String time = "" ;
        if(format == 5){
            myFormat = "dd-MM-yyyy";
        }
        else
            timetoConvert = createdOn;

        // The parse uses the default locale, which gettitlenotification may have switched to the
        // stored language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
        Date mydate = null;
        try {
            mydate = sdf.parse(timetoConvert);
        } catch (ParseException e) {
         e.printStackTrace();
         // A time that does not parse gives the empty string, as an unknown format does.
         return time;
        }
        // Output: 1 is a 12-hour time in Arabic locale, 2 is a 12-hour time in US locale, 3 is
        // day-first date and time with seconds, and 4 and 5 are the date only; 5 is written in the
        // stored language's digits, as History.getDate shows dates. Any other value returns an
        // empty string.
        if(format == 1){
             myFormat = "hh:mm aa";
        SimpleDateFormat formatter=new SimpleDateFormat(myFormat,new Locale("ar"));
            time = formatter.format(mydate);}
        else if (format == 2)
        {    myFormat = "hh:mm aa";
            SimpleDateFormat formatter=new SimpleDateFormat(myFormat, Locale.US);
            time = formatter.format(mydate);

        }
        else if (format == 3)
        {    myFormat = "dd-MM-yyyy HH:mm:ss";
            SimpleDateFormat formatter = new SimpleDateFormat(myFormat, Locale.US);
            time = formatter.format(mydate);

        }
        else if (format == 4)
        {
            myFormat = "dd-MM-yyyy";
            SimpleDateFormat formatter=new SimpleDateFormat(myFormat, Locale.US);
            time = formatter.format(mydate);

        }
        else if(format == 5){
            myFormat = "dd-MM-yyyy";
            SimpleDateFormat formatter=new SimpleDateFormat(myFormat, new Locale(Store.getInstance(App.getContext()).getLanguage()));
          time = formatter.format(mydate);

        }


        return time ;
    }
    /**
     * Set only by setparameters, so setparameters must run before timeConverter is called with any
     * format except 5.
     */
    String createdOn ;

}
