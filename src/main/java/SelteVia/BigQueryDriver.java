/*
 * Driver session type for the BigQuery data provider. Its constants describe the provider, each
 * constructor passes its arguments straight to DriverSession, and createConnection wraps a render
 * context in a ContextFileLocator.
 */
package SelteVia;

public class BigQueryDriver extends DriverSession {
	public static final String PROTOCOL = "jdbc";

	public static final String PROVIDER_NAME = "GoogleBigQuery Data Provider";
	public static final boolean SUPPORTS_TRANSACTIONS = false;
	public static final int DEFAULT_POOL_SIZE = 8;

	/** Does nothing. */
	public static void register() throws Exception {

	}

	public BigQueryDriver() throws SqlException {
		super();
	}

	/**
	 * Builds a ContextFileLocator over the given context without touching any session state.
	 */
	public static FileLocator createConnection(RenderContext ws) {
		return new ContextFileLocator(ws);
	}

	public BigQueryDriver(String driverPath, String connectionString) throws SqlException { super(driverPath, connectionString); }

	public BigQueryDriver(String driverClassName, String driverPath, SessionSettings nvc) throws SqlException { super(driverClassName, driverPath, nvc); }
}
