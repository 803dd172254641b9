package SelteVia;

import java.util.List;
import java.util.TreeMap;

/**
 * The plan the table cursors of a query are opened on: the columns each table adds to a joined
 * row, the filters (result columns up to getSplitIndex, then conditions), the key columns and the
 * row limits.
 */
public interface QueryPlan {
  void setLimits(int minLimit, int maxLimit);

  EvalContext getEvalContext();

  void addColumns(TableRef table, ColumnDefinition[] columns, int offset);

  List<ColumnExpr> getFilters();

  int getSplitIndex();

  List<ColumnExpr> getKeyColumns();

  TreeMap<ColumnKey, Statistic> getStatistics(TableRef table, int offset) throws Exception;

  void setColumnGroups(java.util.TreeMap<String, ColumnGroup> groups);
}
