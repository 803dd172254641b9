package SelteVia;

/**
 * An expression of a query evaluated over rows: a result column, a WHERE filter or a join
 * condition (of the table getTableName names).
 */
public interface ColumnExpr {
  Value evaluate(Row row) throws Exception;

  default Value evaluateRow(Row row) throws Exception {
    return evaluate(row);
  }

  String getTableName();

  default boolean isJoinCondition() {
    return false;
  }

  default boolean isParameter() {
    return false;
  }

  default boolean isParameterList() {
    return false;
  }

  default boolean isPositional() {
    return false;
  }

  default void prepare(EvalContext context) throws Exception {
  }

  default void setIndex(int index) {
  }

  /** The columns the expression gives in a result. */
  default ColumnExpr[] getColumns() {
    return new ColumnExpr[] { this };
  }

  ColumnDefinition getDefinition(int index);
}
