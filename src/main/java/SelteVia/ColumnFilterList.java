package SelteVia;

/** A list of tree nodes (see ColumnList) under the name the cache and rewriters use. */
public class ColumnFilterList<T> extends ColumnList<T> {
}
