package com.norvalio.parentapp.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps one shared instance holding the server time zone and the millisecond gap between the
 * server clock and the device clock, so that conversions use the values from the last
 * setServerTime call.
 */
public class DateUtils {
    public static final String SERVER_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";
    public static final String UI_FORMAT = "yyyy-MM-dd' 'hh:mm aa";
    /* static field will keep the latest instance so
     * no need to create the datautils object all the time,
     * */
    private static DateUtils instance = null;
    private Date serverTime;
    private String serverTimeZone;
    private long timeDiff = 0;

    /**
     * Creates the instance on first use and returns the same object afterwards, so a setServerTime
     * call is seen by every caller.
     */
    public static DateUtils getInstance() {
        if (instance == null)
            instance = new DateUtils();
        return instance;
    }

    /**
     * The string must match SERVER_FORMAT in the device's default locale. A ParseException is
     * thrown before any field is written, so a bad string leaves the earlier server time in place.
     */
    public void setServerTime(String serverTime, String serverTimeZone) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        Date date = df.parse(serverTime);
        this.serverTime = date;
        setServerTime(date, serverTimeZone);
    }

 /*
    setServerTime: will set the ServerTime in Calendar Obj after converting it to
    date object. It will calculate the diff. between the server time & device time.
    it take ServerTime as a string param & serverTimeZone as string param to be able
    to convert it to date & set it to ServerTime.


    convertToServer: the opposite function of convertToDevice
    it will take a device time as param & convert it to server time.
    it get the device time zone & the server time zone then return a date obj in
    the server time.
         */

    public void setServerTime(Date serverTime, String serverTimeZone) {
        // The server instant is compared with the current device instant. Calling this later than
        // the server value was read adds that delay to the gap.
        Calendar serverTimeCal = Calendar.getInstance();
        serverTimeCal.setTime(serverTime);
        Calendar deviceTimeCal = Calendar.getInstance();
        // in milliseconds
        timeDiff = serverTimeCal.getTimeInMillis() - deviceTimeCal.getTimeInMillis();
        // set live server time zone
        this.serverTimeZone = serverTimeZone;
    }

    /**
     * Uses the zone name stored by setServerTime, so that call has to come first.
     */
    public Date convertToServer(Date deviceTime) {
        return convert(deviceTime, Calendar.getInstance().getTimeZone(), TimeZone.getTimeZone(serverTimeZone));
    }

    /*
    convertToDevice: function will take a server String time, convert it a date,
     and then convert it to current device time so the value we return is adjusted
     to the current device time.
     */
    public Date convertToDevice(String serverTime) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        Date date = df.parse(serverTime);
        return convertToDevice(date);
    }

    /*
    * convertToDevice: this function will take a server time
    * and convert it to the current device time zone
    * */
    public Date convertToDevice(Date serverTime) {

        // The reverse of convertToServer: it treats the date as server-zone wall time and moves it
        // to the device zone.
        return convert(serverTime, TimeZone.getTimeZone(serverTimeZone), Calendar.getInstance().getTimeZone());
    }

    /*
    convert: will take a source date, the time zone it is in & the target time zone.
    add the diff. between time zones & return the new date in the target time zone.
     */
    private Date convert(Date date, TimeZone from, TimeZone to) {
        // Moves the instant by (target offset minus source offset) so the wall-clock reading
        // carries over between zones. Going from UTC+3 to UTC+0 subtracts 10,800,000 ms.
        Calendar calendar = Calendar.getInstance(from);
        calendar.setTime(date);
        calendar.add(Calendar.MILLISECOND, from.getRawOffset() * -1);
        // Source daylight saving is checked on the instant after the raw offset is removed. Target
        // daylight saving is checked on the instant after the target raw offset is added, so near
        // a switch-over the order of these steps changes the result.
        if (from.inDaylightTime(calendar.getTime())) {
            calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getDSTSavings() * -1);
        }
        calendar.add(Calendar.MILLISECOND, to.getRawOffset());
        if (to.inDaylightTime(calendar.getTime())) {
            calendar.add(Calendar.MILLISECOND, to.getDSTSavings());
        }
        return new Date(calendar.getTimeInMillis());
    }

    public Date getDevicetime() {
        Calendar myCalendar = Calendar.getInstance();
        Date devicetime = myCalendar.getTime();

        return devicetime;
    }

    public String getcurrentServerTime() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT, Locale.US);

        return sdf.format(convertToServer(getDevicetime()));
    }

     /*
    * parse from device date to server date & vise versa
    * */

    public String parsetoServerDate(String date) throws ParseException {

        // Input is parsed in the device's default locale, and the result is always written with US
        // digits in SERVER_FORMAT.
        SimpleDateFormat df = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        Date date2 = df.parse(date);
        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        return sdf.format(convertToServer(date2));
    }

    public String parsetoDeviceDate(String date) throws ParseException {

        // The reverse of parsetoServerDate: it parses with US digits and returns UI_FORMAT, a
        // 12-hour clock with an AM/PM marker, in the device locale.
        SimpleDateFormat df = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        Date date2 = df.parse(date);
        SimpleDateFormat sdf = new SimpleDateFormat(UI_FORMAT, Locale.getDefault());
        return sdf.format(convertToDevice(date2));
    }
}
