package SelteVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * A Visitor at the SELECT level, which builds a clause based on each expression. It also
 * collects columns from expressions and resolve them into full names.
 *
 */
public class ClauseResolver extends ClauseVisitor<ConnectionPropertyStore> {
	/**
	 * Each entry is keyed TABLE.COLUMN and holds the copies made in ColumnBucket.addMember, not
	 * the parsed nodes themselves.
	 */
	private ColumnIndex columnIndex = new ColumnIndex();//columns registered at this level, keyed by TABLE.COLUMN
	private SqlEngine context;
	private ExprNode whereNode;//the WHERE tree: its columns need be in neither GROUP BY nor an aggregate
	private static void throwUnknownTable(String tableName, Exception inner)
		throws Exception {
		throw new Exception("Unknown table '" + tableName + "'", inner);
	}

	/**
	 * Always throws. It walks up to the outermost expression so that the message names the clause
	 * holding the *.
	 */
	private static void throwClauseMisplaced(ColumnKey column1) throws Exception {
		ColumnExpr expr1 = column1 == null ? null : column1.getParent();
		if (expr1 != null) {
			while (expr1.getParent() != null) {
				expr1 = expr1.getParent();
			}
		}
		throw new Exception("* cannot be put into clause" + (expr1 == null ? "" : " " + expr1.getClauseName()));
	}
	
	/**
	 * Always throws and keeps inner as the cause. It walks up to the outermost expression to name
	 * the clause, and a null column is shown as "..".
	 */
	private static void throwUnknownColumn(ColumnKey column1, Exception inner) throws Exception {
		String name1 = column1 == null ? ".." : column1.getName();
		ColumnExpr expr1 = column1 == null ? null : column1.getParent();
		if (expr1 != null) {//build a detailed exception message
			while (expr1.getParent() != null) {
				expr1 = expr1.getParent();
			}
			throw new Exception("Unknown column name '" + name1 + "'" + "in " + expr1.getClauseName(),
				inner);
		} else {
			throw new Exception("Unknown column name '" + name1 + "'", inner);
		}
	}

	/**
	 * Despite its name this always throws, so callers reach it only after a duplicate is found.
	 * The table's full name is added to the message when known.
	 */
	public static void checkDuplicateColumn(String name1, TableRef tableRef)
		throws Exception {
		throw new Exception("Column '" + name1 + "' was specified multiple times" +
			((tableRef == null) || (tableRef.getFullName() == null) ? "" : " for '" + tableRef.getFullName() + "'"));
	}

	private static void throwNotInGroupBy(String name1, String table1, String clause1, Exception inner)
		throws Exception {
		throw new Exception("Column '" + name1 + "' is invalid in the " + clause1 +
			" list because it is not contained in either an aggregate function " +
			"or the GROUP BY clause.");
	}

	/**
	 * initialize() runs before context is assigned, so nothing it reaches may rely on context.
	 */
	ClauseResolver(ConnectionPropertyStore parent, SqlEngine context, SelectStatement table, ClauseVisitor<ConnectionPropertyStore> previous) {
		super(parent, table, previous);
		initialize();
		this.context = context;
	}

	/**
	 * Columns registered in a previous pass are dropped together with the child visitors.
	 */
	@Override
	protected void resetIndex(List<Visitor<ConnectionPropertyStore>> children) {
		super.resetIndex(children);
		columnIndex = new ColumnIndex();
	}
	
