package SelteVia;

/** SQL text and the statement parsed from it. SqlText is this handle under another name. */
public class QueryHandle {
  private final String text;
  private AbstractResource resource;

  protected QueryHandle(String text, AbstractResource resource) {
    this.text = text;
    this.resource = resource;
  }

  /** Parses the text; a syntax error raises the engine's SqlException. */
  public static QueryHandle parse(String sql) throws SqlException {
    return SqlText.of(sql);
  }

  public static QueryHandle of(String sql) throws SqlException {
    return SqlText.of(sql);
  }

  public static QueryHandle from(String sql) throws SqlException {
    return SqlText.of(sql);
  }

  public String getText() {
    return text;
  }

  public String getSqlText() {
    return text;
  }

  public AbstractResource getResource() {
    return resource;
  }

  /** The statement as the rewriters walk it. */
  public AbstractResource getScope() {
    return resource;
  }

  /** A statement that yields a table (SELECT, CREATE TABLE, SET), else null. */
  public CacheTable getStatement() {
    return resource instanceof CacheTable ? (CacheTable) resource : null;
  }

  public SelectStatement getSelect() {
    return resource instanceof SelectStatement ? (SelectStatement) resource : null;
  }

  public SelectStatement getSelectQuery() {
    return getSelect();
  }

  public ResultSetInfo getResultSetInfo() {
    return getSelect();
  }

  public SelectList getSelectList() {
    return getSelect() == null ? null : new SelectList(getSelect().getColumns());
  }

  public InsertQuery getInsert() {
    return resource instanceof InsertQuery ? (InsertQuery) resource : null;
  }

  public UpdateStatement getUpdate() {
    return resource instanceof UpdateStatement ? (UpdateStatement) resource : null;
  }

  public DeleteStatement getDelete() {
    return resource instanceof DeleteStatement ? (DeleteStatement) resource : null;
  }

  public SqlStatement getUpsert() {
    return resource instanceof SqlStatement && "UPSERT".equals(((SqlStatement) resource).getStatementType()) ? (SqlStatement) resource : null;
  }

  public CreateTableSpec getCreateTable() {
    return resource instanceof CreateTableSpec ? (CreateTableSpec) resource : null;
  }

  public CreateTableSpec getCreateSpec() {
    return getCreateTable();
  }

  @Override
  public String toString() {
    return text;
  }

  /** The SQL text as given. */
  public String getQuery() {
    return getText();
  }

  /** No DROP TABLE statement is parsed yet. */
  public DropTableSpec getDropSpec() {
    return null;
  }

  /** The procedure a call (EXEC) names; table statements have none. */
  public String getNamespace() {
    return resource instanceof ProcedureCall ? resource.getRoot().getName() : null;
  }

  /** Puts the transformed statement in place of the parsed one. */
  public void applyTransform(Transform transform) throws Exception {
    resource = transform.apply(resource);
  }
}
