package SelteVia;

/**
 * The recursive-descent SQL parser. parse reads one statement; the statement nodes parse their own
 * clauses through the static helpers here (conditions, queries, qualified names).
 */
public class SqlParser {
  private final SqlTokenizer tokens;
  private final ConnectionContext context;
  private int nestedCount;

  private SqlParser(SqlTokenizer tokens, ConnectionContext context) {
    this.tokens = tokens;
    this.context = context;
  }

  /** Parses one statement of the text. */
  public static AbstractResource parse(String sql, ConnectionContext context) throws SqlException {
    SqlTokenizer tokens = new SqlTokenizer(sql);
    String first = tokens.peek();
    if (first == null)
      throw tokens.createError(Localizer.translate("The statement is empty."));
    try {
      switch (first.toUpperCase()) {
        case "SELECT":
        case "(":
          ResultSetInfo select = parseQuery(tokens, context);
          finishStatement(select, tokens);
          return select;
        case "INSERT":
          return new InsertQuery(tokens, context);
        case "UPSERT":
          return new SqlStatement(tokens, context);
        case "UPDATE":
          return new UpdateStatement(tokens, context);
        case "DELETE":
          return new DeleteStatement(tokens, context);
        case "USE":
          return new UseStatement(tokens, context);
        case "EXEC":
        case "EXECUTE":
          return new ProcedureCall(tokens, context);
        case "CREATE":
          return new CreateTableSpec(tokens, context);
        case "SET":
          tokens.next();
          return new ConfigValue(tokens, context);
        case "DROP":
        case "ALTER":
          return new CopyableIterator(tokens, context);
        default:
          throw tokens.createError(Localizer.localize("Unknown statement {0}.", first));
      }
    } catch (SqlException e) {
      throw e;
    } catch (Exception e) {
      throw tokens.createError(ErrorFormatter.format(e));
    }
  }

  /** Parses a SELECT, optionally in parentheses, with its set operations. */
  public static ResultSetInfo parseQuery(SqlTokenizer tokens, ConnectionContext context) throws SqlException {
    return new SqlParser(tokens, context).query();
  }

  /** Parses an optional WHERE clause; null when there is none. */
  public static AbstractHandler parseCondition(SqlTokenizer tokens, AbstractResource owner) throws SqlException {
    if (!tokens.skipOptional("WHERE"))
      return null;
    return new SqlParser(tokens, owner.getContext()).condition();
  }

  public static Identifier parseExpression(SqlTokenizer tokens, ConnectionContext context) throws SqlException {
    return new SqlParser(tokens, context).expression();
  }

  /** Reads [catalog.][schema.]name; missing parts are null. */
  public static String[] readQualifiedName(SqlTokenizer tokens) throws SqlException {
    java.util.List<String> parts = new java.util.ArrayList<String>();
    do {
      if (tokens.peekType() != SqlTokenizer.WORD && tokens.peekType() != SqlTokenizer.QUOTED)
        throw tokens.createError(Localizer.translate("Expected table name but statement ended prematurely."));
      parts.add(tokens.nextToken());
    } while (parts.size() < 3 && tokens.skipOptional("."));
    String[] name = new String[3];
    for (int i = 0; i < parts.size(); i++)
      name[3 - parts.size() + i] = parts.get(i);
    return name;
  }

  /** Whitespace is not a token, so there is nothing to skip. */
  public static void skipWhitespace(AbstractResource node, SqlTokenizer tokens) {
  }

  /** Ends a statement node: the rest of the text belongs to it and is not read. */
  public static void finishNode(AbstractResource node, SqlTokenizer tokens) {
    while (!tokens.isAtEnd())
      tokens.next();
  }

  /** Ends a statement: only a closing ; may follow. */
  public static void finishStatement(AbstractResource node, SqlTokenizer tokens) throws SqlException {
    if (!tokens.atEnd())
      throw tokens.createError(Localizer.localize("Unexpected {0}.", tokens.peek()));
  }

  public static boolean isLiteral(Identifier expression) {
    return expression instanceof Literal && !(expression instanceof ParameterMarker);
  }

  public static boolean isParameter(Identifier expression) {
    return expression instanceof ParameterMarker;
  }

  public static boolean isNotEmpty(String text) {
    return text != null && text.length() > 0;
  }

