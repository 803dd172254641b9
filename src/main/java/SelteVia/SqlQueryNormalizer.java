/*
 * Rewrites parsed SELECT statements into normalized forms, driven by the flags in
 * NormalizationOptions. applyNormalizations is the entry point: it accepts only a ResultSetInfo
 * that has columns and a main table, then runs a fixed sequence of optional passes. These passes
 * turn a comma table list into a join chain, merge subqueries used as tables, move non-column join
 * conditions into WHERE, requalify column references, turn subquery comparisons into inner joins,
 * push NOT inward, put the column first in literal comparisons, make aliases unique and wrap
 * expression operands in EXPR calls. Each pass that receives a SelectStatement returns a newly
 * built SelectStatement, and the class keeps no state between calls. Many helpers rewrite the
 * ColumnList objects they are given in place through set, clear or add, so the input statement's
 * lists can change as well. Shapes the passes cannot handle end in an exception thrown by
 * rejectUnsupportedStatement.
 */
package SelteVia;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static helpers only; the class has no fields, so every result depends on the arguments alone.
 */
public final class SqlQueryNormalizer
{
  /**
   * Runs the enabled passes in a fixed order, each on the output of the one before it. Passes that
   * do not apply return their input, so disabled or irrelevant steps leave the statement
   * untouched.
   */
  public static CacheTable applyNormalizations(NormalizationOptions options, CacheTable result)
                throws Exception
  {
    // Stays the input object unless a pass runs, so a non-ResultSetInfo input, or one without
    // columns or a main table, comes back as it was.
    CacheTable normalized = result;
    if ((result instanceof ResultSetInfo)) {
      // An empty column list or a missing main table skips every pass.
      if ((hasFieldsAndRoot(result)))
      {
        // The three join-type options exclude each other: CROSS is checked first, then NATURAL,
        // then COMMA, and only the first one set is applied.
        if (options.isCross()) {
          normalized = setJoinType((ResultSetInfo)normalized, JoinType.CROSS);
        }
        else if (options.isNatural()) {
          normalized = setJoinType((ResultSetInfo)normalized, JoinType.NATURAL);
        }
        else if (options.isComma()) {
          normalized = setJoinType((ResultSetInfo)normalized, JoinType.COMMA);
        }

        // The subquery test reads the main table of the statement passed in, not of the statement
        // the join-type pass may have produced.
        if ((options.isResolveRoot()) && ((hasJoinOnSubquery(result.getMainTable())))) {
          // The casts rely on the instanceof check above; each pass returns a ResultSetInfo, so
          // the later casts hold as well.
          normalized = normalizeTableExprWithQuery((ResultSetInfo)normalized);
        }
        // Flattening runs before requalification so that conditions moved out of join clauses are
        // requalified together with the rest of WHERE.
        if (options.isFlattenSubquery()) {
          normalized = flattenSubqueryFilter((ResultSetInfo)normalized);
        }
        if (options.isPushDown()) {
          normalized = pushDownCriteria((ResultSetInfo)normalized);
        }
        // Comparisons against subqueries become inner joins here, after WHERE has been requalified
        // by the previous pass.
        if (options.isInlineProjections()) {
          normalized = checkTableExpr((ResultSetInfo)normalized);
        }
        if (options.isNegateCriteria()) {
          normalized = negateCriteria((ResultSetInfo)normalized);
        }
        if (options.isReverseComparisons()) {
          normalized = reverseComparisons((ResultSetInfo)normalized);
        }
        // Alias uniqueness and EXPR wrapping come last, so they see the final select list and
        // criteria.
        if (options.isNormalizeTable()) {
          normalized = normalizeTableExpr((ResultSetInfo)normalized);
        }
        if (options.isNormalizeSubquery())
          normalized = normalizeSubqueryTable((ResultSetInfo)normalized);
      }
    }
    return normalized;
  }

  /** Gives literal, expression and subquery columns without an alias the names Column0, Column1, ... */
  public static void nameUnnamedColumns(ColumnList<ColumnMapping> columns)
                throws Exception
  {
    // The counter moves on only when a name is given, so explicitly named columns use no number:
    // literal 1, literal 2 AS two, expression a+b become Column0, two, Column1.
    int counter = 0;
    for (int i = 0; i < columns.size(); i++) {
      ColumnMapping column = columns.get(i);
      // Column references and function calls are never renamed here, even when they have no alias.
      if ((column instanceof LiteralColumn)) {
        if (null == column.getAlias()) {
          String alias = "Column" + counter++;
          LiteralColumn literal = (LiteralColumn)column;
          // The entry is replaced in the caller's list, so the list passed in is changed.
          columns.set(i, new LiteralColumn(alias, (Literal)literal.getValue()));
        }
      }
      else if ((column instanceof ExpressionColumn)) {
        if (null == column.getAlias()) {
          String alias = "Column" + counter++;
          ExpressionColumn expr = (ExpressionColumn)column;
          columns.set(i, new ExpressionColumn(alias, (OperatorExpr)expr.getValue()));
        }
      }
      else if (((column instanceof SubqueryColumn)) && (null == column.getAlias())) {
        String alias = "Column" + counter++;
        SubqueryColumn subquery = (SubqueryColumn)column;
        columns.set(i, new SubqueryColumn(alias, (SubqueryExpression)subquery.getValue()));
      }
    }
  }

  /** Appends a counter to column aliases that occur more than once for the same table. */
  private static void makeColumnAliasesUnique(ColumnList<ColumnMapping> columns, TableRef mainTable)
                throws Exception
  {
    // A null list is accepted and left as it is.
    if (columns == null) {
      return;
    }
    // Walking backwards means each entry is compared with later entries after they have already
    // been renamed. Three columns all named x become x, x1, x2: the last sees two matches and gets
    // x2, the middle one sees only the first and gets x1, and the first sees none.
    for (int i = columns.size() - 1; i >= 0; i--) {
      ColumnMapping column = columns.get(i);
      // Only plain column references and function calls are renamed, but the inner loop compares
      // them against any other column that has an alias.
      if ((((column instanceof ColumnRef)) && (!(column instanceof StarColumn))) || ((column instanceof FunctionCall))) {
        String alias = column.getAlias();
        int duplicates = 0;
        if (alias != null) {
          // The count is the number of other entries with the same alias and a matching table, so
          // it also decides the suffix that is appended.
          for (int j = 0; j < columns.size(); j++) {
            ColumnMapping other = columns.get(j);
            if ((j != i) && (other.getAlias() != null)) {
              boolean sameAlias = false;
              if (alias.equals(other.getAlias())) {
                // Both columns qualified: their table names must be equal, ignoring case.
                if ((other.getTable() != null) && (column.getTable() != null)) {
                  if (other.getTable().getName().equalsIgnoreCase(column.getTable().getName())) {
                    sameAlias = true;
                  }
                }
                else if (other.getTable() != null) {
                  if (other.getTable().getName().equalsIgnoreCase(mainTable.getAlias())) {
                    sameAlias = true;
                  }
                }
                else if (column.getTable() != null) {
                  if (column.getTable().getName().equalsIgnoreCase(mainTable.getAlias())) {
                    sameAlias = true;
                  }
                }
                else {
                  sameAlias = true;
                }
              }
              if (sameAlias) {
                duplicates++;
              }
            }
          }
        }
        if (duplicates > 0) {
          // The suffix is the plain count, for example x with two matches becomes x2.
          String newAlias = alias + duplicates;
          if ((column instanceof ColumnRef)) {
            column = new ColumnRef(column.getTable(), column.getName(), newAlias, column.getDataType());
          }
          else if ((column instanceof FunctionCall)) {
            // The function is rebuilt from its name and its argument list, with only the alias
            // changed.
            column = new FunctionCall(column.getName(), newAlias, ((FunctionCall)column).getArgs());
          }
          columns.set(i, column);
        }
      }
    }
  }

