package SelteVia;

/** A column reference of a query: the key its row statistics are kept under. */
public interface ColumnKey extends ColumnExpr {
}
