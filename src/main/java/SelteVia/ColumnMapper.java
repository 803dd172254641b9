/*
 * Builds, binds and exposes the column list of a query plan. getColumns lazily gathers the column
 * keys from the groups passed to setColumnGroups and climbs each to its topmost ancestor. A root
 * ancestor becomes the header rows; the rest are sorted by position and cached. bind resolves
 * those columns against one table's attributes, expanding a "*" into one key per attribute, and
 * buildResult publishes the merged keys to the result context. openCursor must run before
 * describe, getParameters and getStatistics, and setColumnGroups before the first getColumns.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ColumnMapper implements QueryPlan {

	/**
	 * Used only as the dummy value in getColumns' map, which serves as a set of distinct top-level
	 * columns.
	 */
	private static Object lock = new Object();

	private boolean dirty = false;
	private TreeMap<String, ColumnGroup> columnsByName;
	/**
	 * Null until the first getColumns call, which fills it; after that the same list is returned
	 * and edited in place by bind.
	 */
	private List<ColumnExpr> rows;
	/**
	 * Counts the rows that are not hidden, skipped or excluded; bind adds the extra entries
	 * produced by a wildcard expansion.
	 */
	private int rowCount = 0;
	private List<ColumnExpr> headerRows = new ArrayList<ColumnExpr>();
	private ResultContext result = new ResultContext();

	/**
	 * Gathers every column key under each row, then appends keys from the first header row that
	 * match no row key by sameAs; rows yielding A, B and a header yielding B, C give A, B, C.
	 */
	private void buildResult() {
		ArrayList<ColumnKey> all = new ArrayList<ColumnKey>();
		ArrayList<ColumnKey> header = new ArrayList<ColumnKey>();
		boolean found = false;

		for (ColumnExpr expr : rows) {
			all.addAll(collectColumnKeys(expr));
		}

		// only the first header row contributes
		for (ColumnExpr expr : headerRows) {
			header.addAll(collectColumnKeys(expr));
			break;
		}

		for (ColumnKey col : header) {
			found = false;
			for (ColumnKey cmp : all) {
				if (cmp.sameAs(col)) {
					found = true;
					break;
				}
			}

			if (!found) {
				all.add(col);
			}
		}

		result.setColumns(all);
	}

	/**
	 * Depth-first walk that keeps positional columns whole, even when they have children, and
	 * keeps any node without children as a leaf.
	 */
	private List<ColumnExpr> flattenLeaves(List<ExprNode> nodes) {
		ArrayList<ColumnExpr> leaves = new ArrayList<ColumnExpr>();
		List<ExprNode> children;

		for (ExprNode node : nodes) {
			if (node instanceof PositionalColumn) {
				leaves.add(node);
				continue;
			}

			children = node.getChildren();
			if (children == null || children.size() == 0) {
				leaves.add(node);
				continue;
			}

			leaves.addAll(flattenLeaves(children));
		}

		return leaves;
	}

	/**
	 * Binds children first, attaching any wildcard expansion a child returns to that child through
	 * bindChild. Returns the expanded keys only for a wildcard of this table, otherwise null.
	 */
	private List<ColumnKey> bindColumns(AttributeType[] attribs, ColumnExpr expr, TableRef table, int offset)
			throws Exception {
		List<ExprNode> kids = expr.getChildren();
		List<ColumnKey> refs = null;
		List<ColumnKey> bound = null;

		if (kids != null) {
			for (ExprNode kid : kids) {
				bound = bindColumns(attribs, kid, table, offset);
				if (bound != null) {
					for (ColumnKey ref : bound) {
						expr.bindChild(kid, ref);
					}

					bound = null;
				}
			}
		}

		if (expr instanceof ColumnKey) {
			ColumnKey key = (ColumnKey) expr;
			// A key naming another table is left unbound, and the null return leaves it in place
			// in the caller.
			if (!Comparator2.textEquals(key.getTableRef().getName(), table.getName())) {
				return null;
			}

			boolean match = false;
			int pos = offset;

			// a wildcard expands to one column per attribute
			if (Comparator2.textEquals(key.getColumnName(), "*")) {
				refs = new ArrayList<ColumnKey>();
				match = true;
			}

			ColumnKey ref = null;
			for (AttributeType attrib : attribs) {
				// The bound position is the table's offset plus the attribute's own offset, e.g.
				// 10 + 3 = 13.
				pos = offset + attrib.getOffset();

				if (refs != null) {
					ref = key.derive(key.getSource(), key.getAlias());
					refs.add(ref);
					ref.bind(pos, attrib);
					continue;
				}

				if (Comparator2.textEquals(key.getColumnName(), attrib.getName())) {
					key.bind(pos, attrib);
					match = true;
					break;
				}
			}

			// A wildcard always counts as matched, so it never throws even for a table with no
			// attributes.
			if (!match && !key.isOptional()) {
				throw new Exception("Column '" + expr.getExpression() + "' is not recognized");
			}
		}

		return refs;
	}

	@Override
	public void setDirty(boolean value) {
		this.dirty = value;
	}

	@Override
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public void setColumnGroups(TreeMap<String, ColumnGroup> map) {
		this.columnsByName = map;
	}

	/**
	 * Iterates over a copy so rows can be spliced while pos tracks the matching index in rows.
	 * With rows [a, t.*, b] and three attributes, t.* at index 1 becomes three keys at indexes 1
	 * to 3, rowCount grows by 2 and pos moves to 4 for b.
	 */
	@Override
	public void bind(TableRef table, AttributeType[] attribs, int offset) throws Exception {
		List<ColumnExpr> cols = new ArrayList<ColumnExpr>();
		cols.addAll(getColumns());

		List<ColumnKey> added = null;
		int pos = 0;

		for (ColumnExpr expr : cols) {
			added = bindColumns(attribs, expr, table, offset);
			// An empty expansion leaves the wildcard itself in place.
			if (added == null || added.size() <= 0) {
				pos++;
				continue;
			}

			// replace the expression with its expanded columns
			rows.remove(pos);
			int insPos = pos;
			for (ColumnKey ref : added) {
				rows.add(insPos++, ref);
			}

			rowCount += added.size() - 1;
			pos += added.size() - 1;
			pos++;
		}

		// Only the first header row, the root, is bound.
		for (ColumnExpr h : headerRows) {
			bindColumns(attribs, h, table, offset);
			break;
		}

		buildResult();
	}

	@Override
	public void setParameters(List<ParameterItem> params) {
		result.setParameters(params);
	}

	/**
	 * getColumns is called so the result context holds built columns before it is returned.
	 */
	@Override
	public EvalContext getContext() {
		getColumns();
		return result;
	}

	/**
	 * Post-order: keys inside children come before the node itself.
	 */
	private List<ColumnKey> collectColumnKeys(ColumnExpr expr) {
		List<ColumnKey> list = new ArrayList<ColumnKey>();
		List<ExprNode> kids = expr.getChildren();

		if (kids != null) {
			for (ExprNode kid : kids) {
				list.addAll(collectColumnKeys(kid));
			}
		}

		if (expr instanceof ColumnKey) {
			list.add((ColumnKey) expr);
		}

		return list;
	}

	@Override
	public List<ColumnExpr> getColumns() {
		if (rows != null) {
			return rows;
		}

		ColumnExpr key;
		ColumnExpr root = null;

		HashMap<ColumnExpr, Object> leaves = new HashMap<ColumnExpr, Object>();
		for (ColumnGroup item : columnsByName.values()) {
			Iterator<?> refs = item.getColumns().iterator();
			while (refs.hasNext()) {
				key = (ColumnKey) refs.next();

				while (key.getParent() != null) {
					key = key.getParent();
				}

				if (key.isRoot()) {
					root = key;
				} else if (!leaves.containsKey(key)) {
					leaves.put(key, lock);
				}
			}
		}

		// The header list is the root followed by its flattened leaves.
		if (root != null) {
			headerRows = flattenLeaves(root.getChildren());
			headerRows.add(0, root);
		}

		ArrayList<ColumnExpr> list = new ArrayList<ColumnExpr>();
		for (ColumnExpr expr : leaves.keySet()) {
			list.add(expr);
		}

		// The map gives no useful order, so rows are sorted by position.
		Collections.sort(list, new ByPosition());

		rowCount = 0;
		for (ColumnExpr expr : list) {
			if (expr.isHidden() || expr.isSkipped() || expr.isExcluded()) {
				continue;
			}

			rowCount++;
		}

		rows = list;
		buildResult();

		return rows;
	}

	@Override
	public int getColumnCount() {
		return rowCount;
	}

	@Override
	public List<ColumnExpr> getHeaderColumns() {
		return headerRows;
	}

	/**
	 * Tables stored per position; getTables returns null for a position never set.
	 */
	private HashMap<Integer, List<TableRef>> groupedRows = new HashMap<Integer, List<TableRef>>();

	@Override
	public List<TableRef> getTables(int pos) {
		return groupedRows.get(pos);
	}

	@Override
	public void setTables(int pos, List<TableRef> tables) {
		if (groupedRows == null) {
			groupedRows = new HashMap<Integer, List<TableRef>>();
		}

		groupedRows.put(pos, tables);
	}

	/**
	 * Created once by openCursor; the three methods below dereference it directly.
	 */
	private RowCursor cursor;

	@Override
	public void openCursor(int offset, int length) throws Exception {
		// Later calls keep the first cursor, whose tables map and column list are the plan's own.
		if (cursor == null) {
			cursor = new RowCursor(groupedRows, getColumns(), offset, length);
		}
	}

	@Override
	public String describe(TableRef table) throws Exception {
		return cursor.describe(table);
	}

	@Override
	public List<ParameterItem> getParameters(TableRef table) {
		return cursor.getParameters(table);
	}

	@Override
	public TreeMap<ColumnKey, Statistic> getStatistics(TableRef table, int idx) throws Exception {
		return cursor.getStatistics(table, idx);
	}

	/**
	 * Orders columns by ascending position.
	 */
	public class ByPosition implements Comparator<ColumnExpr> {
		@Override
		public int compare(ColumnExpr r1, ColumnExpr r2) {
			return r1.getPosition() - r2.getPosition();
		}
	}

	/**
	 * The plan's cursor over its tables (by position) and columns: what each table is asked for
	 * and the statistics of its columns.
	 */
	public static class RowCursor {
		private final java.util.Map<Integer, List<TableRef>> tables;
		private final List<ColumnExpr> columns;

		public RowCursor(java.util.Map<Integer, List<TableRef>> tables, List<ColumnExpr> columns, int offset, int length) {
			this.tables = tables;
			this.columns = columns;
		}

		/**
		 * Gathers the table's keys from every column, children before parents.
		 */
		private List<ColumnKey> columnsOf(TableRef table) {
			List<ColumnKey> keys = new ArrayList<ColumnKey>();
			for (ColumnExpr expr : columns)
				collect(expr, table, keys);
			return keys;
		}

		private void collect(ColumnExpr expr, TableRef table, List<ColumnKey> keys) {
			if (expr.getChildren() != null)
				for (ExprNode child : expr.getChildren())
					collect(child, table, keys);
			// Keys without a table are skipped; the table is matched by name.
			if (expr instanceof ColumnKey && ((ColumnKey) expr).getTable() != null
					&& Comparator2.textEquals(((ColumnKey) expr).getTable().getName(), table.getName()))
				keys.add((ColumnKey) expr);
		}

		/** The columns the table is asked for, as "[name], [name] AS [table]". */
		public String describe(TableRef table) throws Exception {
			StringBuilder text = new StringBuilder();
			for (ColumnKey key : columnsOf(table))
				text.append(text.length() == 0 ? "" : ", ").append(key.evaluate());
			return text.toString();
		}

		/** The parameters the table's columns take their values from. */
		public List<ParameterItem> getParameters(TableRef table) {
			// Each placeholder key yields a parameter named by the text of its literal source,
			// with the key's data type.
			List<ParameterItem> params = new ArrayList<ParameterItem>();
			for (ColumnKey key : columnsOf(table))
				if (key.isPlaceholder())
					params.add(new QueryParameter(((Literal) key.getSource()).getText(), key.getDataType(), null));
			return params;
		}

		/** One statistic per column of the table, by column. */
		public TreeMap<ColumnKey, Statistic> getStatistics(TableRef table, int offset) {
			// Keys are ordered by name, so two keys with the same name share one entry, kept under
			// the first key.
			TreeMap<ColumnKey, Statistic> statistics = new TreeMap<ColumnKey, Statistic>(
					(a, b) -> new KeyComparator().compare(a.getName(), b.getName()));
			for (ColumnKey key : columnsOf(table))
				statistics.put(key, new Statistic());
			return statistics;
		}
	}
}
