package SelteVia;

import java.util.List;

/** A parsed statement of a connection, run on the connection's engine with parameter values. */
public class PreparedQuery {
	protected GoogleBigQueryConnectionBase connection;
	protected QueryHandle queryHandle;
	protected int expectedResult;
	protected int maxRows;

	protected PreparedQuery() {
	}

	public PreparedQuery(GoogleBigQueryConnectionBase connection, int expectedResult, QueryHandle queryHandle) {
		this.connection = connection;
		this.expectedResult = expectedResult;
		this.queryHandle = queryHandle;
	}

	public QueryHandle getQueryHandle() {
		return queryHandle;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/** Runs the statement; a connection made with Readonly=true runs only queries. */
	public RowCursor execute(List<QueryParameter> parameters) throws Exception {
		if (queryHandle.getSelect() == null && connection.getBooleanProperty("readonly", false))
			throw ErrorFactory.create("ExecuteException", "The connection is read-only (Readonly=true): the statement [{0}] is refused.",
				new Object[] {queryHandle.getText()});
		QueryCache cache = connection.getMetadataCache().store;
		if (cache != null && queryHandle.getSelect() != null && connection.getBooleanProperty("offline", false))
			return executeOnCache(cache, parameters);
		RowCursor cursor = connection.getSqlEngine().executeStatement(new TableDescriptor(queryHandle, 1), parameters, maxRows);
		if (connection.getBooleanProperty("autocache", false))
			cursor = wrapWithCache(cache, cursor);
		return cursor;
	}

	/** Nothing is held between runs. */
	public void close() throws Exception {
	}

	/**
	 * With AutoCache, the rows of a SELECT of one table (all its columns, or any with CachePartial)
	 * go into that table of the cache database as they are read, as CachedQuery.cacheQuery does: the
	 * table is made again, and the rows are committed when read to the end. Its columns go into the
	 * asys_* tables.
	 */
	protected RowCursor wrapWithCache(final QueryCache cache, RowCursor cursor) throws Exception {
		SelectStatement select = queryHandle.getSelect();
		if (cache == null || select == null || select.hasJoins() || StringUtil2.isNullOrEmpty(select.getTableName()))
			return cursor;
		if (!select.isWildcard() && !connection.getBooleanProperty("cachepartial", false))
			throw ErrorFactory3.withMessage(500, ErrorFactory.localize("The AutoCache property can only be used for queries that cache all " +
				"columns (not a projection). To cache partially, set CachePartial=True in addition to AutoCache."));
		String tableName = StringNormalizer.normalize(select.getTableName());
		if (cache.getOptions().isDropCache())
			cache.dropTable(tableName);
		cache.cache(tableName, select, cursor.getColumns(), cache.getOptions().isKeepOpen(), cache.getOptions().isFlushCache(), null);
		connection.getMetadataCache().storeColumns(connection.getProperty("projectid"), connection.getProperty("datasetid"), tableName, cursor.getColumns());
		return new CachingCursor(cursor, new Callback() {
			public void call(Object row) throws Exception {
				cache.save((RowCursor) row);
			}
		}, new Callback() {
			public void call(Object result) throws Exception {
				cache.close(((Boolean) result).booleanValue());
			}
		});
	}

	/** With Offline, a SELECT runs on the cache database instead of the source. */
	protected RowCursor executeOnCache(QueryCache cache, List<QueryParameter> parameters) throws Exception {
		cache.openConnection();
		try {
			java.sql.ResultSet result = cache.executeQuery(cache.translateSql(SqlText.of(queryHandle.getText())), maxRows, parameters);
			return new CacheResultSet(cache, result, queryHandle.getSelect(), connection);
		} catch (Exception e) {
			cache.releaseConnection();
			throw e;
		}
	}
}
