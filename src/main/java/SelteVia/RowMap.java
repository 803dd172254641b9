package SelteVia;

import java.util.Collection;
import java.util.LinkedHashMap;

/** Rows by their hash key, in the order added (the unmatched rows of an outer join). */
public class RowMap extends LinkedHashMap<Integer, Row> {
  public void add(int key, Row row) {
    put(key, row);
  }

  public Collection<Row> rows() {
    return values();
  }
}
