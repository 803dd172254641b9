package SelteVia;

/**
 * Base of the log handlers of a plugin: they get each packet and message logged, at or below
 * their level.
 */
public abstract class LogHandlerBase {
  protected Object plugin;
  protected Object pluginContext;
  protected int level = 1;

  public LogHandlerBase(Object plugin, Object pluginContext) {
    this.plugin = plugin;
    this.pluginContext = pluginContext;
  }

  public void setLevel(int level) {
    if (level < 0)
      throw new Pop3Exception(0, "The log level must not be negative.");
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  public abstract void onPacket(byte[] data, String source, String destination, String direction, boolean[] outParam);

  public abstract void onMessage(String message);
}
