/*
 * Parameter metadata for prepared statements that holds only the number of parameters, passed to
 * the shared base class.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.ParameterMetaDataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class GoogleBigQueryPreparedParameterMetaData extends ParameterMetaDataBase implements ParameterMetaData {

  public GoogleBigQueryPreparedParameterMetaData(int parameterCount) throws SQLException { 
    super(parameterCount);
  }
}
