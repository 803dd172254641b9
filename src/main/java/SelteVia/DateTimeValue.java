package SelteVia;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time value without zone (UTC when parsed from text with an offset). The default
 * value is 0001-01-01 00:00:00.
 */
public class DateTimeValue {
  private final LocalDateTime value;

  public DateTimeValue() {
    this(1, 1, 1, 0, 0, 0);
  }

  public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
    this(LocalDateTime.of(year, month, day, hour, minute, second));
  }

  private DateTimeValue(LocalDateTime value) {
    this.value = value;
  }

  public static DateTimeValue now() {
    return new DateTimeValue(LocalDateTime.now(ZoneOffset.UTC));
  }

  /** Reads yyyy-MM-dd, optionally followed by a time (after a space or T), fraction and offset. */
  public static DateTimeValue parse(String text) throws SqlException {
    String s = text == null ? "" : text.trim();
    try {
      if (s.length() <= 10)
        return new DateTimeValue(java.time.LocalDate.parse(s).atStartOfDay());
      s = s.replace(' ', 'T');
      if (s.endsWith("Z") || s.matches(".*[+-]\\d\\d:?\\d\\d$"))
        return new DateTimeValue(OffsetDateTime.parse(s).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime());
      return new DateTimeValue(LocalDateTime.parse(s));
    } catch (DateTimeParseException e) {
      throw ErrorFactory.create("DateTimeValue", ErrorFactory.localize("The value [{0}] is not a valid date.", text), null);
    }
  }

  public int getYear() {
    return value.getYear();
  }

  public String format(String pattern) {
    return value.format(DateTimeFormatter.ofPattern(pattern));
  }

  /** The value is held in UTC already, so utc changes nothing. */
  public String format(String pattern, boolean utc) {
    return format(pattern);
  }

  @Override
  public String toString() {
    return format("yyyy-MM-dd HH:mm:ss");
  }

  public DateTimeValue(int year, int month, int day) {
    this(year, month, day, 0, 0, 0);
  }

  public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
    this(LocalDateTime.of(year, month, day, hour, minute, second, millisecond * 1000000));
  }

  /** The instant of date, read in UTC. */
  public DateTimeValue(java.util.Date date) {
    this(LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC));
  }

  /** The value as an instant, read in UTC. */
  public java.util.Date toDate() {
    return java.util.Date.from(value.toInstant(ZoneOffset.UTC));
  }

  /** 100-nanosecond ticks since 0001-01-01 00:00:00. */
  public long getTicks() {
    java.time.Instant instant = value.toInstant(ZoneOffset.UTC);
    return 621355968000000000L + instant.getEpochSecond() * 10000000L + instant.getNano() / 100;
  }

  /** Reads text in the pattern given (a time-only pattern reads a time of 1970-01-01). */
  public static DateTimeValue parse(String text, String pattern) throws SqlException {
    try {
      java.time.temporal.TemporalAccessor t = DateTimeFormatter.ofPattern(pattern).parse(text.trim());
      if (!t.isSupported(java.time.temporal.ChronoField.EPOCH_DAY))
        return new DateTimeValue(java.time.LocalTime.from(t).atDate(java.time.LocalDate.of(1970, 1, 1)));
      if (!t.isSupported(java.time.temporal.ChronoField.NANO_OF_DAY))
        return new DateTimeValue(java.time.LocalDate.from(t).atStartOfDay());
      return new DateTimeValue(LocalDateTime.from(t));
    } catch (DateTimeParseException e) {
      throw ErrorFactory.create("DateTimeValue", ErrorFactory.localize("The value [{0}] is not a valid date.", text), null);
    }
  }

  /** Reads text in the given format; the value is kept as read (gmt changes nothing, see format). */
  public DateTimeValue parseWith(String text, String format, boolean gmt) throws SqlException {
    return parse(text, format);
  }

  /** Reads text in any of the formats parse(String) knows. */
  public DateTimeValue parseAny(String text) throws SqlException {
    if (text != null && text.trim().matches("-?\\d+(\\.\\d*)?([eE][+-]?\\d+)?") && !text.trim().matches("\\d{4}-.*")) {
      // Seconds since 1970-01-01 UTC, as BigQuery gives a TIMESTAMP ("1.5E9").
      java.math.BigDecimal seconds = new java.math.BigDecimal(text.trim());
      return new DateTimeValue(new java.util.Date(seconds.movePointRight(3).longValue()));
    }
    return parse(text);
  }

  /** The value itself: it holds no zone or calendar of its own to normalise. */
  public DateTimeValue normalize() {
    return this;
  }
}
