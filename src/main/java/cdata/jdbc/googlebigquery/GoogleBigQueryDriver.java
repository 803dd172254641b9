/*
 * Implements the JDBC Driver entry point for Google BigQuery URLs: when the class loads it
 * registers an instance with DriverManager, which then calls acceptsURL and connect for matching
 * URLs. connect cuts the settings string off the URL and builds a SourceAdapter. It sets every
 * known property from the caller's Properties (keys compared without spaces or case) or from a
 * built-in default, then applies the settings parsed from the URL, opens the adapter and wraps it
 * in a GoogleBigQueryConnection. getPropertyInfo merges the same URL settings with the same
 * defaults and reports them as a sorted DriverPropertyInfo array. The two prefix constants are the
 * only shared state, and both methods split a URL the same way.
 */
package cdata.jdbc.googlebigquery;

import SelteVia.DriverException;
import SelteVia.GoogleBigQueryConnectionBase;
import SelteVia.LocalizedMessages;
import core.MachineKeyChecker;
import SelteVia.SettingsParser;
import SelteVia.SourceAdapter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <p>An implementation of {@link Driver} for GoogleBigQuery.</p>
 *
 *
 */
public class GoogleBigQueryDriver implements Driver {
	/**
	 * Neither prefix starts with the other, so at most one of them matches a given URL, and the
	 * order of the prefix checks in connect and getPropertyInfo does not change the outcome.
	 */
	private static final String cdataUrlPrefix = "jdbc:cdata:googlebigquery";
	/**
	 * Both prefixes are compared only against the lowercased URL, so they must stay all lowercase;
	 * an uppercase letter here would make that prefix match no URL at all.
	 */
	private static final String plainUrlPrefix = "jdbc:googlebigquery";

