/*
 * Checks whether a parsed SQL SELECT is a plain whole-table read, and rebuilds parsed statements
 * for output. In the rebuilt copy, qualified column references are folded into one "table.column"
 * name, timestamp literals become UTC datetime values and comma joins become cross joins.
 * buildQuery drives the rewrite through rewriteStatement, which recurses into subqueries, joins
 * and UNION parts, then hands the result to a strict Sqlite dialect writer to produce the text.
 * The qualify and rewrite helpers build new nodes instead of changing the parsed tree.
 * schemaCache, keyed by lower-cased table name, supplies column types and attributes.
 */
package SelteVia;

import java.util.Hashtable;
import java.util.List;

public class GoogleBigQueryAttributeBuilder extends AttributeBuilder {
  private static String queryName = "Query";
  private static String columnKeyIndexName = "ColumnKeyIndex";
  private static String tableName = "Table";
  private static String listTableDataName = "ListTableData";

  /**
   * Returns true only for a bare single-table SELECT with no WHERE, joins, GROUP BY, HAVING,
   * LIMIT, ORDER BY, UNION or table function. When the table is in schemaCache, the selected field names
   * must also match its columns, and no column may be nested or come from a view. A table missing
   * from the cache passes on the clause checks alone.
   */
  public boolean isSimpleTableSelect(SqlText stmt, Hashtable<String, TableMetadata> schemaCache) throws CacheException {
    CacheTable cst = stmt.getStatement();
    if (cst instanceof SelectStatement) {
      SelectStatement s = (SelectStatement)cst;
      if (s.getWhere() != null)
        return false;
      if (s.hasJoins())
        return false;
      if (s.getGroupBy().size() > 0)
        return false;
      if (s.getHaving() != null)
        return false;
      if (s.getLimit() != null)
        return false;
      if (s.getOrderBy().size() > 0)
        return false;
      if (s.getUnions().size() > 0)
        return false;
      if (s.getTables().size() > 1)
        return false;
      if (s.getFrom().getFunction() != null)
        return false;

      // The lookup key is the lower-cased display name, the same key form that rewriteCondition
      // uses.
      TableMetadata tm = schemaCache.get(cst.getDisplayName().toLowerCase());
      if (tm != null) {
        // The column count must match and every table column must be among the selected names;
        // e.g. selecting 2 columns of a 3-column table returns false.
        if (cst.getFieldNames().size() != tm.getColumnCount())
          return false;
        for (int i = 0; i < tm.getColumnCount(); ++i) {
          String colName = tm.getColumnName(i);
          if (!cst.getFieldNames().contains(colName))
            return false;
          // A missing attribute counts as not nested and as TABLE, so only an explicit value
          // rejects the table.
          String nested = tm.getColumn(i).getAttribute("other:isNested");
          if (CacheStrings.toBoolean(nested, false))
            return false;
          String tableType = tm.getColumn(i).getAttribute("other:tableType");
          if (CacheStrings.orDefault(tableType, "TABLE").equals("VIEW"))
            return false;
        }
      }
      return true;
    }

    return false;
  }

  /**
   * When skipPrep is true, the statement's original text is returned as it is; otherwise the
   * parsed SELECT is rewritten and rendered through the dialect writer.
   */
  public String buildQuery(boolean skipPrep, SqlText stmt, List<QueryParameter> params, Hashtable<String, TableMetadata> schemaCache, Hashtable<String, String> connectionProps) throws CacheException {
    String urlQuery;

    if (!skipPrep) {
      try {
        DialectFactory dFact = DialectFactory.create("Sqlite");

        dFact.getOptions().setStrict(true);

        // This check sits inside the try, so its exception reaches the caller only through the
        // catch below, rewrapped with the text from ExceptionFormatter.
        if (!(stmt.getStatement() instanceof SelectStatement))
          throw new CacheException("GoogleBigQueryAttributeBuilder", "Invalid statement type, only SELECT statements are supported.");

        dFact.setStatement((CacheTable)rewriteStatement(connectionProps, (SelectStatement)stmt.getStatement(), schemaCache));
        urlQuery = dFact.toSql();
      }
      catch (Exception e) {
        throw new CacheException("", ExceptionFormatter.format(e));
      }
    } else {
      urlQuery = stmt.getText();
    }

    return urlQuery;
  }

