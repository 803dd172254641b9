package SelteVia;

import java.util.List;

/**
 * An expression of a query evaluated over rows: a result column, a WHERE filter or a join
 * condition (of the table getTableName names). Its kind (aggregated, positional, ...) is its
 * parent's unless it says otherwise.
 */
public interface ColumnExpr {
  Value evaluate(Row row) throws Exception;

  default Value evaluateRow(Row row) throws Exception {
    return evaluate(row);
  }

  String getTableName();

  default ColumnExpr getParent() {
    return null;
  }

  default List<ExprNode> getChildren() {
    return null;
  }

  /** A leaf has no children to replace. */
  default void replaceChild(ExprNode child, ExprNode by) {
  }

  default String getClauseName() {
    return getParent() == null ? null : getParent().getClauseName();
  }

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
    return getParent() != null && getParent().isPositional();
  }

  default boolean isGenerated() {
    return getParent() != null && getParent().isGenerated();
  }

  default boolean isStarAlias() {
    return getParent() != null && getParent().isStarAlias();
  }

  default boolean isComputed() {
    return getParent() != null && getParent().isComputed();
  }

  default boolean isAggregated() {
    return getParent() != null && getParent().isAggregated();
  }

  default boolean isGrouped() {
    return getParent() != null && getParent().isGrouped();
  }

  default boolean isSorted() {
    return getParent() != null && getParent().isSorted();
  }

  default boolean isHidden() {
    return getParent() != null && getParent().isHidden();
  }

  default boolean isFixed() {
    return getParent() != null && getParent().isFixed();
  }

  default boolean isSummary() {
    return getParent() != null && getParent().isSummary();
  }

  default void setGroupIndex(int groupIndex) {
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

  // The names the plan (ColumnMapper) uses.

  default ColumnExpr getExpression() {
    return getParent();
  }

  /** Takes a column a * of the child expands to; an expression keeps its * (COUNT(*) counts rows), so nothing is added. */
  default void bindChild(ExprNode child, ColumnKey column) {
  }

  default boolean isRoot() {
    return false;
  }

  default boolean isSkipped() {
    return false;
  }

  default boolean isExcluded() {
    return false;
  }

  /** Where the expression sorts among the plan's columns. */
  default int getPosition() {
    return Integer.MAX_VALUE;
  }
}
