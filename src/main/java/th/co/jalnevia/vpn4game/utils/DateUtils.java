/*
 * Parses and formats dates with a given pattern in the US locale, and counts whole days between
 * two dates. A new formatter is built on each call, so no formatter state is shared between
 * callers.
 */
package th.co.jalnevia.vpn4game.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_DISPLAY = "d MMM yyyy HH:mm";

    //convert string to date
    public static Date convertStringToDate(String strDate, String format) throws ParseException, NullPointerException
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.parse(strDate);
    }

    //convert date to string
    public static String convertDateToStringFormat(Date date, String format)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        return simpleDateFormat.format(date);
    }

    //get difference date in days
    public static int dateDiff(Date startDate, Date endDate)
    {
        // Integer division truncates toward zero: a start 36 hours after the end gives 1, and a
        // start before the end gives a negative count.
        long difference = (startDate.getTime() - endDate.getTime()) / 1000 / 60 / 60 / 24;
        return (int) difference;
    }
}