  private SelectStatement rewriteStatement(Hashtable<String, String> connectionProps, SelectStatement stmt, Hashtable<String, TableMetadata> schemaCache) throws Exception {
    TableRef from = null;
    // A joined source goes through the recursive join rewrite; otherwise a table function, a
    // subquery or a plain named table is copied into a new TableRef.
    if (stmt.hasJoins()) {
      from = rewriteFromSource(connectionProps, stmt.getFrom(), schemaCache);
    } else {
      if (stmt.getFrom().getFunction() != null) {
        // The function's column arguments are qualified; hasJoins() is always false on this
        // branch.
        from = new TableRef(qualifyNested(stmt.getFrom().getFunction(), stmt.hasJoins()));
      } else {
        if (stmt.getFrom().getSubquery() != null) {
          SelectStatement nestedStmt = rewriteStatement(connectionProps, (SelectStatement)stmt.getFrom().getSubquery(), schemaCache);
          from = new TableRef(nestedStmt, stmt.getFrom().getName(), stmt.getFrom().getAlias());
        } else {
          from = new TableRef(stmt.getFrom().getName(), stmt.getFrom().getAlias());
        }
      }
    }

    // Columns, WHERE, ORDER BY, GROUP BY and HAVING are rebuilt with addTableAlias taken from
    // hasJoins. DISTINCT, TOP, LIMIT, skip, lock mode and parameters are copied from the original.
    ColumnList<ColumnMapping> items = qualifyItems(stmt.getColumns(), stmt.hasJoins());
    AbstractHandler where = (AbstractHandler)rewriteCondition(stmt, stmt.getWhere(), stmt.hasJoins(), schemaCache);
    ColumnList<OrderByItem> orderBy = buildOrderByList(stmt);
    ColumnList<Identifier> groupBy = buildGroupByList(stmt);
    AbstractHandler having = (AbstractHandler)rewriteCondition(stmt, stmt.getHaving(), stmt.hasJoins(), schemaCache);

    SelectStatement newStmt = new SelectStatement(items, having, where, orderBy, groupBy, from, stmt.getDistinct(), stmt.getTop(), stmt.getLimit(), stmt.getSkip(), stmt.getLockMode(), stmt.getParameters());
    // Each UNION (EXCEPT, INTERSECT) part is rewritten the same way and keeps its operator.
    for (ResultSetInfo part : stmt.getUnions()) {
      SelectStatement newPart = rewriteStatement(connectionProps, (SelectStatement)part, schemaCache);
      newPart.setOperator = part.getSetOperator();
      newStmt.getUnions().add(newPart);
    }

    return newStmt;
  }

  public String buildSelectColumns(SqlText stmt) throws CacheException {
    CacheTable cst = stmt.getStatement();
    StringBuilder sb = new StringBuilder();
    for (ColumnMapping si : qualifyItems(cst.getColumns(), cst.hasJoins())) {
      // Each output column is named by its alias if it has one, else by its name; e.g. columns t.a
      // AS x and b give "x,b".
      if (!CacheStrings.isNullOrEmpty(si.getAlias())) {
        sb.append(si.getAlias()).append(",");
      } else {
        sb.append(si.getName()).append(",");
      }
    }
    // Drops the trailing comma; an empty column list gives an empty string.
    if (sb.length() > 0)
      sb.setLength(sb.length() - 1);

    return sb.toString();
  }

  public TableRef getFromSource(SqlText stmt) throws CacheException {
    if (stmt.getStatement() == null || CacheStrings.isNullOrEmpty(stmt.getStatement().getDisplayName())) {
      // Fall back to the first word after FROM in the raw query text.
      String fromClause = stmt.getText();
      final String clauseStart = " FROM ";
      // Takes the first word after the first " FROM "; e.g. "SELECT * FROM [orders] WHERE x=1"
      // gives "[orders]", and the brackets are then stripped to leave "orders".
      fromClause = fromClause.substring(fromClause.indexOf(clauseStart) + clauseStart.length());
      if (fromClause.indexOf(" ") > 0)
        fromClause = fromClause.substring(0, fromClause.indexOf(" "));
      if (fromClause.startsWith("[") && fromClause.endsWith("]"))
        fromClause = fromClause.substring(1, fromClause.length() - 1);
      return new TableRef(fromClause);
    }
    return stmt.getStatement().getFrom();
  }

