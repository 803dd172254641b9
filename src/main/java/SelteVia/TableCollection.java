package SelteVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The tables or views of a metadata listing, sorted and filtered by name patterns. */
public class TableCollection extends ArrayList<TableInfo> {
  public TableCollection() {
  }

  public TableCollection(TableInfo[] tables) {
    super(Arrays.asList(tables));
  }

  public int getCount() {
    return size();
  }

  public String getCatalog(int i) {
    return get(i).getCatalog();
  }

  public String getSchema(int i) {
    return get(i).getSchema();
  }

  public String getName(int i) {
    return get(i).getName();
  }

  /** Sorts by catalog, schema and name, ignoring case. */
  public void sort() {
    sort(Comparator.comparing((TableInfo t) -> String.valueOf(t.getCatalog()), String.CASE_INSENSITIVE_ORDER)
        .thenComparing(t -> String.valueOf(t.getSchema()), String.CASE_INSENSITIVE_ORDER)
        .thenComparing(t -> String.valueOf(t.getName()), String.CASE_INSENSITIVE_ORDER));
  }

  /** Keeps the names that equal (1), start with (2), end with (3) or contain (4) text, ignoring case. */
  public void filter(int mode, String text) {
    String t = text.toLowerCase();
    removeIf(table -> {
      String name = String.valueOf(table.getName()).toLowerCase();
      switch (mode) {
        case 1: return !name.equals(t);
        case 2: return !name.startsWith(t);
        case 3: return !name.endsWith(t);
        case 4: return !name.contains(t);
        default: return false;
      }
    });
  }
}
