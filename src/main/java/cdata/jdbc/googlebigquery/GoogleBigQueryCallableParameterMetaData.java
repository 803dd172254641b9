/*
 * Exposes JDBC parameter metadata for callable statements by passing a procedure's metadata to the
 * base class, which supplies every method.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.ParameterMetaDataBase;
import SelteVia.ProcedureMetadata;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/** 
 * ParameterMetaData for the Google BigQuery		
 */
public class GoogleBigQueryCallableParameterMetaData extends ParameterMetaDataBase implements ParameterMetaData {

	/** 
	 * Creates ParameterMetaData 
	 */
	public GoogleBigQueryCallableParameterMetaData(ProcedureMetadata metadata) throws SQLException {
		super(metadata);
	}

}
