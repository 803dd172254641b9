package SelteVia;

import java.util.List;

/** The rows a cursor fetched last and the columns they hold. */
public interface RowSource {
  List<Row> getResults();

  int resultCount();

  int columnCount();

  ColumnDefinition[] getColumnOids();

  RowSource asCursor();
}