  private ResultSetInfo query() throws SqlException {
    ResultSetInfo first = queryTerm();
    while (tokens.isNext("UNION") || tokens.isNext("EXCEPT") || tokens.isNext("INTERSECT")) {
      String op = tokens.nextToken();
      SetOperator operator = SetOperator.fromName(op.equals("UNION") && tokens.skipOptional("ALL") ? "UNION_ALL" : op);
      tokens.skipOptional("DISTINCT");
      SelectQuery next = (SelectQuery) queryTerm();
      next.setOperator = operator;
      first.getSetOperations().add(next);
      first.getParameters().addAll(next.getParameters());
    }
    return first;
  }

  private ResultSetInfo queryTerm() throws SqlException {
    if (tokens.skipOptional("(")) {
      ResultSetInfo inner = query();
      tokens.expect(")");
      return inner;
    }
    SelectQuery select = new SelectQuery(context);
    tokens.expect("SELECT");
    if (tokens.skipOptional("DISTINCT"))
      select.distinct = true;
    else
      tokens.skipOptional("ALL");
    if (tokens.skipOptional("TOP"))
      select.top = tokens.skipOptional("(") ? closeWith(primary()) : primary();
    select.columns = selectList();
    if (tokens.skipOptional("FROM")) {
      do {
        select.tables.add(tableSource());
      } while (tokens.skipOptional(","));
    }
    if (tokens.skipOptional("WHERE"))
      select.where = condition();
    if (tokens.skipOptional("GROUP")) {
      tokens.expect("BY");
      do {
        select.groupBy.add(expression());
      } while (tokens.skipOptional(","));
    }
    if (tokens.skipOptional("HAVING"))
      select.having = condition();
    if (tokens.skipOptional("ORDER")) {
      tokens.expect("BY");
      do {
        select.orderBy.add(orderItem());
      } while (tokens.skipOptional(","));
    }
    if (tokens.skipOptional("LIMIT")) {
      select.limit = primary();
      if (tokens.skipOptional(",")) {
        select.offset = select.limit;
        select.limit = primary();
      }
    }
    if (tokens.skipOptional("OFFSET"))
      select.offset = primary();
    collectParameters(select);
    return select;
  }

  private Identifier closeWith(Identifier value) throws SqlException {
    tokens.expect(")");
    return value;
  }

  private ColumnList<ColumnMapping> selectList() throws SqlException {
    ColumnList<ColumnMapping> columns = new ColumnList<ColumnMapping>();
    do {
      if (tokens.skipOptional("*")) {
        columns.add(new StarColumn(null));
        continue;
      }
      if ((tokens.peekType() == SqlTokenizer.WORD || tokens.peekType() == SqlTokenizer.QUOTED) && ".".equals(tokens.peek(1)) && "*".equals(tokens.peek(2))) {
        columns.add(new StarColumn(new TableRef(tokens.nextToken())));
        tokens.next();
        tokens.next();
        continue;
      }
      Identifier value = expression();
      String alias = alias();
      columns.add(toColumn(value, alias));
    } while (tokens.skipOptional(","));
    return columns;
  }

  private static ColumnMapping toColumn(Identifier value, String alias) {
    if (value instanceof ColumnRef) {
      ColumnRef ref = (ColumnRef) value;
      return alias == null ? ref : new ColumnRef(ref.getTable(), ref.getName(), alias);
    }
    if (value instanceof FunctionCall) {
      FunctionCall call = (FunctionCall) value;
      return alias == null ? call : new FunctionCall(call.getName(), alias, call.getArgs());
    }
    if (value instanceof Literal)
      return new LiteralColumn(alias, (Literal) value);
    if (value instanceof SubqueryExpression)
      return new SubqueryColumn(alias, (SubqueryExpression) value);
    return new ExpressionColumn(alias, (OperatorExpr) value);
  }

  private String alias() throws SqlException {
    if (tokens.skipOptional("AS"))
      return name();
    if (tokens.peekType() == SqlTokenizer.QUOTED || (tokens.peekType() == SqlTokenizer.WORD && !isKeyword(tokens.peek())))
      return name();
    return null;
  }

  private static boolean isKeyword(String word) {
    return word.matches("SELECT|FROM|WHERE|AND|OR|NOT|IN|IS|NULL|LIKE|BETWEEN|EXISTS|JOIN|INNER|LEFT|RIGHT|FULL|OUTER|CROSS|NATURAL|ON|AS|GROUP|BY|HAVING|ORDER|ASC|DESC|NULLS|FIRST|LAST|COLLATE|TOP|LIMIT|OFFSET|UNION|ALL|ANY|SOME|EXCEPT|INTERSECT|DISTINCT|INSERT|INTO|VALUES|UPDATE|SET|DELETE|USE|CREATE|TABLE|IF|PRIMARY|KEY|IDENTITY|UPSERT|TRUE|FALSE|DROP|ALTER");
  }

