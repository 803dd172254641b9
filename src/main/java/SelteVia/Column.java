package SelteVia;

/** A row of named values passed between the engine, its operations and their callers. */
public interface Column {
  String[] getFieldNames();

  String getValue(String name, int index) throws SqlException;
}
