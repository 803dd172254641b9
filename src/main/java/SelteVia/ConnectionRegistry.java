/*
 * Caches one open connection per database name, matched case-insensitively through upper-casing. A
 * connection is created on first request by applying each name-value pair parsed from the
 * connection string and then opening it. Lookup and creation run under a lock shared by all
 * registries, so concurrent first requests for a name yield one connection.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionRegistry {
	public GoogleBigQueryConnectionBase getConnection(String databaseName, String connectionString) throws SqlException {
		if (StringUtil2.isNullOrEmpty(databaseName)) {
			throw new SqlException("MySqlInternalConnection", "The database can't be empty.");
		}

		if (StringUtil2.isNullOrEmpty(connectionString)) {
			throw new SqlException("MySqlInternalConnection", "The connection can't be empty.");
		}

		synchronized (lock) {
			// Later requests for a name return the cached connection whatever connection string
			// they pass.
			String key = databaseName.toUpperCase();

			if (connections.containsKey(key)) {
				return connections.get(key);
			}

			try {
				ConnectionStringParser parser = new ConnectionStringParser(connectionString);
				ConnectionProperty p;
				GoogleBigQueryConnectionBase connection = new SourceAdapter("MySql Remoting JDBC");
				while ((p = parser.next()) != null) {
					connection.setProperty(p.name, p.value);
				}
				connection.open();

				// Cached only after open succeeds; any failure is rethrown with a formatted
				// message and leaves nothing cached.
				connections.put(key, connection);

				return connection;
			} catch (Exception ex) {
				throw new SqlException("MySqlInternalConnection", ErrorFormatter.format(ex));
			}
		}
	}

	/**
	 * Closes every cached connection, ignoring close errors so the rest are still closed, then
	 * empties the cache.
	 */
	public void closeAll() {
		synchronized (lock) {
			for (Enumeration keys = connections.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				GoogleBigQueryConnectionBase connection = connections.get(key);
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception e) {
					}
				}
			}

			connections.clear();
		}
	}

	private Hashtable<String, GoogleBigQueryConnectionBase> connections = new Hashtable<String, GoogleBigQueryConnectionBase>();

	private static Object lock = new Object();
}
