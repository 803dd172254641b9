package SelteVia;

/** The date and time now, in UTC (ReplicationLogger names its log files by it); see DateTimeValue. */
public class DateValue extends DateTimeValue {
  public DateValue() {
    super(new java.util.Date());
  }
}