	/**
	 * Merges this level's index (dest1) into the inner visitor's index (source1). Each * in
	 * source1 expands to one visible column per dest1 bucket. Named columns are bound to their
	 * visible dest1 matches, and generated dest1 columns are appended. A null source1 does
	 * nothing.
	 */
	private void bindStarColumns(ColumnIndex source1, ColumnIndex dest1, int level1) throws Exception {
		if (source1 == null) {
			return;
		}
		// Snapshot first, because the loop below removes and adds source1 entries; changing the
		// TreeMap while iterating it would throw ConcurrentModificationException.
		ArrayList<ColumnKey> columns1 = new ArrayList<ColumnKey>();
		for (ColumnIndex.ColumnBucket bucket1 : source1.values()) {
			for (ColumnKey column1 : bucket1.getMembers()) {
				columns1.add(column1);
			}
		}
		for (ColumnKey column1 : columns1) {
			String name1 = column1.getName();
			String table1 = column1.getTable().getName();
			if (name1.equals("*")) {
				int colPos1 = column1.getIndex();
				for (ColumnIndex.ColumnBucket bucket1 : dest1.values()) {
					// Two or more non-generated members under one key make the * ambiguous, so
					// this throws.
					if (bucket1.hasMultipleVisible()) {
						checkDuplicateColumn(column1.getName(), column1.getTable());
					}
					//check every column in dest1 and add them to the source1 node
					source1.removeEntry(column1);//remove the * node
					for (ColumnKey col1 : bucket1.getMembers()) {
						if (col1.isGenerated()) {//skip generated columns
							continue;
						}
						source1.addEntry(col1.getLevel(), colPos1++, col1);//take the first visible column of the bucket
						break;
					}
				}
			} else {//bind TBL.COL to the matching columns of dest1
				String fullName1 = table1 + "." + name1;
				// A name with no match in dest1 is left unbound here and raises no error.
				if (dest1.containsKey(fullName1)) {
					ColumnIndex.ColumnBucket bucket1 = dest1.get(fullName1);
					if (bucket1.hasMultipleVisible()) {
						checkDuplicateColumn(column1.getName(), column1.getTable());
					}
					for (ColumnKey col1 : bucket1.getMembers()) {
						if (col1.isGenerated()) {//skip generated columns
							continue;
						}
						// Unlike the * branch, every visible member is bound, not only the first.
						column1.bindTo(col1);
					}
				}
			}
		}//end for

		//carry the generated columns of dest1 over to source1
		for (ColumnIndex.ColumnBucket bucket1 : dest1.values()) {
			for (ColumnKey col1 : bucket1.getMembers()) {
				if (!col1.isGenerated()) {//only add generated columns
					continue;
				}
				// Generated columns get Integer.MAX_VALUE from getPosition whatever index is
				// passed, so they sort last.
				source1.addEntry(col1.getLevel(), -1, col1);//append it to the tail
			}
		}
	}
	
	/**
	 * The table must already be resolved. Index -1 lets getPosition hand out the next default
	 * slot.
	 */
	private void registerColumn(ColumnKey column1) throws Exception {
		Checks.require(column1.getTable() != null);
		
		int level1 = getCurrentLevel();
		String name1 = column1.getName();
		ArrayList<ColumnKey> columns1 = new ArrayList<ColumnKey>();
		if ((getChildVisitors().size() == 0) && StringUtil.isEqual(name1, "*")) {
			columns1.add(column1);
		} else {
			columns1.add(column1);
		}
			
		for (ColumnKey column2 : columns1) {
			columnIndex.addEntry(level1, -1, column2);
		}
	}
	
	/**
	 * An unqualified column needs at least one candidate table. With several candidates only * is
	 * accepted, registered once per table unless prefersFirstTable is set. A qualified non-literal
	 * column must name a table of the statement.
	 */
	private void resolveColumn(ColumnKey column1, ArrayList<TableRef> resources1)
		throws Exception {
		Checks.require((column1 != null) && (column1.isLiteral() || !StringUtil.isEmpty(column1.getName())));
		
		TableRef table1 = column1.getTable();
		if (table1 == null) {
			String colName1 = column1.getName();
			ArrayList<TableRef> filters1 = resources1;
			if (filters1.size() == 0) {//there is no source candidate
				throwUnknownColumn(column1, null);
			}
			// An unqualified name other than * over several tables is ambiguous, so
			// checkDuplicateColumn throws before any copy is made.
			if ((filters1.size() > 1) && !column1.prefersFirstTable()) {
				if (!colName1.equalsIgnoreCase("*")) {
					checkDuplicateColumn(colName1, null);
				}
				for (TableRef table2 : filters1) {//register a copy for every table
					// Each copy keeps the original's level and bucket and differs only in its
					// table.
					ColumnKey column2 = column1.copyTo(column1.getLevel(), column1.getBucket());
					column2.setTable(table2);
					registerColumn(column2);
				}
				return;
			}
			// resources1 starts with the root table, so with one candidate or prefersFirstTable
			// the column maps to the root.
			column1.setTable(filters1.get(0));//map it to the first table
		} else if (!column1.isLiteral()) {
			String tableName1 = table1.getName();
			// The qualifier is looked up in the statement, and the found reference replaces the
			// parsed one.
			TableRef table2 = getResource().findTable(tableName1);
			if (table2 == null) {
				throwUnknownColumn(column1, null);
			}
			column1.setTable(table2);
		}
		registerColumn(column1);
	}
	
