package SelteVia;

/** The metadata a select-list item is bound to: the definition of the column it reads. */
public class ColumnMetadata2 {
  private final ColumnDefinition definition;

  public ColumnMetadata2(ColumnDefinition definition) {
    this.definition = definition;
  }

  public ColumnDefinition getDefinition() {
    return definition;
  }
}
