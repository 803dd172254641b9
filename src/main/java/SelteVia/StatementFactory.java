package SelteVia;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** Prepares SQL text of a connection for running on its engine. */
public class StatementFactory implements Dialect {
	/**
	 * The PreparedQuery for the text: DualModeSource for a SELECT from DUAL, the base (ColumnListStatement)
	 * for a SELECT of functions without FROM, else DataServiceTask.
	 */
	public PreparedQuery prepare(GoogleBigQueryConnectionBase connection, int expectedResult, String sql) throws Exception {
		QueryHandle handle = connection.isPassthroughQuery() ? SqlText.unparsed(sql) : QueryHandle.parse(sql);
		SelectStatement select = handle.getSelect();
		PreparedQuery query = select != null && select.getFrom() == null && onlyFunctions(select) ? new PreparedQuery()
			: select != null && !select.hasJoins() && "DUAL".equalsIgnoreCase(select.getTableName()) ? new DualModeSource() : new DataServiceTask();
		query.connection = connection;
		query.expectedResult = expectedResult;
		query.queryHandle = handle;
		query.pipeline = this;
		return query;
	}

	/** A select list of function calls only, which ColumnListStatement evaluates. */
	private static boolean onlyFunctions(SelectStatement select) {
		for (ColumnMapping column : select.getColumns())
			if (!(column instanceof FunctionCall))
				return false;
		return true;
	}

	/** The source a statement reads its tables from. */
	public TableState create(GoogleBigQueryConnectionBase connection, PreparedQuery query) {
		TableState state = new TableState(connection);
		state.init(connection, query.table);
		return state;
	}

	// The cache side: INSERT, UPDATE and key lookups of a row in the table a QueryCache is caching,
	// prepared once per text on the cache's session.
	private QueryCache cache;
	private final Hashtable<String, PreparedStatement> statements = new Hashtable<String, PreparedStatement>();
	private List<TypedArgument> parameters = new ArrayList<TypedArgument>();
	private String insertSql;
	private String updateSql;
	private String selectSql;

	public StatementFactory() {
	}

	public StatementFactory(QueryCache cache) {
		this.cache = cache;
	}

	/** The parameters of the statement created last. */
	public List<TypedArgument> getParameters() {
		return parameters;
	}

	public String getInsertSql() {
		return insertSql;
	}

	public String getUpdateSql() {
		return updateSql;
	}

	public String getSelectSql() {
		return selectSql;
	}

	public String getSaveSql() {
		return updateSql;
	}

	/** The save statement is an UPDATE, not a query. */
	public boolean isQuery() {
		return false;
	}

	/** INSERT of the row's values into the table's columns the row has. */
	public PreparedStatement createInsert(RowCursor row) throws Exception {
		List<String> names = new ArrayList<String>();
		parameters = new ArrayList<TypedArgument>();
		addValues(row, null, names, parameters);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < names.size(); i++)
			marks.append(i > 0 ? ", ?" : "?");
		insertSql = "INSERT INTO " + quote(cache.getTableName()) + " (" + String.join(", ", names) + ") VALUES (" + marks + ")";
		return statementFor(insertSql);
	}

	/** UPDATE of the row's other columns where its key columns match. */
	public PreparedStatement createUpdate(RowCursor row) throws Exception {
		List<String> names = new ArrayList<String>();
		List<String> keys = new ArrayList<String>();
		parameters = new ArrayList<TypedArgument>();
		List<TypedArgument> keyValues = new ArrayList<TypedArgument>();
		addValues(row, false, names, parameters);
		addValues(row, true, keys, keyValues);
		if (keys.size() == 0)
			throw ErrorFactory2.create("CacheException", "The table [{0}] has no key columns to update rows by.", new Object[] {cache.getTableName()});
		parameters.addAll(keyValues);
		updateSql = "UPDATE " + quote(cache.getTableName()) + " SET " + String.join(" = ?, ", names) + " = ? WHERE " + String.join(" = ? AND ", keys) + " = ?";
		return statementFor(updateSql);
	}

	public PreparedStatement createSave(RowCursor row) throws Exception {
		return createUpdate(row);
	}

	/** SELECT of the row by its key columns; null when the row has none. */
	public PreparedStatement createSelect(RowCursor row) throws Exception {
		List<String> keys = new ArrayList<String>();
		parameters = new ArrayList<TypedArgument>();
		addValues(row, true, keys, parameters);
		if (keys.size() == 0)
			return null;
		selectSql = "SELECT 1 FROM " + quote(cache.getTableName()) + " WHERE " + String.join(" = ? AND ", keys) + " = ?";
		return statementFor(selectSql);
	}

	/** Quoted names and values of the row's columns that the cache table has: the key columns (isWritable), the others, or all (keys null). */
	private void addValues(RowCursor row, Boolean keys, List<String> names, List<TypedArgument> values) throws Exception {
		List<String> tableColumns = cache.getColumnNames(cache.getTableName());
		AttributeType[] columns = row.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (keys != null && columns[i].isWritable() != keys.booleanValue())
				continue;
			for (String tableColumn : tableColumns) {
				if (tableColumn.equalsIgnoreCase(columns[i].getIdentifier())) {
					names.add(quote(tableColumn));
					values.add(new TypedArgument(columns[i].getPrecision(), row.getObject(i)));
					break;
				}
			}
		}
	}

	private String quote(String name) {
		return cache.getSession().quote(name);
	}

	private PreparedStatement statementFor(String sql) throws Exception {
		PreparedStatement statement = statements.get(sql);
		if (statement == null) {
			statement = cache.getSession().prepareStatement(sql);
			statements.put(sql, statement);
		}
		return statement;
	}

	public void close() throws Exception {
		for (PreparedStatement statement : statements.values())
			statement.close();
		statements.clear();
	}
}
