package SelteVia;

/** Query to insert rows into a table. */
public class InsertQuery extends SqlStatement {
	
	/** This constructor parses the query from a SQL statement. */
	public InsertQuery(SqlTokenizer sqlTokenizer, ConnectionContext connCtx) throws Exception {
		super(sqlTokenizer, connCtx);
		// Assigned after super() returns, so any type the superclass set is replaced.
		statementType = "INSERT";
	}

	/**
	 * Builds an INSERT statement without parsing any SQL.
	 */
	public InsertQuery(ConnectionContext connCtx) {
		super(connCtx);
		statementType = "INSERT";
	}
}
