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
		return connection.getSqlEngine().executeStatement(new TableDescriptor(queryHandle, 1), parameters, maxRows);
	}

	/** Nothing is held between runs. */
	public void close() throws Exception {
	}
}
