package SelteVia;

/**
 * Accepts log messages by numeric level, by source and key, or by key.
 */
public abstract interface LogSink
{
  public abstract void logMessage(int level, String message);

  public abstract void logTagged(String source, String key, String message);

  public abstract void logEntry(String key, String message);
}