  /**
   * Returns the string "true" or "false". When there is no select query, every clause check is
   * skipped and the statement is judged by its columns alone.
   */
  public String isColumnIndexApplicable(SqlText stmt, TableMetadata tm) throws CacheException {
    SelectStatement s = (SelectStatement)stmt.getSelectQuery();
    if (stmt.getStatement() != null && (s == null || s.getWhere() == null) && (s == null || s.getGroupBy().size() == 0) && (s == null || s.getHaving() == null) && (s == null || s.getUnions().size() == 0) && (s == null || s.getRowLimit() == -1) && (s == null || s.getRowOffset() == -1) && (s == null || s.getRowOffset() == -1) && (s == null || s.getOrderBy().size() == 0) && (s == null || s.getFrom() == null || s.getFrom().getSubquery() == null)) {
      // A lone wildcard column is accepted without looking at tm.
      if (s != null && s.isWildcard() && s.getColumns().size() == 1)
        return "true";
      // The selected columns must match the table's column count and each name must exist in tm;
      // e.g. selecting 2 of 3 columns gives "false".
      if (stmt.getStatement().getColumns().size() != tm.getColumnCount())
        return "false";
      for (ColumnMapping si : stmt.getStatement().getColumns()) {
        if (!tm.hasColumn(si.getName()))
          return "false";
      }
      return "true";
    }

    return "false";
  }

  private ColumnList<ColumnMapping> qualifyItems(ColumnList<ColumnMapping> items, boolean addTableAlias) {
    ColumnList<ColumnMapping> ccsl = new ColumnList<>();
    for (ColumnMapping item : items) {
      // StarColumn is excluded, so wildcards stay as they are. A plain column ref is folded and
      // keeps its alias, a function is rebuilt with qualified arguments, and any other item is
      // reused.
      if (item instanceof ColumnRef && !(item instanceof StarColumn)) {
        ccsl.add(qualifyColumnWithAlias((ColumnRef)item, addTableAlias, true));
      } else if (item instanceof FunctionCall) {
        ccsl.add(qualifyNested((FunctionCall)item, addTableAlias));
      } else {
        ccsl.add(item);
      }
    }

    return ccsl;
  }

  /**
   * Recurses through nested function calls and folds every non-star column argument without its
   * alias; the call keeps its name and alias.
   */
  private FunctionCall qualifyNested(FunctionCall cci, boolean addTableAlias) {
    ColumnList<Identifier> params = new ColumnList<>();
    for (Identifier sci : cci.getParameters()) {
      if (sci instanceof ColumnRef && !(sci instanceof StarColumn)) {
        params.add(qualifyColumn((ColumnRef)sci, addTableAlias));
      } else if (sci instanceof FunctionCall) {
        params.add(qualifyNested((FunctionCall)sci, addTableAlias));
      } else {
        params.add(sci);
      }
    }

    return new FunctionCall(cci.getName(), cci.getAlias(), params);
  }

  private ColumnRef qualifyColumn(ColumnRef cci, boolean addTableAlias) {
    return qualifyColumnWithAlias(cci, addTableAlias, false);
  }

  /**
   * Joins the table name and column name as "table.column" in a fresh ColumnRef with no separate
   * table name; e.g. table t, column a, alias x gives name "t.a" with alias x when addColumnAlias
   * is true, else just "t.a".
   */
  private ColumnRef qualifyColumnWithAlias(ColumnRef cci, boolean addTableAlias, boolean addColumnAlias) {
    String attrName = cci.getTableName();
    attrName = (attrName == null) ? cci.getName() : attrName + "." + cci.getName();
    if (addColumnAlias)
      return (cci.hasAlias()) ? new ColumnRef(attrName, cci.getAlias()) : new ColumnRef(attrName);
    else
      return new ColumnRef(attrName);
  }