	/**
	 * AVG, COUNT, MIN, MAX and SUM become AggregateNode. Any other name must be registered.
	 * Server-side functions return at once; the others become ClauseFunctionNode over their
	 * arguments. A literal select item becomes a constant column.
	 */
	private ExprNode buildFunction(Expression2 function1, ColumnExpr parent1, boolean allowAgregator1)
		throws Exception {
		if (function1 instanceof FunctionCall) {
			FunctionCall call1 = (FunctionCall) function1;
			ExprNode call2 = null;
			String name1 = call1.getName();
			if (name1 != null) {
				name1 = name1.toUpperCase();
			}
			if (StringUtil.equalsIgnoreCase(name1, "AVG") || StringUtil.equalsIgnoreCase(name1, "COUNT") || StringUtil.equalsIgnoreCase(name1, "MIN")
				|| StringUtil.equalsIgnoreCase(name1, "MAX") || StringUtil.equalsIgnoreCase(name1, "SUM")) {
				// With no parent an aggregate is accepted whatever allowAgregator1 says.
				if (parent1 != null && !allowAgregator1) {
					throw new Exception("An aggregate may not appear in " + parent1.getClauseName() + " clause");
				}
				call2 = new AggregateNode(call1, parent1);
			} else {//it is not an aggregate function like AVG(..)
				FunctionDefinition d1 = getFunctionRegistry().findFunction(name1);
				Checks.require(d1 != null);

				if (d1 != null && d1.isServerSide()) {//server-side function: its columns must come from one table
					HashMap<String, TableRef> tables1 = new HashMap<String, TableRef>();
					for (Identifier p1 : call1.getArguments()) {
						// These argument nodes are built only to find their tables; they are never
						// attached to the returned node.
						ColumnExpr param1 = buildExpression(p1, null, null, allowAgregator1);
						collectColumns(param1, tables1);
					}
					// Tables are keyed by upper-cased alias. F(a.x, b.y) over two tables throws,
					// while F(a.x, a.z) passes.
					if (tables1.size() > 1) {
						throw new Exception("Statement clause with server-side function "
							+ "is not supported: " + ExpressionFormatter.getInstance().format(call1));
					}
					TableRef tbl1 = null;
					// Takes the single table, or leaves tbl1 null when no argument carries a
					// table.
					Iterator<TableRef> en = tables1.values().iterator();
					while (en.hasNext()) {
						tbl1 = en.next();
						break;
					}
					return new ServerFunctionNode(call1, parent1, tbl1);
				} else {
					call2 = new ClauseFunctionNode(name1, parent1, d1);
				}
			}

			for (Identifier p1 : call1.getArguments()) {
				call2.addChild(null, buildExpression(p1, call2, null, allowAgregator1));
			}
			return call2;
		} else {
			// A wrapped expression is unwrapped first; otherwise only a column reference or a
			// literal item (a column of constant value) is accepted.
			Identifier expr1 = function1.getExpression();
			if (expr1 != null && !(function1 instanceof LiteralColumn)) {
				return buildExpression(expr1, parent1, null, allowAgregator1);
			}

			if (function1 instanceof ColumnRef || function1 instanceof LiteralColumn) {
				return new ColumnNode(function1, parent1);
			}
		}
		throw new Exception("Not supported clause: " + function1.getName());
	}

