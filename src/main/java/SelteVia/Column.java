package SelteVia;

/** A row of named values passed between the engine, its operations and their callers. */
public interface Column {
  /** Sets a value of the row. */
  default void set(String name, String value) {
    ((ResultRow)this).getItems().setAttribute(name, value);
  }
}
