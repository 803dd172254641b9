package SelteVia;

import java.util.List;

/**
 * One table's cursor in a chain of joined cursors (see AbstractRowCursor): opened on a plan at the
 * offset of its columns in a joined row, it fetches rows, joined to the parameter rows it is given,
 * and hands them to its child.
 */
public interface Cursor {
  void open(QueryPlan plan, int offset) throws Exception;

  void setChild(Cursor child);

  boolean fetchNext(boolean firstPass) throws Exception;

  List<Row> fetchAll(List<Row> parameters) throws Exception;

  List<Row> getAllRows() throws Exception;

  boolean isBufferable();

  boolean hasMoreRows(boolean firstPass) throws Exception;

  void release() throws Exception;

  void setFilter(Visitor2 filter);
}
