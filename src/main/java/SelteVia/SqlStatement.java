package SelteVia;

/**
 * A data-changing statement, parsed from its text: INSERT or UPSERT INTO t [(columns)] VALUES
 * (values) | SELECT ..., or UPDATE t SET column = value, ... [WHERE condition | WHERE EXISTS
 * (query)]. The column names are the names, the VALUES the items (literals or parameters), the SET
 * assignments the fields.
 */
public class SqlStatement extends AbstractResource {
  protected String statementType;
  private ResultSetInfo sourceQuery;
  private ColumnList<ColumnMapping> fields = new ColumnList<ColumnMapping>();
  private AbstractHandler where;

  public SqlStatement(ConnectionContext context) {
    super(context);
  }

  public SqlStatement(SqlTokenizer tokens, ConnectionContext context) throws Exception {
    super(context);
    statementType = tokens.nextToken();
    if (statementType.equals("UPDATE")) {
      readTable(tokens);
      tokens.expect("SET");
      do {
        String[] column = SqlParser.readQualifiedName(tokens);
        tokens.expect("=");
        fields.add(new FunctionCall2(this.root, column[2], SqlParser.parseExpression(tokens, context)));
      } while (tokens.skipOptional(","));
      int position = tokens.getPosition();
      if ("WHERE".equals(tokens.nextToken()) && "EXISTS".equals(tokens.nextToken())) {
        this.sourceQuery = SqlParser.parseQuery(tokens, context);
      } else {
        tokens.setPosition(position);
        this.where = SqlParser.parseCondition(tokens, this);
      }
    } else {
      tokens.expect("INTO");
      readTable(tokens);
      if (tokens.isNext("(") && !"SELECT".equals(tokens.peek(1))) {
        tokens.next();
        do {
          this.names.add(SqlParser.readQualifiedName(tokens)[2]);
        } while (tokens.skipOptional(","));
        tokens.expect(")");
      }
      if (tokens.skipOptional("VALUES")) {
        tokens.expect("(");
        do {
          Identifier value = SqlParser.parseExpression(tokens, context);
          if (!(value instanceof Literal))
            throw tokens.createError(Localizer.localize("Only literal values and parameters can be inserted, not {0}.", value));
          this.items.add((Literal) value);
        } while (tokens.skipOptional(","));
        tokens.expect(")");
      } else {
        this.sourceQuery = SqlParser.parseQuery(tokens, context);
      }
    }
    SqlParser.finishStatement(this, tokens);
  }

  private void readTable(SqlTokenizer tokens) throws SqlException {
    String[] name = SqlParser.readQualifiedName(tokens);
    this.name = name[2];
    this.root = new TableRef(name[0], name[1], name[2], name[2]);
  }

  public String getStatementType() {
    return statementType;
  }

  /** The query of INSERT ... SELECT, or of UPDATE ... WHERE EXISTS. */
  public ResultSetInfo getSourceQuery() {
    return sourceQuery;
  }

  @Override
  public ColumnList<ColumnMapping> getFields() {
    return fields;
  }

  @Override
  public void setFields(ColumnList<ColumnMapping> fields) {
    this.fields = fields;
  }

  @Override
  public AbstractHandler getSource() {
    return where;
  }

  @Override
  public void setSource(AbstractHandler where) {
    this.where = where;
  }

  @Override
  public void clearSource(AbstractHandler condition) {
    where = where == null ? condition : new BinaryCondition(where, LogicalOperator.And, condition);
  }

  @Override
  public void process(NodeVisitor visitor) throws Exception {
    visitor.visitResource(this);
  }

  @Override
  public Object clone() {
    SqlStatement copy = new SqlStatement(context);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(AbstractResource source) {
    super.copyFrom(source);
    SqlStatement other = (SqlStatement) source;
    statementType = other.statementType;
    sourceQuery = other.sourceQuery;
    fields = (ColumnList<ColumnMapping>) other.fields.clone();
    where = other.where;
  }
}
