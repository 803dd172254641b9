package SelteVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One row a script pushed: named attributes (names ignore case), each with one or more values. */
public class Settings {
  private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
  private final Map<String, String> names = new LinkedHashMap<String, String>();

  public void add(String name, String value) {
    String key = name.toLowerCase();
    if (!values.containsKey(key)) {
      values.put(key, new ArrayList<String>());
      names.put(key, name);
    }
    values.get(key).add(value);
  }

  /** The first value of the attribute, or null. */
  public String get(String name) {
    List<String> list = values.get(name.toLowerCase());
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public String resolve(String name) {
    return get(name);
  }

  public Iterable<String> keys() {
    return new ArrayList<String>(names.values());
  }

  public int count(String name) {
    List<String> list = values.get(name.toLowerCase());
    return list == null ? 0 : list.size();
  }

  public String getValue(String name, int index) {
    return values.get(name.toLowerCase()).get(index);
  }
}
