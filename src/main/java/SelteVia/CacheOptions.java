package SelteVia;

import java.util.Properties;

/**
 * Options of a cache database: debug and throttle (applied to the driver only when set), properties
 * passed to the JDBC driver, whether cache tables get primary keys, and the number of writes per
 * transaction (0: one transaction per cache session).
 */
public class CacheOptions {
  private int set;
  private boolean debug;
  private boolean throttle;
  private final boolean usePrimaryKeys = true;
  private final int transactionSize = 0;
  private Properties driverOptions = new Properties();

  /** Whether the option with this flag (1 debug, 2 throttle) was set. */
  public boolean isSet(int flag) {
    return (set & flag) != 0;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
    set |= 1;
  }

  public boolean isThrottle() {
    return throttle;
  }

  public void setThrottle(boolean throttle) {
    this.throttle = throttle;
    set |= 2;
  }

  public Properties getDriverOptions() {
    return driverOptions;
  }

  public boolean usePrimaryKeys() {
    return usePrimaryKeys;
  }

  public int getTransactionSize() {
    return transactionSize;
  }
}
