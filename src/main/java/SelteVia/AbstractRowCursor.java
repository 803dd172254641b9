/*
 * Base cursor that turns rows read from a subclass-owned state into query results, either as a
 * filtered, projected scan (join type NONE) or as the inner side of a nested-loop join against
 * parameter rows from the outer side. open must come first: it opens the state, registers this
 * table's columns with the plan at the given offset, opens any child cursor after them, and takes
 * the filters, split index and key columns from the plan. fetchNext and fetchAll then fill one
 * results list, which fetchAll clears on every call and which passes through the child when one is
 * set. Matched and unmatched rows are tracked by hash code, so getAllRows can add null-padded rows
 * for LEFT, RIGHT and FULL joins. hasMoreRows can replace reads from the state with a spill buffer
 * that is loaded in chunks.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * C is the context handed to openState; T is the per-open state that the abstract methods read,
 * rewind and release.
 */
public abstract class AbstractRowCursor<C, T> implements Cursor, RowSource
{
	private TableRef tableRef;
	/**
	 * Set by bindColumns when positional or parameter left columns exist; it lifts the batch cap
	 * in isFull and makes fetchAll append getAllRows.
	 */
	private boolean fetchAll;// if we need to fetch all the rows
	private int fetchLimit;
	/**
	 * Batch cap on results checked by isFull; the constructor asserts it is at least 10.
	 */
	private int maxSize;
	
	private JoinType joinType;
	/**
	 * The first join-condition filter from the plan whose table name equals this table's alias;
	 * joined rows must evaluate it to TRUE.
	 */
	private ColumnExpr matchFilter;
	private T state;
	/**
	 * leftColumns are the plan's filters: the first startIndex of them are output columns and the
	 * rest are tests. rightColumns are the key columns after the first, numbered from startIndex
	 * on.
	 */
	private List<ColumnExpr> leftColumns, rightColumns = new ArrayList<ColumnExpr>();
	/**
	 * offset is where this table's columns start in a joined row; startIndex is the plan's split
	 * index, -1 before open; oidCount is the number of this table's columns, used for null
	 * padding.
	 */
	private int offset, startIndex = -1, oidCount;
	/**
	 * Groups output tuples by their parameter value; exists only when bindColumns finds positional
	 * or parameter columns.
	 */
	private RowSet pending;
	/**
	 * Parameter rows that matched nothing, keyed by hash code; created for LEFT and FULL joins.
	 */
	private RowMap unmatchedRows;

	private List<Row> results = new ArrayList<Row>();
	/**
	 * Hash-code sets, with LOCK as the value: leftMatched holds this table's matched rows (RIGHT,
	 * FULL) and rightMatched the matched parameter rows (LEFT, FULL).
	 */
	private HashMap<Integer, Object> rightMatched, leftMatched;
	
	private boolean firstPass;
	private ColumnExpr singleKey;
	/**
	 * Rows still allowed out; isDone is true at 0, and it stays near Integer.MAX_VALUE unless
	 * fetchNext seeds it from minLimit.
	 */
	private int remaining = Integer.MAX_VALUE, groupSize;
	/**
	 * True only for a NONE join whose child is bufferable; then fetchAll loops over spill-buffer
	 * refills.
	 */
	private boolean hasChild = false;
	private Cursor child;
	private ColumnDefinition[] cachedOids;
	/**
	 * When set, restart and nextRow read from this buffer instead of the state.
	 */
	private SpillBuffer buffer;
	private C context;
	/**
	 * Handed to plan.setLimits in open; minLimit also seeds remaining on a first pass.
	 */
	private int minLimit, maxLimit;
	/**
	 * Plan statistics for this table, given to each new SpillBuffer.
	 */
	private TreeMap<ColumnKey, Statistic> rowCounts;

	/**
	 * Only stores settings; the state is opened later by open. The assertion rejects a maxSize
	 * below 10.
	 */
	protected AbstractRowCursor(C context, boolean delayed, int maxSize, int fetchLimit, int minLimit, int maxLimit, TableRef tableRef, int groupSize, JoinType joinType)
	{
		this.context = context;
		this.fetchLimit = fetchLimit;
		this.maxSize = maxSize;
		this.fetchAll = false;
		this.groupSize = groupSize;
		this.tableRef = tableRef;
		this.joinType = joinType;
		this.maxLimit = maxLimit;
		this.minLimit = minLimit;
		Assert.isTrue(this.maxSize >= 10);
	}

