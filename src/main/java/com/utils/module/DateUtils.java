/*
 * Builds a new SimpleDateFormat on every call, so concurrent callers share no formatter state.
 * Locale.US keeps month and day names in the pattern independent of the device language.
 */
package com.utils.module;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * Parses date with pattern in the default time zone and returns its milliseconds since the
     * epoch as text. A date that does not parse gives "0".
     */
    public static String getTimestamp(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
