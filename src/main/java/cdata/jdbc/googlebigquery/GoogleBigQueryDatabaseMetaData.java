/*
 * Reports a fixed product name, product version and driver version for the connection, and leaves
 * every other metadata query to the base class built from the wrapper.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.DatabaseMetaDataBase;
import SelteVia.ConnectionWrapper;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/** 
 * Class for obtaining information about the Google BigQuery database
 */
public class GoogleBigQueryDatabaseMetaData extends DatabaseMetaDataBase implements DatabaseMetaData {

	/** 
	 * Creates MetaData for GoogleBigQueryConnection 
	 */
	public GoogleBigQueryDatabaseMetaData(ConnectionWrapper wrapper){
		super(wrapper);
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return "Example JDBC Driver for Google BigQuery 2016";
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return "16.0.5998";
	}

	@Override
	public int getDriverMajorVersion() {
		// The major and minor numbers, 16 and 0, match the "16.0" string from getDriverVersion.
		return 16;
	}

	@Override
	public int getDriverMinorVersion() {
		return 0;
	}
	
	@Override
	public String getDriverVersion() throws SQLException{
		return "16.0";
	}

}
