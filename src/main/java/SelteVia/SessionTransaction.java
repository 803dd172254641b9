package SelteVia;

/** The options one query on the cache database runs with: the cache's options and its auto-commit mode. */
public class SessionTransaction extends CacheOptions {
  private boolean autoCommit = true;

  public boolean getAutoCommit() {
    return autoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }
}
