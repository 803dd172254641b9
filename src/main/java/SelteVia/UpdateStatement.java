package SelteVia;

/** UPDATE t SET column = value, ... [WHERE ...] (see SqlStatement). */
public class UpdateStatement extends SqlStatement {
  public UpdateStatement(SqlTokenizer tokens, ConnectionContext context) throws Exception {
    super(tokens, context);
  }

  /** The query of WHERE EXISTS (query), else null. */
  public ResultSetInfo getSubquery() {
    return getSourceQuery();
  }
}
