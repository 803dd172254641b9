package SelteVia;

import java.util.Hashtable;

/**
 * Writes parsed statements back as SQL text in a dialect: quoting identifiers, writing TOP as
 * LIMIT where the dialect has LIMIT, and replacing the condition, columns or select list when
 * they are set. Dialects are looked up by name ("Sqlite" gives SqliteDialect).
 */
public class DialectFactory {
  private static final Hashtable<String, SqlDialect> DIALECTS = new Hashtable<String, SqlDialect>();

  static {
    DIALECTS.put("sqlite", new SqliteDialect());
  }

  /** Writer options; a strict writer refuses what the dialect cannot express instead of dropping it. */
  public static class Options {
    private boolean strict;

    public void setStrict(boolean strict) {
      this.strict = strict;
    }

    public boolean isStrict() {
      return strict;
    }
  }

  private final SqlDialect dialect;
  private final Options options = new Options();
  private IdentifierQuoting quoter;
  private AbstractResource statement;
  private AbstractHandler condition;
  private ColumnList columns;

  public DialectFactory(SqlDialect dialect) {
    this.dialect = dialect;
    this.quoter = dialect.getIdentifierQuoter();
  }

  public static DialectFactory create() {
    return new DialectFactory(new SqlDialect());
  }

  public static DialectFactory create(String name) throws SqlException {
    SqlDialect dialect = name == null ? null : DIALECTS.get(name.toLowerCase());
    if (dialect == null)
      throw ErrorFactory.create("DialectFactory", ErrorFactory.localize("Unknown SQL dialect [{0}].", name), null);
    return new DialectFactory(dialect.newDialect());
  }

  public static DialectFactory forDialect(String name) throws SqlException {
    return DIALECTS.containsKey(name.toLowerCase()) ? create(name) : create();
  }

  public static DialectFactory getDefault() {
    return create();
  }

  public static DialectFactory newInstance() {
    return create();
  }

  public Options getOptions() {
    return options;
  }

  public SqlDialect getDialect() {
    return dialect;
  }

  public void setQuoter(IdentifierQuoting quoter) {
    this.quoter = quoter;
  }

  public void setStatement(AbstractResource statement) {
    this.statement = statement;
  }

  public void setCondition(AbstractHandler condition) {
    this.condition = condition;
  }

  public void setWhere(AbstractHandler condition) {
    this.condition = condition;
  }

  public void setColumns(ColumnList columns) {
    this.columns = columns;
  }

  public void setSelectList(ColumnList columns) {
    this.columns = columns;
  }

  public String build() throws SqlException {
    return write(statement, true);
  }

  public String toSql() throws SqlException {
    return build();
  }

  public String toSql(AbstractResource statement) {
    try {
      return write(statement, false);
    } catch (SqlException e) {
      return e.getMessage();
    }
  }

  public String expressionSql(Identifier expression) {
    try {
      return expr(expression);
    } catch (SqlException e) {
      return e.getMessage();
    }
  }

  private String write(AbstractResource resource, boolean top) throws SqlException {
    AbstractHandler where = top && condition != null ? condition : resource.getSource();
    ColumnList fields = top && columns != null ? columns : resource.getFields();
    StringBuilder sb = new StringBuilder();
    if (resource instanceof CreateTableSpec) {
      CreateTableSpec create = (CreateTableSpec) resource;
      sb.append("CREATE TABLE ").append(table(create.getMainTable())).append(" (");
      String sep = "";
      for (ColumnDefinition column : create.getColumnDefinitions()) {
        sb.append(sep).append(quoter.quote(column.getIdentifier())).append(' ').append(column.typeName);
        if (column.getScale() > 0)
          sb.append('(').append(column.getScale()).append(')');
        if (column.identity != null && column.identity.length() > 0)
          sb.append(' ').append(column.identity);
        if (column.primaryKey)
          sb.append(" PRIMARY KEY");
        sep = ", ";
      }
      return sb.append(')').toString();
    }
    if (resource instanceof ConfigValue)
      return "SET " + ((ConfigValue) resource).getValue();
    if (resource instanceof CacheTable)
      return select((CacheTable) resource, fields, where);
    if (resource instanceof UseStatement)
      return "USE " + quoter.quote(((UseStatement) resource).getDatabase());
    if (resource instanceof DeleteStatement) {
      sb.append("DELETE FROM ").append(table(resource.getRoot()));
      ResultSetInfo exists = ((DeleteStatement) resource).getExistsClause();
      if (exists != null) {
        sb.append(" WHERE EXISTS (").append(write(exists, false)).append(')');
        if (where != null)
          sb.append(" AND (").append(expr(where)).append(')');
        where = null;
      }
    } else if (resource instanceof SqlStatement) {
      SqlStatement dml = (SqlStatement) resource;
      if ("UPDATE".equals(dml.getStatementType())) {
        sb.append("UPDATE ").append(table(dml.getRoot())).append(" SET ").append(list(fields, false));
        if (dml.getSourceQuery() != null) {
          sb.append(" WHERE EXISTS (").append(write(dml.getSourceQuery(), false)).append(')');
          if (where != null)
            sb.append(" AND (").append(expr(where)).append(')');
          where = null;
        }
      } else {
        sb.append(dml.getStatementType()).append(" INTO ").append(table(dml.getRoot()));
        if (dml.getNames().size() > 0) {
          sb.append(" (");
          for (int i = 0; i < dml.getNames().size(); i++)
            sb.append(i > 0 ? ", " : "").append(quoter.quote(dml.getNames().get(i)));
          sb.append(')');
        }
        if (dml.getSourceQuery() != null)
          sb.append(' ').append(write(dml.getSourceQuery(), false));
        else
          sb.append(" VALUES (").append(list(dml.getItems(), false)).append(')');
      }
    } else {
      throw ErrorFactory.create("DialectFactory", ErrorFactory.localize("The statement cannot be written as SQL."), null);
    }
    if (where != null)
      sb.append(" WHERE ").append(expr(where));
    return sb.toString();
  }