	//gather the tables of all underlying columns of the ColumnExpr
	private void collectColumns(ColumnExpr node1, HashMap<String, TableRef> tables1)
		throws Exception {
		if (node1.getChildren() != null) {
			for (ExprNode col1 : node1.getChildren()) {
				collectColumns(col1, tables1);
			}
		}
		// Columns without a table, without an alias or with the constant-marker alias add nothing.
		if (node1 instanceof ColumnKey) {
			ColumnKey column1 = (ColumnKey) node1;
			TableRef tbl1 = column1.getTable();
			if (tbl1 != null) {
				String name1 = tbl1.getAlias();
				if (name1 != null && !name1.equalsIgnoreCase(AbstractColumn.CONST_MARKER)) {
					tables1.put(name1.toUpperCase(), tbl1);
				}
			}
		}
	}
	
	/**
	 * Only UnaryNode passes join1 down to its operand; logical and comparison operands get a null
	 * join. A SpecialComparison reaches the exception.
	 */
	private ExprNode buildCondition(AbstractHandler handler1, ColumnExpr parent1, JoinSpec join1, boolean allowAggregator1)
		throws Exception {
		if (handler1 instanceof LogicalCondition) {
			LogicalNode in1 = new LogicalNode((LogicalCondition) handler1, parent1, join1, allowAggregator1);
			in1.setLeft(buildExpression(((LogicalCondition) handler1).getLeft(), in1, null, allowAggregator1));
			in1.setRight(buildExpression(((LogicalCondition) handler1).getRight(), in1, null, allowAggregator1));
			return in1;
		} else if ((handler1 instanceof Comparison) && !(handler1 instanceof SpecialComparison)) {
			ComparisonNode condition1 = new ComparisonNode((Comparison) handler1, parent1, join1, allowAggregator1);
			Identifier left = ((Comparison) handler1).getLeftOperand();
			Identifier right = ((Comparison) handler1).getRightOperand();
			// A comparison missing one side is completed with literal TRUE, so a lone x is built
			// as x compared with true.
			if ((left == null) && (right != null)) {
				left = new Literal(DataType.BOOLEAN, "true");
			}
			if ((right == null) && (left != null)) {
				right = new Literal(DataType.BOOLEAN, "true");
			}

			ExprNode leftExpr = buildExpression(left, condition1, null,
				allowAggregator1);
			ExprNode rightExpr = buildExpression(right, condition1, null,
				allowAggregator1);
			condition1.setLeftOperand(leftExpr);
			condition1.setRightOperand(rightExpr);
			return condition1;
		} else if (handler1 instanceof UnaryCondition) {
			UnaryNode unary1 = new UnaryNode((UnaryCondition) handler1, parent1,
				join1, allowAggregator1);
			unary1.addChild(null, buildExpression(((UnaryCondition) handler1).getOperand(), unary1, join1,
				allowAggregator1));
			return unary1;
		} else if (handler1 instanceof ValueNode) {
		}
		throw new Exception("Expression is not supported by condition clause: " +
			handler1.toString());
	}

	/**
	 * A null expression is rejected. A subquery is accepted only when its query is a
	 * SelectStatement; any other type reaches the exception.
	 */
	private ExprNode buildExpression(Identifier expr1, ColumnExpr parent1, JoinSpec join1, boolean allowAggregator1)
		throws Exception {
		if (expr1 == null) {
			throw new Exception("Syntax is not supported");
		}

		if (expr1 instanceof Expression2) {
			return buildFunction((Expression2) expr1, parent1, allowAggregator1);
		} else if ((expr1 instanceof AbstractHandler)) {
			return buildCondition((AbstractHandler) expr1, parent1, join1, allowAggregator1);
		} else if (expr1 instanceof Literal) {
			return new LiteralNode((Literal) expr1, parent1);
		} else if (expr1 instanceof ParameterMarker) {
			
		} else if ((expr1 instanceof SubqueryExpression) &&
			(((SubqueryExpression) expr1).getQuery() instanceof SelectStatement)) {
			return new SubqueryNode((SubqueryExpression) expr1, parent1, this.context, this.getFunctionRegistry());
		} else if (expr1 instanceof ValueList) {
			return buildInList((ValueList) expr1, parent1, join1, allowAggregator1);
		}

		throw new Exception("Expression is not supported: " + expr1.toString());
	}

