/*
 * Supplies fixed metadata for a data provider: connection properties packed into a flat string
 * array, a lookup of supported query features, and a list of recognized operators. The feature
 * table and the operator array are built on the first call and cached in static fields, so later
 * calls reuse them. The property list is rebuilt on every call. The three methods share no state
 * with each other, so they can be called in any order.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Provider metadata helper class
class ProviderMetadata {
    /**
     * Maps lowercase feature names to true; stays null until the first isSupportedFeature call
     * fills it.
     */
    private static Hashtable<String, Boolean> supportedFeatures;
    /**
     * Cached operator array; stays null until getOperators first runs, then that same array is
     * returned on every later call.
     */
    private static String[] operatorNames;

    /**
     * Builds the list afresh on each call, so every caller gets a new ProviderProperties. Each
     * property is written as six consecutive strings: display name, description, type ('Boolean'
     * or 'String'), a comma-separated choice list or empty, a preset value or empty, and a group
     * label or empty.
     */
    public static ProviderProperties getConnectionProperties() {
        // Raw untyped list with no separators between records, so records are told apart only by
        // position; a property added with more or fewer than six entries would shift every record
        // after it.
        List list = new ArrayList();
		// First record: name 'Allow Large Result Sets', Boolean type, no choice list, preset
		// 'True', then its group label.
		list.add("Allow Large Result Sets");
		list.add("Whether or not to allow large datasets to be stored in temporary tables for large datasets.");
		list.add("Boolean");
        // An empty fourth entry means the property has no fixed set of choices.
        list.add("");
        list.add("True");
        list.add("Google BigQuery");
		list.add("Auto Cache");
		list.add("The AutoCache property controls automatic caching of data.");
		list.add("Boolean");
        list.add("");
        list.add("false");
        list.add("Caching");
		list.add("Cache Connection");
		list.add("The connection string for the cache database.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Caching");
		list.add("Cache Driver");
		list.add("The database driver to be used to cache data.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Caching");
		list.add("Cache Location");
		list.add("Specifies the path to the cache when caching to a file.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Caching");
		list.add("Cache Metadata");
		list.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
		list.add("Boolean");
        list.add("");
        list.add("false");
        list.add("Caching");
		list.add("Dataset Id");
		list.add("The DatasetId of the dataset you wish to connect to and view tables of.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Authentication");
		list.add("Destination Table");
		list.add("Destination Table is entered in the format DestinationProjectId:DestinationDataSet.TableName. Setting destination table allows the query to return very large result sets (more than 128mb of result data) to a permanent destination table.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Google BigQuery");
		list.add("Firewall Password");
		list.add("A password, if authentication is required to connect through a firewall.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Firewall");
		list.add("Firewall Port");
		list.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Firewall");
		list.add("Firewall Server");
		list.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Firewall");
		// Where a fixed choice set exists, the fourth entry lists it comma-separated and the fifth
		// names one member; here the preset 'NONE' is taken from NONE,TUNNEL,SOCKS4,SOCKS5.
		list.add("Firewall Type");
		list.add("The type of firewall to connect through.");
		list.add("String");
		list.add("NONE,TUNNEL,SOCKS4,SOCKS5"); 
		list.add("NONE"); 
        list.add("Firewall");
		list.add("Firewall User");
		list.add("The user name to authenticate with the firewall.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Firewall");
		list.add("Google Big Query Options");
		list.add("A comma separated list of Google BigQuery options.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Google BigQuery");
		list.add("Initiate OAuth");
		list.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
		list.add("String");
		list.add("OFF,GETANDREFRESH,REFRESH"); 
		list.add("OFF"); 
        list.add("OAuth");
		list.add("Location");
		list.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Schema");
		list.add("Logfile");
		list.add("A path to the log file.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Logging");
		list.add("Max Log File Size");
		list.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Logging");
		list.add("OAuth Access Token");
		list.add("The access token for connecting using OAuth.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("OAuth");
		list.add("OAuth Client Id");
		list.add("The client Id assigned when you register your application with an OAuth authorization server.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("OAuth");
		list.add("OAuth Client Secret");
		list.add("The client secret assigned when you register your application with an OAuth authorization server.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("OAuth");
		list.add("OAuth JWT Cert");
		list.add("The JWT Certificate store.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("JWT OAuth");
		list.add("OAuth JWT Cert Password");
		list.add("The password for the OAuth JWT certificate.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("JWT OAuth");
		list.add("OAuth JWT Cert Subject");
		list.add("The subject of the OAuth JWT certificate.");
		list.add("String");
        list.add("");
        // The preset for the certificate subject is a single asterisk rather than empty.
        list.add("*");
        list.add("JWT OAuth");
		list.add("OAuth JWT Cert Type");
		list.add("The type of key store containing the JWT Certificate.");
		list.add("String");
		// This record has a choice list but an empty preset, as do Proxy Auth Scheme and Proxy SSL
		// Type further down.
		list.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB"); 
		list.add(""); 
        list.add("JWT OAuth");
		list.add("OAuth JWT Issuer");
		list.add("The issuer of the Java Web Token.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("JWT OAuth");
		list.add("OAuth JWT Subject");
		list.add("The user subject for which the application is requesting delegated access.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("JWT OAuth");
		list.add("OAuth Refresh Token");
		list.add("The OAuth refresh token for the corresponding OAuth access token.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("OAuth");
		list.add("OAuth Settings Location");
		list.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH.");
		list.add("String");
        list.add("");
        // The backslashes are escaped in Java source, so the stored string holds single
        // backslashes; the %APPDATA% token is stored literally and is not expanded here.
        list.add("%APPDATA%\\Acme\\GoogleBigQuery Data Provider\\OAuthSettings.txt"); 
        list.add("OAuth");
		list.add("Offline");
		list.add("Use offline mode to get the data from the cache instead of the live source.");
		list.add("Boolean");
        list.add("");
        list.add("false");
        list.add("Caching");
		list.add("Other");
		list.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
		list.add("String");
        list.add("");
        list.add("");
        // An empty group label; Pseudo Columns, Readonly, RTK, SSL Server Cert, Support Enhanced
        // SQL and Timeout also end with one.
        list.add("");
        // Numeric settings such as Page Size are typed 'String', with the number held as text, for
        // example the preset '100000'.
        list.add("Page Size");
		list.add("The number of results to return per page from Google BigQuery.");
		list.add("String");
        list.add("");
        list.add("100000");
        list.add("Google BigQuery");
        // The preset '2' is text, and the description gives it in seconds.
        list.add("Polling Interval");
        list.add("When DestinationTable is set, or AllowLargeResultSets is true, this determines the polling interval in seconds to check whether the result is ready to be retrieved.");
        list.add("String");
        list.add("");
        list.add("2");
        list.add("Google BigQuery");

        list.add("Project Id");
        list.add("The ProjectId of the project you wish to connect to and view tables of.");
        list.add("String");
        list.add("");
        list.add("");
        list.add("Authentication");

        list.add("Proxy Auth Scheme");
		list.add("The proxy server authorization scheme (default: BASIC).");
		list.add("String");
		list.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY"); 
		list.add(""); 
        list.add("Proxy");
        list.add("Proxy Auto Detect");
        list.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
        list.add("Boolean");
        list.add("");
        list.add("True");
        list.add("Proxy");
        list.add("Proxy Password");
        list.add("A password, if authenticating with a proxy server.");
        list.add("String");
        list.add("");
        list.add("");
        list.add("Proxy");
        list.add("Proxy Port");
        list.add("The TCP port for the proxy ProxyServer (default: 80).");
        list.add("String");
        list.add("");
        list.add("");
        list.add("Proxy");
        list.add("Proxy Server");
        list.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
        list.add("String");
        list.add("");
        list.add("");
        list.add("Proxy");
		list.add("Proxy SSL Type");
		list.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
		list.add("String");
		list.add("AUTO,ALWAYS,NEVER,TUNNEL"); 
		list.add(""); 
        list.add("Proxy");
        list.add("Proxy User");
        list.add("A user name, if authentication is to be used for the proxy.");
        list.add("String");
        list.add("");
        list.add("");
        list.add("Proxy");
		list.add("Pseudo Columns");
		list.add("Indicates whether or not to include pseudo columns as columns to the table.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("");
		list.add("Query Cache");
		list.add("The time duration, in seconds, for which the in-memory cached data is reused.");
		list.add("String");
        list.add("");
        list.add("");
        list.add("Caching");
		list.add("Query Passthrough");
		list.add("This option passes the query to Google BigQuery as-is.");
		list.add("Boolean");
		list.add("");
		list.add("False");
		list.add("Google BigQuery");
		list.add("Readonly");
		list.add("You can use this property to enforce read-only access to Google BigQuery from the provider.");
		list.add("Boolean");
		list.add("");
		list.add("false");
		list.add("");
		list.add("RTK");
		list.add("The runtime key used for licensing.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("SSL Server Cert");
		list.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("");
		list.add("Support Enhanced SQL");
		list.add("If set to true, the provider will cache the entire table in memory and issue the current query against the memory cache. Allows queries with aggregate functions that are otherwise unsupported. The entire memory cache is discarded after the query is executed, unlike QueryCache.");
		list.add("Boolean");
		list.add("");
		list.add("true");
		list.add("");
		list.add("Tables");
		list.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
		list.add("String");
		list.add("");
		list.add("");
		list.add("Schema");
		list.add("Temp Table Dataset");
		list.add("The name of the dataset that will contain temporary tables when executing queries with large result sets.");
		list.add("String");
		list.add("");
		list.add("_AcmeTempTableDataset");
		list.add("Google BigQuery");
		// The preset '3600' is likewise text; according to its description, 0 means the table
		// never expires.
		list.add("Temp Table Expiration Time");
		list.add("Time, in seconds until the temporary table expires.  Set to 0 to have the table never expire.");
		list.add("String");
		list.add("");
		list.add("3600");
		list.add("Google BigQuery");
		list.add("Timeout");
		list.add("The value in seconds until the timeout error is thrown, canceling the operation.");
		list.add("String");
		list.add("");
		list.add("60");
		list.add("");
		list.add("Verbosity");
		list.add("The verbosity level that determines the amount of detail included in the log file.");
		list.add("String");
		list.add("");
		list.add("1");
		list.add("Logging");

        // toArray into a presized String array keeps the list order, so each property's six
        // entries stay adjacent; the cast only bridges the raw List type.
        return new ProviderProperties((String[])list.toArray(new String[list.size()]));
    }

    /**
     * Answers by key presence alone, so the stored Boolean values are never read, and any name not
     * listed, such as 'union', returns false.
     */
    public static boolean isSupportedFeature(String featureName) {
        // The table is filled on the first call only; later calls skip straight to the lookup.
        if (supportedFeatures == null) {
            supportedFeatures = new Hashtable<String, Boolean>();

            // Keys must be lowercase, because the lookup lowercases its argument; a key containing
            // capitals could never match.
            supportedFeatures.put("oauth", true);
            supportedFeatures.put("transactions", true);
            supportedFeatures.put("assignedid", true);

            supportedFeatures.put("joins", true);
            supportedFeatures.put("innerjoins", true);
            supportedFeatures.put("outerjoins", true);
            supportedFeatures.put("crossjoins", true);

            supportedFeatures.put("aggs", true);
            supportedFeatures.put("count", true);
            supportedFeatures.put("countdistinct", true);

            supportedFeatures.put("orderby", true);
            supportedFeatures.put("groupby", true);
            supportedFeatures.put("having", true);
            supportedFeatures.put("limit", true);
            supportedFeatures.put("like", true);
            supportedFeatures.put("subqueries", true);

            supportedFeatures.put("case", true);
            supportedFeatures.put("jsonextract", true);

        }
        // Lowercasing makes the lookup case-insensitive, so 'OuterJoins' matches 'outerjoins'; a
        // null featureName throws NullPointerException here.
        return (supportedFeatures.containsKey(featureName.toLowerCase()));
    }

    /**
     * Builds the operator list once and caches it; every call returns the same array, so a caller
     * that changes an element changes what later callers see.
     */
    public static String[] getOperators() {
        if (operatorNames == null) {
            List list = new ArrayList();

            // The returned array keeps this order; '<>' and '!=' appear as separate entries.
            list.add("=");
            list.add(">");
            list.add("<");
            list.add(">=");
            list.add("<=");
            list.add("<>");
            list.add("!=");
            list.add("LIKE");
            list.add("NOT LIKE");
            list.add("IN");
            list.add("NOT IN");
            list.add("IS NULL");
            list.add("IS NOT NULL");
            list.add("AND");
            list.add("OR");
            // Passing a zero-length array lets toArray allocate a String[] of the right size.
            operatorNames = (String[])list.toArray(new String[0]);
        }
        return operatorNames;
    }

}
