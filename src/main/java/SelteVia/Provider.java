package SelteVia;

import java.util.Hashtable;

/**
 * The provider's fixed settings (what the data source supports, how identifiers are quoted) and
 * the engine a connection runs its SQL on.
 */
public class Provider {
  public static final Provider settings = new Provider();

  private final Hashtable<String, String> values = new Hashtable<String, String>();

  protected Provider() {
    values.put(ConfigKey.SupportsSysConnect, "true");
    values.put(ConfigKey.IsJoinSupport, "true");
  }

  /** The engine for a connection: the scripts of the provider, run by the script engine. */
  public static SqlEngine createConnector(QueryMode mode) {
    return new BigQueryMetadataConnection(null);
  }

  public String getValue(String key) {
    return values.get(key);
  }

  public String get(String key) {
    return values.get(key);
  }

  public String get(String key, String defaultValue) {
    return getValueOrDefault(key, defaultValue);
  }

  public String getValueOrDefault(String key, String defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : value;
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : "true".equalsIgnoreCase(value);
  }

  public boolean isEnabled(String key) {
    return getBoolean(key, false);
  }

  public boolean isEnabled(String key, boolean defaultValue) {
    return getBoolean(key, defaultValue);
  }

  /** A comma-separated setting as a list. */
  public String[] getStrings(String key, String[] defaultValue) {
    String value = values.get(key);
    return value == null ? defaultValue : value.split(",");
  }

  public ServerInfo getServerInfo() {
    return new ServerInfo(getBoolean(ConfigKey.SupportsSysConnect, false));
  }

  public boolean getValue(String key, boolean defaultValue) {
    return getBoolean(key, defaultValue);
  }

  public String[] getValue(String key, String[] defaultValue) {
    return getStrings(key, defaultValue);
  }
}
