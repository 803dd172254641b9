package SelteVia;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Up to limit rows of a cursor's source held in memory, so a join can replay them for each outer row. */
public class SpillBuffer {
  private final int limit;
  private final TreeMap<ColumnKey, Statistic> statistics;
  private final List<Row> rows = new ArrayList<Row>();
  private int position = 0;

  public SpillBuffer(int limit, TreeMap<ColumnKey, Statistic> statistics) {
    this.limit = limit;
    this.statistics = statistics;
  }

  /** Keeps the row; false at the end of the source (null) or once the buffer is full. */
  public boolean add(Row row) {
    if (row == null)
      return false;
    rows.add(row);
    return rows.size() < limit;
  }

  /** Replays the rows from the first. */
  public void restart(Row param) {
    position = 0;
  }

  public Row next() {
    return position < rows.size() ? rows.get(position++) : null;
  }

  public int count() {
    return rows.size();
  }

  public void clear() {
    rows.clear();
    position = 0;
  }
}