	/**
	 * Opens the per-table state for the plan; open asserts the result is non-null.
	 */
	protected abstract T openState(C context, QueryPlan plan, TableRef tableRef) throws Exception;

	/**
	 * Returns this table's column definitions; their count becomes oidCount.
	 */
	protected abstract ColumnDefinition[] createColumns(T state, EvalContext evalContext) throws Exception;

	/**
	 * Rewinds the state so the next readRow starts from the first row; used by restart when no
	 * buffer is set.
	 */
	protected abstract void rewindState(T state) throws Exception;

	/**
	 * Fills the template tuple with the next row or returns null at the end; nextRow supplies a
	 * fresh tuple with the next id.
	 */
	protected abstract Row readRow(T state, Row template) throws Exception;

	protected abstract void releaseState(T state) throws Exception;

	/**
	 * Pushes a filter down to the open state; setFilter calls it.
	 */
	protected abstract void applyFilterTo(T state, Visitor2 filter);
	
	// ///////////////////////////////////////////////////////////Row loop cursor
	// implementing////////////////////////

	private boolean isDone() {
		return (remaining == 0);
	}

	/**
	 * While pending exists, only emitted group rows (buffered true) count, so a row routed into a
	 * group uses up the limit once. remaining never drops below 0.
	 */
	private void consume(boolean buffered) {
		if (pending != null) {
			if (!buffered) {
				return;
			}
		}
		if (remaining > 0) {
			remaining--;
		}
	}

	private boolean isFull() {
		// With fetchAll the bound is Integer.MAX_VALUE, which a list size never reaches, so the
		// batch is not cut.
		return (getResults().size() >= (fetchAll ? Integer.MAX_VALUE : maxSize));
	}

	/**
	 * NONE wraps the single row, or returns null at the end. A join drains every remaining row for
	 * param. For example, with rows A and B where only P+B passes matchFilter, it returns [P+B],
	 * records B and P as matched, and records P as unmatched only if nothing passed.
	 */
	private List<Row> collectRows(Row param, Row row) throws Exception {
		if (!joinType.equals(JoinType.NONE))
			Assert.isTrue((param != null));

		if (joinType.equals(JoinType.NONE)) {
			if (row == null)
				return null;

			List<Row> result = new ArrayList<Row>();
			result.add(row);
			return result;
		} else {
			List<Row> collection = new ArrayList<Row>();

			while (row != null) {
				Row joined = buildRow(param, row);

				boolean ok = true;
				if (matchFilter != null) {
					ok = matchFilter.evaluate(joined).equals(BoolValue.TRUE);
				}

				if (ok) {
					collection.add(joined);
					recordMatch(param, row);
				}
				row = nextRow();
			}

			if (collection.size() == 0) {
				recordUnmatched(param);
			}

			return collection;
		}
	}

	/**
	 * Copies param and appends this table's values; with no row it appends oidCount nulls, so
	 * oidCount 3 gives P, NULL, NULL, NULL.
	 */
	private Row buildRow(Row param, Row row) throws Exception {
		Row newRow = param.copy();

		if (row == null) {
			for (int i = 0; i < oidCount; i++) {
				newRow.append(NullValue.INSTANCE);
			}
		} else {
			for (Value v : row) {
				newRow.append(v);
			}
		}
		return newRow;
	}

