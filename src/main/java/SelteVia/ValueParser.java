/*
 * Turns text into int, long, boolean or normalized date values, throwing SqlException with code
 * rsb:StrFormat on bad numbers or booleans. A null input never throws: it gives 0, false or an
 * empty string.
 */
package SelteVia;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ValueParser {
    public static int parseIntValue(String parsedValue) throws SqlException {
        // Null gives 0, while blank or non-numeric text throws.
        if(parsedValue==null) return 0;
        try {
            return Integer.parseInt(parsedValue.trim());
        } catch(Exception e) {
            throw new  SqlException("rsb:StrFormat", "Error parsing integer value [" + parsedValue + "]");
        }
    }

    public static long parseLongValue(String parsedValue) throws SqlException {
        if(parsedValue==null) return 0;
        try {
            return Long.parseLong(parsedValue.trim());
        } catch(Exception e) {
            throw new  SqlException("rsb:StrFormat", "Error parsing long value [" + parsedValue + "]");
        }
    }

    public static boolean parseBooleanValue(String parsedValue) throws SqlException {
        if(parsedValue==null) return false;
        parsedValue = parsedValue.trim();
        // The words match ignoring case, but the digits must be exactly "1" or "0". For example, "
        // YES " gives true and "2" throws.
        if (parsedValue.equals("1") || parsedValue.toLowerCase().equals("yes") || parsedValue.toLowerCase().equals("true")) return true;
        if (parsedValue.equals("0") || parsedValue.toLowerCase().equals("no") || parsedValue.toLowerCase().equals("false")) return false;

        throw new  SqlException("rsb:StrFormat", "Error parsing boolean value [" + parsedValue + "]");
    }

    public static String normalizeDate(String parsedValue) throws SqlException {

        // Null becomes "", which fails to parse and is returned as "".
        if(parsedValue==null) parsedValue = "";
        try {
            // The pattern has no year and uses the default locale for day and month names. Any
            // text that fails to parse is returned unchanged rather than throwing.
            DateFormat sdf = new SimpleDateFormat("EEE, dd MMM HH:mm:ss z");
            return sdf.parse(parsedValue).toString();
        } catch (IllegalArgumentException ex) {
            return parsedValue;
        } catch (ParseException e) {
             return parsedValue;
        }
    }
 

}