  private String select(CacheTable select, ColumnList fields, AbstractHandler where) throws SqlException {
    StringBuilder sb = new StringBuilder("SELECT ");
    if (select.isDistinct())
      sb.append("DISTINCT ");
    Identifier limit = select.getLimit();
    if (select.getTop() != null) {
      if (dialect.supportsLimit() && limit == null)
        limit = select.getTop();
      else
        sb.append("TOP ").append(expr(select.getTop())).append(' ');
    }
    sb.append(list(fields, true));
    if (select.getTables().size() > 0) {
      sb.append(" FROM ");
      for (int i = 0; i < select.getTables().size(); i++)
        sb.append(i > 0 ? ", " : "").append(table(select.getTables().get(i)));
    }
    if (where != null)
      sb.append(" WHERE ").append(expr(where));
    if (select.getGroupBy().size() > 0)
      sb.append(" GROUP BY ").append(list(select.getGroupBy(), false));
    if (select.getHaving() != null)
      sb.append(" HAVING ").append(expr(select.getHaving()));
    if (select.getOrderBy().size() > 0) {
      sb.append(" ORDER BY ");
      String sep = "";
      for (OrderByItem item : (ColumnList<OrderByItem>) select.getOrderBy()) {
        sb.append(sep).append(expr(item.getExpression()));
        if (item.getCollation() != null)
          sb.append(" COLLATE ").append(item.getCollation());
        if (item.getDirection() != null)
          sb.append(' ').append(item.getDirection());
        if (item.getNullsOrder() != null)
          sb.append(" NULLS ").append(item.getNullsOrder());
        sep = ", ";
      }
    }
    if (limit != null)
      sb.append(" LIMIT ").append(expr(limit));
    if (select.getOffset() != null) {
      if (dialect.supportsOffset())
        sb.append(" OFFSET ").append(expr(select.getOffset()));
      else if (options.isStrict())
        throw ErrorFactory.create("DialectFactory", ErrorFactory.localize("OFFSET is not supported."), null);
    }
    for (ResultSetInfo next : select.getSetOperations())
      sb.append(' ').append(next.getSetOperator().name().replace('_', ' ')).append(' ').append(write(next, false));
    return sb.toString();
  }