  private String name() throws SqlException {
    if (tokens.peekType() == SqlTokenizer.QUOTED || tokens.peekType() == SqlTokenizer.STRING || (tokens.peekType() == SqlTokenizer.WORD && !isKeyword(tokens.peek())))
      return tokens.nextToken();
    throw tokens.createError(Localizer.localize("Expected a name but found {0}.", tokens.peek() == null ? "the end of the statement" : tokens.peek()));
  }

  /** A table and the joins after it: A JOIN B ON x JOIN C ON y gives A joined to (B joined to C). */
  private TableRef tableSource() throws SqlException {
    java.util.List<TableRef> tables = new java.util.ArrayList<TableRef>();
    java.util.List<JoinSpec> joins = new java.util.ArrayList<JoinSpec>();
    tables.add(tablePrimary());
    JoinType type;
    while ((type = joinType()) != null) {
      boolean outer = lastOuter;
      tables.add(tablePrimary());
      AbstractHandler on = tokens.skipOptional("ON") ? condition() : null;
      joins.add(new JoinSpec(type, null, on, false, outer));
    }
    TableRef result = tables.get(tables.size() - 1);
    for (int i = tables.size() - 2; i >= 0; i--) {
      JoinSpec join = joins.get(i);
      result = withJoin(tables.get(i), new JoinSpec(join.getType(), result, join.getCondition(), false, join.isOuter()));
    }
    return result;
  }

  private boolean lastOuter;

  private JoinType joinType() throws SqlException {
    lastOuter = false;
    JoinType type = null;
    if (tokens.skipOptional("JOIN"))
      return JoinType.INNER;
    for (JoinType candidate : new JoinType[] {JoinType.INNER, JoinType.LEFT, JoinType.RIGHT, JoinType.FULL, JoinType.CROSS, JoinType.NATURAL})
      if (tokens.isNext(candidate.name()) && (tokens.peek(1) != null && (tokens.peek(1).equals("JOIN") || tokens.peek(1).equals("OUTER")))) {
        tokens.next();
        type = candidate;
      }
    if (type == null)
      return null;
    lastOuter = tokens.skipOptional("OUTER");
    tokens.expect("JOIN");
    return type;
  }

  private static TableRef withJoin(TableRef table, JoinSpec join) {
    return new TableRef(table.getCatalog(), table.getSchema(), table.getName(), table.hasAlias() ? table.getAlias() : null, join, table.getNestedTable(), table.getQuery(), table.getFunction());
  }

  private TableRef tablePrimary() throws SqlException {
    if (tokens.isNext("(")) {
      tokens.next();
      ResultSetInfo query = query();
      tokens.expect(")");
      String alias = alias();
      return new TableRef(query, "NESTED_QUERY" + (nestedCount++), alias);
    }
    if (tokens.peekType() == SqlTokenizer.WORD && "(".equals(tokens.peek(1))) {
      FunctionCall call = (FunctionCall) primary();
      String alias = alias();
      return new TableRef(new FunctionCall(call.getName(), alias, call.getArgs()));
    }
    String[] name = readQualifiedName(tokens);
    String alias = alias();
    return new TableRef(name[0], name[1], name[2], alias);
  }

  private OrderByItem orderItem() throws SqlException {
    Identifier expression = expression();
    String direction = tokens.skipOptional("ASC") ? "ASC" : tokens.skipOptional("DESC") ? "DESC" : null;
    String nulls = null;
    if (tokens.skipOptional("NULLS"))
      nulls = tokens.skipOptional("FIRST") ? "FIRST" : closeNulls();
    String collation = tokens.skipOptional("COLLATE") ? name() : null;
    return new OrderItem(expression, direction, nulls, collation);
  }

  private String closeNulls() throws SqlException {
    tokens.expect("LAST");
    return "LAST";
  }

  AbstractHandler condition() throws SqlException {
    AbstractHandler left = andCondition();
    while (tokens.skipOptional("OR"))
      left = new BinaryExpression(left, LogicalOperator.Or, andCondition());
    return left;
  }

  private AbstractHandler andCondition() throws SqlException {
    AbstractHandler left = notCondition();
    while (tokens.skipOptional("AND"))
      left = new BinaryExpression(left, LogicalOperator.And, notCondition());
    return left;
  }

