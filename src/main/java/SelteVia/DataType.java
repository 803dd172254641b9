package SelteVia;

/** The kinds of literal values in SQL text. */
public enum DataType {
  NULL, NUMBER, BOOLEAN, STRING, DATETIME
}
