package SelteVia;

import java.util.ArrayList;

/** A list of tree nodes (columns, tables, order items ...); clone gives a shallow copy. */
public class ColumnList<T> extends ArrayList<T> {
}
