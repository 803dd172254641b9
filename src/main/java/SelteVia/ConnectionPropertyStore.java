package SelteVia;

import java.util.List;

/** The properties of a connection by name (names ignore case and spaces). */
public interface ConnectionPropertyStore {
  List<String> getPropertyKeys();

  void setProperty(String key, String value);

  String getProperty(String keyName);
}
