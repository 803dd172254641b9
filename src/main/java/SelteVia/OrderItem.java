package SelteVia;

/** An ORDER BY item (see OrderByItem) under the name the normaliser uses. */
public class OrderItem extends OrderByItem {
  public OrderItem(Identifier expression, String direction, String nullsOrder, String collation) {
    super(expression, direction, nullsOrder, collation);
  }
}
