package SelteVia;

/** Prepares SQL text of a connection for running on its engine. */
public class StatementFactory implements Dialect {
	public PreparedQuery prepare(GoogleBigQueryConnectionBase connection, int expectedResult, String sql) throws Exception {
		return new PreparedQuery(connection, expectedResult, QueryHandle.parse(sql));
	}
}
