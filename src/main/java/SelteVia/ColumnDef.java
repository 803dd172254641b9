package SelteVia;

/** A column of a metadata table in the cache database: its name, its position (key) in the row, and its type and size. */
public class ColumnDef {
  public final String name;
  public final int key;
  public final String type;
  public final int size;

  public ColumnDef(String name, int key) {
    this(name, key, "string", 255);
  }

  public ColumnDef(String name, int key, String type, int size) {
    this.name = name;
    this.key = key;
    this.type = type;
    this.size = size;
  }
}