	/**
	 * An IN list becomes a Parameter named "IN" with one child per value. An empty list gives a
	 * node with no children.
	 */
	private ExprNode buildInList(ValueList param1, ColumnExpr parent1, JoinSpec join1, boolean allowAggregator1)
		throws Exception {
		ColumnList<Identifier> rows = param1.getValues();
		ExprNode node1 = new Parameter("IN", parent1);
		for (Identifier expr1 : rows) {
			node1.addChild(null, buildExpression(expr1, node1,
				join1, allowAggregator1));
		}
		return node1;
	}
	
	/**
	 * Children come before the node itself, so columns are listed in post-order. A null expression
	 * gives an empty list.
	 */
	private ArrayList<ColumnKey> gatherColumns(ColumnExpr expr1) {
		ArrayList<ColumnKey> columns1 = new ArrayList<ColumnKey>();
		if (expr1 == null) {
			return columns1;
		}
		if (expr1.getChildren() != null) {
			for (ExprNode col1 : expr1.getChildren()) {
				columns1.addAll(gatherColumns(col1));
			}
		}
		if (expr1 instanceof ColumnKey) {
			columns1.add((ColumnKey) expr1);
		}
		return columns1;
	}
	
	@Override
	protected ArrayList<TableRef> resolveSelectColumns(QueryPlan plan1) throws Exception {
		//collect the tables and resolve the columns of every clause
		AbstractResource resource1 = getResource();
		Checks.require(resource1 instanceof SelectStatement);
		ArrayList<TableRef> resources1 = new ArrayList<TableRef>();
		SelectStatement select1 = (SelectStatement)resource1;
		
		//get the root table
		TableRef root1 = resource1.getRoot();
		Checks.require(root1 != null);
		
		//deal with table joins
		ColumnList filters1 = select1.getTables();
		// Example: FROM t1, t2, t3 becomes t1 INNER JOIN t2 INNER JOIN t3 ON the WHERE condition.
		// New TableRefs are built and the entries of filters1 are left unchanged.
		if (root1.getJoin() == null && filters1.size() > 1) {//treat comma-join as inner join
			TableRef tableRef1 = (TableRef) filters1.get(filters1.size() - 1);
			AbstractHandler lastHandler1 = resource1.getSource();
			//reform those comma-join like t1, t2, t3, t4 to force it to nested inner joins
			for (int i = filters1.size() - 2; i >= 0; i--) {
				JoinSpec last = new JoinSpec(JoinType.INNER, tableRef1, lastHandler1);
				TableRef oldRef = (TableRef) filters1.get(i);
				tableRef1 = new TableRef(oldRef.getProjectId(), oldRef.getDatasetId(),
					oldRef.getName(), oldRef.getAlias(), last);
				lastHandler1 = null;
			}

			root1 = tableRef1;
		}
		
		resources1.add(root1);
		// Each ON condition is resolved right after its table is added, so its unqualified names
		// see only the tables joined so far. Aggregates are not allowed there.
		JoinSpec join1 = root1.getJoin();
		while (join1 != null) {
			TableRef tableRef1 = join1.getTable();
			resources1.add(tableRef1);
			addExpressionColumns(join1.getCondition(), resources1, join1, false);
			join1 = tableRef1.getJoin();
		}

		//get fields
		addClauseColumns(resource1.getFields(), resources1);

		//add where columns, aggregator is not allowed
		whereNode = addExpressionColumns(resource1.getSource(), resources1, null, false);

		//add group by + order columns
		resolveGroupAndOrder(select1.getGroupBy(), select1.getOrderBy(), resources1);

		//add having columns
		addExpressionColumns(select1.getHaving(), resources1, null, true);
		return resources1;
	}