  private String list(Iterable items, boolean aliases) throws SqlException {
    StringBuilder sb = new StringBuilder();
    for (Object item : items) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(expr((Identifier) item));
      if (aliases && item instanceof Expression2 && ((Expression2) item).hasAlias())
        sb.append(" AS ").append(quoter.quote(((Expression2) item).getAlias()));
    }
    return sb.toString();
  }

  private String tablePrimary(TableRef table) throws SqlException {
    StringBuilder sb = new StringBuilder();
    if (table.getFunction() != null)
      sb.append(expr(table.getFunction()));
    else if (table.getQuery() != null)
      sb.append('(').append(write(table.getQuery(), false)).append(')');
    else
      sb.append(qualified(table.getCatalog(), table.getSchema(), table.getName()));
    if (table.hasAlias() || (table.getQuery() != null && table.getAlias() != null && !table.getAlias().startsWith("NESTED_QUERY")))
      sb.append(" AS ").append(quoter.quote(table.getAlias()));
    return sb.toString();
  }

  /** A table and its join chain: A KW1 B ON c1 KW2 C ON c2 for A joined to (B joined to C). */
  private String table(TableRef table) throws SqlException {
    StringBuilder sb = new StringBuilder(tablePrimary(table));
    for (JoinSpec join = table.getJoin(); join != null; join = join.getTable().getJoin()) {
      sb.append(join.getType() == JoinType.COMMA ? ", " : " " + join.getJoinKeyword() + " ").append(tablePrimary(join.getTable()));
      if (join.getCondition() != null)
        sb.append(" ON ").append(expr(join.getCondition()));
    }
    return sb.toString();
  }

  private String qualified(String... parts) {
    StringBuilder sb = new StringBuilder();
    for (String part : parts)
      if (part != null)
        sb.append(sb.length() > 0 ? "." : "").append(quoter.quote(part));
    return sb.toString();
  }

  private String expr(Identifier e) throws SqlException {
    if (e == null)
      return "NULL";
    if (e instanceof ParameterMarker)
      return e.getName();
    if (e instanceof Literal)
      return literal(((Literal) e).getValue());
    if (e instanceof StarColumn)
      return ((StarColumn) e).getTable() == null ? "*" : qualified(tableParts(((StarColumn) e).getTable())) + ".*";
    if (e instanceof FunctionCall2)
      return quoter.quote(((FunctionCall2) e).getName()) + " = " + expr(((FunctionCall2) e).getValueExpression());
    if (e instanceof FunctionCall)
      return ((FunctionCall) e).getName() + "(" + list(((FunctionCall) e).getArgs(), false) + ")";
    if (e instanceof ColumnRef) {
      ColumnRef column = (ColumnRef) e;
      if (column.getName().startsWith("@@"))
        return column.getName();
      // A dotted name (a record field, or one the query builder qualified) is quoted part by part.
      String name = qualified(column.getName().split("\\."));
      return column.getTable() == null ? name : qualified(tableParts(column.getTable())) + "." + name;
    }
    if (e instanceof Expression2)
      return expr(((Expression2) e).getValue());
    if (e instanceof OperatorExpr) {
      OperatorExpr op = (OperatorExpr) e;
      boolean spaced = op.getLeft() != null || Character.isLetter(op.getOperator().charAt(0));
      return (op.getLeft() == null ? "" : operand(op.getLeft()) + " ") + op.getOperator() + (spaced ? " " : "") + operand(op.getRight());
    }
    if (e instanceof SubqueryExpression)
      return "(" + write(((SubqueryExpression) e).getQuery(), false) + ")";
    if (e instanceof ValueList)
      return "(" + list(((ValueList) e).getValues(), false) + ")";
    if (e instanceof ValueNode)
      return "EXISTS (" + write(((ValueNode) e).getSource(), false) + ")";
    if (e instanceof Comparison) {
      Comparison c = (Comparison) e;
      CompareOperator op = c.getOperator() == CompareOperator.CUSTOM ? c.getCustomOperator() : c.getOperator();
      return compared(c.getLeft(), c.getRight()) + " " + op.getSymbol() + " " + (c.getQuantifier() == null ? "" : c.getQuantifier() + " ") + compared(c.getRight(), c.getLeft());
    }
    if (e instanceof LogicalOp) {
      LogicalOp l = (LogicalOp) e;
      return condition(l.getLeft(), l.getOperator()) + " " + l.getOperator().name().toUpperCase() + " " + condition(l.getRight(), l.getOperator());
    }
    if (e instanceof Negation)
      return "NOT (" + expr(((Negation) e).getOperand()) + ")";
    if (e instanceof NestedCondition)
      return "(" + expr(((NestedCondition) e).getInner()) + ")";
    if (e instanceof Predicate) {
      Predicate p = (Predicate) e;
      return expr(p.getSubject()) + " " + p.getPredicateType() + " " + expr(p.getFirstValue()) + " AND " + expr(p.getSecondValue());
    }
    throw ErrorFactory.create("DialectFactory", ErrorFactory.localize("The expression {0} cannot be written as SQL.", e.getClass().getSimpleName()), null);
  }

  /** A side of a comparison as SQL text, other being the side it is compared with; CacheSession writes a date literal compared with a date column its own way. */
  protected String compared(Identifier side, Identifier other) throws SqlException {
    return expr(side);
  }

  /** A literal as SQL text; a writer for a database that stores values its own way overrides it (CacheSession). */
  protected String literal(DataValue value) {
    switch (value.getTypeKind()) {
      case NULL: return "NULL";
      case NUMBER: case BOOLEAN: return value.asString("");
      default: return "'" + value.asString("").replace("'", "''") + "'";
    }
  }

  private static String[] tableParts(TableRef table) {
    return new String[] {table.getCatalog(), table.getSchema(), table.getName()};
  }

  private String operand(Identifier e) throws SqlException {
    return e instanceof OperatorExpr ? "(" + expr(e) + ")" : expr(e);
  }

  private String condition(Identifier e, LogicalOperator parent) throws SqlException {
    return e instanceof LogicalOp && ((LogicalOp) e).getOperator() != parent ? "(" + expr(e) + ")" : expr(e);
  }

  public IdentifierQuoting getIdentifierQuoting() {
    return quoter;
  }
}
