/*
 * Static checks on user-entered strings: email format, a password pattern, strict dd-MM-yyyy
 * dates, and year comparisons against the current calendar year.
 */
package com.talvaro.helper;

import android.util.Patterns;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Validators {

    public static boolean isValidEmail(String target) {
        // Uses matches(), so the whole string must fit the platform email pattern, not just a part
        // of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidPassword(String password) {
        if(password == null)
            return false;
        String PASSWORD_PATTERN = "^(?=.*[A-Z])|(?=.*[0-9])|[A-Z0-9]+$";
        return password.matches(PASSWORD_PATTERN);
    }

    public static boolean isValidDateDdMmYyyy(String date) {
        boolean valid = false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            // Non-lenient parsing rejects out-of-range fields, such as day 31 in February, instead
            // of rolling them into the next month.
            format.setLenient(false);
            format.parse(date);
            // parse(String) accepts trailing text, so a second parse with a ParsePosition confirms
            // the whole string was consumed; a valid date followed by extra characters fails here.
            ParsePosition position = new ParsePosition(0);
            format.parse(date, position);
            valid = position.getIndex() == date.length();
        } catch (ParseException pe) {
            valid = false;
        }
        return valid;
    }

    public static boolean isAdult(String year) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
        simpleDateformat.setLenient(false);
        // Compares calendar years only: a birth year exactly 18 below the current year passes even
        // before the birthday; a non-numeric year throws NumberFormatException.
        int currentYear = Integer.parseInt(simpleDateformat.format(new Date()));
        int birthYear = Integer.parseInt(year);
        return currentYear - birthYear >= 18;
    }

    public static boolean isYearNotPast(String year) {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
        simpleDateformat.setLenient(false);
        int currentYear = Integer.parseInt(simpleDateformat.format(new Date()));
        int enteredYear = Integer.parseInt(year);
        // True for the current year or any later one.
        return enteredYear - currentYear >= 0;
    }
}
