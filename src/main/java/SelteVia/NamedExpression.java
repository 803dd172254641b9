package SelteVia;

import java.util.ArrayList;
import java.util.List;

/** A node of a clause's expression tree with a name, a parent and child nodes (see ClauseResolver). */
public abstract class NamedExpression implements ExprNode {
  private final String name;
  private final ColumnExpr parent;
  protected final List<ExprNode> children = new ArrayList<ExprNode>();

  public NamedExpression(String name, ColumnExpr parent) {
    this.name = name;
    this.parent = parent;
  }

  public String getName() {
    return name;
  }

  @Override
  public ColumnExpr getParent() {
    return parent;
  }

  @Override
  public List<ExprNode> getChildren() {
    return children;
  }

  @Override
  public void addChild(String key, ExprNode child) {
    children.add(child);
  }

  @Override
  public void replaceChild(ExprNode child, ExprNode by) {
    int i = children.indexOf(child);
    if (i >= 0)
      children.set(i, by);
  }

  /** The position of its first column, so that a select item keeps its place in the select list. */
  @Override
  public int getPosition() {
    int position = Integer.MAX_VALUE;
    for (ExprNode child : children)
      position = Math.min(position, child.getPosition());
    return position;
  }

  @Override
  public void prepare(EvalContext context) throws Exception {
    for (ExprNode child : children)
      child.prepare(context);
  }

  @Override
  public String getTableName() {
    return null;
  }

  protected abstract ColumnDefinition getColumnDefinition();

  @Override
  public ColumnDefinition getDefinition(int index) {
    return getColumnDefinition();
  }

  /** Nodes that are not evaluated locally (server-side functions, subqueries) refuse. */
  @Override
  public Value evaluate(Row row) throws Exception {
    throw new Exception("Expression is not supported: " + name);
  }
}