	private void addClauseColumns(ColumnList<ColumnMapping> fields1, ArrayList<TableRef> resources1)
		throws Exception {
		for (Expression2 expr1 : fields1) {
			ColumnExpr parent1 = buildExpression(expr1, null, null, false);
			ArrayList<ColumnKey> columns1 = gatherColumns(parent1);
			for (ColumnKey column1 : columns1) {
				resolveColumn(column1, resources1);
			}
		}
	}

	/**
	 * ORDER BY is resolved before GROUP BY. When both are present, each non-literal ORDER BY
	 * column must match a GROUP BY column, and ORDER BY entries are then taken out of the index.
	 */
	private void resolveGroupAndOrder(ColumnList<Identifier> groupItems1, ColumnList<OrderItem> orderItems1,
		ArrayList<TableRef> resources1) throws Exception {
		if ((groupItems1 == null || groupItems1.size() == 0)
			&& (orderItems1 == null || orderItems1.size() == 0)) {
			return;
		}

		ArrayList<ColumnKey> orderNodes1 = null;
		if (orderItems1 != null && orderItems1.size() > 0) {
			GroupingNode order1 = new GroupingNode(groupItems1, orderItems1);
			for (OrderItem orderClause1 : orderItems1) {
				Identifier orderKey1 = orderClause1.getExpression();
				order1.addChild(null, buildExpression(orderKey1, order1, null, false));
			}

			ArrayList<ColumnKey> columns1 = gatherColumns(order1);
			for (ColumnKey column1 : columns1) {
				resolveColumn(column1, resources1);
			}
			// Gathered again because registration replaces each column in its parent with the copy
			// held by the index. removeEntry below needs those copies.
			orderNodes1 = gatherColumns(order1);
		}

		ArrayList<ColumnKey> group1 = null;
		GroupingNode parent1 = null;
		if (groupItems1 != null && groupItems1.size() > 0) {
			parent1 = new GroupingNode(groupItems1, orderItems1);
			for (Identifier groupClause1 : groupItems1) {
				parent1.addChild(null, buildExpression(groupClause1, parent1, null, false));
			}
			ArrayList<ColumnKey> columns1 = gatherColumns(parent1);
			for (ColumnKey column1 : columns1) {
				resolveColumn(column1, resources1);
			}
			group1 = gatherColumns(parent1);
		}

		//check whether order-by columns are contained in group-by columns
		if (group1 != null && orderNodes1 != null) {
			for (ColumnKey o1 : orderNodes1) {
				if (o1.isLiteral()) {//literal columns
					continue;
				}

				boolean flag1 = false;
				for (ColumnKey g1 : group1) {
					if (flag1 = o1.matches(g1)) {
						break;
					}
				}

				if (!flag1) {
					throw new Exception("Column " + o1.getTableName() + "." + o1.getColumnName() +
						" is invalid in the ORDER BY clause because it is not contained in " +
						"the GROUP BY clause");
				}
			}
			
			//substitute the order-by entries by their group-by matches and remove them from the index
			for (int i = orderNodes1.size() - 1; i >= 0; i--) {
				ColumnKey o1 = orderNodes1.get(i);
				for (int j = 0; j < group1.size(); j++) {
					ColumnKey g1 = group1.get(j);
					//substitution
					if (o1.matches(g1)) {
						parent1.substitute(g1);
						break;
					}
				}

				columnIndex.removeEntry(o1);//remove the entry from column index
			}
		}
	}

	/**
	 * A null clause does nothing and gives null. The built tree, whose columns are gathered and
	 * resolved here, is returned.
	 */
	private ExprNode addExpressionColumns(AbstractHandler ex, ArrayList<TableRef> resources1, JoinSpec join1, boolean allowAggregator1)
		throws Exception {
		if (ex == null) {
			return null;
		}
		ExprNode node1 = buildExpression(ex, null, join1, allowAggregator1);
		ArrayList<ColumnKey> columns1 = gatherColumns(node1);
		for (ColumnKey column1 : columns1) {
			resolveColumn(column1, resources1);
		}
		return node1;
	}

