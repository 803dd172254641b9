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
	private static void throwClauseMisplaced(ColumnKey column) throws Exception {
		ColumnExpr expr = column == null ? null : column.getParent();
		if (expr != null) {
			while (expr.getParent() != null) {
				expr = expr.getParent();
			}
		}
		throw new Exception("* cannot be put into clause" + (expr == null ? "" : " " + expr.getClauseName()));
	}
	
	/**
	 * Always throws and keeps inner as the cause. It walks up to the outermost expression to name
	 * the clause, and a null column is shown as "..".
	 */
	private static void throwUnknownColumn(ColumnKey column, Exception inner) throws Exception {
		String name = column == null ? ".." : column.getName();
		ColumnExpr expr = column == null ? null : column.getParent();
		if (expr != null) {//build a detailed exception message
			while (expr.getParent() != null) {
				expr = expr.getParent();
			}
			throw new Exception("Unknown column name '" + name + "'" + "in " + expr.getClauseName(),
				inner);
		} else {
			throw new Exception("Unknown column name '" + name + "'", inner);
		}
	}

	/**
	 * Despite its name this always throws, so callers reach it only after a duplicate is found.
	 * The table's full name is added to the message when known.
	 */
	public static void checkDuplicateColumn(String name, TableRef tableRef)
		throws Exception {
		throw new Exception("Column '" + name + "' was specified multiple times" +
			((tableRef == null) || (tableRef.getFullName() == null) ? "" : " for '" + tableRef.getFullName() + "'"));
	}

	private static void throwNotInGroupBy(String name, String table, String clause, Exception inner)
		throws Exception {
		throw new Exception("Column '" + name + "' is invalid in the " + clause +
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
	 * Merges this level's index (dest) into the inner visitor's index (source). Each * in
	 * source expands to one visible column per dest bucket. Named columns are bound to their
	 * visible dest matches, and generated dest columns are appended. A null source does
	 * nothing.
	 */
	private void bindStarColumns(ColumnIndex source, ColumnIndex dest, int level) throws Exception {
		if (source == null) {
			return;
		}
		// Snapshot first, because the loop below removes and adds source entries; changing the
		// TreeMap while iterating it would throw ConcurrentModificationException.
		ArrayList<ColumnKey> columns = new ArrayList<ColumnKey>();
		for (ColumnIndex.ColumnBucket bucket : source.values()) {
			for (ColumnKey column : bucket.getMembers()) {
				columns.add(column);
			}
		}
		for (ColumnKey column : columns) {
			String name = column.getName();
			String table = column.getTable().getName();
			if (name.equals("*")) {
				int colPos = column.getIndex();
				for (ColumnIndex.ColumnBucket bucket : dest.values()) {
					// Two or more non-generated members under one key make the * ambiguous, so
					// this throws.
					if (bucket.hasMultipleVisible()) {
						checkDuplicateColumn(column.getName(), column.getTable());
					}
					//check every column in dest and add them to the source node
					source.removeEntry(column);//remove the * node
					for (ColumnKey col : bucket.getMembers()) {
						if (col.isGenerated()) {//skip generated columns
							continue;
						}
						source.addEntry(col.getLevel(), colPos++, col);//take the first visible column of the bucket
						break;
					}
				}
			} else {//bind TBL.COL to the matching columns of dest
				String fullName = table + "." + name;
				// A name with no match in dest is left unbound here and raises no error.
				if (dest.containsKey(fullName)) {
					ColumnIndex.ColumnBucket bucket = dest.get(fullName);
					if (bucket.hasMultipleVisible()) {
						checkDuplicateColumn(column.getName(), column.getTable());
					}
					for (ColumnKey col : bucket.getMembers()) {
						if (col.isGenerated()) {//skip generated columns
							continue;
						}
						// Unlike the * branch, every visible member is bound, not only the first.
						column.bindTo(col);
					}
				}
			}
		}//end for

		//carry the generated columns of dest over to source
		for (ColumnIndex.ColumnBucket bucket : dest.values()) {
			for (ColumnKey col : bucket.getMembers()) {
				if (!col.isGenerated()) {//only add generated columns
					continue;
				}
				// Generated columns get Integer.MAX_VALUE from getPosition whatever index is
				// passed, so they sort last.
				source.addEntry(col.getLevel(), -1, col);//append it to the tail
			}
		}
	}
	
	/**
	 * The table must already be resolved. Index -1 lets getPosition hand out the next default
	 * slot.
	 */
	private void registerColumn(ColumnKey column1) throws Exception {
		Checks.require(column1.getTable() != null);
		
		int level = getCurrentLevel();
		String name = column1.getName();
		ArrayList<ColumnKey> columns = new ArrayList<ColumnKey>();
		if ((getChildVisitors().size() == 0) && StringUtil.isEqual(name, "*")) {
			columns.add(column1);
		} else {
			columns.add(column1);
		}
			
		for (ColumnKey column2 : columns) {
			columnIndex.addEntry(level, -1, column2);
		}
	}
	
	/**
	 * An unqualified column needs at least one candidate table. With several candidates only * is
	 * accepted, registered once per table unless prefersFirstTable is set. A qualified non-literal
	 * column must name a table of the statement.
	 */
	private void resolveColumn(ColumnKey column1, ArrayList<TableRef> resources)
		throws Exception {
		Checks.require((column1 != null) && (column1.isLiteral() || !StringUtil.isEmpty(column1.getName())));
		
		TableRef table1 = column1.getTable();
		if (table1 == null) {
			String colName = column1.getName();
			ArrayList<TableRef> filters = resources;
			if (filters.size() == 0) {//there is no source candidate
				throwUnknownColumn(column1, null);
			}
			// An unqualified name other than * over several tables is ambiguous, so
			// checkDuplicateColumn throws before any copy is made.
			if ((filters.size() > 1) && !column1.prefersFirstTable()) {
				if (!colName.equalsIgnoreCase("*")) {
					checkDuplicateColumn(colName, null);
				}
				for (TableRef table2 : filters) {//register a copy for every table
					// Each copy keeps the original's level and bucket and differs only in its
					// table.
					ColumnKey column2 = column1.copyTo(column1.getLevel(), column1.getBucket());
					column2.setTable(table2);
					registerColumn(column2);
				}
				return;
			}
			// resources starts with the root table, so with one candidate or prefersFirstTable
			// the column maps to the root.
			column1.setTable(filters.get(0));//map it to the first table
		} else if (!column1.isLiteral()) {
			String tableName = table1.getName();
			// The qualifier is looked up in the statement, and the found reference replaces the
			// parsed one.
			TableRef table2 = getResource().findTable(tableName);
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
	private ExprNode buildFunction(Expression2 function, ColumnExpr parent, boolean allowAggregator)
		throws Exception {
		if (function instanceof FunctionCall) {
			FunctionCall call1 = (FunctionCall) function;
			ExprNode call2 = null;
			String name = call1.getName();
			if (name != null) {
				name = name.toUpperCase();
			}
			if (StringUtil.equalsIgnoreCase(name, "AVG") || StringUtil.equalsIgnoreCase(name, "COUNT") || StringUtil.equalsIgnoreCase(name, "MIN")
				|| StringUtil.equalsIgnoreCase(name, "MAX") || StringUtil.equalsIgnoreCase(name, "SUM")) {
				// With no parent an aggregate is accepted whatever allowAggregator says.
				if (parent != null && !allowAggregator) {
					throw new Exception("An aggregate may not appear in " + parent.getClauseName() + " clause");
				}
				call2 = new AggregateNode(call1, parent);
			} else {//it is not an aggregate function like AVG(..)
				FunctionDefinition d = getFunctionRegistry().findFunction(name);
				Checks.require(d != null);

				if (d != null && d.isServerSide()) {//server-side function: its columns must come from one table
					HashMap<String, TableRef> tables = new HashMap<String, TableRef>();
					for (Identifier p : call1.getArguments()) {
						// These argument nodes are built only to find their tables; they are never
						// attached to the returned node.
						ColumnExpr param = buildExpression(p, null, null, allowAggregator);
						collectColumns(param, tables);
					}
					// Tables are keyed by upper-cased alias. F(a.x, b.y) over two tables throws,
					// while F(a.x, a.z) passes.
					if (tables.size() > 1) {
						throw new Exception("Statement clause with server-side function "
							+ "is not supported: " + ExpressionFormatter.getInstance().format(call1));
					}
					TableRef tbl = null;
					// Takes the single table, or leaves tbl null when no argument carries a
					// table.
					Iterator<TableRef> en = tables.values().iterator();
					while (en.hasNext()) {
						tbl = en.next();
						break;
					}
					return new ServerFunctionNode(call1, parent, tbl);
				} else {
					call2 = new ClauseFunctionNode(name, parent, d);
				}
			}

			for (Identifier p : call1.getArguments()) {
				call2.addChild(null, buildExpression(p, call2, null, allowAggregator));
			}
			return call2;
		} else {
			// A wrapped expression is unwrapped first; otherwise only a column reference or a
			// literal item (a column of constant value) is accepted.
			Identifier expr = function.getExpression();
			if (expr != null && !(function instanceof LiteralColumn)) {
				return buildExpression(expr, parent, null, allowAggregator);
			}

			if (function instanceof ColumnRef || function instanceof LiteralColumn) {
				return new ColumnNode(function, parent);
			}
		}
		throw new Exception("Not supported clause: " + function.getName());
	}

	//gather the tables of all underlying columns of the ColumnExpr
	private void collectColumns(ColumnExpr node, HashMap<String, TableRef> tables)
		throws Exception {
		if (node.getChildren() != null) {
			for (ExprNode col : node.getChildren()) {
				collectColumns(col, tables);
			}
		}
		// Columns without a table, without an alias or with the constant-marker alias add nothing.
		if (node instanceof ColumnKey) {
			ColumnKey column = (ColumnKey) node;
			TableRef tbl = column.getTable();
			if (tbl != null) {
				String name = tbl.getAlias();
				if (name != null && !name.equalsIgnoreCase(AbstractColumn.CONST_MARKER)) {
					tables.put(name.toUpperCase(), tbl);
				}
			}
		}
	}
	
	/**
	 * Only UnaryNode passes join down to its operand; logical and comparison operands get a null
	 * join. A SpecialComparison reaches the exception.
	 */
	private ExprNode buildCondition(AbstractHandler handler, ColumnExpr parent, JoinSpec join, boolean allowAggregator)
		throws Exception {
		if (handler instanceof LogicalCondition) {
			LogicalNode in = new LogicalNode((LogicalCondition) handler, parent, join, allowAggregator);
			in.setLeft(buildExpression(((LogicalCondition) handler).getLeft(), in, null, allowAggregator));
			in.setRight(buildExpression(((LogicalCondition) handler).getRight(), in, null, allowAggregator));
			return in;
		} else if ((handler instanceof Comparison) && !(handler instanceof SpecialComparison)) {
			ComparisonNode condition = new ComparisonNode((Comparison) handler, parent, join, allowAggregator);
			Identifier left = ((Comparison) handler).getLeftOperand();
			Identifier right = ((Comparison) handler).getRightOperand();
			// A comparison missing one side is completed with literal TRUE, so a lone x is built
			// as x compared with true.
			if ((left == null) && (right != null)) {
				left = new Literal(DataType.BOOLEAN, "true");
			}
			if ((right == null) && (left != null)) {
				right = new Literal(DataType.BOOLEAN, "true");
			}

			ExprNode leftExpr = buildExpression(left, condition, null,
				allowAggregator);
			ExprNode rightExpr = buildExpression(right, condition, null,
				allowAggregator);
			condition.setLeftOperand(leftExpr);
			condition.setRightOperand(rightExpr);
			return condition;
		} else if (handler instanceof UnaryCondition) {
			UnaryNode unary = new UnaryNode((UnaryCondition) handler, parent,
				join, allowAggregator);
			unary.addChild(null, buildExpression(((UnaryCondition) handler).getOperand(), unary, join,
				allowAggregator));
			return unary;
		} else if (handler instanceof ValueNode) {
		}
		throw new Exception("Expression is not supported by condition clause: " +
			handler.toString());
	}

	/**
	 * A null expression is rejected. A subquery is accepted only when its query is a
	 * SelectStatement; any other type reaches the exception.
	 */
	private ExprNode buildExpression(Identifier expr, ColumnExpr parent, JoinSpec join, boolean allowAggregator)
		throws Exception {
		if (expr == null) {
			throw new Exception("Syntax is not supported");
		}

		if (expr instanceof Expression2) {
			return buildFunction((Expression2) expr, parent, allowAggregator);
		} else if ((expr instanceof AbstractHandler)) {
			return buildCondition((AbstractHandler) expr, parent, join, allowAggregator);
		} else if (expr instanceof Literal) {
			return new LiteralNode((Literal) expr, parent);
		} else if (expr instanceof ParameterMarker) {
			
		} else if ((expr instanceof SubqueryExpression) &&
			(((SubqueryExpression) expr).getQuery() instanceof SelectStatement)) {
			return new SubqueryNode((SubqueryExpression) expr, parent, this.context, this.getFunctionRegistry());
		} else if (expr instanceof ValueList) {
			return buildInList((ValueList) expr, parent, join, allowAggregator);
		}

		throw new Exception("Expression is not supported: " + expr.toString());
	}

	/**
	 * An IN list becomes a Parameter named "IN" with one child per value. An empty list gives a
	 * node with no children.
	 */
	private ExprNode buildInList(ValueList param, ColumnExpr parent, JoinSpec join, boolean allowAggregator)
		throws Exception {
		ColumnList<Identifier> rows = param.getValues();
		ExprNode node = new Parameter("IN", parent);
		for (Identifier expr : rows) {
			node.addChild(null, buildExpression(expr, node,
				join, allowAggregator));
		}
		return node;
	}
	
	/**
	 * Children come before the node itself, so columns are listed in post-order. A null expression
	 * gives an empty list.
	 */
	private ArrayList<ColumnKey> gatherColumns(ColumnExpr expr) {
		ArrayList<ColumnKey> columns = new ArrayList<ColumnKey>();
		if (expr == null) {
			return columns;
		}
		if (expr.getChildren() != null) {
			for (ExprNode col : expr.getChildren()) {
				columns.addAll(gatherColumns(col));
			}
		}
		if (expr instanceof ColumnKey) {
			columns.add((ColumnKey) expr);
		}
		return columns;
	}
	
	@Override
	protected ArrayList<TableRef> resolveSelectColumns(QueryPlan plan) throws Exception {
		//collect the tables and resolve the columns of every clause
		AbstractResource resource = getResource();
		Checks.require(resource instanceof SelectStatement);
		ArrayList<TableRef> resources = new ArrayList<TableRef>();
		SelectStatement select = (SelectStatement)resource;
		
		//get the root table
		TableRef root = resource.getRoot();
		Checks.require(root != null);
		
		//deal with table joins
		ColumnList filters = select.getTables();
		// Example: FROM t1, t2, t3 becomes t1 INNER JOIN t2 INNER JOIN t3 ON the WHERE condition.
		// New TableRefs are built and the entries of filters are left unchanged.
		if (root.getJoin() == null && filters.size() > 1) {//treat comma-join as inner join
			TableRef tableRef = (TableRef) filters.get(filters.size() - 1);
			AbstractHandler lastHandler = resource.getSource();
			//reform those comma-join like t1, t2, t3, t4 to force it to nested inner joins
			for (int i = filters.size() - 2; i >= 0; i--) {
				JoinSpec last = new JoinSpec(JoinType.INNER, tableRef, lastHandler);
				TableRef oldRef = (TableRef) filters.get(i);
				tableRef = new TableRef(oldRef.getProjectId(), oldRef.getDatasetId(),
					oldRef.getName(), oldRef.getAlias(), last);
				lastHandler = null;
			}

			root = tableRef;
		}
		
		resources.add(root);
		// Each ON condition is resolved right after its table is added, so its unqualified names
		// see only the tables joined so far. Aggregates are not allowed there.
		JoinSpec join = root.getJoin();
		while (join != null) {
			TableRef tableRef = join.getTable();
			resources.add(tableRef);
			addExpressionColumns(join.getCondition(), resources, join, false);
			join = tableRef.getJoin();
		}

		//get fields
		addClauseColumns(resource.getFields(), resources);

		//add where columns, aggregator is not allowed
		whereNode = addExpressionColumns(resource.getSource(), resources, null, false);

		//add group by + order columns
		resolveGroupAndOrder(select.getGroupBy(), select.getOrderBy(), resources);

		//add having columns
		addExpressionColumns(select.getHaving(), resources, null, true);
		return resources;
	}

	private void addClauseColumns(ColumnList<ColumnMapping> fields, ArrayList<TableRef> resources)
		throws Exception {
		for (Expression2 expr : fields) {
			ColumnExpr parent = buildExpression(expr, null, null, false);
			ArrayList<ColumnKey> columns = gatherColumns(parent);
			for (ColumnKey column : columns) {
				resolveColumn(column, resources);
			}
		}
	}

	/**
	 * ORDER BY is resolved before GROUP BY. When both are present, each non-literal ORDER BY
	 * column must match a GROUP BY column, and ORDER BY entries are then taken out of the index.
	 */
	private void resolveGroupAndOrder(ColumnList<Identifier> groupItems, ColumnList<OrderItem> orderItems,
		ArrayList<TableRef> resources) throws Exception {
		if ((groupItems == null || groupItems.size() == 0)
			&& (orderItems == null || orderItems.size() == 0)) {
			return;
		}

		ArrayList<ColumnKey> orderNodes = null;
		if (orderItems != null && orderItems.size() > 0) {
			GroupingNode order = new GroupingNode(groupItems, orderItems);
			for (OrderItem orderClause : orderItems) {
				Identifier orderKey = orderClause.getExpression();
				order.addChild(null, buildExpression(orderKey, order, null, false));
			}

			ArrayList<ColumnKey> columns = gatherColumns(order);
			for (ColumnKey column : columns) {
				resolveColumn(column, resources);
			}
			// Gathered again because registration replaces each column in its parent with the copy
			// held by the index. removeEntry below needs those copies.
			orderNodes = gatherColumns(order);
		}

		ArrayList<ColumnKey> group = null;
		GroupingNode parent = null;
		if (groupItems != null && groupItems.size() > 0) {
			parent = new GroupingNode(groupItems, orderItems);
			for (Identifier groupClause : groupItems) {
				parent.addChild(null, buildExpression(groupClause, parent, null, false));
			}
			ArrayList<ColumnKey> columns = gatherColumns(parent);
			for (ColumnKey column : columns) {
				resolveColumn(column, resources);
			}
			group = gatherColumns(parent);
		}

		//check whether order-by columns are contained in group-by columns
		if (group != null && orderNodes != null) {
			for (ColumnKey o : orderNodes) {
				if (o.isLiteral()) {//literal columns
					continue;
				}

				boolean flag = false;
				for (ColumnKey g : group) {
					if (flag = o.matches(g)) {
						break;
					}
				}

				if (!flag) {
					throw new Exception("Column " + o.getTableName() + "." + o.getColumnName() +
						" is invalid in the ORDER BY clause because it is not contained in " +
						"the GROUP BY clause");
				}
			}
			
			//substitute the order-by entries by their group-by matches and remove them from the index
			for (int i = orderNodes.size() - 1; i >= 0; i--) {
				ColumnKey o = orderNodes.get(i);
				for (int j = 0; j < group.size(); j++) {
					ColumnKey g = group.get(j);
					//substitution
					if (o.matches(g)) {
						parent.substitute(g);
						break;
					}
				}

				columnIndex.removeEntry(o);//remove the entry from column index
			}
		}
	}

	/**
	 * A null clause does nothing and gives null. The built tree, whose columns are gathered and
	 * resolved here, is returned.
	 */
	private ExprNode addExpressionColumns(AbstractHandler ex, ArrayList<TableRef> resources, JoinSpec join, boolean allowAggregator)
		throws Exception {
		if (ex == null) {
			return null;
		}
		ExprNode node = buildExpression(ex, null, join, allowAggregator);
		ArrayList<ColumnKey> columns = gatherColumns(node);
		for (ColumnKey column : columns) {
			resolveColumn(column, resources);
		}
		return node;
	}

	/**
	 * The inner visitor's index is the source and this level's index the destination, so inner
	 * stars expand to this level's columns. The inner visitor must be a ClauseResolver.
	 */
	@Override
	protected void resolveLevel(int level, QueryPlan plan) throws Exception {
		//child can be null
		ColumnIndex child = (getInnerVisitor() == null) ? null : ((ClauseResolver)getInnerVisitor()).columnIndex;
		ColumnIndex parent = columnIndex;
		bindStarColumns(child, parent, level);
		TreeMap<String, ColumnGroup> groups = getColumnGroups();
		validateGroups(groups);
		// buildGroups caches its map, so this call returns the same map that was just validated.
		plan.setColumnGroups(getColumnGroups());
	}

	/**
	 * Throws for a * that is generated or a star alias, and for a positional * whose outermost
	 * positional clause does not allow it.
	 */
	private void validateGroups(TreeMap<String, ColumnGroup> groups)
		throws Exception {
		for (ColumnGroup group : groups.values()) {
			boolean mulColumns = false;
			List<ColumnKey> starAlias = new ArrayList<ColumnKey>();
			List<ColumnKey> tables = new ArrayList<ColumnKey>();
			for (ColumnKey column : group.getColumns()) {
				mulColumns = mulColumns || column.isPositional();

				if (StringUtil.equalsIgnoreCase(column.getName(), "*")) {
					if (column.isGenerated() || column.isStarAlias()) {
						throwClauseMisplaced(column);
					}
					if (column.isPositional()) {//the root clause must allow *
						ColumnExpr ex = column;
						while (ex.getParent() != null) {
							ex = ex.getParent();
						}
						if (ex.isPositional() && !((PositionalColumn) ex).allowsStar()) {
							throwClauseMisplaced(column);
						}
					}
				}

				ColumnExpr top = column;
				while (top.getParent() != null) {
					top = top.getParent();
				}
				if (column.isStarAlias()) {
					starAlias.add(column);
				} else {
					if (!column.isPositional() && top != whereNode) {
						if ((!column.isGenerated() || column.isReferenced()) && !column.isLiteral()) {
							tables.add(column);
						}
					}
				}
			}

			if (!(mulColumns || starAlias.size() > 0)) {
				continue;
			}
			for (ColumnKey column : tables) {
				boolean flag = false;
				for (ColumnKey node : starAlias) {
					if (column.matches(node)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					throwNotInGroupBy(column.getName(), column.getTableName(), "select", null);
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
		public void addColumn(ColumnKey node) {
			this.add(node);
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
		private int getPosition(int index, ExprNode expr) {
			boolean constantColumn = (expr != null) &&
				(expr.isGenerated() || expr.isStarAlias() || expr.isComputed());
			int position = constantColumn ?
				Integer.MAX_VALUE : index;
			if (position < 0) {
				this.defaultPosition += 10000;
				position = this.defaultPosition;
			}
			return position;
		}

		/**
		 * A null table name gives a key such as "null.X", following Java string concatenation.
		 */
		private String getKey(String name, String table) {
			return table + "." + name;
		}

		/**
		 * Columns with the same key share one bucket. The member stored is a copy, not column.
		 */
		public void addEntry(int level, int index, ColumnKey column) throws Exception {
			String key = getKey(column.getColumnName(), column.getTableName());
			ColumnBucket bucket = null;
			if (this.containsKey(key)) {
				bucket = this.get(key);
			} else {//create the bucket
				bucket = new ColumnBucket();
				this.put(key, bucket);
			}
			bucket.addMember(level, getPosition(index, column), column);
		}

		/**
		 * The column's own bucket must be set. The key is rebuilt from its current names, and an
		 * emptied bucket drops its key.
		 */
		public void removeEntry(ColumnKey column) {
			ColumnBucket bucket = column.getBucket();
			String key = getKey(column.getColumnName(), column.getTableName());
			
			Checks.requireWithMessage(bucket != null, "Associated node is not assigned");
			bucket.getMembers().remove(column);
			if (bucket.getMembers().size() == 0) {
				this.remove(key);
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

			TreeMap<String, ColumnGroup> groups = new TreeMap<String, ColumnGroup>(new KeyComparator());
			for (ColumnBucket bucket : this.values()) {
				//group the columns by their table
				for (ColumnKey column : bucket.getMembers()) {
					String ex = column.getTable().getFullName();
					ColumnGroup g = null;
					if (groups.containsKey(ex)) {
						g = groups.get(ex);
					} else {
						g = new NodeGroup();
						groups.put(ex, g);
					}
					g.addColumn(column);
				}
			}
			this.cache = groups;
			return groups;
		}
		
		public class ColumnBucket {
			private ArrayList<ColumnKey> members = new ArrayList<ColumnKey>();

			/**
			 * The copy takes the original's place in its parent, so the expression tree points at
			 * the registered member.
			 */
			public void addMember(int level, int index, ColumnKey column) throws Exception {
				Checks.require(column != null);
				
				ColumnExpr parent = column.getParent();
				ColumnKey dest = column.copyTo(level, this);
				dest.setIndex(index);
				//parent can be null
				if (parent != null) {
					parent.replaceChild(column, dest);
				}
				this.members.add(dest);
			}

			/**
			 * Generated members are not counted, so two visible columns under one key return true.
			 */
			public boolean hasMultipleVisible() {
				int c = 0;
				for (ColumnKey node : this.members) {
					if (node.isGenerated()) {
						continue;
					}
					c += 1;
				}
				return (c > 1);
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
