package SelteVia;

/** A row of named values passed between the engine, its operations and their callers. */
public interface Column {
  /** Sets a value of the row. */
  default void set(String name, String value) {
    ((ResultRow)this).getItems().setAttribute(name, value);
  }

  /** The names of the row's values. */
  String[] getNames();

  /** The value of a name ("name#2" for the second), or null. */
  String findValue(String name);
}
