package cdata.jdbc.googlebigquery;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/** 
 * A class for Google BigQuery the DataSource
 */
public class GoogleBigQueryDataSource implements DataSource {

	/** 
	 * Url for a connection 
	 */
	private String url;


	/** 
	 * Creates DataSource object for the Google BigQuery connection
	 */
	public GoogleBigQueryDataSource(String driverClassName, String url) {
		try {
			// If the class cannot be loaded, construction fails with an unchecked RuntimeException
			// that keeps the cause, and url is left unset.
			Class.forName(driverClassName);
			this.url = url;
		} catch (Exception exc) {
			throw new RuntimeException(exc.getMessage(), exc);
		}
	}

	/** 
	 * Returns new connection to the Google BigQuery database
	 */
	@Override
	public Connection getConnection() throws SQLException {
		// Every call builds a new driver and a new connection from the stored url.
		return new GoogleBigQueryDriver().connect(url);
	}

	/** 
	 * Returns new connection to the Google BigQuery database
	 * For this DataSource username and password cannot be used.
	 */
	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		// Username and password are ignored; the connection comes from the url alone.
		return new GoogleBigQueryDriver().connect(url);
	}

	/** 
	 * Log writer for this DataSource
	 */
	private PrintWriter logWriter;

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return logWriter;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		logWriter = out;
	}

	/**
	 * The timeout is discarded, so getLoginTimeout always reports 0.
	 */
	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		// do nothing
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Returns null rather than throwing SQLFeatureNotSupportedException.
		return null;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this)) {
			throw new SQLException("Not a wrapper for " + iface.getName());
		}
		return iface.cast(this);
	}

	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}
}