  /**
   * Rebuilds a condition tree from the bottom up: logical nodes and parenthesised groups recurse,
   * comparisons get qualified operands, and any other expression is returned unchanged.
   */
  private Identifier rewriteCondition(CacheTable uns, Identifier expr, boolean addTableAlias, Hashtable<String, TableMetadata> schemaCache) throws CacheException {
    if (expr instanceof LogicalCondition) {
      Identifier leftExpr = rewriteCondition(uns, ((LogicalCondition)expr).getLeft(), addTableAlias, schemaCache);
      Identifier rightExpr = rewriteCondition(uns, ((LogicalCondition)expr).getRight(), addTableAlias, schemaCache);
      LogicalOperator joinType = ((LogicalCondition)expr).getOperator();
      return new LogicalCondition(leftExpr, joinType, rightExpr);
    } else if (expr instanceof Comparison) {
      Identifier leftValue = ((Comparison)expr).getLeft();
      String rawName = null;
      String rawTable = null;
      if (leftValue instanceof ColumnRef) {
        rawName = ((ColumnRef)leftValue).getName();
        rawTable = ((ColumnRef)leftValue).getTableName();
        // An unqualified column is assigned to the statement's display name, so its type can still
        // be looked up.
        if (rawTable == null)
          rawTable = uns.getDisplayName();
        leftValue = qualifyColumn((ColumnRef)leftValue, addTableAlias);
      } else if (leftValue instanceof FunctionCall) {
        leftValue = qualifyNested((FunctionCall)leftValue, addTableAlias);
      }

      Identifier rightValue = ((Comparison)expr).getRight();
      // rawName is set only when the left side was a column, so a literal compared with a function
      // or another literal is left alone.
      if (rightValue instanceof Literal && !((Literal)rightValue).isNull()) {
        if (!CacheStrings.isNullOrEmpty(rawName)) {
          String rawTableName = (rawTable == null) ? null : rawTable.toLowerCase();
          // rawTable may be an alias; when it resolves to a table, that table's real name becomes
          // the cache key.
          if(uns.findTableByAlias(rawTable) != null) {
            rawTableName = uns.findTableByAlias(rawTable).getName().toLowerCase();
          }
          TableMetadata tm = schemaCache.get(rawTableName);
          // Timestamp literals are rewritten as UTC datetime values.
          if (tm != null && tm.getColumnType(rawName) == java.sql.Types.TIMESTAMP) {
            // The literal is reformatted without quotes as "yyyy-MM-dd HH:mm:ss UTC" and wrapped
            // in a DATETIME value, so the dialect writer renders it as a datetime.
            DateTimeValue dtv = DateTimeValue.parse(((Literal)rightValue).getText());
            TypedValue fv = new TypedValue(DataType.DATETIME, formatTimestamp(dtv, false));
            rightValue = new Literal(fv);
          }
        }
      } else if (rightValue instanceof ColumnRef) {
        rightValue = qualifyColumn((ColumnRef)rightValue, addTableAlias);
      } else if (rightValue instanceof FunctionCall) {
        rightValue = qualifyNested((FunctionCall)rightValue, addTableAlias);
      }

      CompareOperator compOp = ((Comparison)expr).getOperator();
      String anyOrAll = ((Comparison)expr).getQuantifier();

      return new Comparison(leftValue, compOp, anyOrAll, rightValue);
    } else if (expr instanceof NestedCondition) {
      Identifier exp = rewriteCondition(uns, ((NestedCondition)expr).getInner(), addTableAlias, schemaCache);
      return new NestedCondition(exp);
    }
    return expr;
  }

  private TableRef rewriteFromSource(Hashtable<String, String> connectionProps, TableRef st, Hashtable<String, TableMetadata> schemaCache) throws Exception {
    String implicitJoinAsUnion = connectionProps.get("gbqoImplicitJoinAsUnion");
    // Union handling is on only when the property is present and reads as true; a missing value
    // means off.
    boolean handleAsUnion = (implicitJoinAsUnion == null || !CacheStrings.toBoolean(implicitJoinAsUnion, false)) ? false : true;

    JoinSpec join = st.getJoin();
    // Join condition columns are always folded, whatever hasJoins says.
    AbstractHandler cond = qualifyJoinCondition(join.getCondition());
    TableRef tmpTable = join.getTable();
    // A joined table that has its own join or a subquery is rewritten recursively, and
    // st.getNext() is followed the same way, so a whole chain of joins is rebuilt.
    if (tmpTable.getJoin() != null)
      tmpTable = rewriteFromSource(connectionProps, tmpTable, schemaCache);
    else if (tmpTable.getSubquery() != null){
      SelectStatement nestedStmt = rewriteStatement(connectionProps, (SelectStatement)tmpTable.getSubquery(), schemaCache);
      tmpTable = new TableRef(nestedStmt, tmpTable.getName(), tmpTable.getAlias());
    }

    TableRef tmpJoined = null;
    if (st.getNext() != null)
      tmpJoined = rewriteFromSource(connectionProps, st.getNext(), schemaCache);

    // A non-null subquery of the source itself is replaced by its rewritten copy.
    SelectStatement stmt = (SelectStatement)st.getSubquery();
    if (st.getSubquery() != null){
      stmt = rewriteStatement(connectionProps, (SelectStatement)st.getSubquery(), schemaCache);
    }

    // Comma joins become cross joins unless they are to be handled as unions.
    JoinType joinType = join.getType();
    if (joinType == JoinType.COMMA && !handleAsUnion) {
      joinType = JoinType.CROSS;
    }
    JoinSpec newJoin = new JoinSpec(joinType, tmpTable, cond, join.isDeferred());
    return new TableRef(st.getCatalog(), st.getSchema(), st.getName(), st.getAlias(), newJoin, tmpJoined, stmt, st.getFunction());
  }

