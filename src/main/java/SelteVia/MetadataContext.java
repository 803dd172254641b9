package SelteVia;

import java.util.Hashtable;

/** Notes of the metadata call running on this thread (such as its description). */
public class MetadataContext {
  private static final ThreadLocal<MetadataContext> current = ThreadLocal.withInitial(MetadataContext::new);
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();

  public static MetadataContext current() {
    return current.get();
  }

  public void set(String name, Object value) {
    values.put(name, value);
  }

  public Object get(String name) {
    return values.get(name);
  }
}
