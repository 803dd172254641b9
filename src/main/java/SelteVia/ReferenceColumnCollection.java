package SelteVia;

/** The key columns of a table and the columns that refer to another table's column. */
public class ReferenceColumnCollection extends ColumnCollection {
  public ReferenceColumnCollection(AttributeType[] columns) {
    super(columns);
  }
}