	/**
	 * The inner visitor's index is the source and this level's index the destination, so inner
	 * stars expand to this level's columns. The inner visitor must be a ClauseResolver.
	 */
	@Override
	protected void resolveLevel(int level1, QueryPlan plan1) throws Exception {
		//child1 can be null
		ColumnIndex child1 = (getInnerVisitor() == null) ? null : ((ClauseResolver)getInnerVisitor()).columnIndex;
		ColumnIndex parent1 = columnIndex;
		bindStarColumns(child1, parent1, level1);
		TreeMap<String, ColumnGroup> groups1 = getColumnGroups();
		validateGroups(groups1);
		// buildGroups caches its map, so this call returns the same map that was just validated.
		plan1.setColumnGroups(getColumnGroups());
	}

	/**
	 * Throws for a * that is generated or a star alias, and for a positional * whose outermost
	 * positional clause does not allow it.
	 */
	private void validateGroups(TreeMap<String, ColumnGroup> groups1)
		throws Exception {
		for (ColumnGroup group1 : groups1.values()) {
			boolean mulColumns1 = false;
			List<ColumnKey> starAlias1 = new ArrayList<ColumnKey>();
			List<ColumnKey> tables1 = new ArrayList<ColumnKey>();
			for (ColumnKey column1 : group1.getColumns()) {
				mulColumns1 = mulColumns1 || column1.isPositional();

				if (StringUtil.equalsIgnoreCase(column1.getName(), "*")) {
					if (column1.isGenerated() || column1.isStarAlias()) {
						throwClauseMisplaced(column1);
					}
					if (column1.isPositional()) {//the root clause must allow *
						ColumnExpr ex = column1;
						while (ex.getParent() != null) {
							ex = ex.getParent();
						}
						if (ex.isPositional() && !((PositionalColumn) ex).allowsStar()) {
							throwClauseMisplaced(column1);
						}
					}
				}

				ColumnExpr top1 = column1;
				while (top1.getParent() != null) {
					top1 = top1.getParent();
				}
				if (column1.isStarAlias()) {
					starAlias1.add(column1);
				} else {
					if (!column1.isPositional() && top1 != whereNode) {
						if ((!column1.isGenerated() || column1.isReferenced()) && !column1.isLiteral()) {
							tables1.add(column1);
						}
					}
				}
			}

			if (!(mulColumns1 || starAlias1.size() > 0)) {
				continue;
			}
			for (ColumnKey column1 : tables1) {
				boolean flag1 = false;
				for (ColumnKey node1 : starAlias1) {
					if (column1.matches(node1)) {
						flag1 = true;
						break;
					}
				}
				if (!flag1) {
					throwNotInGroupBy(column1.getName(), column1.getTableName(), "select", null);
				}
			}
		}
	}

	private TreeMap<String, ColumnGroup> getColumnGroups()
		throws Exception {
		return columnIndex.buildGroups();
	}
	
	/**
	 * getColumns returns the group itself, so changes through it change the group. The order stays
	 * -1 until setOrder is called.
	 */
	public class NodeGroup extends ArrayList<ColumnKey> implements ColumnGroup {
		private int position = -1;

		@Override
		public int getOrder() {
			return this.position;
		}

		@Override
		public void setOrder(int position1) {
			this.position = position1;
		}

		@Override
		public List<ColumnKey> getColumns() {
			return this;
		}
		
		@Override
		public void addColumn(ColumnKey node1) {
			this.add(node1);
		}
	}

	/**
	 * Keys are ordered by KeyComparator. The cache from buildGroups is kept for good: later adds,
	 * removals or clear() do not reset it.
	 */
	public class ColumnIndex extends TreeMap<String, ColumnIndex.ColumnBucket> {
		private TreeMap<String, ColumnGroup> cache = null;
		private int defaultPosition = -1;

		public ColumnIndex() {
			super(new KeyComparator());
		}

