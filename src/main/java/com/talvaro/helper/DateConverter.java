/*
 * Reformats date strings by parsing with one SimpleDateFormat and formatting the result with
 * another.
 */
package com.talvaro.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateConverter {
    public final static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    public final static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String convertDateFormat(String sourceDate, SimpleDateFormat fromFormat, SimpleDateFormat toFormat) {
        String date = "";

        try {
            // On a ParseException, such as slash-separated input read with dateOnlyFormat, the
            // trace is printed and the empty string is returned.
            date = toFormat.format(fromFormat.parse(sourceDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
