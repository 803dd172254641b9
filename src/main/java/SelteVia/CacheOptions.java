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

  // How AutoCache caches a query's rows (CachedQuery): the table is dropped and made again, its
  // schema kept up to date, and rows are committed only when read to the end.
  public String getLocator() {
    return null;
  }

  public boolean isDropCache() {
    return true;
  }

  public boolean isKeepOpen() {
    return true;
  }

  public boolean isFlushCache() {
    return false;
  }
}
