package SelteVia;

/** Options for the columns ColumnInfoFactory.toColumns makes; none are set by its callers. */
public class ColumnOptions {
}
