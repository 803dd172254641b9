package SelteVia;

import java.util.Vector;

/**
 * Loads the rows an rsb:call returns from a file (return= or diff=) instead of running the
 * operation: item 0 is the header, the rows follow (the row cache file format).
 */
public class Loader {
  public static final int DEFAULT_MODE = 0;
  public static final int DEFAULT_FORMAT = 0;
  public int mode;
  public int format;
  public String diff;
  public boolean inMemory;
  private String file;
  private String operation;
  private Vector items = new Vector();

  public Loader(String file, String operation) {
    this.file = file;
    this.operation = operation;
  }

  public void load(RenderContext context) throws SqlException {
    items = CacheFileWriter.read(diff != null ? diff : file);
  }

  public int getCount() {
    return items.size();
  }

  public ItemSlot getItem(int index) {
    return (ItemSlot)items.elementAt(index);
  }
}
