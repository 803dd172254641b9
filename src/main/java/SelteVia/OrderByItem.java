package SelteVia;

/** An ORDER BY item: the expression, ASC or DESC, NULLS FIRST or LAST, and a collation. */
public class OrderByItem extends SqlTerm {
  private final Identifier expression;
  private final String direction;
  private final String nullsOrder;
  private final String collation;

  public OrderByItem(Identifier expression, String direction, String nullsOrder, String collation) {
    this.expression = expression;
    this.direction = direction;
    this.nullsOrder = nullsOrder;
    this.collation = collation;
  }

  public Identifier getExpression() {
    return expression;
  }

  public String getDirection() {
    return direction;
  }

  public String getNullsOrder() {
    return nullsOrder;
  }

  public String getCollation() {
    return collation;
  }

  @Override
  public Object clone() {
    return new OrderItem(expression, direction, nullsOrder, collation);
  }

  @Override
  public String toString() {
    return expression + (direction == null ? "" : " " + direction);
  }
}
