package br.com.prineno.mobcheck.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import lombok.Value;

/**
 * A point in time in millis, formatted in the device's time zone. Dates typed or picked by the
 * user are day/month/year, which parse and parseString read back.
 */
@Value(staticConstructor = "of")
public class DateFormatter {

    private static final String DAY_MONTH_YEAR = "dd/MM/yyyy";
    private static final Locale LOCALE = new Locale("pt", "BR");

    Long millis;

    public static DateFormatter current() {
        return of(System.currentTimeMillis());
    }

    /**
     * Midnight of that day; month is 0-based, as the date picker gives it.
     */
    public static DateFormatter with(int year, int month, int day) {
        return of(new GregorianCalendar(year, month, day).getTimeInMillis());
    }

    public static DateFormatter parse(String dayMonthYear) {
        return of(parseString(dayMonthYear));
    }

    /**
     * Null for a null, empty or unparsable text.
     */
    public static Long parseString(String dayMonthYear) {
        if (dayMonthYear == null || dayMonthYear.isEmpty()) return null;
        try {
            return new SimpleDateFormat(DAY_MONTH_YEAR, LOCALE).parse(dayMonthYear).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public String formatDMY() {
        return format(DAY_MONTH_YEAR);
    }

    public String formatAmericanDate() {
        return format("yyyy-MM-dd");
    }

    public String formatDateTime() {
        return format("dd/MM/yyyy HH:mm");
    }

    public String formatDay() {
        return format("dd");
    }

    public String formatMonthName() {
        return format("MMMM");
    }

    public String formatYear() {
        return format("yyyy");
    }

    public String formatTime() {
        return format("HH:mm");
    }

    private String format(String pattern) {
        return new SimpleDateFormat(pattern, LOCALE).format(new Date(millis));
    }
}
