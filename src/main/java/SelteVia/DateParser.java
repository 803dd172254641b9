package SelteVia;

/** Reads a date, with or without a time part, as DateTimeValue.parse does; the result is held in UTC. */
public class DateParser {
  public static DateTimeValue parse(String text, boolean hasTimePart, boolean utc) throws SqlException {
    return DateTimeValue.parse(text);
  }
}
