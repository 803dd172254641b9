package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The base of an engine that answers a connection through the provider's scripts (sys_*.rsd):
 * each call runs a script, found under the connection's Location or in the provider's embedded
 * scripts (ResourceRegistry), on the script engine with the call's inputs, and reads the rows
 * the script pushes. An engine it wraps (delegate) answers what no script covers.
 */
public abstract class ScriptEngineBase implements SqlEngine {
	protected GoogleBigQueryConnectionBase cp;
	protected SqlEngine delegate;
	private ResourceRegistry scriptStore;

	/** The request methods a script may be run with (method index 0..3). */
	private static final String[] METHODS = {"GET", "POST", "MERGE", "DELETE"};

	protected ScriptEngineBase(SqlEngine delegate) {
		this.delegate = delegate;
	}

	public void setConnection(ConnectionPropertyStore connection) {
		this.cp = (GoogleBigQueryConnectionBase) connection;
		if (delegate != null)
			delegate.setConnection(connection);
	}

	/** Connects: runs sys_connect when the provider has it; offline (answered from the cache) there is nothing to reach. */
	public void connect() throws Exception {
		if (delegate != null)
			delegate.connect();
		prepareConnection();
		if (cp.getBooleanProperty("offline", false))
			return;
		String script = "sys_connect.rsd";
		if (StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) || getScriptStore().contains(script))
			invokeScript(null, null, 0, StringUtil2.combinePath(cp.getRootPath(), script), null, 0, CallType.CALL_CONNECT);
	}

	public void flush() throws Exception {
		if (delegate != null)
			delegate.flush();
	}

	/** The provider's embedded scripts. */
	public ResourceRegistry getScriptStore() throws Exception {
		if (scriptStore == null)
			scriptStore = ResourceRegistry.getDefault();
		return scriptStore;
	}

	/** Nothing to prepare before a script runs: the connection's properties are its inputs. */
	protected void prepareConnection() throws Exception {
	}

	/** Whether the rows a script's info lists describe a table the engine can serve. */
	protected abstract boolean isSupported(List<Settings> settings);

	/** The text of a script: the file at path, or the embedded script of that name. */
	private String readScript(String path) throws Exception {
		if (StringUtil2.fileExists(path))
			return StringUtil2.readFile(path);
		String name = new java.io.File(path).getName();
		String text = getScriptStore().getScript(name);
		if (text == null && getScriptStore().contains(name))
			try (java.io.InputStream in = ResourceRegistry.class.getResourceAsStream("scripts/" + name.toLowerCase())) {
				text = new String(in.readAllBytes(), "UTF-8");
			}
		if (text == null)
			throw ErrorFactory.create("ScriptEngine", "Invalid object name '{0}'.", new Object[] {name});
		return text;
	}

	/** Runs the script at path with the inputs and the request method (0 GET, 1 POST, 2 MERGE, 3 DELETE); returns the rows it pushed. */
	protected List<Settings> invokeScript(TableDescriptor rsd, List<QueryParameter> queryParameters, int maxRows, String path,
			Hashtable<String, Object> parameters, int method, CallType callType) throws Exception {
		Hashtable<String, Object> inputs = new Hashtable<String, Object>();
		for (String key : cp.getPropertyKeys())
			inputs.put(key, cp.getProperty(key));
		if (parameters != null)
			inputs.putAll(parameters);
		if (maxRows > 0)
			inputs.put("maxrows", String.valueOf(maxRows));
		Hashtable<String, Object> objects = new Hashtable<String, Object>();
		objects.put("connection", cp);
		if (rsd != null)
			objects.put("query", rsd.getOwner());
		if (queryParameters != null)
			objects.put("parameters", queryParameters);
		String name = new java.io.File(path).getName();
		cp.log("Executing script [" + name + "] (" + callType + ")", 3);
		return runScript(name, readScript(path), inputs, METHODS[method], objects);
	}

	/**
	 * Runs the script text on the script engine: the inputs are attributes of its item, the
	 * request method is data:httpmethod and the objects are the run's services (the operations
	 * read "connection", "query" and "parameters"). The rows it pushes come back as Settings.
	 */
	protected List<Settings> runScript(String name, String text, Hashtable<String, Object> inputs, String method, Hashtable<String, Object> objects)
			throws Exception {
		RenderContext context = new RenderContext();
		for (String key : objects.keySet())
			context.setService(key, objects.get(key));
		ItemSlot item = context.getItem();
		for (String key : inputs.keySet())
			item.setAttribute(key, String.valueOf(inputs.get(key)));
		item.setAttribute("data:httpmethod", method.toLowerCase());
		ProjectFile file = new ProjectFile(name, null);
		file.parseWith("GoogleBigQuery", name, text, null, null);
		file.execute(context);
		List<Settings> rows = new ArrayList<Settings>();
		for (Object result : context.getResultRows())
			rows.add(new ResultRow((ItemSlot) result));
		return rows;
	}

	protected void executeScript(TableDescriptor rsd, List<QueryParameter> queryParameters, int maxRows, String script,
			Hashtable<String, Object> parameters, int method, CallType callType) throws Exception {
		invokeScript(rsd, queryParameters, maxRows, StringUtil2.combinePath(cp.getRootPath(), new java.io.File(script).getName()), parameters,
			method, callType);
	}

	/** The columns of a table from its metadata rows (ColumnName, SystemDataType, ...). */
	abstract AttributeType[] buildColumns(String tableName, List<Settings> columns, boolean reportHidden) throws SqlException;

	/**
	 * Runs a data script for a statement. A SELECT reads (GET): the script pushes the result's
	 * column rows (@isschema) and then its data rows; a page token (rows@next) on the last row
	 * runs the script again for the next page, until maxRows rows are read. A view reads every
	 * page, its operations' List_NextPageToken given back as pageToken, and the result set keeps
	 * maxRows of its sorted, filtered rows. INSERT posts, UPDATE
	 * merges and DELETE deletes, and their result is the count of rows the script reports
	 * (affectedrows).
	 */
	protected RowCursor executeScriptQuery(TableDescriptor rsd, List<QueryParameter> queryParameters, int maxRows, String script,
			Hashtable<String, Object> parameters) throws Exception {
		QueryHandle qd = rsd.getOwner();
		int method = qd.getInsert() != null ? 1 : qd.getUpdate() != null ? 2 : qd.getDelete() != null ? 3 : 0;
		ScriptCursor cursor = new ScriptCursor(qd.getResource(), cp);
		if (method != 0) {
			int count = 0;
			for (Settings row : invokeScript(rsd, queryParameters, maxRows, script, parameters, method, CallType.CALL_TABLE_DATA))
				count += StringUtil2.toInt(row.get("affectedrows"), 1);
			cursor.updateCount = count;
			return cursor;
		}
		String table = getTableName(qd, rsd.getPosition());
		List<Settings> schema = new ArrayList<Settings>();
		// A table with a script of its own (a view) runs that script and has the columns of its rsb:info.
		boolean view = getScriptStore().hasScript(table + ".rsd");
		if (view) {
			script = StringUtil2.combinePath(cp.getRootPath(), table + ".rsd");
			schema = getScriptInfo(table + ".rsd", false);
			maxRows = 0;
		}
		List<Settings> data = new ArrayList<Settings>();
		String next = null;
		do {
			if (next != null)
				parameters.put(view ? "pageToken" : "rows@next", next);
			next = null;
			for (Settings row : invokeScript(rsd, queryParameters, maxRows, script, parameters, method, CallType.CALL_TABLE_DATA)) {
				if (StringUtil2.toBoolean(row.get("@isschema"), false)) {
					if (data.isEmpty())
						schema.add(row);
				} else if (maxRows <= 0 || data.size() < maxRows) {
					data.add(row);
					next = row.get(view ? "List_NextPageToken" : "rows@next");
				}
			}
		} while (!StringUtil2.isNullOrEmpty(next) && (maxRows <= 0 || data.size() < maxRows));
		AttributeType[] columns = buildColumns(table, schema, true);
		if (schema.isEmpty()) {
			// A procedure's rows describe themselves: their outputs are the columns, as text.
			List<String> names = new ArrayList<String>();
			for (Settings row : data)
				for (String key : row.keys())
					if (!names.contains(key) && key.indexOf(':') < 0 && key.indexOf('@') < 0)
						names.add(key);
			columns = new AttributeType[names.size()];
			for (int i = 0; i < columns.length; i++)
				columns[i] = SqlTypes.createColumn(cp.getCatalog(), cp.getSchema(), table, names.get(i), null, i, "string", false, true, "true",
					null, null, null, false, null, false, false, null, null);
		}
		List<Object[]> values = new ArrayList<Object[]>();
		for (Settings row : data) {
			Object[] value = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				value[i] = row.get(columns[i].getIdentifier());
			values.add(value);
		}
		cursor.columns = columns;
		cursor.setRows(values);
		return view ? select(qd.getSelect(), cursor) : cursor;
	}

	/**
	 * A view's rows under its SELECT: sorted by the ORDER BY columns, then filtered by the WHERE and
	 * reduced to the selected columns by the local clause evaluation (ClauseResolver, ColumnMapper,
	 * AbstractRowCursor), labelled by their aliases, without duplicates under DISTINCT and cut at
	 * the LIMIT. GROUP BY, HAVING, OFFSET, joins and set operations are refused.
	 */
	private RowCursor select(SelectStatement statement, ScriptCursor cursor) throws Exception {
		if (!statement.getGroupBy().isEmpty() || statement.getHaving() != null || statement.getOffset() != null || statement.getTables().size() > 1
				|| statement.hasJoins() || !statement.getSetOperations().isEmpty())
			throw ErrorFactory.create("ScriptEngine", "GROUP BY, HAVING, OFFSET, joins and set operations are not supported on the view '{0}'.",
				new Object[] {statement.getRoot().getName()});
		List<Object[]> rows = new ArrayList<Object[]>(cursor.rows);
		for (int i = statement.getOrderBy().size() - 1; i >= 0; i--) {
			OrderByItem item = (OrderByItem) statement.getOrderBy().get(i);
			int column = 0;
			while (column < cursor.columns.length && !cursor.columns[column].getIdentifier().equalsIgnoreCase(item.getExpression().getName()))
				column++;
			if (column == cursor.columns.length)
				throw ErrorFactory.create("ScriptEngine", "Column '{0}' is not recognized", new Object[] {item.getExpression().getName()});
			final int index = column;
			final int type = cursor.columns[index].getPrecision();
			java.util.Comparator<Object[]> order = (a, b) -> compareValues(a[index], b[index], type);
			rows.sort("DESC".equalsIgnoreCase(item.getDirection()) ? order.reversed() : order);
		}
		SelectQuery select = (SelectQuery) statement.clone();
		select.setOrderBy(new ColumnList<OrderByItem>());
		ColumnMapper plan = new ColumnMapper();
		ClauseResolver resolver = new ClauseResolver(null, null, select, null);
		resolver.resolveSelectColumns(plan);
		resolver.resolveLevel(0, plan);
		plan.openCursor(0, 0);
		ViewRows reader = new ViewRows(rows, cursor.columns, select.getRoot());
		reader.open(plan, 0);
		List<AttributeType> columns = new ArrayList<AttributeType>();
		for (ColumnExpr column : plan.getColumns())
			if (!column.isHidden())
				columns.add((AttributeType) column.getDefinition(0));
		int index = 0;
		for (ColumnMapping item : statement.getColumns()) {
			if (item.hasAlias() && index < columns.size()) {
				AttributeType column = columns.get(index);
				columns.set(index, new AttributeType(0, new ColumnDefinition(0, column.getLabel(), column.getDisplayLabel(), column.getIdentifier(), item.getAlias(), column)));
			}
			index += item instanceof StarColumn ? cursor.columns.length : 1;
		}
		if (index != columns.size())
			throw ErrorFactory.create("ScriptEngine", "The select list is not supported on the view '{0}'.", new Object[] {statement.getRoot().getName()});
		List<Object[]> values = new ArrayList<Object[]>();
		for (boolean first = true; reader.fetchNext(first); first = false)
			for (Row row : reader.getResults()) {
				Object[] value = new Object[columns.size()];
				for (int i = 0; i < value.length; i++)
					value[i] = row.itemAt(i).getObject();
				if ((!statement.isDistinct() || values.stream().noneMatch(v -> java.util.Arrays.equals(v, value)))
						&& (statement.getRowLimit() < 0 || values.size() < statement.getRowLimit()))
					values.add(value);
			}
		ScriptCursor result = new ScriptCursor(cursor.getResource(), cp);
		result.columns = columns.toArray(new AttributeType[columns.size()]);
		result.setRows(values);
		return result;
	}

	/** Compares two text values of a column by its type: numbers and timestamps (seconds) by value, the rest as text; nulls first. */
	private static int compareValues(Object a, Object b, int type) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		switch (type) {
			case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: case java.sql.Types.BIGINT:
			case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL: case java.sql.Types.TIMESTAMP:
				try {
					return new java.math.BigDecimal(a.toString().trim()).compareTo(new java.math.BigDecimal(b.toString().trim()));
				} catch (NumberFormatException e) {
				}
		}
		return a.toString().compareTo(b.toString());
	}

	/** A view's rows as the table cursor of the local clause evaluation. */
	static class ViewRows extends AbstractRowCursor<List<Object[]>, int[]> {
		private final List<Object[]> rows;
		private final AttributeType[] columns;

		ViewRows(List<Object[]> rows, AttributeType[] columns, TableRef table) {
			super(rows, false, 10, 0, -1, -1, table, 0, JoinType.NONE);
			this.rows = rows;
			this.columns = columns;
		}

		protected int[] openState(List<Object[]> context, QueryPlan plan, TableRef tableRef) {
			return new int[1];
		}

		protected ColumnDefinition[] createColumns(int[] state, EvalContext evalContext) {
			return columns;
		}

		protected void rewindState(int[] state) {
			state[0] = 0;
		}

		protected Row readRow(int[] state, Row template) {
			if (state[0] >= rows.size())
				return null;
			for (Object value : rows.get(state[0]++))
				template.append(new ObjectHolder(value));
			return template;
		}

		protected void releaseState(int[] state) {
		}

		protected void applyFilterTo(int[] state, Visitor2 filter) {
		}
	}

	/**
	 * The rows a script's rsb:info describes: with includeInfo first its own (info:title,
	 * info:description, info:methods), then one per declared column (attr) in the form of a
	 * column row (ColumnName, SystemDataType, IsKey, IsReadOnly, Description).
	 */
	protected List<Settings> getScriptInfo(String script, boolean includeInfo) throws Exception {
		ProjectFile file = new ProjectFile(script, null);
		file.parseWith("GoogleBigQuery", script, readScript(StringUtil2.combinePath(cp.getRootPath(), script)), null, null);
		EntityType info = file.getScript().getInfo();
		List<Settings> list = new ArrayList<Settings>();
		if (includeInfo) {
			Settings row = new Settings();
			row.add("info:title", info.getName());
			row.add("info:description", info.getDescription());
			row.add("info:methods", info.getMethods());
			list.add(row);
		}
		String[][] names = {{"name", "ColumnName"}, {"xs:type", "SystemDataType"}, {"key", "IsKey"}, {"readonly", "IsReadOnly"}, {"desc", "Description"}};
		for (Object column : info.getColumns()) {
			Settings row = new Settings();
			for (String[] name : names)
				if (((ItemSlot) column).getValue(name[0]) != null)
					row.add(name[1], ((ItemSlot) column).getValue(name[0]));
			list.add(row);
		}
		return list;
	}

	/** The table a statement reads or changes. */
	protected String getTableName(QueryHandle qd, int shard) {
		TableRef root = qd.getResource() == null ? null : qd.getResource().getRoot();
		return root == null || root.getName() == null ? "" : root.getName();
	}

	protected String normalizeCatalog(String catalog) {
		return catalog == null ? cp.getCatalog() : catalog;
	}

	protected String normalizeSchema(String schema) {
		return schema == null ? cp.getSchema() : schema;
	}

	protected String normalizeDataType(String dataType) {
		return StringUtil2.isNullOrEmpty(dataType) ? "string" : dataType.trim().toLowerCase();
	}

	/** A missing size is the connection's DefaultColumnSize for text and the natural size of other types. */
	protected String normalizeColumnSize(String size, String dataType) throws SqlException {
		if (!StringUtil2.isNullOrEmpty(size))
			return size;
		switch (SqlTypes.typeOf(dataType)) {
			case java.sql.Types.VARCHAR: case java.sql.Types.VARBINARY: return String.valueOf(cp.getDefaultColumnSize());
			case java.sql.Types.BIGINT: return "19";
			case java.sql.Types.INTEGER: return "10";
			case java.sql.Types.DOUBLE: return "15";
			case java.sql.Types.DECIMAL: return "38";
			case java.sql.Types.BOOLEAN: return "1";
			case java.sql.Types.DATE: return "10";
			case java.sql.Types.TIME: return "8";
			default: return "26";
		}
	}

	protected String normalizeScale(String precision, String scale, String dataType) {
		if (!StringUtil2.isNullOrEmpty(scale))
			return scale;
		switch (SqlTypes.typeOf(dataType)) {
			case java.sql.Types.DECIMAL: return "9";
			case java.sql.Types.DOUBLE: return "15";
			default: return "0";
		}
	}

	/** The rows of a data script: text values, read as their column's type. */
	static class ScriptCursor extends AbstractCursor {
		ScriptCursor(AbstractResource resource, GoogleBigQueryConnectionBase connection) {
			super(resource, connection, new AttributeType[0]);
		}

		@Override
		public Object getObject(int index) throws Exception {
			return formatValue(index, columns[index].getPrecision(), 0);
		}

		/** Dates and times read as text in their own form (BigQuery gives a TIMESTAMP as seconds). */
		@Override
		protected Object formatValue(int index, int formatType, int options) throws SqlException {
			int columnType = columns[index].getPrecision();
			if (formatType == java.sql.Types.VARCHAR && (columnType == java.sql.Types.TIMESTAMP || columnType == java.sql.Types.DATE
					|| columnType == java.sql.Types.TIME)) {
				Object value = super.formatValue(index, columnType, options);
				return value == null ? null : value.toString();
			}
			return super.formatValue(index, formatType, options);
		}
	}
}
