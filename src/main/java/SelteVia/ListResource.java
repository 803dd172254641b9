package SelteVia;

/** A statement that carries a list of rows or items. */
public interface ListResource {
  ColumnList getList();
}
