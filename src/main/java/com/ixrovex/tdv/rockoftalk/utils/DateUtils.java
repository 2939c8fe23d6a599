/*
 * Converts news timestamps in the UTC pattern "yyyy-MM-dd'T'HH:mm:ss'Z'" into Date objects and
 * short age labels, and builds simple numeric and clock labels for the current time.
 */
package com.ixrovex.tdv.rockoftalk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handling format issue of TDV News Play app news time
 */
public class DateUtils {
    private static final String TAG = "[TDV]" + DateUtils.class.getSimpleName();

    private static final String ISO_8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * One formatter shared by every parseISO8601Date call; its time zone is set to UTC before each
     * parse.
     */
    private static final SimpleDateFormat ISO_8601_FORMATTER = new SimpleDateFormat(ISO_8601_PATTERN);
    private static long ONE_MINUTE = 60 * 1000;
    private static long ONE_HOUR =  60 * ONE_MINUTE;
    private static long ONE_DAY = 24 * ONE_HOUR;
    private static long ONE_WEEK = 7 * ONE_DAY;
    /**
     * Day of month, then time of day, in the default time zone; shared by currentTimeLabel and
     * getTimeLabel.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("dd/HH:mm:ss");


    /**
     * Returns null for a null or empty string and for text that does not match the pattern,
     * logging a warning in the parse case.
     */
    public static Date parseISO8601Date(String stringDate) {
        Date date = null;
        if (!TextUtils.isEmpty(stringDate)) {
            try {
                ISO_8601_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = ISO_8601_FORMATTER.parse(stringDate);
            } catch (ParseException e) {
                Log.w(TAG, "parseISO8601Date(): " + e.getMessage());
            }
        }
        return date;
    }

	/**
	 * Age buckets from now, in UTC. Future gives null. Under 4 h gives "Breaking Post". From 4 h
	 * up to 1 day gives "Posted Today". Under a week gives "yesterday" or "N days ago". Anything
	 * else gives null.
	 */
	public static String showSmartTime(String time) {
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat format = new SimpleDateFormat(ISO_8601_PATTERN, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date d = null;

            try {
                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
                long rightNowInMill = rightNow.getTimeInMillis();
                d = format.parse(time);
                long data = d.getTime();
                String result;

                if (data > rightNowInMill) {
                    return null;
                } else if (rightNowInMill - data < 4 * ONE_HOUR) {
                    long diff = (rightNowInMill - data) / ONE_MINUTE;
                    return "Breaking Post";
                } else if ((rightNowInMill - data >= 4 * ONE_HOUR) && ((rightNowInMill - data <= ONE_DAY))) {
                    result = "Posted Today";
                    return result;
                } else if (rightNowInMill - data < ONE_WEEK) {
                    long diff = (rightNowInMill - data) / ONE_DAY;
                    if (diff == 1) {
                        result = "yesterday";
                    } else {
                        result = diff + " days ago";
                    }
                    return result;
                } else if((rightNowInMill - data)>ONE_WEEK) {
					return null;
				}
			} catch (ParseException e) {
				Log.e(TAG, "parse data error = "  + e.getLocalizedMessage());
			}
		}
		return null;
	}


    /**
     * Returns the local date as a yyyyMMdd number, so later days always compare greater.
     */
    public static long getCurrentDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return Long.parseLong(sdf.format(dt));
    }


    public static String currentTimeLabel() {
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    public static String getLabelForEventInTime(long inTime) {
        // With zero as the reference time, inTime is read as an offset, so the span text describes
        // inTime itself, followed by the clock label for now plus inTime.
        return android.text.format.DateUtils.getRelativeTimeSpanString(inTime, 0L, 0L) + " at " + getTimeLabel(System.currentTimeMillis() + inTime);
    }

    public static String getTimeLabel(long time) {
        return formatter.format(new Date(time));
    }
}
