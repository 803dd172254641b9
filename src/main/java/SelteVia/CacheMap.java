package SelteVia;

import java.util.LinkedHashMap;
import java.util.Map;

/** A bounded map that drops its eldest entry past 1000 entries, used for evaluation caches. */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
  private static final int LIMIT = 1000;

  @Override
  protected synchronized boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    return size() > LIMIT;
  }
}