  private AbstractHandler notCondition() throws SqlException {
    if (tokens.skipOptional("NOT"))
      return new UnaryExpression(notCondition());
    if (tokens.skipOptional("EXISTS")) {
      tokens.expect("(");
      ResultSetInfo query = query();
      tokens.expect(")");
      return new ValueNode(query);
    }
    if (tokens.isNext("(") && !"SELECT".equals(tokens.peek(1))) {
      int start = tokens.getPosition();
      try {
        tokens.next();
        AbstractHandler inner = condition();
        tokens.expect(")");
        if (!isOperatorNext())
          return inner;
      } catch (SqlException e) {
        // not a condition in parentheses: read it as an expression below
      }
      tokens.setPosition(start);
    }
    return predicate();
  }

  private boolean isOperatorNext() {
    String next = tokens.peek();
    return next != null && tokens.peekType() == SqlTokenizer.SYMBOL && "=<>!+-*/%|".indexOf(next.charAt(0)) >= 0;
  }

  private AbstractHandler predicate() throws SqlException {
    Identifier left = expression();
    if (tokens.skipOptional("IS")) {
      CompareOperator op = tokens.skipOptional("NOT") ? CompareOperator.IS_NOT : CompareOperator.IS;
      tokens.expect("NULL");
      return new ComparisonExpression(left, op, (String) null, new Literal(DataType.NULL, null));
    }
    boolean negated = tokens.skipOptional("NOT");
    AbstractHandler result;
    if (tokens.skipOptional("IN")) {
      tokens.expect("(");
      Identifier values;
      if (tokens.isNext("SELECT")) {
        values = new SubqueryExpression(query());
      } else {
        ColumnList<Identifier> list = new ColumnList<Identifier>();
        do {
          list.add(expression());
        } while (tokens.skipOptional(","));
        values = new ValueList(list);
      }
      tokens.expect(")");
      result = new ComparisonExpression(left, CompareOperator.IN, (String) null, values);
    } else if (tokens.skipOptional("BETWEEN")) {
      Identifier low = expression();
      tokens.expect("AND");
      result = new BetweenPredicate(left, false, null, low, expression());
    } else if (tokens.skipOptional("LIKE")) {
      result = new ComparisonExpression(left, CompareOperator.LIKE, (String) null, expression());
    } else if (negated) {
      throw tokens.createError(Localizer.localize("Unexpected {0}.", tokens.peek()));
    } else {
      result = comparison(left);
    }
    return negated ? new UnaryExpression(result) : result;
  }

  private AbstractHandler comparison(Identifier left) throws SqlException {
    String symbol = tokens.nextToken();
    CompareOperator op = null;
    CompareOperator custom = null;
    if (symbol != null && tokens.getType() == SqlTokenizer.SYMBOL) {
      switch (symbol) {
        case "=": op = CompareOperator.EQUAL; break;
        case "<>": case "!=": op = CompareOperator.NOT_EQUAL; break;
        case ">": op = CompareOperator.BIGGER; break;
        case ">=": op = CompareOperator.BIGGER_EQUAL; break;
        case "<": op = CompareOperator.SMALLER; break;
        case "<=": op = CompareOperator.SMALLER_EQUAL; break;
        case "!<": op = CompareOperator.CUSTOM; custom = CompareOperator.BIGGER_EQUAL; break;
        case "!>": op = CompareOperator.CUSTOM; custom = CompareOperator.SMALLER_EQUAL; break;
        default: break;
      }
    }
    if (op == null)
      throw tokens.createError(Localizer.localize("Expected a comparison operator but found {0}.", symbol == null ? "the end of the statement" : symbol));
    String quantifier = null;
    if (tokens.isNext("ANY") || tokens.isNext("ALL") || tokens.isNext("SOME"))
      quantifier = tokens.nextToken();
    return new ComparisonExpression(left, op, custom, expression(), quantifier);
  }

  Identifier expression() throws SqlException {
    Identifier left = term();
    while (tokens.isNext("+") || tokens.isNext("-") || tokens.isNext("||"))
      left = new OperatorExpr(tokens.nextToken(), left, term());
    return left;
  }

  private Identifier term() throws SqlException {
    Identifier left = primary();
    while (tokens.isNext("*") || tokens.isNext("/") || tokens.isNext("%"))
      left = new OperatorExpr(tokens.nextToken(), left, primary());
    return left;
  }