	/**
	 * Without a buffer it rewinds the state and resets the ids, so the next row read gets id 1.
	 */
	private void restart(Row param) throws Exception {
		try {
			if (buffer != null) {
				buffer.restart(param);
			} else {
				rewindState(state);
				// idCounter belongs to this cursor, so this resets only its own ids.
				idCounter = 0;
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	private Row nextRow() throws Exception {
		try {
			if (buffer != null) {
				return buffer.next();
			}

			Tuple row = new Tuple(++idCounter);
			return readRow(state, row);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Reads one row (NONE) or all rows for param (join), then lets the child expand them. For NONE
	 * it returns null at the end; for a join it returns an empty list when nothing matched.
	 */
	private List<Row> fetchRows(Row param, boolean rewind) throws Exception {
		if (rewind) {
			restart(param);
		}

		Row row = nextRow();
		List<Row> rowSet = collectRows(param, row);

		if (rowSet == null || rowSet.size() == 0) {
			return rowSet;
		}

		List<Row> filtered = new ArrayList<Row>();

		filtered.addAll(((child == null) ? rowSet : child.fetchAll(rowSet)));

		return filtered;
	}

	/**
	 * Tests leftColumns from the last index down to startIndex and projects the rest. For example,
	 * with 5 left columns and startIndex 2 it tests 4, 3 and 2, then outputs columns 0 and 1
	 * followed by every right column. Join conditions are skipped, a parameter column supplies the
	 * group key, and every other column must be TRUE.
	 */
	private List<Row> applyFilters(List<Row> rowSet) throws Exception {
		if (leftColumns.size() == 0) {
			return rowSet;
		}

		List<Row> filtered = new ArrayList<Row>();
		for (Row row : rowSet) {
			if (isDone())
				break;

			Parameter param = null;
			boolean ok = true;

			for (int i = leftColumns.size() - 1; (i >= startIndex) && ok; i--) {
				ColumnExpr expr = leftColumns.get(i);
				if (expr.isJoinCondition()) {
					continue;
				}

				Value v = expr.evaluate(row);
				if (expr.isParameter() || expr.isParameterList()) {
					param = (Parameter) v;
					continue;
				}

				Assert.isTrue(BoolValue.class.isAssignableFrom(v.getClass()));
				ok = v.equals(BoolValue.TRUE);
			}

			if (!ok)
				continue;

			// Keeps the source row's id; the tuple is registered in pending under its parameter
			// before its columns are appended.
			Tuple out = new Tuple(row.getId());

			if (pending != null) {
				pending.add(param, out);
			}

			copyColumns(row, out, leftColumns, startIndex, 0, param);
			copyColumns(row, out, rightColumns, rightColumns.size(), startIndex, param);

			filtered.add(out);
			// Counts nothing while pending exists; those rows count in emitBuffered.
			consume(false);
		}

		return filtered;
	}

	/**
	 * Positional columns are first pointed at the group pending holds for param, at position i +
	 * offset, so evaluate reads from that group.
	 */
	private void copyColumns(Row row, Tuple out, List<ColumnExpr> columns, int count, int offset, Parameter param) throws Exception {
		for (int i = 0; i < count; i++) {
			ColumnExpr expr = columns.get(i);
			if (expr.isPositional()) {
				((PositionalColumn) expr).assign(pending.lookup(param), i + offset);
			}
			out.append(expr.evaluate(row));
		}
	}

	@Override
	public List<Row> fetchAll(List<Row> parameters) throws Exception {
		List<Row> row;
		this.results.clear();

		if (isDone())
			return getResults();

		if (joinType.equals(JoinType.NONE)) {
			// The first read rewinds only on a first pass, or as hasMoreRows reports when the
			// child is bufferable.
			boolean r = firstPass;
			if (hasChild) {
				r = hasMoreRows(firstPass);
			}
			while (true) {
				row = fetchRows(null, r);

				while (row != null) {
					getResults().addAll(applyFilters(row));

					if (isDone()) {
						break;
					}

					// With a bufferable child the batch cap is not applied here; the outer loop
					// checks isFull after each refill.
					if (hasChild || !isFull()) {
						row = fetchRows(null, false);
					} else {
						row = null;
					}
				}
				// After the first round every read starts with restart, which replays the refilled
				// spill buffer when one is set.
				r = true;

				if (!hasChild) {
					break;
				}
				if (isFull()) {
					break;
				}
				if (isDone()) {
					break;
				}
				if (!hasMoreRows(false)) {
					break;
				}
			}

			// An empty batch, or full-fetch mode, also takes the null-padded unmatched rows.
			if (getResults().size() == 0 || fetchAll) {
				getResults().addAll(applyFilters(getAllRows()));
			}

			emitBuffered();

			return getResults();
		} else {
			// Each parameter row restarts this table and scans it fully, so n parameters cost n
			// full reads.
			for (Row param : parameters) {
				getResults().addAll(fetchRows(param, true));
			}
			return getResults();
		}
	}

	@Override
	public List<Row> getAllRows() throws Exception {
		List<Row> result = new ArrayList<Row>();

		result.addAll(emitRightUnmatched());

		result.addAll(emitLeftUnmatched());

		if (child != null) {
			List<Row> out = new ArrayList<Row>();

			// Computed once before the loop; the do body runs at least once even when it is false.
			boolean ok = isOuterJoin() && child.hasMoreRows(true);
			do {
				out.addAll(child.fetchAll(result));
			} while (ok && child.hasMoreRows(false));
			out.addAll(child.getAllRows());
			result = out;
		}

		return result;
	}

	/**
	 * Prepares the left columns; any positional or parameter column switches on full fetch with
	 * pending groups. Right columns get consecutive indexes from startIndex, so startIndex 2 with
	 * two right columns gives indexes 2 and 3.
	 */
	private void bindColumns(EvalContext evalContext) throws Exception {
		int colCount = 0;
		int paramCount = 0;
		for (ColumnExpr expr : leftColumns) {
			expr.prepare(evalContext);
			if (expr.isPositional()) {
				colCount++;
			}
			if (expr.isParameter() || expr.isParameterList()) {
				paramCount++;
				continue;
			}
		}

		if (colCount > 0 || paramCount > 0) {
			fetchAll = true;
			pending = new RowSet();
		}

		int pos = startIndex;
		for (ColumnExpr expr : rightColumns) {
			expr.setIndex(pos++);
			expr.prepare(evalContext);
		}
	}

	/**
	 * NONE, INNER and other types keep all three maps null, so recordMatch, recordUnmatched and
	 * the emit methods do nothing.
	 */
	private void initJoinMaps() {
		if (!joinType.equals(JoinType.RIGHT) && !joinType.equals(JoinType.LEFT) && !joinType.equals(JoinType.FULL))
			return;

		if (!joinType.equals(JoinType.LEFT)) {
			leftMatched = new HashMap<Integer, Object>();
		}

		if (!joinType.equals(JoinType.RIGHT)) {
			unmatchedRows = new RowMap();
			rightMatched = new HashMap<Integer, Object>();
		}
	}

	/**
	 * Replaces the results with the buffered rows: one row for each parameter, the last row kept
	 * for it, whose positional columns among the first startIndex left columns are set from all
	 * the rows kept for it (an aggregate over its group); with no rows kept, the first pass gives
	 * one row of aggregates over none (COUNT 0). With a key, only rows where it is TRUE are kept.
	 * pending is cleared even when this throws.
	 */
	private void emitBuffered() throws Exception {
		if (pending == null || (pending.isEmpty() && !firstPass)) {
			return;
		}

		int size;

		getResults().clear();

		try {
			// On a first pass with nothing grouped, one empty group stands in, so the aggregates
			// still yield a row.
			for (List<Tuple> group : pending.isEmpty() ? java.util.Collections.singletonList(new ArrayList<Tuple>()) : pending.groups()) {
				if (isDone()) {
					break;
				}
				Tuple row = group.isEmpty() ? new Tuple(0) : group.get(group.size() - 1);
				for (int i = 0; group.isEmpty() && i < startIndex; i++) {
					// Non-positional columns are evaluated with no row; positional ones start as
					// NULL and are set by the loop below.
					row.append(leftColumns.get(i).isPositional() ? NullValue.NULL : leftColumns.get(i).evaluate(null));
				}

				for (int i = 0; i < startIndex; i++) {
					ColumnExpr expr = leftColumns.get(i);
					if (!expr.isPositional()) {
						continue;
					}
					PositionalColumn col = (PositionalColumn) expr;
					// assign points the column at the whole group; update then writes its value
					// into row.
					col.assign(group, i);
					col.update(row);
				}

				if (singleKey == null) {
					getResults().add(row);
					consume(true);
					continue;
				}

				if (singleKey.evaluateRow(row).equals(BoolValue.TRUE)) {
					// drop the trailing key columns before emitting the row
					size = rightColumns.size();
					// With row size 5 and 2 right columns, this removes indexes 4 and 3.
					for (int i = row.size() - 1; (i >= 0) && (size > 0); i--, size--) {
						row.remove(i);
					}
					getResults().add(row);
					consume(true);
				}
			}
		} finally {
			pending.clear();
		}
	}

	/**
	 * Rows are identified only by hashCode; a parameter that matches now is removed from the
	 * unmatched set even if it was recorded there earlier.
	 */
	private void recordMatch(Row left, Row row) {
		if (leftMatched != null) {
			int key = row.hashCode();
			if (!leftMatched.containsKey(key)) {
				leftMatched.put(key, LOCK);
			}
		}

		if (rightMatched != null) {
			int key = left.hashCode();
			if (!rightMatched.containsKey(key)) {
				rightMatched.put(key, LOCK);
			}
			if (unmatchedRows != null) {
				unmatchedRows.remove(Integer.valueOf(key));
			}
		}
	}

	/**
	 * Skipped when the parameter has already matched on an earlier call.
	 */
	private void recordUnmatched(Row param) {
		if (unmatchedRows == null)
			return;

		int key = param.hashCode();
		if (rightMatched.containsKey(key))
			return;

		unmatchedRows.add(key, param);
	}

	/**
	 * Clears buffer for the scan so restart and nextRow read the state itself from its first row,
	 * and restores it in the finally block. offset 2 turns v1, v2 into NULL, NULL, v1, v2.
	 */
	private List<Row> emitLeftUnmatched() throws Exception {
		List<Row> rowList = new ArrayList<Row>();

		if (leftMatched == null)
			return rowList;

		SpillBuffer temp = buffer;
		buffer = null;

		try {
			restart(null);
			Row row = nextRow();
			while (row != null) {
				if (!leftMatched.containsKey(row.hashCode())) {
					Tuple another = new Tuple(row.getId());
					for (int i = 0; i < offset; i++) {
						another.append(NullValue.INSTANCE);
					}
					for (Value v : row) {
						another.append(v);
					}

					rowList.add(another);
				}

				row = nextRow();
			}
		} finally {
			buffer = temp;
		}

		leftMatched = null;

		return rowList;
	}

	/**
	 * Each unmatched parameter row gets oidCount nulls appended; both maps are then dropped.
	 */
	private List<Row> emitRightUnmatched() throws Exception {
		List<Row> result = new ArrayList<Row>();

		if (unmatchedRows == null)
			return result;

		for (Row key : unmatchedRows.rows()) {
			Row row = buildRow(key, null);
			result.add(row);
		}
		unmatchedRows = null;
		rightMatched = null;

		return result;
	}

	/**
	 * Source of row ids for rows read from the state; restart resets it to 0.
	 */
	private int idCounter = 0;

	@Override
	public List<Row> getResults() {
		return this.results;
	}

	@Override
	public RowSource asCursor() {
		return this;
	}

	@Override
	public int resultCount() {
		return this.results.size();
	}

	@Override
	public void open(QueryPlan plan, int offset) throws Exception {
		Assert.isTrue((offset >= 0));

		if (state != null) {
			release();
		}

		// The limits are set on the plan before openState sees it.
		plan.setLimits(this.minLimit, this.maxLimit);
		state = openState(context, plan, tableRef);
		Assert.isTrue(state != null);
		EvalContext evalContext = plan.getEvalContext();
		ColumnDefinition[] oids = createOids(state, evalContext);
		this.offset = offset;
		this.oidCount = oids.length;
		// This table's columns are registered at offset, and the child opens right after them:
		// offset 0 with 3 columns opens the child at 3.
		plan.addColumns(tableRef, oids, this.offset);
		if (child != null) {
			child.open(plan, this.offset + this.oidCount);
		}

		if (joinType.equals(JoinType.NONE)) {
			leftColumns = plan.getFilters();
			startIndex = plan.getSplitIndex();
			rightColumns.clear();
			singleKey = null;
			List<ColumnExpr> keyColumns = plan.getKeyColumns();
			if (keyColumns.size() > 0) {
				singleKey = keyColumns.get(0);
				for (int i = 1; i < keyColumns.size(); i++) {
					rightColumns.add(keyColumns.get(i));
				}
			}

			bindColumns(evalContext);
			// Only a NONE scan sets hasChild, and only when the child is bufferable.
			this.hasChild = (child == null) ? false : child.isBufferable();
		} else {
			initJoinMaps();
		}

		for (ColumnExpr expr : plan.getFilters()) {
			if (expr.isJoinCondition()) {
				if (Comparator2.compare(expr.getTableName(), tableRef.getAlias()) == 0) {
					matchFilter = expr;
					expr.prepare(evalContext);
					break;
				}
			}
		}

		rowCounts = plan.getStatistics(tableRef, this.offset);
	}

	private ColumnDefinition[] createOids(T state, EvalContext evalContext) throws Exception {
		return createColumns(state, evalContext);
	}

	@Override
	public void setChild(Cursor child) {
		this.child = child;
	}

	@Override
	public boolean fetchNext(boolean firstPass) throws Exception {
		this.firstPass = firstPass;
		if (firstPass && (minLimit >= 0)) {
			remaining = minLimit;
		}
		List<Row> rowSet = fetchAll((List<Row>) null);
		return (rowSet == null) ? false : (rowSet.size() > 0);
	}

	@Override
	public boolean isBufferable() {
		return ((fetchLimit > 0) && isOuterJoin() && ((child == null) ? true : child.isBufferable()));
	}

	@Override
	public boolean hasMoreRows(boolean firstPass) throws Exception {
		boolean childHasMore = false;
		if (child != null) {
			childHasMore = child.hasMoreRows(firstPass);
			if (!childHasMore) {
				if (firstPass)
					return false;

				return (isOuterJoin() && //
						fillSpillBuffer(false) && child.hasMoreRows(true));
			} else {
				if (!firstPass)
					return true;
			}
		}

		boolean result = (!isOuterJoin()) ? childHasMore : fillSpillBuffer(firstPass) || firstPass;
		return result;
	}

	private boolean isOuterJoin() {
		return (joinType.equals(JoinType.INNER) || //
				joinType.equals(JoinType.RIGHT) || //
				joinType.equals(JoinType.LEFT) || //
				joinType.equals(JoinType.FULL));
	}

	/**
	 * Reuses the buffer after clearing it, or makes one sized by fetchLimit. buffer is null while
	 * filling, so nextRow reads from the state and not from the buffer being filled; reading stops
	 * when add refuses a row.
	 */
	private boolean fillSpillBuffer(boolean first) throws Exception {
		SpillBuffer temp = buffer;
		if (temp != null) {
			temp.clear();
		} else {
			temp = new SpillBuffer(fetchLimit, rowCounts);
		}

		buffer = null;
		if (first) {
			restart(null);
		}

		Row row;
		do {
			row = nextRow();
		} while (temp.add(row));

		buffer = temp;

		return (buffer.count() > 0);
	}

	@Override
	public void release() throws Exception {
		releaseState(this.state);
		state = null;
	}

	@Override
	public int columnCount() {
		return getColumnOids().length;
	}

	@Override
	public ColumnDefinition[] getColumnOids() {
		if (cachedOids != null) {
			return cachedOids;
		}

		List<ColumnDefinition> oids = new ArrayList<ColumnDefinition>();
		int current = 0;
		for (int i = 0; i < startIndex; i++) {
			ColumnExpr expr = leftColumns.get(i);
			ColumnExpr[] cols = expr.getColumns();
			for (ColumnExpr col : cols) {
				ColumnDefinition oid = col.getDefinition(current);
				Assert.isTrue(oid != null);
				oids.add(oid);
				current++;
			}
		}

		cachedOids = oids.toArray(new ColumnDefinition[current]);
		return cachedOids;
	}

	@Override
	public void setFilter(Visitor2 filter) {
		if (this.state == null)
			return;

		applyFilterTo(this.state, filter);
		
		if (child != null) {
			child.setFilter(filter);
		}
	}
	
	/**
	 * Placeholder value stored in the matched maps, which only need their keys.
	 */
	private static Object LOCK = new Object();

}