	static {
		// The class initializer runs once per class loader, so loading this class, for example
		// through Class.forName, is enough to make the driver available to DriverManager; the
		// language is set first, before any driver instance exists.
		LocalizedMessages.setLanguage("en");
		try {
			// Any registration failure is swallowed. The class then stays loaded but unknown to
			// DriverManager, and the problem shows up only later, when DriverManager finds no
			// suitable driver for the URL.
			DriverManager.registerDriver(new GoogleBigQueryDriver());
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Returns the string that MachineKeyChecker produces for this driver's class, or an empty
	 * string when that call returns null or throws, so callers never receive null. The new driver
	 * instance is made only to obtain its Class, which is GoogleBigQueryDriver.class.
	 */
	public static String getRTK() {
		String s = null;
		try {
			s = MachineKeyChecker.checkMachineKey(13, new GoogleBigQueryDriver().getClass(), new int[1]);
		} catch (Exception e) {
			// ignore
		}
		return s == null ? "" : s;
	}

    /**
     * Returns whether or not this driver accepts a particular JDBC URL.
     *
     * @param url
     *            The JDBC URL used to access the driver.
     * 
     * @return true if the driver accepts this JDBC URL; otherwise, false if this driver does not accept this JDBC URL.
     * @exception java.sql.SQLException
     *                if a problem occurs while trying to access the data store.
     */
    @Override
    public boolean acceptsURL(String url) throws SQLException {
		// Equivalent to: url is non-null and its lowercase form starts with either prefix. Only
		// the start is checked, so "JDBC:GoogleBigQuery:x" and even "jdbc:googlebigqueryx" are
		// accepted, while a null url returns false instead of throwing.
		return url != null && !(!url.toLowerCase().startsWith(cdataUrlPrefix) && !url.toLowerCase().startsWith(plainUrlPrefix));
	}

    /**
     * Tries to make a database connection to the given JDBC URL.
     *
     * @param url
     *            The JDBC URL used to access the driver.
     * @return The connection
     * @exception java.sql.SQLException
     *                if a problem occurs while trying to access the data store.
     */
    public Connection connect(String url) throws SQLException {
        // This overload is not part of the Driver interface. It passes an empty Properties, so
        // every setting comes either from the URL or from the defaults listed in connect.
        return this.connect(url, new Properties());
    }

    /**
     * Tries to make a database connection to the given JDBC URL.
     *
     * @param url
     *            The JDBC URL used to access the driver.
     * @param info
     *            The properties to use in the connection.
     * @return The connection
     * @exception java.sql.SQLException
     *                if a problem occurs while trying to access the data store.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
		// Returning null rather than throwing for a URL this driver does not accept follows the
		// Driver contract and lets DriverManager go on to the next registered driver.
		if (!acceptsURL(url))
			return null;

		// The settings string is whatever follows the prefix plus one more character, which is
		// skipped without being checked. For "jdbc:googlebigquery:X" the prefix is 19 characters,
		// so substring(20) gives "X". "jdbc:googlebigquery:" gives "". A URL that is exactly the
		// prefix fails the length test and keeps the empty string.
		String connectionSettings = "";
		if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length())
			connectionSettings = url.substring(cdataUrlPrefix.length() + 1); 
		else if (url.toLowerCase().startsWith(plainUrlPrefix) && url.length() > plainUrlPrefix.length())
			connectionSettings = url.substring(plainUrlPrefix.length() + 1);
		
		// The adapter is typed as the base class but built as a SourceAdapter with a fixed label.
		// A construction error is rethrown as DriverException that carries only the message, so
		// the original exception type and stack trace are not passed on.
		GoogleBigQueryConnectionBase connectionImpl = null;
		
		try {
			connectionImpl = new SourceAdapter("JDBC Provider");
		} catch (Exception ce) {
			throw new DriverException(ce.getMessage());
		}

		// Caller keys are normalised by removing spaces and lowercasing, so "Project Id",
		// "PROJECTID" and "projectid" all become "projectid". If two keys normalise alike, the one
		// the iterator visits last wins, and that order is not defined. A non-String key throws
		// ClassCastException here, outside the try blocks, so that error is not wrapped.
		Properties lowercaseProps = new Properties();
		for (Iterator i = info.keySet().iterator(); i.hasNext(); ) {
			String key = (String)i.next();
			Object val = info.get(key);
			lowercaseProps.put(key.replace(" ", "").toLowerCase(), val);
		}

		// Every known property is set explicitly, from the caller's value or the default shown, so
		// the adapter receives all of them even when the caller gave none. Properties.getProperty
		// returns the default whenever the stored value is not a String, so a value such as
		// Integer 30 is replaced by the default. The trailing toString calls return the same
		// String.
		try {
			connectionImpl.setProperty("AllowLargeResultSets", lowercaseProps.getProperty("allowlargeresultsets", "True").toString());
			connectionImpl.setProperty("AutoCache", lowercaseProps.getProperty("autocache", "false").toString());
			connectionImpl.setProperty("CacheConnection", lowercaseProps.getProperty("cacheconnection", ""));
			connectionImpl.setProperty("CacheDriver", lowercaseProps.getProperty("cachedriver", ""));
			connectionImpl.setProperty("CacheLocation", lowercaseProps.getProperty("cachelocation", ""));
			connectionImpl.setProperty("CacheMetadata", lowercaseProps.getProperty("cachemetadata", "false").toString());
			connectionImpl.setProperty("DatasetId", lowercaseProps.getProperty("datasetid", ""));
			connectionImpl.setProperty("DestinationTable", lowercaseProps.getProperty("destinationtable", ""));
			connectionImpl.setProperty("FirewallPassword", lowercaseProps.getProperty("firewallpassword", ""));
			connectionImpl.setProperty("FirewallPort", lowercaseProps.getProperty("firewallport", ""));
			connectionImpl.setProperty("FirewallServer", lowercaseProps.getProperty("firewallserver", ""));
			connectionImpl.setProperty("FirewallType", lowercaseProps.getProperty("firewalltype", "NONE"));
			connectionImpl.setProperty("FirewallUser", lowercaseProps.getProperty("firewalluser", ""));
			connectionImpl.setProperty("GoogleBigQueryOptions", lowercaseProps.getProperty("googlebigqueryoptions", ""));
			connectionImpl.setProperty("InitiateOAuth", lowercaseProps.getProperty("initiateoauth", "OFF"));
			connectionImpl.setProperty("Location", lowercaseProps.getProperty("location", ""));
			connectionImpl.setProperty("Logfile", lowercaseProps.getProperty("logfile", ""));
			connectionImpl.setProperty("MaxLogFileSize", lowercaseProps.getProperty("maxlogfilesize", ""));
			connectionImpl.setProperty("OAuthAccessToken", lowercaseProps.getProperty("oauthaccesstoken", ""));
			connectionImpl.setProperty("OAuthClientId", lowercaseProps.getProperty("oauthclientid", ""));
			connectionImpl.setProperty("OAuthClientSecret", lowercaseProps.getProperty("oauthclientsecret", ""));
			connectionImpl.setProperty("OAuthJWTCert", lowercaseProps.getProperty("oauthjwtcert", ""));
			connectionImpl.setProperty("OAuthJWTCertPassword", lowercaseProps.getProperty("oauthjwtcertpassword", ""));
			connectionImpl.setProperty("OAuthJWTCertSubject", lowercaseProps.getProperty("oauthjwtcertsubject", "*"));
			connectionImpl.setProperty("OAuthJWTCertType", lowercaseProps.getProperty("oauthjwtcerttype", ""));
			connectionImpl.setProperty("OAuthJWTIssuer", lowercaseProps.getProperty("oauthjwtissuer", ""));
			connectionImpl.setProperty("OAuthJWTSubject", lowercaseProps.getProperty("oauthjwtsubject", ""));
			connectionImpl.setProperty("OAuthRefreshToken", lowercaseProps.getProperty("oauthrefreshtoken", ""));
			// The default is a Windows-style path that starts with the %APPDATA% placeholder. It
			// is passed on as literal text, and nothing in this method expands the variable.
			connectionImpl.setProperty("OAuthSettingsLocation", lowercaseProps.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\GoogleBigQuery Data Provider\\OAuthSettings.txt"));
			connectionImpl.setProperty("Offline", lowercaseProps.getProperty("offline", "false").toString());
			connectionImpl.setProperty("Other", lowercaseProps.getProperty("other", ""));
			connectionImpl.setProperty("PageSize", lowercaseProps.getProperty("pagesize", "100000"));
			connectionImpl.setProperty("PollingInterval", lowercaseProps.getProperty("pollinginterval", "2"));
			connectionImpl.setProperty("ProjectId", lowercaseProps.getProperty("projectid", ""));
			connectionImpl.setProperty("ProxyAuthScheme", lowercaseProps.getProperty("proxyauthscheme", ""));
			connectionImpl.setProperty("ProxyAutoDetect", lowercaseProps.getProperty("proxyautodetect", "True").toString());
			connectionImpl.setProperty("ProxyPassword", lowercaseProps.getProperty("proxypassword", ""));
			connectionImpl.setProperty("ProxyPort", lowercaseProps.getProperty("proxyport", ""));
			connectionImpl.setProperty("ProxyServer", lowercaseProps.getProperty("proxyserver", ""));
			connectionImpl.setProperty("ProxySSLType", lowercaseProps.getProperty("proxyssltype", ""));
			connectionImpl.setProperty("ProxyUser", lowercaseProps.getProperty("proxyuser", ""));
			connectionImpl.setProperty("PseudoColumns", lowercaseProps.getProperty("pseudocolumns", ""));
			connectionImpl.setProperty("QueryCache", lowercaseProps.getProperty("querycache", ""));
			connectionImpl.setProperty("QueryPassthrough", lowercaseProps.getProperty("querypassthrough", "False").toString());
			connectionImpl.setProperty("Readonly", lowercaseProps.getProperty("readonly", "false").toString());
			// The RTK setting comes only from the caller or from the empty default; getRTK is not
			// called anywhere in connect.
			connectionImpl.setProperty("RTK", lowercaseProps.getProperty("rtk", ""));
			connectionImpl.setProperty("SSLServerCert", lowercaseProps.getProperty("sslservercert", ""));
			connectionImpl.setProperty("SupportEnhancedSQL", lowercaseProps.getProperty("supportenhancedsql", "true").toString());
			connectionImpl.setProperty("Tables", lowercaseProps.getProperty("tables", ""));
			connectionImpl.setProperty("TempTableDataset", lowercaseProps.getProperty("temptabledataset", "_CDataTempTableDataset"));
			connectionImpl.setProperty("TempTableExpirationTime", lowercaseProps.getProperty("temptableexpirationtime", "3600"));
			connectionImpl.setProperty("Timeout", lowercaseProps.getProperty("timeout", "60"));
			connectionImpl.setProperty("Verbosity", lowercaseProps.getProperty("verbosity", "1"));

			// URL settings are passed to setProperty after all the Properties values, so a key
			// given in both places is set last from the URL. Spaces are removed from URL keys but
			// their case is kept, and each value is trimmed. A null value from the parser would
			// make trim throw, and that error is wrapped by the catch below.
			Hashtable connectionProperties = SettingsParser.parseSettings(connectionSettings);
			for (Enumeration p = connectionProperties.keys(); p.hasMoreElements(); ) {
				String settingKey = (String) p.nextElement();
				String settingValue = ((String)connectionProperties.get(settingKey)).trim();
				connectionImpl.setProperty(settingKey.replace(" ", ""), settingValue);
			}
			// open runs only after every property has been set. A failure here, in any setter or
			// in the parser is rethrown as DriverException with just its message.
			connectionImpl.open();

			// The returned connection keeps the full URL as the caller wrote it, prefix and
			// original case included, not the settings string cut from it.
			GoogleBigQueryConnection result = new GoogleBigQueryConnection(connectionImpl);
			result.setUrl(url);
			return result;
		} catch (Exception ce) {
			throw new DriverException(ce.getMessage());
		}
    }

    /**
     * Returns the driver's major version number. Initially this should be 0.
     * 
     * @return The major version number.
     */
	@Override
	public int getMajorVersion() {
		// Both version methods return 0, so any caller that compares driver versions sees 0.0.
		return 0;
	}

    /**
     * Returns the driver's minor version number. Initially this should be 0.
     * 
     * @return The minor version number.
     */
	@Override
	public int getMinorVersion() {
		return 0;
	}

    /**
     * Returns a {@link DriverPropertyInfo} <code>DriverPropertyInfo</code> array object describing the possible properties for GoogleBigQuery.
     * 
     * @param url
     *            the URL of the database to which to connect, must be of the form jdbc:googlebigquery:subprotocol
     * @param info
     *            the connection properties supplying values for settings not given in the URL
     * 
     * @return An array of DriverPropertyInfo objects describing possible properties. This array may be an empty array if no properties are required
     * @exception java.sql.SQLException
     *                if a problem occurs while trying to access the data store.
     */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // A null info is replaced so that the getProperty calls below cannot fail. A null url is
        // also allowed: it leaves the settings string empty, skips parsing and yields only the
        // defaults.
        if (info == null)
        	info = new Properties();
        
		// The URL is split exactly as in connect, including the skipped separator character, so
		// both methods read the same settings string from a given URL.
		String connectionSettings = "";
		if (url == null)
			connectionSettings = "";
		else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length())
			connectionSettings = url.substring(cdataUrlPrefix.length() + 1); 
		else if (url.toLowerCase().startsWith(plainUrlPrefix) && url.length() > plainUrlPrefix.length())
			connectionSettings = url.substring(plainUrlPrefix.length() + 1);
		
		Hashtable connectionSettingsHash = new Hashtable();
		// This prefix test ignores case, like acceptsURL and the split above, so a URL such as
		// "JDBC:googlebigquery:..." has its settings string parsed as well.
		if (url != null && (url.toLowerCase().startsWith(plainUrlPrefix) || url.toLowerCase().startsWith(cdataUrlPrefix))) {
			try {
				// A parse failure becomes a DriverException with only its message. A URL that
				// matches neither prefix never reaches this call, and its array lists just the
				// defaults.
				connectionSettingsHash = SettingsParser.parseSettings(connectionSettings);
			} catch (Exception ce) {
				throw new DriverException(ce.getMessage());
			}
		}
		
		// URL keys are stripped of spaces and also lowercased here, unlike in connect, so they can
		// match the lowercase default keys below. Values are trimmed, and a non-String key or
		// value from the parser throws ClassCastException.
		Hashtable connectionSettingsLower = new Hashtable();
		for (Enumeration e = connectionSettingsHash.keys(); e.hasMoreElements();) {
			String key = ((String)e.nextElement());
			String value = ((String) connectionSettingsHash.get(key)).trim();
			connectionSettingsLower.put(key.replace(" ", "").toLowerCase(), value);
		}

        // For each known property, the value from info is added only when the URL did not already
        // supply that key, so URL settings win, as they do in connect. Keys in info are looked up
        // exactly as written, with no space removal or lowercasing. With info {"Timeout":"30"},
        // the lookup of "timeout" misses and the reported value is the default 60.
        String propertyName = ""; 
        String propertyVal = "";

        propertyName = "AllowLargeResultSets";
        propertyVal = info.getProperty("allowlargeresultsets", "True").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "AutoCache";
        propertyVal = info.getProperty("autocache", "false").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "CacheConnection";
        propertyVal = info.getProperty("cacheconnection", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "CacheDriver";
        propertyVal = info.getProperty("cachedriver", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "CacheLocation";
        propertyVal = info.getProperty("cachelocation", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "CacheMetadata";
        propertyVal = info.getProperty("cachemetadata", "false").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "DatasetId";
        propertyVal = info.getProperty("datasetid", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "DestinationTable";
        propertyVal = info.getProperty("destinationtable", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "FirewallPassword";
        propertyVal = info.getProperty("firewallpassword", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "FirewallPort";
        propertyVal = info.getProperty("firewallport", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "FirewallServer";
        propertyVal = info.getProperty("firewallserver", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "FirewallType";
        propertyVal = info.getProperty("firewalltype", "NONE");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "FirewallUser";
        propertyVal = info.getProperty("firewalluser", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "GoogleBigQueryOptions";
        propertyVal = info.getProperty("googlebigqueryoptions", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "InitiateOAuth";
        propertyVal = info.getProperty("initiateoauth", "OFF");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Location";
        propertyVal = info.getProperty("location", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Logfile";
        propertyVal = info.getProperty("logfile", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "MaxLogFileSize";
        propertyVal = info.getProperty("maxlogfilesize", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthAccessToken";
        propertyVal = info.getProperty("oauthaccesstoken", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthClientId";
        propertyVal = info.getProperty("oauthclientid", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthClientSecret";
        propertyVal = info.getProperty("oauthclientsecret", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthJWTCert";
        propertyVal = info.getProperty("oauthjwtcert", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthJWTCertPassword";
        propertyVal = info.getProperty("oauthjwtcertpassword", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthJWTCertSubject";
        propertyVal = info.getProperty("oauthjwtcertsubject", "*");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthJWTCertType";
        propertyVal = info.getProperty("oauthjwtcerttype", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthJWTIssuer";
        propertyVal = info.getProperty("oauthjwtissuer", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthJWTSubject";
        propertyVal = info.getProperty("oauthjwtsubject", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthRefreshToken";
        propertyVal = info.getProperty("oauthrefreshtoken", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "OAuthSettingsLocation";
        // Uses the same %APPDATA% default path as connect. It is reported as literal text.
        propertyVal = info.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\GoogleBigQuery Data Provider\\OAuthSettings.txt");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Offline";
        propertyVal = info.getProperty("offline", "false").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Other";
        propertyVal = info.getProperty("other", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "PageSize";
        // PageSize, PollingInterval, TempTableExpirationTime, Timeout and Verbosity have numeric
        // defaults that are kept as Strings here. No range or format check is made on values from
        // the URL or from info.
        propertyVal = info.getProperty("pagesize", "100000");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "PollingInterval";
        propertyVal = info.getProperty("pollinginterval", "2");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProjectId";
        propertyVal = info.getProperty("projectid", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxyAuthScheme";
        propertyVal = info.getProperty("proxyauthscheme", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxyAutoDetect";
        propertyVal = info.getProperty("proxyautodetect", "True").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxyPassword";
        propertyVal = info.getProperty("proxypassword", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxyPort";
        propertyVal = info.getProperty("proxyport", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxyServer";
        propertyVal = info.getProperty("proxyserver", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxySSLType";
        propertyVal = info.getProperty("proxyssltype", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "ProxyUser";
        propertyVal = info.getProperty("proxyuser", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "PseudoColumns";
        propertyVal = info.getProperty("pseudocolumns", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "QueryCache";
        propertyVal = info.getProperty("querycache", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "QueryPassthrough";
        propertyVal = info.getProperty("querypassthrough", "False").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Readonly";
        propertyVal = info.getProperty("readonly", "false").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "RTK";
        propertyVal = info.getProperty("rtk", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "SSLServerCert";
        propertyVal = info.getProperty("sslservercert", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "SupportEnhancedSQL";
        propertyVal = info.getProperty("supportenhancedsql", "true").toString();
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Tables";
        propertyVal = info.getProperty("tables", "");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "TempTableDataset";
        propertyVal = info.getProperty("temptabledataset", "_CDataTempTableDataset");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "TempTableExpirationTime";
        propertyVal = info.getProperty("temptableexpirationtime", "3600");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Timeout";
        propertyVal = info.getProperty("timeout", "60");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);
        propertyName = "Verbosity";
        // Verbosity is the last of the known properties; after this step the table holds every
        // default key plus any extra keys that came only from the URL.
        propertyVal = info.getProperty("verbosity", "1");
        if(!connectionSettingsLower.containsKey(propertyName.toLowerCase()))
        	connectionSettingsLower.put(propertyName.toLowerCase(), propertyVal);

        // Keys are collected and sorted so the array comes out in alphabetical order of lowercase
        // key. Among the defaults, allowlargeresultsets comes first and verbosity last, and keys
        // that came only from the URL are sorted in among them. The toLowerCase call repeats the
        // lowercasing already done above.
        List propertyKeys = new ArrayList();
        for (Enumeration e = connectionSettingsLower.keys(); e.hasMoreElements();) {
        	String key = (String) e.nextElement();
        	propertyKeys.add(key.toLowerCase());
		}
		Collections.sort(propertyKeys);
        List ps = new ArrayList();
        for (int i = 0; i < propertyKeys.size(); i++) {
        	propertyName = (String) propertyKeys.get(i);
        	propertyVal = (String) connectionSettingsLower.get(propertyName);
        	// A key equal to user or password, in any case, gets a trailing space before it is
        	// reported. Neither is one of the default keys, so this happens only when the URL
        	// supplies it. The value was read before the rename, so it still matches.
        	if (propertyName.equalsIgnoreCase("user"))
        		propertyName += " ";
        	else if (propertyName.equalsIgnoreCase("password"))
        		propertyName += " ";
        	ps.add(newPropertyInfo(propertyName, propertyVal));
		}
		// The typed toArray returns a DriverPropertyInfo[] directly. Since every default is always
		// added, the array is never empty, even for a null or foreign URL.
		return (DriverPropertyInfo[]) ps.toArray(new DriverPropertyInfo[0]);
	}

    /**
     * Returns whether or not the driver is JDBC compliant.
     * 
     * @return true if the driver is JDBC compliant; otherwise, false
     */
	@Override
	public boolean jdbcCompliant() {
		// Returns false, so the driver does not claim full JDBC compliance, and callers that check
		// jdbcCompliant should treat it accordingly.
		return false;
	}
	
	/**
	 * Builds an entry with only its name and value set; description, required and choices keep the
	 * DriverPropertyInfo defaults of null, false and null. Calling toString on a String gives the
	 * same value, and a null value stays null.
	 */
	private DriverPropertyInfo newPropertyInfo(String key, String value) {
        DriverPropertyInfo dpi = new DriverPropertyInfo(key, null);
        dpi.value = value != null ? value.toString() : null;
        return dpi;
    }

	/**
	 * Throws the unchecked UnsupportedOperationException rather than the declared
	 * SQLFeatureNotSupportedException, so no parent Logger is available, and a caller must catch a
	 * RuntimeException to handle this call.
	 */
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
