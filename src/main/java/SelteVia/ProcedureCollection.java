package SelteVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/** The stored procedures of a metadata listing. */
public class ProcedureCollection extends ArrayList<ProcedureInfo> {
  public ProcedureCollection(ProcedureInfo[] procedures) {
    super(Arrays.asList(procedures));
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

  /** Sorts by name, ignoring case. */
  public void sort() {
    sort(Comparator.comparing((ProcedureInfo p) -> String.valueOf(p.getName()), String.CASE_INSENSITIVE_ORDER));
  }
}
