package SelteVia;

import java.util.List;

/** A column read by position from rows a cursor keeps back (see RowSet). */
public interface PositionalColumn extends ColumnExpr {
  boolean isNullable();

  /** Whether the column may take a * (COUNT(*)). */
  boolean allowsStar();

  /** Points the column at position index of the rows kept for one parameter. */
  void assign(List<Tuple> rows, int index);

  void update(Tuple row) throws Exception;
}