		/**
		 * Generated, star-alias and computed columns go to Integer.MAX_VALUE. Other negative
		 * indexes get default slots 10000 apart: 9999, 19999, 29999, and so on.
		 */
		private int getPosition(int index1, ExprNode expr1) {
			boolean constantColumn1 = (expr1 != null) &&
				(expr1.isGenerated() || expr1.isStarAlias() || expr1.isComputed());
			int position1 = constantColumn1 ?
				Integer.MAX_VALUE : index1;
			if (position1 < 0) {
				this.defaultPosition += 10000;
				position1 = this.defaultPosition;
			}
			return position1;
		}

		/**
		 * A null table name gives a key such as "null.X", following Java string concatenation.
		 */
		private String getKey(String name1, String table1) {
			return table1 + "." + name1;
		}

		/**
		 * Columns with the same key share one bucket. The member stored is a copy, not column1.
		 */
		public void addEntry(int level1, int index1, ColumnKey column1) throws Exception {
			String key1 = getKey(column1.getColumnName(), column1.getTableName());
			ColumnBucket bucket1 = null;
			if (this.containsKey(key1)) {
				bucket1 = this.get(key1);
			} else {//create the bucket
				bucket1 = new ColumnBucket();
				this.put(key1, bucket1);
			}
			bucket1.addMember(level1, getPosition(index1, column1), column1);
		}

		/**
		 * The column's own bucket must be set. The key is rebuilt from its current names, and an
		 * emptied bucket drops its key.
		 */
		public void removeEntry(ColumnKey column1) {
			ColumnBucket bucket1 = column1.getBucket();
			String key1 = getKey(column1.getColumnName(), column1.getTableName());
			
			Checks.requireWithMessage(bucket1 != null, "Associated node is not assigned");
			bucket1.getMembers().remove(column1);
			if (bucket1.getMembers().size() == 0) {
				this.remove(key1);
			}
		}

		/**
		 * Columns are grouped by their table's full name, with group keys ordered by
		 * KeyComparator.
		 */
		public TreeMap<String, ColumnGroup> buildGroups()
			throws Exception {
			if (cache != null) {
				return cache;
			}

			TreeMap<String, ColumnGroup> groups1 = new TreeMap<String, ColumnGroup>(new KeyComparator());
			for (ColumnBucket bucket1 : this.values()) {
				//group the columns by their table
				for (ColumnKey column1 : bucket1.getMembers()) {
					String ex1 = column1.getTable().getFullName();
					ColumnGroup g1 = null;
					if (groups1.containsKey(ex1)) {
						g1 = groups1.get(ex1);
					} else {
						g1 = new NodeGroup();
						groups1.put(ex1, g1);
					}
					g1.addColumn(column1);
				}
			}
			this.cache = groups1;
			return groups1;
		}
		
		public class ColumnBucket {
			private ArrayList<ColumnKey> members = new ArrayList<ColumnKey>();

			/**
			 * The copy takes the original's place in its parent, so the expression tree points at
			 * the registered member.
			 */
			public void addMember(int level1, int index1, ColumnKey column1) throws Exception {
				Checks.require(column1 != null);
				
				ColumnExpr parent1 = column1.getParent();
				ColumnKey dest1 = column1.copyTo(level1, this);
				dest1.setIndex(index1);
				//parent can be null
				if (parent1 != null) {
					parent1.replaceChild(column1, dest1);
				}
				this.members.add(dest1);
			}

			/**
			 * Generated members are not counted, so two visible columns under one key return true.
			 */
			public boolean hasMultipleVisible() {
				int c1 = 0;
				for (ColumnKey node1 : this.members) {
					if (node1.isGenerated()) {
						continue;
					}
					c1 += 1;
				}
				return (c1 > 1);
			}

			public ArrayList<ColumnKey> getMembers() {
				return this.members;
			}
		}
	}

	/** An IN list of a clause, a named node over its values. */
	public static class Parameter extends AbstractNamedNode {
		public Parameter(String name, ColumnExpr parent) {
			super(name, parent);
		}
	}
}
