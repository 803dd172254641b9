package SelteVia;

import java.util.List;
import java.util.TreeMap;

/**
 * The plan of a query (see ColumnMapper): its columns, grouped by table, bound to the columns each
 * table's cursor reads, and the context they are evaluated in. The table cursors
 * (AbstractRowCursor) read it as filters (the result columns up to getSplitIndex, then the
 * conditions) and key columns.
 */
public interface QueryPlan {
  void setDirty(boolean value);

  boolean isDirty();

  void setColumnGroups(TreeMap<String, ColumnGroup> groups);

  void bind(TableRef table, AttributeType[] attributes, int offset) throws Exception;

  void setParameters(List<ParameterItem> params);

  EvalContext getContext();

  List<ColumnExpr> getColumns();

  int getColumnCount();

  List<ColumnExpr> getHeaderColumns();

  List<TableRef> getTables(int position);

  void setTables(int position, List<TableRef> tables);

  void openCursor(int offset, int length) throws Exception;

  String describe(TableRef table) throws Exception;

  List<ParameterItem> getParameters(TableRef table);

  TreeMap<ColumnKey, Statistic> getStatistics(TableRef table, int offset) throws Exception;

  // The names the table cursors use.

  /** The plan keeps no row limits of its own. */
  default void setLimits(int minLimit, int maxLimit) {
  }

  default EvalContext getEvalContext() {
    return getContext();
  }

  /** Binds the plan's columns of the table to the columns its cursor reads, from offset on. */
  default void addColumns(TableRef table, ColumnDefinition[] columns, int offset) throws Exception {
    AttributeType[] attributes = new AttributeType[columns.length];
    for (int i = 0; i < columns.length; i++)
      attributes[i] = new AttributeType(i, columns[i]);
    bind(table, attributes, offset);
  }

  default List<ColumnExpr> getFilters() {
    return getColumns();
  }

  default int getSplitIndex() {
    return getColumnCount();
  }

  default List<ColumnExpr> getKeyColumns() {
    return getHeaderColumns();
  }
}