  private Identifier primary() throws SqlException {
    String token = tokens.nextToken();
    int type = tokens.getType();
    if (token == null)
      throw tokens.createError(Localizer.translate("The statement ended prematurely."));
    switch (type) {
      case SqlTokenizer.NUMBER:
        return new Literal(DataType.NUMBER, token);
      case SqlTokenizer.STRING:
        return new Literal(DataType.STRING, token);
      case SqlTokenizer.PARAMETER:
        return new ParameterMarker(token);
      case SqlTokenizer.SYMBOL:
        if (token.equals("-") && tokens.peekType() == SqlTokenizer.NUMBER)
          return new Literal(DataType.NUMBER, "-" + tokens.nextToken());
        if (token.equals("-"))
          return new OperatorExpr("-", null, primary());
        if (token.equals("(")) {
          Identifier inner = tokens.isNext("SELECT") ? new SubqueryExpression(query()) : expression();
          tokens.expect(")");
          return inner;
        }
        if (token.equals("*"))
          return new StarColumn(null);
        throw tokens.createError(Localizer.localize("Unexpected {0}.", token));
      default:
        break;
    }
    if (type == SqlTokenizer.WORD) {
      if (token.equals("NULL"))
        return new Literal(DataType.NULL, null);
      if (token.equals("TRUE") || token.equals("FALSE"))
        return new Literal(DataType.BOOLEAN, token);
      if (isKeyword(token))
        throw tokens.createError(Localizer.localize("Unexpected {0}.", token));
      if (tokens.isNext("(")) {
        tokens.next();
        ColumnList<Identifier> args = new ColumnList<Identifier>();
        if (!tokens.isNext(")")) {
          boolean distinct = tokens.skipOptional("DISTINCT");
          do {
            args.add(expression());
          } while (tokens.skipOptional(","));
          if (distinct)
            args.set(0, new OperatorExpr("DISTINCT", null, args.get(0)));
        }
        tokens.expect(")");
        return new FunctionCall(token, null, args);
      }
    }
    java.util.List<String> parts = new java.util.ArrayList<String>();
    parts.add(token);
    while (tokens.isNext(".") && !"*".equals(tokens.peek(1))) {
      tokens.next();
      parts.add(tokens.nextToken());
    }
    int n = parts.size();
    if (n == 1)
      return new ColumnRef(token);
    TableRef table = new TableRef(n > 3 ? parts.get(n - 4) : null, n > 2 ? parts.get(n - 3) : null, parts.get(n - 2));
    return new ColumnRef(table, parts.get(n - 1));
  }

  private void collectParameters(CacheTable select) {
    collect(select.top, select.parameters);
    collect(select.columns, select.parameters);
    collect(select.tables, select.parameters);
    collect(select.where, select.parameters);
    collect(select.groupBy, select.parameters);
    collect(select.having, select.parameters);
    collect(select.orderBy, select.parameters);
    collect(select.limit, select.parameters);
    collect(select.offset, select.parameters);
  }

  private static void collect(Object node, ColumnList<Identifier> found) {
    if (node instanceof ParameterMarker)
      found.add((Identifier) node);
    else if (node instanceof Iterable)
      for (Object item : (Iterable<?>) node)
        collect(item, found);
    else if (node instanceof LogicalOp) {
      collect(((LogicalOp) node).getLeft(), found);
      collect(((LogicalOp) node).getRight(), found);
    } else if (node instanceof Negation)
      collect(((Negation) node).getOperand(), found);
    else if (node instanceof Comparison) {
      collect(((Comparison) node).getLeft(), found);
      collect(((Comparison) node).getRight(), found);
    } else if (node instanceof Predicate) {
      collect(((Predicate) node).getSubject(), found);
      collect(((Predicate) node).getFirstValue(), found);
      collect(((Predicate) node).getSecondValue(), found);
    } else if (node instanceof ValueList)
      collect(((ValueList) node).getValues(), found);
    else if (node instanceof FunctionCall)
      collect(((FunctionCall) node).getArgs(), found);
    else if (node instanceof OperatorExpr) {
      collect(((OperatorExpr) node).getLeft(), found);
      collect(((OperatorExpr) node).getRight(), found);
    } else if (node instanceof Expression2)
      collect(((Expression2) node).getValue(), found);
    else if (node instanceof OrderByItem)
      collect(((OrderByItem) node).getExpression(), found);
    else if (node instanceof TableRef) {
      collect(((TableRef) node).getFunction(), found);
      collect(((TableRef) node).getQuery(), found);
      collect(((TableRef) node).getJoin(), found);
    } else if (node instanceof JoinSpec) {
      TableRef table = ((JoinSpec) node).getTable();
      collect(table.getFunction(), found);
      collect(table.getQuery(), found);
      collect(((JoinSpec) node).getCondition(), found);
      collect(table.getJoin(), found);
    } else if (node instanceof SubqueryExpression)
      collect(((SubqueryExpression) node).getQuery(), found);
    else if (node instanceof ValueNode)
      collect(((ValueNode) node).getSource(), found);
    else if (node instanceof ResultSetInfo)
      found.addAll(((ResultSetInfo) node).getParameters());
  }
}
