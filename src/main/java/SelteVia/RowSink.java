package SelteVia;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Turns rows of values by position into an operation's output: the column index map names the
 * position of each column, and addRow writes each value under its column's name into the output
 * row, which the operation then pushes.
 */
public class RowSink {
  private OperationContext request;
  private HashMap columnIndexes = new HashMap();
  private boolean active = false;

  public RowSink(OperationContext request) {
    this.request = request;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }

  public void setColumnIndexes(HashMap columnIndexes) throws CacheException {
    this.columnIndexes = columnIndexes;
  }

  public void addRow(Vector row) throws CacheException {
    for (Iterator it = columnIndexes.entrySet().iterator(); it.hasNext();) {
      Map.Entry column = (Map.Entry)it.next();
      int index = ((Integer)column.getValue()).intValue();
      if (index >= 0 && index < row.size() && row.elementAt(index) != null)
        request.setOutput((String)column.getKey(), (String)row.elementAt(index));
    }
  }
}