  /**
   * Keeps the first column reference for each name, comparing names in upper case, and keeps every
   * other kind of column. For example a, A AS y, f(a) becomes a, f(a), because A matches a by name
   * even though its alias differs.
   */
  public static ColumnList<ColumnMapping> removeDuplicateColumns(ColumnList<ColumnMapping> columns, boolean bDistinct)
                throws Exception
  {
    // A new list is built, so the list passed in is not modified.
    ColumnList newColumns = new ColumnList();
    Hashtable duplicates = new Hashtable();

    ColumnMapping column = null;
    for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
      column = (ColumnMapping)iter.next();
      if ((column instanceof ColumnRef)) {
        // The key is the column name, not its alias.
        String alias = column.getName();
        if (!(duplicates.containsKey(alias.toUpperCase()))) {
          newColumns.add(column);
          duplicates.put(alias.toUpperCase(), column);
        }
      }
      else {
        newColumns.add(column);
      }
    }
    return newColumns;
  }

  /**
   * Flattens a function call or expression into the column-level values it uses, resolving column
   * references against resolutions through resolveColumnRef. Literal arguments are passed through
   * unchanged, and nested functions or expressions are expanded recursively.
   */
  public static ColumnList<ColumnMapping> expandColumnRefs(ColumnMapping column, ColumnList<ColumnMapping> resolutions)
                throws Exception
  {
    ColumnList expandedColumns = new ColumnList();
    ColumnMapping expandedColumn;
    if ((column instanceof FunctionCall)) {
      FunctionCall call = (FunctionCall)column;
      // Arguments are visited in order, so the result keeps the order in which the columns appear
      // in the call.
      for (Identifier arg : call.getArgs())
        if ((arg instanceof ColumnRef))
        {
          expandedColumns.add(resolveColumnRef((ColumnMapping)arg, resolutions));
        }
        else if ((arg instanceof LiteralColumn)) {
          expandedColumns.add((ColumnMapping)arg);
        }
        else if (((arg instanceof ExpressionColumn)) || ((arg instanceof FunctionCall)))
        {
          for (ColumnMapping temp : expandColumnRefs((ColumnMapping)arg, resolutions)) {
            expandedColumn = resolveColumnRef(temp, resolutions);
            expandedColumns.add(expandedColumn);
          }
        } else {
          // Arguments of any other kind are skipped and add nothing to the result.
          if (!(arg instanceof OperatorExpr))
            continue;
          // A bare operator expression is wrapped in an unnamed ExpressionColumn so that the
          // ExpressionColumn branch below can expand it.
          ExpressionColumn expr = new ExpressionColumn(null, (OperatorExpr)arg);
          for (ColumnMapping temp : expandColumnRefs(expr, resolutions)) {
            expandedColumn = resolveColumnRef(temp, resolutions);
            expandedColumns.add(expandedColumn);
          }
        }
    }
    else if ((column instanceof ExpressionColumn)) {
      OperatorExpr expr = (OperatorExpr)((ExpressionColumn)column).getValue();
      // Results from the left operand are added as expandColumnRefs returns them; results from the
      // right operand pass through resolveColumnRef once more.
      if ((expr.getLeft() instanceof ColumnMapping)) {
        ColumnList<ColumnMapping> columns = expandColumnRefs((ColumnMapping)expr.getLeft(), resolutions);
        for (ColumnMapping temp : columns)
          expandedColumns.add(temp);
      }
      if ((expr.getRight() instanceof ColumnMapping)) {
        ColumnList<ColumnMapping> columns = expandColumnRefs((ColumnMapping)expr.getRight(), resolutions);
        for (ColumnMapping temp : columns) {
          expandedColumn = resolveColumnRef(temp, resolutions);
          expandedColumns.add(expandedColumn);
        }
      }
    }
    else if ((column instanceof ColumnRef)) {
      expandedColumn = resolveColumnRef(column, resolutions);
      expandedColumns.add(expandedColumn);
    }

    // A column of any other kind, such as a literal or a subquery column, gives an empty list.
    return expandedColumns;
  }

  /**
   * Builds a new list holding only the ColumnRef entries, in their original order, so literals,
   * functions and expressions are left out.
   */
  public static ColumnList<ColumnMapping> selectColumnRefs(ColumnList<ColumnMapping> columns)
                throws Exception
  {
    ColumnList newColumns = new ColumnList();

    ColumnMapping column = null;
    for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
      column = (ColumnMapping)iter.next();
      if ((column instanceof ColumnRef)) {
        newColumns.add(column);
      }
    }
    return newColumns;
  }

  /**
   * Rebuilds function calls and expressions with resolved operands, recursing into nested calls
   * and expressions. A column reference with an alias loses the alias and keeps its table and
   * name. An unqualified reference without an alias is looked up by alias in resolutions. A
   * qualified reference without an alias, and any other kind of column, is returned unchanged.
   */
  public static ColumnMapping resolveColumnRef(ColumnMapping column, ColumnList<ColumnMapping> resolutions)
                throws Exception
  {
    ColumnMapping expandedColumn = column;
    if ((column instanceof FunctionCall)) {
      FunctionCall call = (FunctionCall)column;
      // A fresh argument list is built, so the call passed in keeps its own arguments.
      ColumnList args = new ColumnList();
      Identifier temp;
      for (Identifier arg : call.getArgs())
      {
        // Arguments that are not ColumnMappings, such as operator expressions inside a call, are
        // copied without being resolved.
        if ((arg instanceof ColumnMapping)) {
          temp = resolveColumnRef((ColumnMapping)arg, resolutions);
          args.add(temp);
        }
        else {
          args.add(arg);
        }
      }
      expandedColumn = new FunctionCall(call.getName(), call.getAlias(), args);
    }
    else if ((column instanceof ExpressionColumn)) {
      ExpressionColumn expr = (ExpressionColumn)column;
      OperatorExpr oper = (OperatorExpr)expr.getValue();

      Identifier left = oper.getLeft();
      Identifier right = oper.getRight();

      if ((left instanceof ColumnMapping)) {
        left = resolveColumnRef((ColumnMapping)left, resolutions);
      }
      if ((right instanceof ColumnMapping)) {
        right = resolveColumnRef((ColumnMapping)right, resolutions);
      }
      expandedColumn = new ExpressionColumn(expr.getAlias(), new OperatorExpr(oper.getOperator(), left, right));
    }
    else if (!(column instanceof StarColumn))
    {
      if ((column instanceof ColumnRef)) {
        ColumnRef ref = (ColumnRef)column;
        if (ref.hasAlias()) {
          // For example t.a AS x becomes t.a, because the alias belongs to the outer select list
          // and not to the reference.
          expandedColumn = new ColumnRef(ref.getTable(), ref.getName());
        }
        else if (ref.getTable() == null) {
          // For example, with resolutions holding t.price AS cost, the reference cost becomes
          // t.price.
          expandedColumn = resolveAlias(ref, resolutions);
        }
      } else if (((column instanceof LiteralColumn)) || ((column instanceof SubqueryColumn))) {
        // literal and subquery columns are kept as they are
      }
    }

    return expandedColumn;
  }

  /**
   * Returns true as soon as one column is an ExpressionColumn or an OperatorExpr; function calls,
   * aggregate or not, do not count. The check stops at the first match.
   */
  private static boolean hasAggregateColumn(ColumnList<ColumnMapping> list)
  {
    boolean hasAggregate = false;

    for (ColumnMapping col : list) {
      if (isColumnExpression(col)) {
        hasAggregate = true;
        break;
      }
    }
    return hasAggregate;
  }

  /**
   * Walks a criteria tree and reports whether any comparison has an expression operand. A null
   * handler, or any node that is neither a comparison nor a logical operator, gives false.
   */
  private static boolean containsColumnFunction(AbstractHandler handler)
  {
    boolean hasColumnFunction = false;

    if ((handler instanceof Comparison)) {
      Comparison pred = (Comparison)handler;
      Identifier e = pred.getLeft();
      Identifier f = pred.getRight();
      if ((isColumnExpression(e)) || (isColumnExpression(f))) {
        hasColumnFunction = true;
      }
    }
    else if ((handler instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)handler;
      // The right branch is examined only when the left branch had no expression.
      hasColumnFunction = containsColumnFunction((AbstractHandler)op.getLeft());
      if (!hasColumnFunction) {
        hasColumnFunction = containsColumnFunction((AbstractHandler)op.getRight());
      }
    }
    return hasColumnFunction;
  }

  private static boolean isColumnExpression(Identifier column)
  {
    boolean isExpression = false;
    if ((column instanceof ExpressionColumn))
      isExpression = true;
    else if ((column instanceof OperatorExpr)) {
      isExpression = true;
    }
    return isExpression;
  }

  /**
   * Wraps an expression operand in a call named EXPR. An OperatorExpr becomes EXPR(expr) without
   * an alias; an ExpressionColumn becomes EXPR of its inner expression and keeps the column's
   * alias, so a+b AS s becomes EXPR(a+b) AS s. Any other input gives null.
   */
  private static FunctionCall wrapAsExprOperand(Identifier expr)
                throws Exception
  {
    FunctionCall call = null;
    ColumnList args = new ColumnList();
    if ((expr instanceof OperatorExpr)) {
      args.add(expr);
      call = new FunctionCall("EXPR", null, args);
    }
    else if ((expr instanceof ExpressionColumn)) {
      ExpressionColumn exprColumn = (ExpressionColumn)expr;
      args.add((OperatorExpr)exprColumn.getValue());
      call = new FunctionCall("EXPR", exprColumn.getAlias(), args);
    }
    return call;
  }

  /**
   * Rebuilds comparisons with every expression operand wrapped as EXPR. Under logical operators it
   * only recurses into branches that contain an expression, so other branches are reused as they
   * are.
   */
  private static AbstractHandler wrapCriteriaOperands(AbstractHandler handler)
                throws Exception
  {
    AbstractHandler handlerNormal = handler;
    if ((handler instanceof Comparison)) {
      Comparison pred = (Comparison)handler;

      Identifier expr = pred.getLeft();
      if (isColumnExpression(expr)) {
        expr = wrapAsExprOperand(expr);
      }
      Identifier expr2 = pred.getRight();
      if (isColumnExpression(expr2)) {
        expr2 = wrapAsExprOperand(expr2);
      }
      // The qualifier and custom operator are carried over, so only the operands change.
      handlerNormal = new Comparison(expr, pred.getOperator(), pred.getCustomOperator(), expr2, pred.getQualifier());
    }
    else if ((handler instanceof LogicalOp)) {
      LogicalOp logicalOp = (LogicalOp)handler;
      Identifier first = logicalOp.getLeft();
      // A branch is rewritten only when containsColumnFunction finds an expression in it;
      // otherwise the same node is reused.
      if (((first instanceof AbstractHandler)) && (containsColumnFunction((AbstractHandler)first))) {
        first = wrapCriteriaOperands((AbstractHandler)first);
      }
      Identifier second = logicalOp.getRight();
      if (((second instanceof AbstractHandler)) && (containsColumnFunction((AbstractHandler)second))) {
        second = wrapCriteriaOperands((AbstractHandler)second);
      }
      handlerNormal = new LogicalOp(first, logicalOp.getOperator(), second);
    }

    return handlerNormal;
  }

  /**
   * Produces the flat list of tables that column qualifiers are matched against. With more than
   * one FROM entry, every entry and everything joined to it is collected; otherwise only the main
   * table's join chain is.
   */
  private static ColumnList<TableRef> collectTableRefs(ResultSetInfo select)
                throws Exception
  {
    ColumnList tableRefs = new ColumnList();
    if (hasMultipleTableRefs(select)) {
      for (TableRef ref : ((SelectStatement)select).getTables())
        addTableRef(tableRefs, ref);
    }
    else {
      addTableRef(tableRefs, select.getMainTable());
    }
    return tableRefs;
  }

  /**
   * Subquery tables are added as they are. Named tables are copied with only name and alias, and
   * the alias is kept only when it differs from the name. The method then follows the join, so A
   * JOIN B JOIN C yields A, B, C in that order.
   */
  private static void addTableRef(ColumnList<TableRef> tableRefs, TableRef ref)
                throws Exception
  {
    if (ref.isQuery())
      tableRefs.add(ref);
    else {
      // A table written without an alias, or with an alias equal to its name, becomes a name-only
      // entry.
      if (!(CacheStrings.namesEqual(ref.getName(), ref.getAlias()))) {
        tableRefs.add(new TableRef(ref.getName(), ref.getAlias()));
      }
      else {
        tableRefs.add(new TableRef(ref.getName()));
      }
    }
    if (ref.hasJoin())
      addTableRef(tableRefs, ref.getJoin().getTable());
  }

  /**
   * Renames duplicate column aliases and rebuilds the statement from otherwise unchanged parts.
   */
  private static ResultSetInfo normalizeTableExpr(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      ColumnList tableList = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();
      // This renames entries in the statement's own column list before that list is passed to the
      // new statement.
      makeColumnAliasesUnique(columns, stmt.getMainTable());
      SelectStatement newTableExpr_stmt = new SelectStatement(columns, having, where, orderBy, groupBy, tableList, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newTableExpr_stmt;
    }
    return select;
  }

  /**
   * Wraps expressions in the select list, WHERE and HAVING as EXPR calls. When none of the three
   * contains an expression, the statement is returned as it is.
   */
  private static ResultSetInfo normalizeSubqueryTable(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      ColumnList tableList = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();

      // Despite its name, hasAggregateColumn reports expression columns, which are exactly what
      // this pass wraps.
      boolean hasAggregate = hasAggregateColumn(columns);
      boolean hasWhereFunction = containsColumnFunction(where);
      boolean hasHavingFunction = containsColumnFunction(having);
      ColumnList newColumns = new ColumnList();

      if ((!hasAggregate) && (!hasWhereFunction) && (!hasHavingFunction)) {
        return select;
      }

      ColumnMapping column = null;
      if (hasAggregate) {
        for (int i = 0; i < columns.size(); i++) {
          column = (ColumnMapping)columns.get(i);
          if (isColumnExpression(column)) {
            // Expression columns are replaced by EXPR calls; all other columns are copied in their
            // original positions.
            newColumns.add(wrapAsExprOperand(column));
          }
          else {
            newColumns.add(column);
          }
        }
      }
      else {
        // When no column needs wrapping, the original list object is reused.
        newColumns = columns;
      }
      if (hasWhereFunction) {
        where = wrapCriteriaOperands(where);
      }
      if (hasHavingFunction) {
        having = wrapCriteriaOperands(having);
      }
      SelectStatement newSubqTable_stmt = new SelectStatement(newColumns, having, where, orderBy, groupBy, tableList, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newSubqTable_stmt;
    }
    return select;
  }

  /**
   * Attaches source to target with the given join type and condition. When target already has a
   * join, the call descends to the joined table and returns the table rebuilt at the end of that
   * chain; otherwise it returns a copy of target that keeps all of its other parts and joins
   * source.
   */
  private static TableRef setJoinTypeOf(TableRef target, TableRef source, JoinType joinType, AbstractHandler criteria)
                throws Exception
  {
    TableRef result = target;
    if (target.getJoin() != null) {
      result = setJoinTypeOf(target.getJoin().getTable(), source, joinType, criteria);
    }
    else {
      JoinSpec join = new JoinSpec(joinType, source, criteria);
      result = new TableRef(result.getCatalog(), result.getSchema(), result.getName(), result.getAlias(), join, result.getNestedTable(), result.getQuery(), result.getHints());
    }

    return result;
  }

  /**
   * Returns true when every join condition along the chain compares only columns; a null join,
   * meaning the end of the chain, gives true.
   */
  private static boolean isJoinSupported(JoinSpec join)
  {
    boolean supported = true;
    if (join != null) {
      supported = isColumnOnly(join.getCondition());
      if (supported) {
        // Recursion continues with the join of the table on the right side, so the whole chain is
        // checked.
        supported = isJoinSupported(join.getTable().getJoin());
      }
    }
    return supported;
  }

  /**
   * A comparison passes only when both operands are column references, and a logical operator
   * passes only when both of its sides do. For example a.id = b.id passes and a.id = 5 does not.
   * Null, negation, predicate and value nodes all count as passing.
   */
  private static boolean isColumnOnly(AbstractHandler criteria)
  {
    boolean isColumnOnly = true;

    if ((criteria instanceof Comparison)) {
      Comparison pred = (Comparison)criteria;
      Identifier e = pred.getLeft();
      Identifier f = pred.getRight();
      if ((!(e instanceof ColumnRef)) || (!(f instanceof ColumnRef)))
        isColumnOnly = false;
    }
    else if ((criteria instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria;
      isColumnOnly = isColumnOnly((AbstractHandler)op.getLeft());
      if (isColumnOnly) {
        isColumnOnly = isColumnOnly((AbstractHandler)op.getRight());
      }
    }
    return isColumnOnly;
  }

  /**
   * When some join condition compares more than plain columns, this pass moves those comparisons
   * into WHERE and qualifies unqualified columns with the main table's alias.
   */
  private static ResultSetInfo flattenSubqueryFilter(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      TableRef ref = stmt.getMainTable();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();

      // A chain whose conditions all compare plain columns needs no change, so the statement is
      // returned as it is.
      if (isJoinSupported(ref.getJoin())) {
        return select;
      }

      // One-element arrays act as in/out parameters: chainJoins replaces both the table ref and
      // the criteria.
      TableRef[] refs = new TableRef[] { ref };
      AbstractHandler[] criteria = new AbstractHandler[] { where };
      chainJoins(refs, criteria);

      // The qualifier is a table ref named after the main table's alias, so columns read like
      // alias.column.
      TableRef newRef = new TableRef(ref.getAlias());

      ColumnList newColumns = requalifyColumns(columns, newRef);

      ColumnList newOrderBy = requalifyOrderItems(orderBy, newRef);
      ColumnList newGroupBy = requalifyCriteriaList(groupBy, newRef);
      having = requalifyCriteria(having, newRef);
      where = requalifyCriteria(criteria[0], newRef);

      SelectStatement newSubqTable_stmt = new SelectStatement(newColumns, having, where, newOrderBy, newGroupBy, refs[0], setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newSubqTable_stmt;
    }
    return select;
  }

  /**
   * Builds a new list in which unqualified column references take the replacement table; the input
   * list is not changed.
   */
  private static ColumnList<ColumnMapping> requalifyColumns(ColumnList<ColumnMapping> columns, TableRef replacement)
                throws Exception
  {
    ColumnList newColumns = new ColumnList();
    for (Iterator iter = columns.iterator(); iter.hasNext(); ) {
      ColumnMapping column = requalifyColumn(replacement, (ColumnMapping)iter.next());
      newColumns.add(column);
    }
    return newColumns;
  }

  /**
   * Only order items whose expression is an unqualified column mapping are rebuilt, keeping
   * direction, nulls order and collation. Every other item is copied as it is.
   */
  private static ColumnList<OrderItem> requalifyOrderItems(ColumnList<OrderItem> orderBy, TableRef replacement)
                throws Exception
  {
    ColumnList newColumns = new ColumnList();

    for (Iterator iter = orderBy.iterator(); iter.hasNext(); ) {
      OrderItem O = (OrderItem)iter.next();
      if ((O.getExpression() instanceof ColumnMapping)) {
        ColumnMapping column = (ColumnMapping)O.getExpression();
        if (null == column.getTable())
        {
          column = requalifyColumn(replacement, column);
          newColumns.add(new OrderItem(column, O.getDirection(), O.getNullsOrder(), O.getCollation()));
        }
        else {
          newColumns.add(O);
        }
      } else {
        newColumns.add(O);
      }
    }
    return newColumns;
  }

  /**
   * Rebuilds the list, qualifying unqualified column mappings with the replacement table;
   * qualified entries and non-column entries are kept.
   */
  private static ColumnList<Identifier> requalifyCriteriaList(ColumnList<Identifier> list, TableRef replacement)
                throws Exception
  {
    ColumnList newList = new ColumnList();

    for (Iterator iter = list.iterator(); iter.hasNext(); ) {
      Identifier e = (Identifier)iter.next();
      if ((e instanceof ColumnMapping)) {
        ColumnMapping column = (ColumnMapping)e;
        if (null == column.getTable()) {
          column = requalifyColumn(replacement, column);
          newList.add(column);
        }
        else {
          newList.add(e);
        }
      } else {
        newList.add(e);
      }
    }
    return newList;
  }

  /**
   * Delegates to requalifyExprRefs, which takes its two arguments in the opposite order.
   */
  private static AbstractHandler requalifyCriteria(AbstractHandler where, TableRef ref)
                throws Exception
  {
    return requalifyExprRefs(ref, where);
  }

  /** Moves join conditions that do not only compare columns into the where criteria. */
  private static void chainJoins(TableRef[] ref, AbstractHandler[] where)
                throws Exception
  {
    // result stays the incoming table when it has no join at all.
    TableRef result = ref[0];
    AbstractHandler newWhere = where[0];
    where[0] = null;

    TableRef left = ref[0];
    JoinSpec join = left.getJoin();
    Vector vc = new Vector();

    // For example FROM a JOIN b ON a.id = b.id AND b.x = 1 WHERE a.y = 2 ends with the join ON
    // a.id = b.id and WHERE a.y = 2 AND b.x = 1.
    while (join != null) {
      AbstractHandler crit = join.getCondition();

      if (!(isColumnOnly(crit))) {
        AbstractHandler[] acrit = { crit };
        splitAndCriteria(acrit, where);
        // The join is rebuilt with what is left of its condition, which is null when the whole
        // condition has moved. Its type, deferred and outer flags are kept.
        join = new JoinSpec(join.getType(), join.getTable(), acrit[0], join.isDeferred(), join.isOuter());
      }

      TableRef newRef = new TableRef(left.getCatalog(), left.getSchema(), left.getName(), left.getAlias(), join, left.getNestedTable(), left.getQuery(), left.getHints());

      // Each entry is a copy of a left table with its possibly changed join, but the table it
      // joins still carries its original join. The loop below re-links the entries.
      vc.add(newRef);

      left = join.getTable();

      join = left.getJoin();
    }

    // The chain is rebuilt from the right: for A JOIN B JOIN C the entries are A'(B) and B'(C),
    // the result starts as B', and A' is then rebuilt to join B'.
    if (vc.size() > 0) {
      result = (TableRef)vc.get(vc.size() - 1);
      for (int i = vc.size() - 1; i >= 1; i--) {
        TableRef right = result;

        TableRef left2 = (TableRef)vc.get(i - 1);
        JoinSpec J = left2.getJoin();

        JoinSpec join2 = new JoinSpec(J.getType(), right, J.getCondition(), J.isDeferred(), J.isOuter());

        result = new TableRef(left2.getCatalog(), left2.getSchema(), left2.getName(), left2.getAlias(), join2, left2.getNestedTable(), left2.getQuery(), left2.getHints());
      }
    }
    ref[0] = result;

    // The original WHERE goes on the left of the AND and the moved comparisons go on the right.
    if (newWhere != null) {
      if (where[0] != null)
        where[0] = new LogicalOp(newWhere, LogicalOperator.And, where[0]);
      else
        where[0] = newWhere;
    }
  }

  /**
   * criteria[0] is in and out: on return it holds what remains of the condition, or null if
   * nothing remains. newCriteria[0] accumulates the removed comparisons. Only comparisons under
   * AND nodes are moved, and they are combined with AND. Negation,
   * predicate and value nodes count as column-only, so they never move.
   */
  private static void splitAndCriteria(AbstractHandler[] criteria, AbstractHandler[] newCriteria)
                throws Exception
  {
    // newRef is the remainder of the condition; by default it stays the condition that came in.
    AbstractHandler newRef = criteria[0];
    AbstractHandler joinCriteria = newCriteria[0];
    // Both names start from the incoming accumulator. joinCrit is what gets written back, and
    // joinCriteria keeps the incoming value.
    AbstractHandler joinCrit = newCriteria[0];

    if ((criteria[0] instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria[0];

      AbstractHandler left = (AbstractHandler)op.getLeft();
      AbstractHandler[] newLeft = { left };
      boolean isLeftChanged = false;
      // A side that compares only columns stays whole; any other side is split recursively, and
      // the recursion adds its comparisons to newCriteria.
      if (!(isColumnOnly(left))) {
        splitAndCriteria(newLeft, newCriteria);
        isLeftChanged = true;
      }
      AbstractHandler right = (AbstractHandler)op.getRight();
      AbstractHandler[] newRight = { right };
      boolean isRightChanged = false;
      if (!(isColumnOnly(right))) {
        splitAndCriteria(newRight, newCriteria);
        isRightChanged = true;
      }
      // Under AND, the node is rebuilt from whatever remains of each side, and it disappears
      // entirely when both sides have been moved.
      if (((isLeftChanged) || (isRightChanged)) && (op.getOperator() == LogicalOperator.And)) {
        if ((newLeft[0] != null) && (newRight[0] != null)) {
          newRef = new LogicalOp(newLeft[0], op.getOperator(), newRight[0]);

          joinCrit = newCriteria[0];
        }
        else if (newLeft[0] != null) {
          newRef = newLeft[0];
          joinCrit = newCriteria[0];
        }
        else if (newRight[0] != null) {
          newRef = newRight[0];
          joinCrit = newCriteria[0];
        }
        else {
          newRef = null;
          joinCrit = newCriteria[0];
        }
      }

    }
    else if ((criteria[0] instanceof Comparison)) {
      Comparison pred = (Comparison)criteria[0];
      if (!(isColumnOnly(pred))) {
        newRef = null;
        // A moved comparison is joined to the incoming accumulator with AND, or becomes the
        // accumulator when it was empty.
        if (joinCrit != null)
          joinCrit = new LogicalOp(joinCriteria, LogicalOperator.And, pred);
        else {
          joinCrit = pred;
        }
      }
    }
    criteria[0] = newRef;
    newCriteria[0] = joinCrit;
  }

  /**
   * Turns the FROM list into a right-nested join chain of the given type with no conditions: for
   * A, B, C the result is A joined to (B joined to C). A single table stays as it is.
   */
  private static ResultSetInfo setJoinType(ResultSetInfo select, JoinType joinType)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      ColumnList tableList = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();
      // The fold starts from the last table in the list and works leftwards.
      TableRef newRef = (TableRef)stmt.getTables().get(stmt.getTables().size() - 1);

      for (int i = tableList.size() - 1; i >= 1; i--) {
        newRef = setJoinTypeOf((TableRef)tableList.get(i - 1), newRef, joinType, null);
      }

      SelectStatement newFrom_stmt = new SelectStatement(columns, having, where, orderBy, groupBy, newRef, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newFrom_stmt;
    }
    return select;
  }

  /**
   * Requalifies column references in the select list, WHERE, HAVING, GROUP BY, ORDER BY and join
   * conditions against the tables actually in FROM. Several of these lists are rewritten in place,
   * so the input statement changes too.
   */
  private static ResultSetInfo pushDownCriteria(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      ColumnList tableRefs = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();

      // This flat table list is what qualifiers are matched against in every clause.
      ColumnList tableList = collectTableRefs(select);

      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();

      ColumnList newColumns = resolveAllTableRefs(columns, tableList);
      where = requalifyCriteriaRefs(where, tableList);
      having = requalifyCriteriaRefs(having, tableList);
      groupBy = requalifyIdentifiers(groupBy, tableList);
      orderBy = requalifyOrderItemsWith(orderBy, tableList);
      for (int i = 0; i < tableRefs.size(); i++) {
        // Each FROM entry is replaced in place. Aliases of plain tables that no column label uses
        // are dropped, and join conditions are requalified.
        tableRefs.set(i, resolveTableRef((TableRef)tableRefs.get(i), newColumns, tableList));
      }

      SelectStatement newStmt = new SelectStatement(newColumns, having, where, orderBy, groupBy, tableRefs, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newStmt;
    }
    return select;
  }

  /**
   * Only WHERE is rewritten; HAVING is passed on unchanged.
   */
  private static ResultSetInfo negateCriteria(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      ColumnList tableRefs = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();

      where = removeNegations(where);

      SelectStatement newStmt = new SelectStatement(columns, having, where, orderBy, groupBy, tableRefs, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newStmt;
    }
    return select;
  }

  /**
   * Only WHERE is rewritten; HAVING is passed on unchanged.
   */
  private static ResultSetInfo reverseComparisons(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      ColumnList tableRefs = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();

      where = reverseOperators(where);

      SelectStatement newStmt = new SelectStatement(columns, having, where, orderBy, groupBy, tableRefs, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newStmt;
    }
    return select;
  }

  /** Turns "literal op column" comparisons into "column op' literal". */
  private static AbstractHandler reverseOperators(AbstractHandler criteria)
                throws Exception
  {
    // Criteria other than logical operators and comparisons are returned unchanged.
    AbstractHandler newCriteria = criteria;
    if ((criteria instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();
      if ((left instanceof AbstractHandler)) {
        left = reverseOperators((AbstractHandler)left);
      }
      if ((right instanceof AbstractHandler)) {
        right = reverseOperators((AbstractHandler)right);
      }
      newCriteria = new LogicalOp(left, op.getOperator(), right);
    }
    else if ((criteria instanceof Comparison)) {
      Comparison pred = (Comparison)criteria;
      // Only a literal on the left with a column on the right is swapped, with the direction of
      // the operator mirrored: 5 < price becomes price > 5. Equality and inequality keep their
      // operator, and other operators are left unchanged.
      if (((pred.getRight() instanceof ColumnRef)) && ((pred.getLeft() instanceof Literal)))
      {
        switch (pred.getOperator()) {
        case EQUAL:
          newCriteria = new Comparison(pred.getRight(), CompareOperator.EQUAL, pred.getLeft());
          break;
        case BIGGER_EQUAL:
          newCriteria = new Comparison(pred.getRight(), CompareOperator.SMALLER_EQUAL, pred.getLeft());
          break;
        case BIGGER:
          newCriteria = new Comparison(pred.getRight(), CompareOperator.SMALLER, pred.getLeft());
          break;
        case SMALLER_EQUAL:
          newCriteria = new Comparison(pred.getRight(), CompareOperator.BIGGER_EQUAL, pred.getLeft());
          break;
        case SMALLER:
          newCriteria = new Comparison(pred.getRight(), CompareOperator.BIGGER, pred.getLeft());
          break;
        case NOT_EQUAL:
          newCriteria = new Comparison(pred.getRight(), CompareOperator.NOT_EQUAL, pred.getLeft());
          break;
        default:
          break;
        }
      }
    }
    return newCriteria;
  }

  /**
   * Descends through logical operators and replaces each NOT node by the negation of its operand.
   * Comparisons that are not under a NOT are returned unchanged. For example NOT (a = 1 AND b > 2)
   * becomes a <> 1 OR b <= 2.
   */
  private static AbstractHandler removeNegations(AbstractHandler criteria)
                throws Exception
  {
    AbstractHandler negate = criteria;
    if ((criteria instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();
      if ((left instanceof AbstractHandler)) {
        left = removeNegations((AbstractHandler)left);
      }
      if ((right instanceof AbstractHandler)) {
        right = removeNegations((AbstractHandler)right);
      }
      negate = new LogicalOp(left, op.getOperator(), right);
    }
    else if ((criteria instanceof Negation)) {
      // The operand of the NOT is negated rather than the NOT node being kept.
      negate = negateExpr((AbstractHandler)((Negation)criteria).getOperand());
    }

    return negate;
  }

  /**
   * Produces the negation of criteria without a NOT node where an equivalent form exists:
   * operators are inverted, AND and OR swap, and double negations cancel.
   */
  private static AbstractHandler negateExpr(AbstractHandler criteria)
                throws Exception
  {
    AbstractHandler negate = criteria;
    // Predicates and value nodes have no inverse form here, so they are kept under an explicit
    // NOT.
    if ((criteria instanceof Predicate))
      negate = new Negation(criteria);
    else if ((criteria instanceof ValueNode))
      negate = new Negation(criteria);
    else if ((criteria instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();

      // De Morgan: NOT (x AND y) becomes NOT x OR NOT y, and removeNegations then pushes each new
      // NOT further down.
      LogicalOperator oper = op.getOperator() == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And;

      negate = removeNegations(new LogicalOp(new Negation(left), oper, new Negation(right)));
    }
    else if ((criteria instanceof Negation)) {
      // NOT NOT x is x, and x is then cleaned of any further negations.
      negate = removeNegations((AbstractHandler)((Negation)criteria).getOperand());
    }
    else if ((criteria instanceof Comparison)) {
      Comparison pred = (Comparison)criteria;
      switch (pred.getOperator())
      {
      case EQUAL: 
        negate = new Comparison(pred.getLeft(), CompareOperator.NOT_EQUAL, pred.getRight());
        break;
      // Each ordering operator maps to its complement, so >= becomes <, > becomes <=, and so on;
      // IS and IS NOT swap.
      case BIGGER_EQUAL: 
        negate = new Comparison(pred.getLeft(), CompareOperator.SMALLER, pred.getRight());
        break;
      case BIGGER: 
        negate = new Comparison(pred.getLeft(), CompareOperator.SMALLER_EQUAL, pred.getRight());
        break;
      case SMALLER_EQUAL: 
        negate = new Comparison(pred.getLeft(), CompareOperator.BIGGER, pred.getRight());
        break;
      case SMALLER: 
        negate = new Comparison(pred.getLeft(), CompareOperator.BIGGER_EQUAL, pred.getRight());
        break;
      case NOT_EQUAL: 
        negate = new Comparison(pred.getLeft(), CompareOperator.EQUAL, pred.getRight());
        break;
      case IS_NOT: 
        negate = new Comparison(pred.getLeft(), CompareOperator.IS, pred.getRight());
        break;
      case IS: 
        negate = new Comparison(pred.getLeft(), CompareOperator.IS_NOT, pred.getRight());
        break;
      case FALSE: 
      case LIKE: 
      case IN: 
        // FALSE, LIKE and IN comparisons have no inverse operator, so they keep an explicit NOT.
        negate = new Negation(pred);
        break;
      case CUSTOM: 
        // The comparison is rebuilt from its custom operator and negated again.
        negate = negateExpr(new Comparison(pred.getLeft(), pred.getCustomOperator(), pred.getRight()));
        break;
      default:
        break;
      }
    }
    return negate;
  }

  /**
   * Replaces comparisons against subqueries in WHERE with inner joins on the main table, then
   * rebuilds the statement.
   */
  private static ResultSetInfo checkTableExpr(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      ColumnList columns = stmt.getColumns();
      AbstractHandler having = stmt.getHaving();
      AbstractHandler where = stmt.getWhere();
      ColumnList orderBy = stmt.getOrderBy();
      ColumnList groupBy = stmt.getGroupBy();
      TableRef ref = stmt.getMainTable();
      ColumnList tableList = stmt.getTables();
      ColumnList setOperationQuery = stmt.getSetOperations();
      boolean distinct = stmt.isDistinct();
      Identifier limit = stmt.getLimit();
      Identifier offset = stmt.getOffset();
      stmt.getJoinClauses();

      TableRef[] refs = new TableRef[] { ref };
      AbstractHandler[] criteria = new AbstractHandler[] { where };
      splitJoinCriteria(columns, refs, criteria);
      ref = refs[0];
      where = criteria[0];
      // The rebuilt main table overwrites the first entry of the statement's own table list.
      tableList.set(0, ref);

      SelectStatement newTableExpr_stmt = new SelectStatement(columns, having, where, orderBy, groupBy, tableList, setOperationQuery, distinct, limit, offset, stmt.getQueryOptions(), select.getDialect());

      return newTableExpr_stmt;
    }
    return select;
  }

  /** Turns comparisons against a subquery into an inner join with the subquery's table. */
  private static void splitJoinCriteria(ColumnList<ColumnMapping> columns, TableRef[] ref, AbstractHandler[] criteria)
                throws Exception
  {
    AbstractHandler crit = criteria[0];
    // Both predicates and comparisons are handled through a Comparison cast.
    if (((crit instanceof Predicate)) || ((crit instanceof Comparison)))
    {
      TableRef ref0 = ref[0];
      Comparison pred = (Comparison)crit;
      // Only a subquery on the right side of a comparison is rewritten; any other comparison is
      // left as it is.
      if ((pred.getRight() instanceof SubqueryExpression)) {
        ResultSetInfo join_select = ((SubqueryExpression)pred.getRight()).getQuery();

        // A subquery with aggregates or GROUP BY cannot become a plain join, so an exception is
        // thrown.
        if ((hasAggregateInList(join_select.getColumns())) || (join_select.getGroupBy().size() != 0)) {
          rejectUnsupportedStatement("normalizeCriteriaSubQuery", join_select);
        }

        String alias1 = ref0.getAlias();
        String alias2 = join_select.getMainTable().getAlias();
        // When the outer and inner aliases are equal, both get suffixes: t and t becomes t1 and
        // t2. The comparison is case-sensitive.
        if (alias1.equals(alias2)) {
          alias1 = alias1 + "1";
          alias2 = alias2 + "2";
        }

        // The joined table is the subquery's main table under the inner alias.
        TableRef join_ref = new TableRef(join_select.getMainTable().getCatalog(), join_select.getMainTable().getSchema(), join_select.getMainTable().getName(), alias2);

        // These two refs are named after the aliases, so they serve only as column qualifiers.
        TableRef new_ref = new TableRef(ref0.getCatalog(), ref0.getSchema(), alias1, alias1);

        TableRef new_join_ref = new TableRef(join_ref.getCatalog(), join_ref.getSchema(), alias2, alias2);

        // The join condition compares the outer operand, qualified by the outer alias, with the
        // column named by the comparison's column name, qualified by the inner alias.
        Comparison newPred = new Comparison(requalifyColumn(new_ref, (ColumnMapping)pred.getLeft()), pred.getOperator(), pred.getCustomOperator(), requalifyColumn(new_join_ref, new ColumnRef(pred.getColumnName())));

        JoinSpec new_join = new JoinSpec(JoinType.INNER, join_ref, newPred);
        // The main table is copied with the outer alias and the new inner join, which takes the
        // place of any join it had before.
        ref[0] = new TableRef(ref0.getCatalog(), ref0.getSchema(), ref0.getName(), alias1, new_join, ref0.getNestedTable(), ref0.getQuery(), ref0.getHints());

        // The whole comparison is replaced by the subquery's WHERE, with unqualified columns given
        // the inner alias. When that WHERE is null, the comparison simply disappears.
        criteria[0] = requalifyExprRefs(new_join_ref, join_select.getWhere());

        // The outer select list is qualified in place with the outer alias.
        requalifyColumnsInPlace(new_ref, columns);
      }
    }
    else if ((crit instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)crit;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();
      AbstractHandler[] newLeft = { (AbstractHandler)left };
      AbstractHandler[] newRight = { (AbstractHandler)right };
      // Both sides share the same ref array, so a subquery comparison on the right side builds on
      // the table ref produced for the left side.
      splitJoinCriteria(columns, ref, newLeft);
      splitJoinCriteria(columns, ref, newRight);
      if ((newLeft[0] != null) && (newRight[0] != null)) {
        criteria[0] = new LogicalOp(newLeft[0], op.getOperator(), newRight[0]);
      }
      else if (newLeft[0] != null)
        criteria[0] = newLeft[0];
      else if (newRight[0] != null)
        criteria[0] = newRight[0];
    }
  }

  /**
   * Overwrites each entry of the given list with its requalified form.
   */
  private static void requalifyColumnsInPlace(TableRef newRef, ColumnList<ColumnMapping> columns)
                throws Exception
  {
    ColumnMapping column = null;
    for (int i = 0; i < columns.size(); i++) {
      column = requalifyColumn(newRef, (ColumnMapping)columns.get(i));
      columns.set(i, column);
    }
  }

  private static AbstractHandler requalifyExprRefs(TableRef newRef, AbstractHandler pred)
                throws Exception
  {
    // A null input, or a kind not handled below, is returned as it is.
    AbstractHandler newPred = pred;

    if ((pred instanceof Predicate)) {
      Predicate predicate = (Predicate)pred;
      // A predicate's subject is always passed to requalifyColumn, which changes only unqualified
      // references.
      ColumnMapping column = requalifyColumn(newRef, (ColumnMapping)predicate.getSubject());

      newPred = new Predicate(column, predicate.getFirstValue(), predicate.getSecondValue(), predicate.getPredicateType());
    }
    else if ((pred instanceof ValueNode)) {
      // value nodes hold no column references
    }
    else if ((pred instanceof Negation)) {
      Negation neg = (Negation)pred;
      AbstractHandler negExpr = requalifyExprRefs(newRef, (AbstractHandler)neg.getOperand());
      newPred = new Negation(negExpr);
    }
    else if ((pred instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)pred;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();
      if ((left instanceof AbstractHandler)) {
        left = requalifyExprRefs(newRef, (AbstractHandler)left);
      }
      if ((right instanceof AbstractHandler)) {
        right = requalifyExprRefs(newRef, (AbstractHandler)right);
      }
      newPred = new LogicalOp(left, op.getOperator(), right);
    }
    else if ((pred instanceof Comparison)) {
      Comparison pred2 = (Comparison)pred;
      Identifier column1 = pred2.getLeft();
      Identifier column2 = pred2.getRight();
      if ((column1 instanceof ColumnMapping)) {
        ColumnMapping c1 = (ColumnMapping)column1;
        // Comparison operands that already have a table are left as they are.
        if (c1.getTable() == null)
          column1 = requalifyColumn(newRef, c1);
      }
      if ((column2 instanceof ColumnMapping)) {
        ColumnMapping c2 = (ColumnMapping)column2;

        if (c2.getTable() == null)
          column2 = requalifyColumn(newRef, c2);
      }
      newPred = new Comparison(column1, pred2.getOperator(), pred2.getCustomOperator(), column2);
    }

    return newPred;
  }

  /**
   * Gives unqualified column references the table newRef, so price with newRef t becomes t.price;
   * already qualified references stay. Function calls are updated in their own argument list and
   * returned as the same object. Expressions are rebuilt.
   */
  private static ColumnMapping requalifyColumn(TableRef newRef, ColumnMapping column)
                throws Exception
  {
    ColumnMapping newColumn = column;
    if ((column instanceof ColumnRef)) {
      ColumnRef ref = (ColumnRef)column;
      if (null == ref.getTable()) {
        // The alias is kept when the reference has one.
        newColumn = ref.hasAlias() ? new ColumnRef(newRef, ref.getName(), ref.getAlias()) : new ColumnRef(newRef, ref.getName());
      }
    }
    else if ((column instanceof FunctionCall)) {
      FunctionCall call = (FunctionCall)column;
      for (int i = 0; i < call.getArgs().size(); i++) {
        Identifier arg = (Identifier)call.getArgs().get(i);
        if ((arg instanceof ColumnMapping)) {
          ColumnMapping c = (ColumnMapping)arg;
          c = requalifyColumn(newRef, c);
          // This writes into the call's existing argument list, so the caller's call object
          // changes.
          call.getArgs().set(i, c);
        }
      }
    }
    else if ((column instanceof ExpressionColumn)) {
      ExpressionColumn oexpr = (ExpressionColumn)column;
      OperatorExpr expr = (OperatorExpr)oexpr.getValue();

      Identifier left = expr.getLeft();
      Identifier right = expr.getRight();

      if ((left instanceof ColumnMapping)) {
        left = requalifyColumn(newRef, (ColumnMapping)left);
      }
      if ((right instanceof ColumnMapping)) {
        right = requalifyColumn(newRef, (ColumnMapping)right);
      }
      newColumn = new ExpressionColumn(oexpr.getAlias(), new OperatorExpr(expr.getOperator(), left, right));
    }

    return newColumn;
  }

  /** Merges subqueries used as tables into the outer statement where possible. */
  private static ResultSetInfo normalizeTableExprWithQuery(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      // tableExpr is null when the main table is not a subquery; it is used only in the branch
      // below that checks for a subquery main table.
      ResultSetInfo tableExpr = select.getMainTable().getQuery();
      if (hasJoinOnSubquery(select.getMainTable())) {
        if (select.getMainTable().isQuery()) {
          // The main subquery can be merged when the main table has no join or the subquery has no
          // joins, and the outer query has neither aggregates nor GROUP BY. A subquery that
          // reports itself flattenable can be merged as well; anything else is rejected.
          boolean canInnerJoinBeFlatten = (((!(select.getMainTable().hasJoin())) || (!(hasJoinClauses(tableExpr)))) && (!(hasAggregateInList(select.getColumns())))) && (0 == select.getGroupBy().size());

          if ((canInnerJoinBeFlatten) || (tableExpr.isFlattenable())) {
            stmt = mergeNestedTable((SelectStatement)select, tableExpr);
          }
          else {
            rejectUnsupportedStatement("normalizeTableExprWithQuery", select);
          }
        }

        // This reads the original statement, not the merged one, to decide whether the table
        // joined to the main table holds a subquery.
        if ((hasJoinClauses(select)) && (hasJoinOnSubquery(select.getMainTable().getJoin().getTable()))) {
          // Joined subqueries are walked only when they have no join clauses of their own;
          // otherwise the statement is rejected.
          if (!(hasJoinClauses(select.getMainTable().getJoin().getTable().getQuery()))) {
            TableRef mainTable = stmt.getMainTable();
            stmt = normalizeJoinChain(stmt, new TableRef[] { mainTable });
          }
          else {
            rejectUnsupportedStatement("normalizeTableExprWithQuery", select);
          }
        }
      }

      return stmt;
    }

    return select;
  }

  /**
   * True when ref is a subquery, when its nested table holds one, or when any table along its join
   * chain does, checked recursively. For example A JOIN (SELECT ...) B gives true.
   */
  private static boolean hasJoinOnSubquery(TableRef ref)
                throws Exception
  {
    boolean containsSubquery = false;

    if (ref.getQuery() != null)
      containsSubquery = true;
    else if (ref.getNestedTable() != null) {
      containsSubquery = hasJoinOnSubquery(ref.getNestedTable());
    }

    // The join chain is walked only when the table itself held no subquery, and the walk returns
    // at the first joined table that has one.
    if (!(containsSubquery)) {
      JoinSpec join = ref.getJoin();
      while (join != null) {
        ref = join.getTable();
        if (hasJoinOnSubquery(ref))
        {
          return true;
        }
        join = ref.getJoin();
      }
    }

    return containsSubquery;
  }

  /**
   * Returns select unchanged on every path; the subquery check only decides which return is taken.
   */
  private static ResultSetInfo checkTableExprNoop(ResultSetInfo select)
                throws Exception
  {
    if ((select instanceof SelectStatement)) {
      if (hasJoinOnSubquery(select.getMainTable())) {
        return select;
      }
      return select;
    }
    return select;
  }

  /**
   * Picks the stricter of two limits. The inner value W wins when it is a literal and the outer
   * one is not, or when both are literals and W's integer value is smaller: outer 10 and inner 5
   * give 5, and no outer limit with inner 5 also gives 5. A non-literal W never wins.
   */
  private static Identifier pickSmallerLiteral(Identifier criteria2, Identifier W)
                throws Exception
  {
    Identifier best = criteria2;
    if ((W instanceof Literal)) {
      if ((criteria2 instanceof Literal)) {
        // -1 is the fallback passed to asInt for both values.
        int n1 = criteria2.getLiteralValue().asInt(-1);
        int n2 = W.getLiteralValue().asInt(-1);
        if (n2 < n1)
          best = W;
      }
      else {
        best = W;
      }
    }
    return best;
  }

  /**
   * Returns the first column whose label equals alias exactly, case-sensitively. Function calls
   * are also searched through their column arguments, recursively. Null means no match.
   */
  private static ColumnMapping findColumnByAlias(String alias, ColumnList<ColumnMapping> list)
                throws Exception
  {
    ColumnMapping resolvedColumn = null;
    for (ColumnMapping column : list) {
      if ((column.getLabel() != null) && (column.getLabel().equals(alias))) {
        resolvedColumn = column;
        break;
      }
      if ((column instanceof FunctionCall)) {
        FunctionCall fc = (FunctionCall)column;
        ColumnList params = new ColumnList();
        for (Identifier id : fc.getArgs()) {
          if ((id instanceof ColumnMapping))
            params.add((ColumnMapping)id);
        }
        ColumnMapping found = findColumnByAlias(alias, params);
        if (found != null) {
          resolvedColumn = found;
          break;
        }
      }
    }

    return resolvedColumn;
  }

  /**
   * A plain table loses its alias unless some column or function argument has a label equal to
   * that alias. A table with a join has its join condition requalified and its right side resolved
   * recursively. Subquery and nested refs without a join are returned as they are.
   */
  private static TableRef resolveTableRef(TableRef ref, ColumnList<ColumnMapping> columns, ColumnList<TableRef> selectTables)
                throws Exception
  {
    TableRef newRef = ref;

    if (isPlainTableRef(ref)) {
      boolean aliasUsed = findColumnByAlias(ref.getAlias(), columns) != null;
      if (!aliasUsed) {
        newRef = new TableRef(ref.getCatalog(), ref.getSchema(), ref.getName());
      }
    }
    else if ((!(ref.isQuery())) && (ref.hasJoin())) {
      JoinSpec join = ref.getJoin();
      AbstractHandler newCriteria = requalifyCriteriaRefs(join.getCondition(), selectTables);

      TableRef right = resolveTableRef(join.getTable(), columns, selectTables);

      JoinSpec newJoin = new JoinSpec(join.getType(), right, newCriteria);

      // The rebuilt joined table uses its name as its alias.
      newRef = new TableRef(ref.getCatalog(), ref.getSchema(), ref.getName(), ref.getName(), newJoin, ref.getNestedTable(), ref.getQuery(), ref.getHints());
    }

    return newRef;
  }

  /**
   * Merges a subquery's parts into the outer statement while keeping the outer main table as it
   * is. Unlike mergeNestedTable, the subquery is not normalized first.
   */
  private static SelectStatement mergeTableExpr(SelectStatement stmt, ResultSetInfo subselect)
                throws Exception
  {
    ColumnList columns = stmt.getColumns();
    AbstractHandler having = stmt.getHaving();
    AbstractHandler where = stmt.getWhere();
    ColumnList orderBy = stmt.getOrderBy();
    ColumnList groupBy = stmt.getGroupBy();
    boolean distinct = stmt.isDistinct();
    Identifier limit = stmt.getLimit();
    Identifier offset = stmt.getOffset();
    ColumnList setOperationQuery = stmt.getSetOperations();
    TableRef tableExpr = stmt.getMainTable();

    // Only the subquery's plain column references are used to resolve aliases in criteria,
    // ordering and grouping.
    ColumnList subColumns = selectColumnRefs(subselect.getColumns());
    ColumnList newColumns = resolveSelectList(columns, subselect.getColumns());
    // When the subquery has join clauses, the outer criteria are first matched against the main
    // table's alias.
    if (hasJoinConditions(subselect)) {
      where = addCriteriaRef(where, tableExpr.getAlias());
    }
    AbstractHandler newWhere = combineCriteria(where, subselect.getWhere(), subColumns);
    if (hasJoinConditions(subselect)) {
      having = addCriteriaRef(having, tableExpr.getAlias());
    }
    AbstractHandler newHaving = combineResolvedCriteria(having, ((SelectStatement)subselect).getHaving(), subColumns);
    if (hasJoinConditions(subselect)) {
      orderBy = addOrderByColumn(orderBy, tableExpr.getAlias());
    }
    ColumnList newOrderBy = appendOrderBy(orderBy, subselect.getOrderBy(), subColumns);
    if (hasJoinConditions(subselect)) {
      groupBy = addGroupByColumn(groupBy, tableExpr.getAlias());
    }
    ColumnList newGroupBy = appendGroupBy(groupBy, subselect.getGroupBy(), subColumns);
    // The merged limit is the smaller literal of the two.
    Identifier newLimit = pickSmallerLiteral(limit, subselect.getLimit());

    return new SelectStatement(newColumns, newHaving, newWhere, newOrderBy, newGroupBy, tableExpr, setOperationQuery, distinct, newLimit, offset, stmt.getQueryOptions(), stmt.getDialect());
  }

  /** Merges the (normalized) subquery into the outer statement's columns, criteria, ordering and grouping. */
  private static SelectStatement mergeNestedTable(SelectStatement stmt, ResultSetInfo subselect)
                throws Exception
  {
    ColumnList columns = stmt.getColumns();
    AbstractHandler having = stmt.getHaving();
    AbstractHandler where = stmt.getWhere();
    ColumnList orderBy = stmt.getOrderBy();
    ColumnList groupBy = stmt.getGroupBy();
    boolean distinct = stmt.isDistinct();
    Identifier limit = stmt.getLimit();
    Identifier offset = stmt.getOffset();
    ColumnList setOperationQuery = stmt.getSetOperations();
    TableRef tableExpr = stmt.getMainTable();

    // The subquery first has its own table subqueries merged and its column qualifiers
    // requalified, before its parts are merged here.
    ResultSetInfo normalized = pushDownCriteria(normalizeTableExprWithQuery(subselect));
    ColumnList subColumns = selectColumnRefs(normalized.getColumns());
    ColumnList newColumns = resolveSelectList(columns, normalized.getColumns());
    // Each outer clause is adjusted against the main table's alias only when the subquery has join
    // clauses; its parts are then combined with the subquery's, outer first.
    if (hasJoinConditions(normalized)) {
      where = addCriteriaRef(where, tableExpr.getAlias());
    }
    AbstractHandler newWhere = combineCriteria(where, normalized.getWhere(), subColumns);
    if (hasJoinConditions(normalized)) {
      having = addCriteriaRef(having, tableExpr.getAlias());
    }
    AbstractHandler newHaving = combineResolvedCriteria(having, ((SelectStatement)normalized).getHaving(), subColumns);
    if (hasJoinConditions(normalized)) {
      orderBy = addOrderByColumn(orderBy, tableExpr.getAlias());
    }
    ColumnList newOrderBy = appendOrderBy(orderBy, normalized.getOrderBy(), subColumns);
    if (hasJoinConditions(normalized)) {
      groupBy = addGroupByColumn(groupBy, tableExpr.getAlias());
    }
    ColumnList newGroupBy = appendGroupBy(groupBy, normalized.getGroupBy(), subColumns);
    Identifier newLimit = pickSmallerLiteral(limit, normalized.getLimit());

    // When the subquery lists several FROM tables, the merged statement uses that list. This is
    // possible only when the outer main table has no join of its own; otherwise an exception is
    // thrown.
    if (hasMultipleTableRefs(normalized)) {
      if (tableExpr.hasJoin()) {
        rejectUnsupportedStatement("resolveMainTableWithQuery", stmt);
      }
      ColumnList fromTables = ((SelectStatement)normalized).getTables();
      return new SelectStatement(newColumns, newHaving, newWhere, newOrderBy, newGroupBy, fromTables, setOperationQuery, distinct, newLimit, offset, stmt.getQueryOptions(), stmt.getDialect());
    }

    TableRef newRef = tableExpr;
    // Only a main table whose name starts with NESTED_QUERY is replaced by the subquery's main
    // table, with the query part set to null so it is no longer a subquery.
    if (tableExpr.getName().startsWith("NESTED_QUERY")) {
      TableRef subRef = normalized.getMainTable();
      if (tableExpr.getJoin() == null) {
        // Without an outer join, the alias comes from the subquery when the subquery has joins and
        // from the outer table otherwise, and the subquery's join is kept.
        String alias = hasJoinConditions(normalized) ? subRef.getAlias() : tableExpr.getAlias();
        newRef = new TableRef(subRef.getCatalog(), subRef.getSchema(), subRef.getName(), alias, subRef.getJoin(), subRef.getNestedTable(), null, tableExpr.getHints());
      }
      else {
        // With an outer join, the outer alias, join and nested table are kept, and only catalog,
        // schema and name come from the subquery.
        newRef = new TableRef(subRef.getCatalog(), subRef.getSchema(), subRef.getName(), tableExpr.getAlias(), tableExpr.getJoin(), tableExpr.getNestedTable(), null, tableExpr.getHints());
      }
    }

    return new SelectStatement(newColumns, newHaving, newWhere, newOrderBy, newGroupBy, newRef, setOperationQuery, distinct, newLimit, offset, stmt.getQueryOptions(), stmt.getDialect());
  }

  private static boolean hasMultipleTableRefs(ResultSetInfo select)
  {
    boolean hasMultiTables = false;
    if ((select instanceof SelectStatement)) {
      SelectStatement stmt = (SelectStatement)select;
      if (stmt.getTables().size() > 1) {
        hasMultiTables = true;
      }
    }
    return hasMultiTables;
  }

  /** Walks the join chain and merges or normalizes every subquery used as a table. */
  private static SelectStatement normalizeJoinChain(SelectStatement stmt, TableRef[] refp)
                throws Exception
  {
    // refp is in/out: it holds the table being processed, and on return it holds the rebuilt head
    // of the chain.
    SelectStatement newStmt = stmt;
    TableRef ref = refp[0];

    // A nested table is processed first and takes the place of its wrapper.
    if (ref.getNestedTable() != null) {
      refp[0] = ref.getNestedTable();
      newStmt = normalizeJoinChain(newStmt, refp);
      ref = refp[0];
    }
    else if (ref.getQuery() != null) {
      ResultSetInfo subselect = normalizeTableExprWithQuery(ref.getQuery());

      boolean hasAggregate = hasAggregateInList(subselect.getColumns());
      // A subquery without grouping or aggregates is merged into the statement, and its ref
      // becomes a plain table named after the subquery's main table that keeps the alias and join.
      // Otherwise the ref keeps the normalized subquery.
      if ((subselect.getGroupBy().size() == 0) && (!hasAggregate)) {
        newStmt = mergeNestedTable(newStmt, subselect);
        ref = new TableRef(ref.getCatalog(), ref.getSchema(), subselect.getMainTable().getName(), ref.getAlias(), ref.getJoin());
      }
      else
      {
        ref = new TableRef(ref.getCatalog(), ref.getSchema(), ref.getName(), ref.getAlias(), ref.getJoin(), ref.getNestedTable(), subselect, ref.getHints());
      }
    }

    JoinSpec join = ref.getJoin();
    Vector vc = new Vector();
    TableRef tableRef = ref;
    while (join != null) {
      TableRef right = join.getTable();
      refp[0] = right;
      // A joined subquery is processed recursively, and refp[0] then holds its replacement.
      if (right.getQuery() != null) {
        newStmt = normalizeJoinChain(newStmt, refp);
      }

      JoinSpec join2 = new JoinSpec(join.getType(), refp[0], join.getCondition());

      tableRef = new TableRef(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName(), tableRef.getAlias(), join2);

      // Each entry links a left table to the current right table; the chain is re-linked from the
      // right after the loop, as in chainJoins.
      vc.add(tableRef);

      tableRef = refp[0];

      // The walk goes on from the right table's original join.
      join = right.getJoin();
    }

    if (vc.size() > 0) {
      tableRef = (TableRef)vc.get(vc.size() - 1);
    }
    else {
      tableRef = ref;
    }

    // For entries L1(R1), L2(R2) the result starts as L2(R2), and L1 is then rebuilt to join that.
    for (int i = vc.size() - 1; i >= 1; i--) {
      TableRef left = (TableRef)vc.get(i - 1);
      tableRef = new TableRef(left.getCatalog(), left.getSchema(), left.getName(), left.getAlias(), new JoinSpec(left.getJoin().getType(), tableRef, left.getJoin().getCondition()), left.getNestedTable(), left.getQuery(), left.getHints());
    }

    refp[0] = tableRef;

    newStmt = new SelectStatement(newStmt.getColumns(), newStmt.getHaving(), newStmt.getWhere(), newStmt.getOrderBy(), newStmt.getGroupBy(), refp[0], newStmt.getSetOperations(), newStmt.isDistinct(), newStmt.getLimit(), newStmt.getOffset(), newStmt.getQueryOptions(), newStmt.getDialect());

    return newStmt;
  }

  /**
   * A null or empty name leaves the list alone. Otherwise its column items are rewritten in place
   * against a one-entry table list holding a ref with that name.
   */
  private static ColumnList<OrderItem> addOrderByColumn(ColumnList<OrderItem> orderBy, String tableName)
                throws Exception
  {
    ColumnList newOrderBy = orderBy;
    if ((tableName != null) && (tableName.length() > 0)) {
      TableRef ref = new TableRef(tableName);
      ColumnList tableList = new ColumnList();
      tableList.add(ref);

      newOrderBy = requalifyOrderItemsWith(orderBy, tableList);
    }
    return newOrderBy;
  }

  /**
   * The subquery's order items are resolved in place against selectList and then appended to the
   * outer list, which is changed and returned; outer keys therefore sort first.
   */
  private static ColumnList<OrderItem> appendOrderBy(ColumnList<OrderItem> orderBy, ColumnList<OrderItem> columns, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    ColumnList newOrderBy = orderBy;
    columns = resolveOrderItems(columns, selectList);
    Iterator iter = columns.iterator();
    while (iter.hasNext()) {
      OrderItem column = (OrderItem)iter.next();
      newOrderBy.add(column);
    }
    return newOrderBy;
  }

  /**
   * A null or empty name leaves the list alone. Otherwise its column entries are rewritten in
   * place against a one-entry table list holding a ref with that name.
   */
  private static ColumnList<Identifier> addGroupByColumn(ColumnList<Identifier> groupBy, String tableName)
                throws Exception
  {
    ColumnList newGroupBy = groupBy;
    if ((tableName != null) && (tableName.length() > 0)) {
      TableRef ref = new TableRef(tableName);
      ColumnList tableList = new ColumnList();
      tableList.add(ref);

      newGroupBy = requalifyIdentifiers(groupBy, tableList);
    }
    return newGroupBy;
  }

  /**
   * The subquery's grouping entries are resolved against selectList and appended after the outer
   * ones, into the outer list itself.
   */
  private static ColumnList<Identifier> appendGroupBy(ColumnList<Identifier> groupBy, ColumnList<Identifier> columns, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    ColumnList newGroupBy = groupBy;
    columns = resolveIdentifiers(columns, selectList);
    Iterator iter = columns.iterator();
    while (iter.hasNext()) {
      Identifier column = (Identifier)iter.next();
      newGroupBy.add(column);
    }
    return newGroupBy;
  }

  /**
   * Overwrites each select entry with its requalified form and returns the same list object.
   */
  private static ColumnList<ColumnMapping> resolveAllTableRefs(ColumnList<ColumnMapping> select, ColumnList<TableRef> tableRefs)
                throws Exception
  {
    ColumnList selectCols = select;
    ColumnMapping mapping = null;
    for (int i = 0; i < select.size(); i++) {
      mapping = requalifyColumnWith((ColumnMapping)select.get(i), tableRefs);
      select.set(i, mapping);
    }
    return selectCols;
  }

  /**
   * Builds a new list; column kinds other than the five handled here are left out.
   */
  private static ColumnList<ColumnMapping> resolveReferences(ColumnList<ColumnMapping> select, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    ColumnList selectCols = new ColumnList();

    for (ColumnMapping column : select) {
      if ((column instanceof FunctionCall))
        selectCols.add(resolveColumnRef(column, selectList));
      else if ((column instanceof ExpressionColumn))
        selectCols.add(resolveColumnRef(column, selectList));
      else if ((column instanceof ColumnRef))
        selectCols.add(resolveColumnRef(column, selectList));
      else if ((column instanceof LiteralColumn))
        selectCols.add(column);
      else if ((column instanceof SubqueryColumn)) {
        selectCols.add(column);
      }
    }

    return selectCols;
  }

  /**
   * Matches the reference's name against the aliases in the list, ignoring case; the first match
   * gives a reference with that column's table and name and no alias. For example cost with
   * t.price AS cost in the list becomes t.price.
   */
  private static ColumnMapping resolveAlias(ColumnMapping column, ColumnList<ColumnMapping> list)
                throws Exception
  {
    ColumnMapping newColumn = column;
    if ((column instanceof ColumnRef)) {
      for (ColumnMapping col : list) {
        String alias = column.getName();
        if ((alias != null) && 
          (alias.equalsIgnoreCase(col.getAlias()))) {
          if ((column instanceof ColumnRef)) {
            newColumn = new ColumnRef(col.getTable(), col.getName());
          }
          break;
        }
      }
    }

    return newColumn;
  }

  /**
   * Rewrites the column entries of the list in place and returns the same list.
   */
  private static ColumnList<Identifier> requalifyIdentifiers(ColumnList<Identifier> list, ColumnList<TableRef> tableRefs)
                throws Exception
  {
    ColumnList newList = list;
    ColumnMapping column = null;

    for (int i = 0; i < list.size(); i++) {
      Identifier identifier = (Identifier)list.get(i);
      if ((identifier instanceof ColumnMapping)) {
        column = requalifyColumnWith((ColumnMapping)identifier, tableRefs);
        list.set(i, column);
      }
    }
    return newList;
  }

  /**
   * Rewrites the column entries of the list in place, resolving aliases against selectList, and
   * returns the same list.
   */
  private static ColumnList<Identifier> resolveIdentifiers(ColumnList<Identifier> list, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    ColumnList newList = list;
    ColumnMapping column = null;

    for (int i = 0; i < list.size(); i++) {
      Identifier identifier = (Identifier)list.get(i);
      if ((identifier instanceof ColumnMapping)) {
        column = resolveColumnRef((ColumnMapping)identifier, selectList);
        list.set(i, column);
      }
    }
    return newList;
  }

  /**
   * Rewrites the column items of the list in place, keeping direction, nulls order and collation.
   */
  private static ColumnList<OrderItem> requalifyOrderItemsWith(ColumnList<OrderItem> list, ColumnList<TableRef> tableRefs)
                throws Exception
  {
    ColumnList newList = list;

    for (int i = 0; i < list.size(); i++) {
      OrderItem O = (OrderItem)list.get(i);
      if ((O.getExpression() instanceof ColumnMapping)) {
        list.set(i, new OrderItem(requalifyColumnWith((ColumnMapping)O.getExpression(), tableRefs), O.getDirection(), O.getNullsOrder(), O.getCollation()));
      }
    }
    return newList;
  }

  /**
   * Resolves column items in place against selectList, keeping their ordering options.
   */
  private static ColumnList<OrderItem> resolveOrderItems(ColumnList<OrderItem> list, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    ColumnList newList = list;

    for (int i = 0; i < list.size(); i++) {
      OrderItem O = (OrderItem)list.get(i);
      if ((O.getExpression() instanceof ColumnMapping)) {
        list.set(i, new OrderItem(resolveColumnRef((ColumnMapping)O.getExpression(), selectList), O.getDirection(), O.getNullsOrder(), O.getCollation()));
      }
    }
    return newList;
  }

  /**
   * Applies requalifyColumnWith to every column operand in the tree. Value nodes and null are
   * returned unchanged, and predicates change only when their subject is a column mapping.
   */
  private static AbstractHandler requalifyCriteriaRefs(AbstractHandler criteria, ColumnList<TableRef> tableRefs)
                throws Exception
  {
    AbstractHandler newCriteria = criteria;
    if ((criteria instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();
      if ((left instanceof AbstractHandler)) {
        left = requalifyCriteriaRefs((AbstractHandler)left, tableRefs);
      }
      if ((right instanceof AbstractHandler)) {
        right = requalifyCriteriaRefs((AbstractHandler)right, tableRefs);
      }
      newCriteria = new LogicalOp(left, op.getOperator(), right);
    }
    else if ((criteria instanceof ValueNode)) {
      // value nodes hold no column references
    }
    else if ((criteria instanceof Negation)) {
      Negation neg = (Negation)criteria;
      AbstractHandler negExpr = requalifyCriteriaRefs((AbstractHandler)neg.getOperand(), tableRefs);
      newCriteria = new Negation(negExpr);
    }
    else if ((criteria instanceof Predicate)) {
      Predicate pred = (Predicate)criteria;
      Identifier column1 = pred.getSubject();
      if ((column1 instanceof ColumnMapping)) {
        ColumnMapping column2 = requalifyColumnWith((ColumnMapping)column1, tableRefs);
        newCriteria = new Predicate(column2, pred.getFirstValue(), pred.getSecondValue(), pred.getPredicateType());
      }
    }
    else if ((criteria instanceof Comparison)) {
      Comparison pred2 = (Comparison)criteria;
      Identifier column1 = pred2.getLeft();
      Identifier column2 = pred2.getRight();
      if ((column1 instanceof ColumnMapping)) {
        column1 = requalifyColumnWith((ColumnMapping)column1, tableRefs);
      }
      if ((column2 instanceof ColumnMapping)) {
        column2 = requalifyColumnWith((ColumnMapping)column2, tableRefs);
      }
      newCriteria = new Comparison(column1, pred2.getOperator(), pred2.getCustomOperator(), column2);
    }
    return newCriteria;
  }

  /**
   * Resolves column operands of comparisons against selectList through resolveColumnRef;
   * predicates and value nodes are not changed.
   */
  private static AbstractHandler resolveCriteriaRefs(AbstractHandler criteria, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    AbstractHandler newCriteria = criteria;
    if ((criteria instanceof LogicalOp)) {
      LogicalOp op = (LogicalOp)criteria;
      Identifier left = op.getLeft();
      Identifier right = op.getRight();
      if ((left instanceof AbstractHandler)) {
        left = resolveCriteriaRefs((AbstractHandler)left, selectList);
      }
      if ((right instanceof AbstractHandler)) {
        right = resolveCriteriaRefs((AbstractHandler)right, selectList);
      }
      newCriteria = new LogicalOp(left, op.getOperator(), right);
    }
    else if ((criteria instanceof ValueNode)) {
      // value nodes hold no column references
    }
    else if ((criteria instanceof Negation)) {
      AbstractHandler negExpr = resolveCriteriaRefs((AbstractHandler)((Negation)criteria).getOperand(), selectList);
      newCriteria = new Negation(negExpr);
    }
    else if ((criteria instanceof Predicate)) {
      // predicates are kept as they are
    }
    else if ((criteria instanceof Comparison)) {
      Comparison pred2 = (Comparison)criteria;
      Identifier column1 = pred2.getLeft();
      Identifier column2 = pred2.getRight();
      if ((column1 instanceof ColumnMapping)) {
        column1 = resolveColumnRef((ColumnMapping)column1, selectList);
      }
      if ((column2 instanceof ColumnMapping)) {
        column2 = resolveColumnRef((ColumnMapping)column2, selectList);
      }
      newCriteria = new Comparison(column1, pred2.getOperator(), pred2.getCustomOperator(), column2);
    }

    return newCriteria;
  }

  /**
   * A null or empty name returns the criteria as they are. Otherwise they are rewritten against a
   * one-entry table list holding a ref with that name.
   */
  private static AbstractHandler addCriteriaRef(AbstractHandler criteria, String tableName)
                throws Exception
  {
    AbstractHandler newCriteria = criteria;

    if ((tableName != null) && (tableName.length() > 0)) {
      TableRef ref = new TableRef(tableName);
      ColumnList tableList = new ColumnList();
      tableList.add(ref);

      newCriteria = requalifyCriteriaRefs(criteria, tableList);
    }
    return newCriteria;
  }

  private static boolean hasJoinConditions(ResultSetInfo resultSet)
  {
    // True only for a non-null result set with at least one join clause.
    return (resultSet != null) && (resultSet.getJoinClauses().size() > 0);
  }

  /**
   * The outer criteria are resolved against the subquery's columns and placed on the left of an
   * AND with the subquery's criteria. When either side is null the other one is used; when both
   * are null the result is null.
   */
  private static AbstractHandler combineCriteria(AbstractHandler criteria, AbstractHandler join_criteria, ColumnList<ColumnMapping> columns)
                throws Exception
  {
    AbstractHandler newCriteria = criteria;

    AbstractHandler resolvedCriteria = resolveCriteriaRefs(criteria, columns);

    if ((resolvedCriteria != null) && (join_criteria != null))
      newCriteria = new LogicalOp(resolvedCriteria, LogicalOperator.And, join_criteria);
    else if (resolvedCriteria != null)
      newCriteria = resolvedCriteria;
    else if (join_criteria != null) {
      newCriteria = join_criteria;
    }
    return newCriteria;
  }

  /**
   * Here the subquery's criteria are resolved and the outer criteria are cloned unchanged onto the
   * left of the AND. A null subquery criterion leaves the outer criteria as they are.
   */
  private static AbstractHandler combineResolvedCriteria(AbstractHandler criteria, AbstractHandler join_criteria, ColumnList<ColumnMapping> columns)
                throws Exception
  {
    AbstractHandler newCriteria = criteria;
    if (join_criteria != null) {
      join_criteria = resolveCriteriaRefs(join_criteria, columns);
      if (criteria != null)
        newCriteria = new LogicalOp((Identifier)criteria.clone(), LogicalOperator.And, join_criteria);
      else {
        newCriteria = join_criteria;
      }
    }
    return newCriteria;
  }

  /** Resolves select columns against the subquery's columns; a star column is replaced by all of them. */
  private static ColumnList<ColumnMapping> resolveSelectList(ColumnList<ColumnMapping> select, ColumnList<ColumnMapping> selectList)
                throws Exception
  {
    ColumnList selectCols = select;
    ColumnMapping column = null;
    int i = 0;
    // Entries are resolved in place one by one. A star anywhere clears the whole list, including
    // entries already resolved, and refills it with every subquery column taking the star's table;
    // the loop then stops.
    while (i < select.size()) {
      column = (ColumnMapping)select.get(i);
      if (!(column instanceof StarColumn)) {
        select.set(i, resolveSelectColumn(column, selectList));
        i++;
        continue;
      }
      select.clear();
      for (ColumnMapping selectColumn : selectList) {
        select.add(mergeColumnMapping(selectColumn, column));
      }
      break;
    }

    return selectCols;
  }

  /**
   * Finds the table-list entry whose alias equals the qualifier's name; subquery entries are
   * skipped, and a name match alone does not select an entry. For example qualifier o with orders
   * AS o in the list gives that entry. Without a match, ref itself is returned.
   */
  private static TableRef findMatchingTableRef(TableRef ref, ColumnList<TableRef> tableRefs)
                throws Exception
  {
    TableRef refNew = ref;

    String firstName = ref.getName();

    for (TableRef ref2 : tableRefs) {
      if (ref2.isQuery())
      {
        continue;
      }
      boolean match = (CacheStrings.namesEqual(firstName, ref2.getName())) || (CacheStrings.namesEqual(firstName, ref2.getAlias()));

      if ((match) && (CacheStrings.namesEqual(firstName, ref2.getAlias()))) {
        refNew = ref2;
        break;
      }

    }

    return refNew;
  }

  /**
   * Plain means not a subquery, not nested and without a join.
   */
  private static boolean isPlainTableRef(TableRef refp)
  {
    return (!refp.isQuery()) && (!refp.isNested()) && (!refp.hasJoin());
  }

  /**
   * Unqualified references, star columns and other kinds are kept, except that function arguments
   * and expression operands are requalified. A qualified reference loses its table when the list
   * holds exactly one plain table. Otherwise its qualifier is matched by alias and replaced by a
   * ref named after that table: o.id with orders AS o and items AS i becomes orders.id.
   */
  private static ColumnMapping requalifyColumnWith(ColumnMapping column, ColumnList<TableRef> tableRefs)
                throws Exception
  {
    ColumnMapping newColumn = column;
    if (((!(column instanceof ColumnRef)) || ((column instanceof StarColumn)) || (column.getTable() == null))) {
      if ((column instanceof FunctionCall)) {
        FunctionCall call = (FunctionCall)column;
        for (int i = 0; i < call.getArgs().size(); i++) {
          Identifier arg = (Identifier)call.getArgs().get(i);
          if ((arg instanceof ColumnRef)) {
            ColumnMapping c = (ColumnMapping)arg;
            c = requalifyColumnWith(c, tableRefs);
            // Arguments are replaced in the call's own list, and the same call object is returned.
            call.getArgs().set(i, c);
          }
        }
      }
      else if ((column instanceof ExpressionColumn)) {
        ExpressionColumn expr = (ExpressionColumn)column;
        OperatorExpr oexpr = (OperatorExpr)expr.getValue();

        Identifier left = oexpr.getLeft();
        Identifier right = oexpr.getRight();

        if ((left instanceof ColumnMapping)) {
          left = requalifyColumnWith((ColumnMapping)left, tableRefs);
        }
        if ((right instanceof ColumnMapping)) {
          right = requalifyColumnWith((ColumnMapping)right, tableRefs);
        }
        newColumn = new ExpressionColumn(expr.getAlias(), new OperatorExpr(oexpr.getOperator(), left, right));
      }

    }
    else if ((1 == tableRefs.size()) && (isPlainTableRef((TableRef)tableRefs.get(0)))) {
      // With one plain table there is nothing to tell apart, so the qualifier is dropped and the
      // alias kept.
      newColumn = column.hasAlias() ? new ColumnRef(column.getName(), column.getAlias()) : new ColumnRef(column.getName());
    }
    else
    {
      TableRef table = column.getTable();
      TableRef table2 = findMatchingTableRef(table, tableRefs);
      // The column is rebuilt only when a matching entry was found.
      if (table2 != table) {
        TableRef table3 = new TableRef(table2.getName());

        newColumn = column.hasAlias() ? new ColumnRef(table3, column.getName(), column.getAlias()) : new ColumnRef(table3, column.getName());
      }
    }

    return newColumn;
  }

  /** Builds a copy of column that takes the table or alias of template. */
  private static ColumnMapping mergeColumnMapping(ColumnMapping column, ColumnMapping template)
                throws Exception
  {
    ColumnMapping newColumn = column;
    if ((column instanceof ColumnRef)) {
      if (template != null) {
        // A star template gives its table and drops the column's alias, so t.* over price gives
        // t.price. A star column itself is kept.
        if ((template instanceof StarColumn)) {
          if (!(column instanceof StarColumn)) {
            newColumn = new ColumnRef(template.getTable(), column.getName());
          }
        }
        else {
          // For any other template, the column keeps its own table if it has one, and the
          // template's alias takes precedence over the column's.
          TableRef table = column.getTable();
          if (table == null) {
            table = template.getTable();
          }
          if (template.hasAlias()) {
            newColumn = new ColumnRef(table, column.getName(), template.getAlias());
          }
          else if (column.hasAlias()) {
            newColumn = new ColumnRef(table, column.getName(), column.getAlias());
          }
          else {
            newColumn = new ColumnRef(table, column.getName());
          }
        }
      }
      else {
        // With no template, a ColumnRef is cloned; every other kind takes the template's alias, or
        // is cloned when the template is null.
        newColumn = (ColumnMapping)column.clone();
      }
    }
    else if ((column instanceof FunctionCall)) {
      FunctionCall call = (FunctionCall)column;
      if (template != null) {
        newColumn = new FunctionCall(column.getName(), template.getAlias(), call.getArgs());
      }
      else {
        newColumn = (ColumnMapping)column.clone();
      }
    }
    else if ((column instanceof LiteralColumn)) {
      if (template != null) {
        newColumn = new LiteralColumn(template.getAlias(), (Literal)column.getValue());
      }
      else {
        newColumn = (ColumnMapping)column.clone();
      }
    }
    else if ((column instanceof ExpressionColumn)) {
      if (template != null) {
        newColumn = new ExpressionColumn(template.getAlias(), (OperatorExpr)column.getValue());
      }
      else {
        newColumn = (ColumnMapping)column.clone();
      }
    }
    else if ((column instanceof SubqueryColumn)) {
      if (template != null) {
        newColumn = new SubqueryColumn(template.getAlias(), (SubqueryExpression)column.getValue());
      }
      else {
        newColumn = (ColumnMapping)column.clone();
      }
    }
    return newColumn;
  }

  /** Replaces a column that names an alias of the list by the aliased column; function arguments are resolved in place. */
  private static ColumnMapping resolveSelectColumn(ColumnMapping column, ColumnList<ColumnMapping> list)
                throws Exception
  {
    ColumnMapping newColumn = column;
    if (!(column instanceof FunctionCall)) {
      for (ColumnMapping col : list) {
        String name = column.getName();
        // Names are compared with aliases ignoring case, and the first match is merged with the
        // outer column as template, so the outer alias wins: cost AS c with t.price AS cost gives
        // t.price AS c.
        if ((name != null) && (name.equalsIgnoreCase(col.getAlias()))) {
          return mergeColumnMapping(col, column);
        }
      }
      return newColumn;
    }
    FunctionCall call = (FunctionCall)column;
    for (int i = 0; i < call.getArgs().size(); i++) {
      Identifier arg = (Identifier)call.getArgs().get(i);
      if ((arg instanceof ColumnMapping)) {
        ColumnMapping resolved = resolveSelectColumn((ColumnMapping)arg, list);
        // Arguments cannot carry an alias, so a resolved reference is reduced to table and name:
        // SUM(cost) becomes SUM(t.price).
        if ((resolved instanceof ColumnRef)) {
          ColumnRef ref = (ColumnRef)resolved;
          resolved = new ColumnRef(ref.getTable(), ref.getName());
        }
        // The call's argument list is changed in place, and the same call is returned.
        call.getArgs().set(i, resolved);
      }
    }
    return newColumn;
  }

  private static boolean hasFieldsAndRoot(CacheTable result)
                throws Exception
  {
    // Both conditions must hold: at least one column and a non-null main table.
    boolean hasFieldsAndRoot = true;
    if (result.getColumns().size() == 0)
      hasFieldsAndRoot = false;
    if (result.getMainTable() == null) {
      hasFieldsAndRoot = false;
    }
    return hasFieldsAndRoot;
  }

  private static boolean hasJoinClauses(ResultSetInfo result)
                throws Exception
  {
    return (result != null) && (result.getJoinClauses().size() > 0);
  }

  /**
   * True as soon as one select column contains an aggregate call; only function calls are
   * inspected, so an aggregate inside an expression column is not found.
   */
  private static boolean hasAggregateInList(ColumnList<ColumnMapping> list)
                throws Exception
  {
    boolean aggregate_found = false;
    for (ColumnMapping column : list) {
      if (hasAggregateIdentifier(column)) {
        aggregate_found = true;
        break;
      }
    }
    return aggregate_found;
  }

  private static boolean hasAggregateIdentifier(Identifier column)
                throws Exception
  {
    boolean isAggregate = false;
    if ((column instanceof FunctionCall)) {
      FunctionCall call = (FunctionCall)column;
      ColumnList args = call.getArgs();
      // A non-aggregate function counts when one of its arguments does, checked recursively, so
      // UPPER(MAX(x)) counts.
      if (!(isAggregateName(call.getName()))) {
        for (Object arg : args) {
          isAggregate = hasAggregateIdentifier((Identifier)arg);
          if (isAggregate)
            break;
        }
      }
      else {
        boolean isStarFn = false;
        // An aggregate whose only argument is a single Literal is not counted; any other aggregate
        // call is.
        if ((1 == args.size()) && ((args.get(0) instanceof Literal))) {
          isStarFn = true;
        }
        if (!(isStarFn))
          isAggregate = true;
      }
    }
    return isAggregate;
  }

  private static boolean isAggregateName(String functionName)
                throws Exception
  {
    boolean isAggregate = false;
    // Names are matched ignoring case, and a null name gives false.
    String[] AGGREGATES = { "AVG", "SUM", "MIN", "MAX", "COUNT" };
    if (functionName != null)
    {
      for (String aggregate : AGGREGATES) {
        if (aggregate.equalsIgnoreCase(functionName)) {
          isAggregate = true;
          break;
        }
      }
    }

    return isAggregate;
  }

  /**
   * Never returns normally: it always throws the created exception, so code after a call to it in
   * the callers does not run.
   */
  private static void rejectUnsupportedStatement(String tmpName, CacheTable result)
                throws Exception
  {
    DialectFactory factory = null;
    // The SQL text for the message is produced by the statement's own dialect when it has one, and
    // by the default factory otherwise.
    if (null != result.getDialect())
      factory = DialectFactory.forDialect(result.getDialect());
    else {
      factory = DialectFactory.getDefault();
    }

    throw ErrorFactory.create(tmpName, "Normalization is not supported for the SQL statement '{0}'.", new Object[] { factory.toSql(result) });
  }
}
