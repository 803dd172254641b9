package SelteVia;

/** A select-list item (see Expression2) under the name most callers use. */
public abstract class ColumnMapping extends Expression2 {
  protected ColumnMapping(TableRef table, String name, String alias) {
    super(table, name, alias);
  }
}