  /**
   * For a comparison, both column sides are folded; any other non-null condition is handled as a
   * logical node and its two sides are processed recursively.
   */
  private AbstractHandler qualifyJoinCondition(AbstractHandler condition) {
    if (condition == null) return condition;
    if (condition instanceof Comparison) {
      Identifier leftValue = ((Comparison)condition).getLeft();
      if (leftValue instanceof ColumnRef)
        leftValue = qualifyColumn((ColumnRef)leftValue, true);
      Identifier rightValue = ((Comparison)condition).getRight();
      if (rightValue instanceof ColumnRef)
        rightValue = qualifyColumn((ColumnRef)rightValue, true);

      CompareOperator compOp = ((Comparison)condition).getOperator();
      String anyOrAll = ((Comparison)condition).getQuantifier();

      return new Comparison(leftValue, compOp, anyOrAll, rightValue);
    } else {
      AbstractHandler leftValue = qualifyJoinCondition((AbstractHandler)((LogicalCondition)condition).getLeft());
      AbstractHandler rightValue = qualifyJoinCondition((AbstractHandler)((LogicalCondition)condition).getRight());
      LogicalOperator op = ((LogicalCondition)condition).getOperator();
      return new LogicalCondition(leftValue, op, rightValue);
    }
  }

  /**
   * Renders a query parameter as SQL text. VARCHAR values are put in single quotes, TIMESTAMP and
   * DATE values are parsed and rendered as quoted UTC datetimes, and other types use toString. A
   * null parameter or null value throws.
   */
  private static String formatParameter(QueryParameter param) throws CacheException {
    if (param == null || param.getValue() == null)
      throw new CacheException("GoogleBigQueryQueryItemImpl", "Query parameter '" + (param == null ? null : param.getName()) + "' has an invalid value.");

    if (param.getType() == java.sql.Types.VARCHAR)
      return "'" + param.getValue().toString() + "'";
    else if (param.getType() == java.sql.Types.TIMESTAMP || param.getType() == java.sql.Types.DATE) {
      DateTimeValue dtv = DateTimeValue.parse(param.getValue().toString());
      return formatTimestamp(dtv, true);
    } else
      return param.getValue().toString();
  }

  /**
   * Formats the value in UTC with the given pattern and appends " UTC"; alwaysWithTime only
   * decides whether the result is wrapped in single quotes.
   */
  private static String formatTimestamp(DateTimeValue tmpValue, boolean alwaysWithTime) {
    if (alwaysWithTime)
      return "'" + tmpValue.format("yyyy-MM-dd HH:mm:ss", true) + " UTC'";
    else
      return tmpValue.format("yyyy-MM-dd HH:mm:ss", true) + " UTC";
  }

  /**
   * Only column and function expressions are allowed, and any other ORDER BY expression throws.
   * Direction, null ordering and collation are copied unchanged.
   */
  private ColumnList<OrderByItem> buildOrderByList(ResultSetInfo stmt) throws CacheException {
    if (stmt == null) return null;
    ColumnList<OrderByItem> orders = stmt.getOrderBy();
    ColumnList<OrderByItem> newOrders = new ColumnList<>();
    for (OrderByItem si : orders) {
      if (si.getExpression() instanceof ColumnRef) {
        newOrders.add(new OrderByItem(qualifyColumnWithAlias((ColumnRef)si.getExpression(), stmt.hasJoins(), true), si.getDirection(), si.getNullsOrder(), si.getCollation()));
      } else if (si.getExpression() instanceof FunctionCall) {
        newOrders.add(new OrderByItem(qualifyNested((FunctionCall)si.getExpression(), stmt.hasJoins()), si.getDirection(), si.getNullsOrder(), si.getCollation()));
      } else {
        throw new CacheException("GoogleBigQueryAttributeBuilder", "Invalid Order By Clause '" + si.toString() + "'");
      }
    }

    return newOrders;
  }

  /**
   * Only column and function expressions are allowed, and any other GROUP BY item throws; columns
   * keep their alias.
   */
  private ColumnList<Identifier> buildGroupByList(ResultSetInfo stmt) throws CacheException {
    if (stmt == null) return null;
    ColumnList<Identifier> groups = stmt.getGroupBy();
    ColumnList<Identifier> newGroups = new ColumnList<>();
    for (Identifier si : groups) {
      if (si instanceof ColumnRef) {
        newGroups.add(qualifyColumnWithAlias((ColumnRef)si, stmt.hasJoins(), true));
      } else if (si instanceof FunctionCall) {
        newGroups.add(qualifyNested((FunctionCall)si, stmt.hasJoins()));
      } else {
        throw new CacheException("GoogleBigQueryAttributeBuilder", "Invalid Group By Clause '" + si.toString() + "'");
      }
    }
    return newGroups;
  }
}
