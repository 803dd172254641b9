package SelteVia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Rows a cursor keeps back, filed under the parameter they came with, in the order added. */
public class RowSet {
  private final List<Tuple> rows = new ArrayList<Tuple>();
  private final LinkedHashMap<Parameter, List<Tuple>> byParameter = new LinkedHashMap<Parameter, List<Tuple>>();

  public void add(Parameter param, Tuple row) {
    rows.add(row);
    byParameter.computeIfAbsent(param, p -> new ArrayList<Tuple>()).add(row);
  }

  public List<Tuple> lookup(Parameter param) {
    return byParameter.get(param);
  }

  public boolean isEmpty() {
    return rows.isEmpty();
  }

  public List<Tuple> values() {
    return rows;
  }

  /** The rows kept for each parameter, in the order the parameters came. */
  public java.util.Collection<List<Tuple>> groups() {
    return byParameter.values();
  }

  public void clear() {
    rows.clear();
    byParameter.clear();
  }
}
