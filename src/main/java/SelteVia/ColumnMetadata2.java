package SelteVia;

/** The metadata a select item was given: its column's attributes. */
public class ColumnMetadata2 {
  private final AttributeType column;

  public ColumnMetadata2(AttributeType column) {
    this.column = column;
  }

  public AttributeType getColumn() {
    return column;
  }
}
