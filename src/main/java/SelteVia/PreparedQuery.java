package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A parsed statement of a connection, run with parameter values: the base of CachedQuery (DataServiceTask)
 * and DualModeSource, and itself the runner of a SELECT without FROM (StatementFactory.prepare picks).
 */
public class PreparedQuery implements ConnectionContext {
	protected GoogleBigQueryConnectionBase connection;
	protected QueryHandle queryHandle;
	protected int expectedResult;
	protected int maxRows;

	protected PreparedQuery() {
	}

	public QueryHandle getQueryHandle() {
		return queryHandle;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/**
	 * Runs the statement; a connection made with Readonly=true runs only queries. The steps are
	 * the hooks below, which CachedQuery, DataServiceTask and DualModeSource fill in.
	 */
	public RowCursor execute(List<QueryParameter> parameters) throws Exception {
		if (queryHandle.getSelect() == null && connection.getBooleanProperty("readonly", false))
			throw ErrorFactory.create("ExecuteException", "The connection is read-only (Readonly=true): the statement [{0}] is refused.",
				new Object[] {queryHandle.getText()});
		this.parameters = parameters;
		QueryCache cache = connection.getMetadataCache().store;
		if (cache != null && queryHandle.getSelect() != null && connection.getBooleanProperty("offline", false))
			return executeOnCache(cache, parameters);
		validateConnection();
		initialize();
		checkJoinSupport();
		RowCursor cursor = wrapResult(process());
		onComplete();
		return cursor;
	}

	/** Nothing is held between runs. */
	public void close() throws Exception {
	}

	// The steps of execute. Each subclass adds its part and calls the one it overrides.
	protected List<QueryParameter> parameters;
	protected QueryHandle query;
	protected GoogleBigQueryConnectionBase session;
	protected TableRef tableRef;
	protected boolean fromData;
	protected int mode;
	protected Hashtable<String, ColumnCollection> table;
	protected StatementFactory pipeline;
	protected final List<TableState> sources = new ArrayList<TableState>();

	public GoogleBigQueryConnectionBase getConnection(String name) {
		return connection;
	}

	/** The table the statement names first. */
	protected TableRef loadConfig() {
		return queryHandle.getSelect().getMainTable();
	}

	/** The columns of the tables the statement reads, by lower-case table name (FormulaResolver). */
	public Hashtable<String, ColumnCollection> getTableColumns() {
		return table;
	}

	protected void addSource(TableState source) {
		sources.add(source);
	}

	protected void validateConnection() throws Exception {
	}

	protected void initialize() throws Exception {
		parse();
		session = connection;
	}

	protected void checkJoinSupport() throws Exception {
	}

	protected RowCursor process() throws Exception {
		return getCursor();
	}

	protected RowCursor getCursor() throws Exception {
		return createCursor();
	}

	/** A SELECT without FROM is answered by ColumnListStatement through the built-in functions; other statements run on the engine. */
	protected RowCursor createCursor() throws Exception {
		if (queryHandle.getSelect() != null && queryHandle.getSelect().getFrom() == null) {
			ColumnListStatement statement = new ColumnListStatement();
			statement.execute(this, queryHandle, parameters.toArray());
			return statement.getResults();
		}
		return connection.getSqlEngine().executeStatement(new TableDescriptor(queryHandle, 1), parameters, maxRows);
	}

	protected RowCursor wrapResult(RowCursor cursor) throws Exception {
		return cursor;
	}

	protected void onComplete() throws Exception {
	}

	/** The statement as parsed; the rewriters work on it, and replaceQuery puts a rewritten one in its place. */
	protected void parse() throws Exception {
		if (query == null)
			query = queryHandle;
	}

	protected QueryHandle createQueryHandle() {
		return query;
	}

	protected void replaceQuery(QueryHandle query) {
		this.query = query;
	}

	protected List<QueryParameter> getParameters() {
		return parameters;
	}

	/** No transform is made for the BigQuery engine, which takes the statement as written. */
	protected Transform createTransform() {
		return null;
	}

	/** With AutoCache, the rows go into the cache database as they are read (CachedQuery.cacheQuery); the table's columns go into the asys_* tables. */
	protected RowCursor wrapWithCache(QueryCache cache, RowCursor cursor) throws Exception {
		RowCursor cached = cacheQuery(cache, cursor);
		if (cached != cursor)
			connection.getMetadataCache().storeColumns(connection.getProperty("projectid"), connection.getProperty("datasetid"),
				StringNormalizer.normalize(queryHandle.getSelect().getTableName()), cursor.getColumns());
		return cached;
	}

	protected RowCursor cacheQuery(QueryCache cache, RowCursor cursor) throws Exception {
		return cursor;
	}

	/** With Offline, a SELECT runs on the cache database instead of the source (QueryConnection). */
	protected RowCursor executeOnCache(QueryCache cache, List<QueryParameter> parameters) throws Exception {
		return new QueryConnection(connection, cache).executeQuery(new TableDescriptor(SqlText.of(queryHandle.getText()), 1), parameters, maxRows);
	}
}
