package SelteVia;

/**
 * The connection properties a provider documents: six strings each (name, description, type,
 * allowed values, default, category).
 */
public class ProviderProperties {
  private final String[] values;

  public ProviderProperties(String[] values) {
    this.values = values;
  }

  public int getCount() {
    return values.length / 6;
  }

  /** Field (0 name .. 5 category) of property index. */
  public String get(int index, int field) {
    return values[index * 6 + field];
  }
}
