package SelteVia;

/** Time stamps of request logs. */
public class Timestamps {
  /** The current time, ISO 8601 in UTC. */
  public static String now() {
    return java.time.Instant.now().toString();
  }
}
