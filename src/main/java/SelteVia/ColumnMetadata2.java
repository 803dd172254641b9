package SelteVia;

/** The metadata a select item is bound to: the attributes of the column it reads. */
public class ColumnMetadata2 {
  private final AttributeType column;

  public ColumnMetadata2(AttributeType column) {
    this.column = column;
  }

  public AttributeType getColumn() {
    return column;
  }

  public ColumnDefinition getDefinition() {
    return column;
  }
}
