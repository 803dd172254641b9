package SelteVia;

/** The kinds of schema object a metadata listing asks for. */
public enum ObjectType {
  ST_TABLE, ST_VIEW
}
