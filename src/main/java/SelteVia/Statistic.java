package SelteVia;

/** A row statistic of a table's column, as a query plan gives it to the table's cursor. */
public class Statistic {
}
