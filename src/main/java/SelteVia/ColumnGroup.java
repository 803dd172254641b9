package SelteVia;

import java.util.List;

/** The columns of a query that come from one table, and the order of the table. */
public interface ColumnGroup {
  int getOrder();

  void setOrder(int position);

  List<ColumnKey> getColumns();

  void addColumn(ColumnKey column);
}
