/*
 * Checks that a connection string carries a non-empty OAuthAccessToken, ProjectId and DatasetId,
 * in that order, and throws SqlException naming the first one missing.
 */
package SelteVia;

///<summary>Validates the connection settings required to connect to Google Big Query.</summary>
public class ConnectionValidator extends GoogleBigQueryAdo
{
    public ConnectionValidator()
    {
    }

    @Override
    protected void prepare(Column connectionString) throws CacheException
    {
        // check authentication info
		
		if (StringUtil2.isNullOrEmpty(connectionString.getValue("OAuthAccessToken")))
			throw new SqlException("GoogleBigQueryTestConnection", "You must specify the OAuthAccessToken to connect to Google Big Query.");
			
		// Null and empty values fail alike, and checking stops at the first missing setting.
		if (StringUtil2.isNullOrEmpty(connectionString.getValue("ProjectId")))
			throw new SqlException("GoogleBigQueryTestConnection", "You must specify the ProjectId to connect to Google Big Query.");	

		if (StringUtil2.isNullOrEmpty(connectionString.getValue("DatasetId")))
			throw new SqlException("GoogleBigQueryTestConnection", "You must specify the DatasetId to connect to Google Big Query.");	
    }
}
