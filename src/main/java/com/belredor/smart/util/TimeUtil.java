/*
 * Formats the current time and parses date strings with SimpleDateFormat in the default locale and
 * time zone, making a new formatter on each call.
 */
package com.belredor.smart.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    public static String getTime(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static long getUnixTimeStamp(String dateStr, String pattern) {

        if (TextUtils.isEmpty(dateStr)) {
            // Null or empty input returns 0, and so does a failed parse.
            return 0;
        }

        if (TextUtils.isEmpty(pattern)) {
            return 0;
        }


        SimpleDateFormat df = new SimpleDateFormat(pattern);
        long timestamp = 0;
        try {
            Date d = df.parse(dateStr);
            // getTime gives milliseconds since the epoch, not seconds: 1970-01-01 00:00:01 UTC
            // parses to 1000.
            timestamp = d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

}
