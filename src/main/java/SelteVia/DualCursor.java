package SelteVia;

import java.util.List;

/** The one row of the DUAL table (see DualModeSource). */
public class DualCursor extends ListCursor {
  public DualCursor(List<Column> items, ResultSetInfo resultInfo, GoogleBigQueryConnectionBase session, PreparedQuery query) {
    super(items, resultInfo, session, query);
  }
}
