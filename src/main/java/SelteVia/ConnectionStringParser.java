package SelteVia;

import java.util.Iterator;
import java.util.Map;

/** Reads a connection string (see SettingsParser) one property at a time. */
public class ConnectionStringParser {
  private final Iterator<Map.Entry<String, String>> properties;

  public ConnectionStringParser(String connectionString) throws SqlException {
    this.properties = SettingsParser.parse(connectionString).entrySet().iterator();
  }

  /** The next property, or null after the last. */
  public ConnectionProperty next() {
    if (!properties.hasNext())
      return null;
    Map.Entry<String, String> entry = properties.next();
    return new ConnectionProperty(entry.getKey(), entry.getValue());
  }
}
