/*
 * Holds one connection's session variables as a name-to-string table whose keys are lowercase.
 * Each instance starts from a process-wide defaults table, which the first constructor fills once
 * under a class lock. The public static strings supply the variable names used as keys. Reads and
 * writes lowercase the name first, so lookups ignore case. setValue goes through setValueLocal
 * with propagation on, which passes the stored name and value to propagate. The copy constructor
 * clones another instance's current values and records a SessionOwner.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;

class SessionVariables {
    /**
     * Variable names, all lowercase, matching the key form used by the values and defaults tables.
     */
    public static String versionComment;
    public static String maxAllowedPacket;
    public static String characterSetClient;
    public static String characterSetConnection;
    public static String characterSetResults;
    public static String sqlMode;
    public static String autoIncrementIncrement;
    public static String autoIncrementOffset;
    public static String autocommit;
    public static String lowerCaseTableNames;
    public static String sqlSafeUpdates;
    public static String sqlQuoteShowCreate;
    public static String waitTimeout;
    public static String interactiveTimeout;
    public static String sqlSelectLimit;
    public static String sqlAutoIsNull;
	public static String version;
	public static String generalLog;
	public static String generalLogFile;
    
	static {
		versionComment = "version_comment";
		maxAllowedPacket = "max_allowed_packet";
		characterSetClient = "character_set_client";
		characterSetConnection = "character_set_connection";
		characterSetResults = "character_set_results";
		sqlMode = "sql_mode";
		autoIncrementIncrement = "auto_increment_increment";
		autoIncrementOffset = "auto_increment_offset";
		autocommit = "autocommit";
		lowerCaseTableNames = "lower_case_table_names";
		sqlSafeUpdates = "sql_safe_updates";
		sqlQuoteShowCreate = "sql_quote_show_create";
		waitTimeout = "wait_timeout";
		interactiveTimeout = "interactive_timeout";
		sqlSelectLimit = "sql_select_limit";
		sqlAutoIsNull = "sql_auto_is_null";
		version = "version";
		generalLog = "general_log";
		generalLogFile = "general_log_file";
	}
	/**
	 * Shared by every instance and built once; instances copy it and never write to it, so one
	 * session's changes do not reach another.
	 */
	private static Hashtable defaults = null;
    /**
     * This session's own table, keyed by lowercase name, with string values.
     */
    private Hashtable values;
    private EngineConnection connection;
    private SessionOwner owner;
    
    public SessionVariables(EngineConnection eConn) {
        // The class lock ensures that only one thread builds the shared defaults, even when
        // several sessions are created at the same time.
        synchronized (SessionVariables.class) {
        if (defaults == null) {
            defaults = new Hashtable<>();
            defaults.put(SessionVariables.characterSetClient, ProductInfo.defaultCharset);
            defaults.put(SessionVariables.characterSetConnection, ProductInfo.defaultCharset);
            defaults.put(SessionVariables.characterSetResults, ProductInfo.defaultCharset);
            defaults.put(SessionVariables.autoIncrementIncrement, "1");
            defaults.put(SessionVariables.autoIncrementOffset, "1");
            defaults.put(SessionVariables.autocommit, "1");
            defaults.put(SessionVariables.maxAllowedPacket, "8388608");
            defaults.put(SessionVariables.versionComment, ProductInfo.productName);
            defaults.put(SessionVariables.sqlMode, "NO_AUTO_VALUE_ON_ZERO,NO_KEY_OPTIONS,NO_TABLE_OPTIONS,STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
            defaults.put(SessionVariables.lowerCaseTableNames, "1");
            defaults.put(SessionVariables.sqlSafeUpdates, "0");
            defaults.put(SessionVariables.sqlQuoteShowCreate, "1");
            defaults.put(SessionVariables.waitTimeout, "28800");
            defaults.put(SessionVariables.interactiveTimeout, "28800");
            defaults.put(SessionVariables.sqlSelectLimit, "18446744073709551615");
            defaults.put(SessionVariables.sqlAutoIsNull, "OFF");
            defaults.put(SessionVariables.version, "5.5.29");
            defaults.put(SessionVariables.generalLog, "0");
            defaults.put(SessionVariables.generalLogFile, "");
        }
        }
        this.connection = eConn;
        // Copying gives this session its own table, so setValue never alters the shared defaults.
        this.values = this.copyTable(defaults);
    }
    
    /**
     * Takes the connection from other and copies its current values, including any changed since
     * its defaults were loaded.
     */
    public SessionVariables(SessionVariables other, SessionOwner owner) {
        this.connection = other.connection;
        this.owner = owner;
        this.values = new Hashtable<String, String>();
        String[] orgNames = other.getNames();
        for (int idx = 0; idx < orgNames.length; ++idx) {
            String currName = orgNames[idx];
            this.values.put(currName, other.getValue(currName));
        }
    }
    
    /**
     * Performs a shallow, entry-by-entry copy, so the keys and String values are shared but the
     * table is new.
     */
    private Hashtable copyTable(final Hashtable orgTable) {
        final Hashtable newTable = new Hashtable();
        final Enumeration<String> hKeys = (Enumeration<String>)orgTable.keys();
        while (hKeys.hasMoreElements()) {
            final String currKey = hKeys.nextElement();
            final Object val = orgTable.get(currKey);
            newTable.put(currKey, val);
        }
        return newTable;
    }
    
    public String getValue(final String name) {
        // Keys are stored lowercase, so "AutoCommit" and "autocommit" both find the same entry.
        final String compName = name.toLowerCase();
        if (this.values.containsKey(compName)) {
            return (String)this.values.get(compName);
        }
        return null;
    }
    
    public int getInt(final String name, final int defaultVal) {
        return NumberParser.parseInt(this.getValue(name), defaultVal);
    }
    
    /**
     * The int default is widened to long before it reaches the parser.
     */
    public long getLong(final String name, final int defaultVal) {
        return NumberParser.parseLong(this.getValue(name), (long)defaultVal);
    }
    
    public boolean has(final String name) {
        final String compName = name.toLowerCase();
        return this.values.containsKey(compName);
    }
    
    public void setValue(final String name, final String value) {
        this.setValueLocal(name, value, false);
    }
    
    /**
     * name and value must not be null. When local is true, the value is stored without calling
     * propagate.
     */
    public void setValueLocal(String name, String value, final Boolean local) {
        // The word NULL, in any case, stores an empty string rather than a Java null.
        if (value.equalsIgnoreCase("NULL")) {
            value = "";
        }
        else if (value.equalsIgnoreCase("DEFAULT")) {
            name = name.toLowerCase();
            if (defaults.containsKey(name)) {
                value = (String)defaults.get(name);
            }
            else {
                value = "";
            }
        }
        this.values.put(name.toLowerCase(), value);
        if (!local) {
            this.propagate(name.toLowerCase(), value);
        }
    }
    
    /**
     * Returns the lowercase keys in the order the Hashtable enumerates them, which is not
     * necessarily insertion order.
     */
    public String[] getNames() {
        final String[] retVal = new String[this.values.size()];
        final Enumeration<String> hKeys = (Enumeration<String>)this.values.keys();
        int i = 0;
        while (hKeys.hasMoreElements()) {
            retVal[i++] = hKeys.nextElement();
        }
        return retVal;
    }
    
    private void propagate(final String name, final String value) {
        // A session without a connection only updates its local table.
        if (this.connection == null) {
            return;
        }
        final String sql = (this.owner == null) ? null : this.owner.getText();
    }
}
