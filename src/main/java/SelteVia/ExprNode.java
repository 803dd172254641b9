package SelteVia;

/** A node of the expression tree the clause resolver builds from a parsed clause. */
public interface ExprNode extends ColumnExpr {
  void addChild(String key, ExprNode child);
}
