/*
 * Adapts a QueryCache session to the CacheEngine interface for a catalog connection. Many metadata
 * and lifecycle methods do nothing and return empty arrays, zero, true or null; getColumns,
 * executeQuery and the connection calls do the work through the session. executeQuery translates
 * the SQL and either opens a result set to read or runs it as an update and returns only a count.
 * Identifier quoting and type names follow the session's dialect when one is set.
 */
package SelteVia;

import java.sql.ResultSet;
import java.util.List;

public class QueryConnection implements CacheEngine {

	private QueryCache session;

	/**
	 * Supplies server info and the passthrough flag; setConnection replaces it by cast, so another
	 * connection type throws ClassCastException.
	 */
	private GoogleBigQueryConnectionBase catalog;

	public QueryConnection(GoogleBigQueryConnectionBase catalog, QueryCache session) {

		this.catalog = catalog;
		this.session = session;

	}
	
	@Override
	public ServerInfo getServerInfo() {
		return catalog.getServerInfo();
	}

	@Override
	public void setStatement(Statement statement) {
		
	}

	@Override
	public Statement getStatement() {
		return null;
	}

	@Override
	public void setConnection(ConnectionPropertyStore connection) {
		this.catalog = (GoogleBigQueryConnectionBase) connection;
	}

	@Override
	public boolean isConnected() throws Exception {
		return true;
	}

	@Override
	public void setReadOnly(boolean readOnly) throws Exception {
		
	}

	@Override
	public void open() throws Exception {

	}

	@Override
	public void close() throws Exception {
		
	}

	@Override
	public void flush() throws Exception {
		
	}

	@Override
	public int getCount() throws Exception {
		return 0;
	}

	@Override
	public void setIsolationLevel(int isolationLevel) throws Exception {
		
	}

	@Override
	public String[] getCatalogNames() throws Exception {
		return new String[0];
	}

	@Override
	public SchemaInfo[] getSchemas(String catalogName) throws Exception {
		return new SchemaInfo[0];
	}

	@Override
	public TableInfo[] getTables(String schemaName, String tableSpec) throws Exception {
		return new TableInfo[0];
	}

	@Override
	public TableInfo[] getViews(String schemaName, String viewSpec) throws Exception {
		return new TableInfo[0];
	}

	@Override
	public ColumnDefinition[] getColumns(String schemaName, String catalogName,	String objectName) throws Exception {
		
		// Columns are learned by running a SELECT * on the bracketed name with an always-false WHERE,
		// so a cursor is returned. The cursor is closed in finally, even when reading the definitions throws.
		SqlText sqlText = SqlText.of("SELECT * FROM " + bracketIdentifier(objectName) + " WHERE 1 = 0");
		TableDescriptor td = new TableDescriptor(sqlText, 1);
		
		// The WHERE clause makes needsSubquery true, so executeQuery returns a result set whose
		// columns are then read.
		RowCursor results = executeQuery(td, null, 2);
		
		try { 
			return results.getColumns();
		} finally {
			results.close();
		}
	}

	@Override
	public ProcedureInfo[] getProcedures(String schema, String procedureSpec) throws Exception {
		return new ProcedureInfo[0];
	}

	@Override
	public ProcedureParameterInfo[] getProcedureParameters(String schemaName, String procName, String paramSpec) throws Exception {
		return new ProcedureParameterInfo[0];
	}

	@Override
	public RowCursor query(TableDescriptor td) throws Exception {
		return null;
	}

	@Override
	public RowCursor executeQuery(TableDescriptor td,
			List<QueryParameter> parameters, int count) throws Exception {

		// The transaction is set to manual commit and given the session's options before the
		// connection opens.
		SessionTransaction st = session.createTransaction();
	
		st.setAutoCommit(false);
		session.applyOptions(st);
	
		session.openConnection();
		try {
			// The descriptor's owner must be SqlText; any other owner throws ClassCastException
			// before any query runs.
			SqlText owner = (SqlText) td.getOwner();
	
			String fetchQuery = session.translateSql(owner);
	
			boolean needsSubquery = needsSubquery(owner, catalog);
	
			if (needsSubquery) {
				// openResultSet calls openConnection again and calls releaseConnection only when
				// it fails.
				return openResultSet(session, catalog, fetchQuery, owner.getSelect().getTableName(), parameters, count);
			} else {
				// The count argument is overwritten with executeUpdate's result, which the empty
				// row source carries.
				count = session.executeUpdate(fetchQuery, parameters);
				return new EmptyRowSource(count);
			}

		} finally {
			session.releaseConnection();
		}
	}

	@Override
	public void reset() throws Exception {
	
	}

	@Override
	public void openConnection() throws Exception {
		session.openConnection();
	}

	@Override
	public void releaseConnection() throws Exception {
		session.releaseConnection();
	}

	/**
	 * Falls back to square brackets when there is no session or dialect.
	 */
	public String quoteIdentifier(String s) {
		if (session != null && session.getDialect() != null) {
			return session.getDialect().quoteIdentifier(s);
		}
		return bracketIdentifier(s);
	}

	private static String bracketIdentifier(String s) {
		// Doubles each closing bracket so it cannot end the name early; null becomes empty.
		// Example: a]b gives [a]]b].
		return "[" + (s == null ? "" : s.replace("]", "]]")) + "]";
	}

	public String typeName(int type, int valSize, int valPrecision, int valScale) {
		if (session != null && session.getDialect() != null) {
			return session.getDialect().typeName(type, valSize, valPrecision, valScale);
		}
		// Without a dialect every type maps to Text.
		return "Text";
	}

	private static CacheResultSet openResultSet(QueryCache session,	GoogleBigQueryConnectionBase catalog, String query , String tableName, List<QueryParameter> params, int count) throws Exception {
			
		try { 
			session.openConnection();
			ResultSet result = session.executeQuery(query , count ,  params);
			RowSetContext rsc = new RowSetContext(catalog, session, result, tableName);
			CacheTable table = ProcessorFactory.createProcessor(rsc.getContext()).build();
			table.bind(rsc);
			return new CacheResultSet(session, result, table, catalog);
		} catch (Exception ex) {
			session.releaseConnection();
			throw ex;
		}
	}

	/**
	 * Passthrough mode always reads rows; otherwise any WHERE, GROUP BY, HAVING or ORDER BY clause
	 * does. Example: SELECT * FROM t with none of them runs as an update.
	 */
	private static boolean needsSubquery(SqlText statement, GoogleBigQueryConnectionBase catalog) {
		if (catalog.isPassthroughQuery()) {
			return true;
		}
		return statement.getWhere() != null || statement.getGroupBy() != null || statement.getHaving() != null	|| statement.getOrderBy() != null;
	}

}
