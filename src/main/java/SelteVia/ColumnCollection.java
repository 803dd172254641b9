package SelteVia;

import java.util.ArrayList;
import java.util.Arrays;

/** The columns of one or more tables, as a metadata listing returns them. */
public class ColumnCollection extends ArrayList<AttributeType> {
  public ColumnCollection() {
  }

  public ColumnCollection(AttributeType[] columns) {
    super(Arrays.asList(columns));
  }

  public int getCount() {
    return size();
  }
}
