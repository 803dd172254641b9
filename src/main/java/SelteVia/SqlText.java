package SelteVia;

/** SQL text and its parsed statement (see QueryHandle) under the name some callers use. */
public class SqlText extends QueryHandle {
  private SqlText(String text, AbstractResource resource) {
    super(text, resource);
  }

  public static SqlText of(String sql) throws SqlException {
    return new SqlText(sql, SqlParser.parse(sql, null));
  }

  public static SqlText fromString(String sql) throws SqlException {
    return of(sql);
  }
}
