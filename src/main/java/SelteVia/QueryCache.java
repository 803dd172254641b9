/*
 * Keeps a local cache database in step with a resource's columns and writes rows into one cache
 * table at a time, through a CacheSession that owns the JDBC connection. The constructor checks
 * the driver and connection strings, builds the session and applies options. cache() must run
 * before insert, update, save or deleteAll: it opens the connection, creates or reconciles the
 * table, loads its column names and starts a manual transaction, and close() ends it with a commit
 * or rollback. Every helper pairs openConnection with releaseConnection in try/finally, so nested
 * calls share one reference-counted connection. Separate methods build and fill the asys_* tables
 * that record table, column, procedure, parameter and primary-key metadata.
 */
package SelteVia;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class QueryCache {

    /**
     * Static, so one monitor is shared by every QueryCache in the JVM; addOrWarnColumn and
     * dropTable hold it while they change table structure.
     */
    private static final Object LOCK = new Object();

    /**
     * Set by cache() and cleared first thing in close(); checkModifiable rejects every row change
     * while it is null or empty.
     */
    private String tableName = null;

    //Number of nested open calls
    private int openCount = 0;
    //Flag that determines if connections should be kept open once they have been released
    private boolean keepConnection = false;
    private int timeout = 5000;
    public boolean flushOnClose = true;

    //Receives log messages
    public MetadataConnection listener;
    static final int LEVEL_WARNING=1;
    static final int LEVEL_ERROR=2;
    static final int LEVEL_INFO=4;

    static final int STATE_NEW=1;
    static final int STATE_OPEN=2;
    static final int STATE_ACTIVE=3;
    static final int STATE_DONE=4;



    //Table columns in the local database
    private Hashtable<String, List<String>> tableColumns = new Hashtable<String, List<String>>();
    /**
     * True from a successful cache() until close(); a second cache() call in that window throws
     * instead of replacing the current table.
     */
    private boolean cached;
    /**
     * Built on each real open from the driver name and the connection id, and reused by the
     * release and close log messages.
     */
    private String connectionName;
    private CacheSession session;
    /**
     * Set by cache(); when true, close() commits even if its commit argument is false.
     */
    private boolean commitOnClose;
    /**
     * Uses DriverType.Generic and a default CacheOptions, so the driver gets default option
     * values.
     */
    public QueryCache(final String driver, final String connection)
            throws Exception {
        this(driver, connection, DriverType.Generic, new CacheOptions());
    }

    /**
     * The session has to exist before applyOptions, because that method writes into the session's
     * driver settings.
     */
    public QueryCache(final String driver, final String connection,
            DriverType type, CacheOptions options) throws Exception {

        // A null or empty driver fails here, before any session is created or any connection is
        // attempted.
        if (driver == null || driver.length() == 0) {
            throw ErrorFactory2.create("CacheException",
                    "No driver for the cache database was configured. Set this with the CacheDriver property.",
                    new Object[0]);
        }

        if (connection == null || connection.length() == 0) {
            throw ErrorFactory2
                    .create("CacheException",
                            "The connection string to the cache was not configured. Set this with the CacheConnection property.",
                            new Object[0]);
        }

        // Building the session does not open it; the first openConnection call does.
        session = new CacheSession(driver, connection, type, options);

        applyOptions(options);
        // Built here so the field is never null; cache() replaces it once a table is bound.
        statementFactory = new StatementFactory(this);

    }

    /**
     * Precondition: no cache() may be active. The connection opened here stays counted until
     * close() releases it, so every statement in the changeset runs on the same open session and
     * inside one transaction.
     */
    public void cache(final String table, AbstractResource cacheTable,
            ColumnDefinition[] columns, boolean ensureSchema,
            boolean commitOnClose, ConnectionListener listener)
            throws Exception {

        if (cached) {
            throw ErrorFactory2
                    .create("CacheException",
                            "Cannot cache until the previous caching operation has completed.",
                            new Object[0]);
        }

        // Table and listener are stored before ensureTable runs, so log(int, String) calls made
        // while the schema is created or altered already reach this listener.
        this.cacheTable = cacheTable;

        tableName = table;

        this.queryListener = listener;

        //Open the connection
        openConnection();
        //Create the table if required
        ensureTable(table,this.cacheTable, columns, ensureSchema);
        //Load the column names
        ensureTableLoaded(table);

        // With auto-commit off, rows accumulate until checkTransactionSize commits a chunk or
        // close() commits or rolls back; when disabled is set the session keeps its own commit
        // mode.
        if(!disabled){
            session.setAutoCommit(false);
        }

        cached = true;
        //Create a new statement factory for this table
        statementFactory = new StatementFactory(this);
        this.commitOnClose = commitOnClose;

    }

    public AbstractResource getCacheTable(){
        return cacheTable;
    }

    /**
     * Column names are read from the session once per table, and keys are upper-cased, so "Orders"
     * and "ORDERS" share a single entry. addOrWarnColumn and dropTable remove the entry, which
     * makes the next call read the columns again.
     */
    private void ensureTableLoaded(final String table) throws SQLException {

        if (tableColumns.containsKey(table.toUpperCase())) {
            return;
        }

        //Get a list of the columns
        String[] columns = session.getColumnNames(table);
        List<String> columnList = new ArrayList<String>();
        for (String column : columns) {
            columnList.add(column);
        }

        tableColumns.put(table.toUpperCase(), columnList);
    }

    /**
     * Normally returns the stored list itself, not a copy, so changes by a caller change the
     * cached entry; the empty-list fallback covers a table key that is still missing after
     * loading.
     */
    public List<String> getColumnNames(final String name)
            throws SQLException {

        //Make sure  that these columns have been loaded before
        ensureTableLoaded(name);

        String upperName = name.toUpperCase();

        if (tableColumns.containsKey(upperName)) {
            return tableColumns.get(upperName);
        }

        //Return an empty list
        return new ArrayList<String>();
    }

    /**
     * Debug and throttle reach the driver settings only when isSet(1) and isSet(2) report them, so
     * unset options leave the driver's own values in place; the driver options are applied on
     * every call.
     */
    void applyOptions(CacheOptions options) {

        this.options = options;

        if (this.options.isSet(1)) {
            boolean debugMode = this.options.isDebug();
            session.getDriver().getSettings().setDebug(debugMode);
        }

        if (this.options.isSet(2)) {
            boolean throttle = this.options.isThrottle();
            session.getDriver().getSettings().setThrottle(throttle);
        }

        session.getDriver().applyOptions(this.options.getDriverOptions());

    }

    CacheOptions getOptions() {
        return options;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * tableName is cleared before the commit, so writes are rejected even if the commit or
     * rollback throws. The finally block always runs: statement-factory close errors are
     * swallowed, binding state is reset, and releaseConnection balances the openConnection done by
     * cache(). Without an active cache() no commit or rollback happens, but the release still runs
     * and lowers the count.
     */
    public void close(final boolean commit) throws SQLException {

        try {

            tableName = null;

            if (cached && !disabled) {

                if (commit || commitOnClose) {
                    session.commit();
                } else {
                    session.rollback();
                }

            }

        } finally {

            if (statementFactory != null) {
                try {
                    statementFactory.close();
                } catch (Exception nse) {
                }
            }

            cached = false;
            cacheTable = null;
            queryListener = null;

            releaseConnection();

        }

    }

    /**
     * The count is reset only when the session is really reopened, so a count left from a closed
     * session does not carry over. Example: cache() opens and sets the count to 1, tableExists
     * raises it to 2, and its release brings it back to 1 with the session still open.
     */
    public void openConnection() throws SQLException {

        //Open the connection if it is closed
        if (session.isClosed()) {

            session.open();
            connectionName = session.getDriver().getName() + "["
                    + StringUtil2.toDisplayString(session.getConnectionId()) + "]";
            log(StringUtil2.format(
                    "Opening connection: {0}.", new String[] { connectionName }),
                    LEVEL_INFO);
            openCount = 0;
        }

        //Increasing the count
        openCount++;

    }

    /**
     * Does nothing once the session is closed or while keepConnection is true. Otherwise it lowers
     * the count and closes at zero or below: with a count of 2 the session stays open at 1, and
     * from 1 it closes at 0.
     */
    public void releaseConnection() throws SQLException {

        //Check to see if this item has already been 'closed'
        if (!session.isClosed() && !keepConnection) {
            if (--openCount <= 0) {
                session.close();
                log(StringUtil2.format(
                        "Releasing connection: {0}.",
                        new String[] { connectionName }), LEVEL_INFO);
            }
        }

    }

    /**
     * Unlike releaseConnection, this ignores the count: it closes an open session at once and sets
     * the count to 0, so later releases do nothing until the session is opened again.
     */
    public void closeConnection() throws SQLException {

        //If the connection has not already been closed, then we need to close it
        if (session != null && !session.isClosed()) {

            log(StringUtil2.format(
                    "Closing connection: {0}.",
                    new String[] { connectionName }), LEVEL_ERROR);

            openCount = 0;

            session.close();

            if (keepConnection && flushOnClose) {
            }
        }

    }

    CacheSession getSession() {
        return session;
    }


    /**
     * Logs at LEVEL_ERROR; the returned ResultSet is whatever the session holds after the query
     * runs.
     */
    public ResultSet executeQuery(final String sql, final int rows,
        final List<QueryParameter> params)
        throws Exception {
      return executeQuery(sql, rows, params, LEVEL_ERROR);
    }

    /**
     * Null params are allowed, because toArguments turns them into an empty list.
     */
    public ResultSet executeQuery(final String sql, final int rows,
        final List<QueryParameter> params, final int level)
        throws Exception {

      List<TypedArgument> args = toArguments(params);

      return runQuery(sql,rows,args, level);

    }

    /**
     * The statement state lives in the session, so the result set belongs to the most recent query
     * only.
     */
    private ResultSet runQuery(final String sql, final int rows,
        final List<TypedArgument> params, int level)
        throws Exception{

      logAndExecute(sql, rows, params, level);

      return session.getResultSet();

    }

    /**
     * Differs from executeQuery in using prepareQuery rather than prepare(sql, false) and in
     * throwing a plain Exception when not connected. The query is logged before the connection
     * check, so even a rejected query appears in the log.
     */
    public ResultSet executeQueryFetch(final String sql, final int rows,
            final List<QueryParameter> params) throws Exception {

        List<TypedArgument> args = toArguments(params);

        log(buildQueryLog(sql, args), LEVEL_ERROR);

        if (session.isClosed()) {
            throw new Exception("You must first connect.");
        }

        session.prepareQuery(sql);
        session.setMaxRows(rows);


        for (TypedArgument arg : args) {
            session.addParameter(arg);
        }

        session.executeQuery();
        return session.getResultSet();

    }

    /**
     * Runs through executeUpdate2, so it always logs at LEVEL_INFO and returns the session's
     * update count.
     */
    public int executeUpdate(final String sql, final List<QueryParameter> params)
            throws Exception {


        List<TypedArgument> args = toArguments(params);

        return executeUpdate2(sql, args);

    }

    /**
     * Never returns null: null input gives an empty list, so callers can loop without a check.
     * Each parameter's type, value and name are copied into a new TypedArgument, in the original
     * order.
     */
    private List<TypedArgument> toArguments(final List<QueryParameter> params)
            throws Exception {

        List<TypedArgument> args = new ArrayList<TypedArgument>();

        if (params == null) {
            return args;
        }

        for (QueryParameter param : params) {
            TypedArgument arg = new TypedArgument(param.getType(), param.getValue());
            arg.setName(param.getName());
            args.add(arg);
        }

        return args;

    }

    //Map a type name to its java.sql.Types code
    protected int getSqlType(final String type) throws SQLException {

        // Matching ignores case because of the lowercase copy: "XS:Int" becomes "xs:int" and maps
        // to INTEGER, while "string" or any unknown name falls through to VARCHAR.
        String lowerType = type.toLowerCase();

        if (lowerType.equals("int") || lowerType.equals("xs:int")
                || lowerType.equals("integer") || lowerType.equals("xs:integer")
                || lowerType.equals("int32")) {
            return Types.INTEGER;
        }
        if (lowerType.equals("decimal") || lowerType.equals("xs:decimal")) {
            return Types.DECIMAL;
        }
        if (lowerType.equals("time") || lowerType.equals("xs:time")) {
            return Types.TIME;
        }
        if (lowerType.equals("long") || lowerType.equals("xs:long")) {
            return Types.BIGINT;
        }
        if (lowerType.equals("boolean") || lowerType.equals("xs:boolean")) {
            // Booleans are stored as TINYINT, not as Types.BOOLEAN.
            return Types.TINYINT;
        }
        if (lowerType.equals("datetime") || lowerType.equals("xs:datetime")
                || lowerType.equals("date") || lowerType.equals("xs:date")) {
            // Plain dates and date-times both map to TIMESTAMP.
            return Types.TIMESTAMP;
        }
        if (lowerType.equals("double") || lowerType.equals("xs:double")) {
            return Types.DOUBLE;
        }
        if (lowerType.equals("object")) {
            return Types.JAVA_OBJECT;
        }

        return Types.VARCHAR;

    }

    /**
     * Every internal DDL and metadata write goes through this path, so all of them log at
     * LEVEL_INFO.
     */
    private int executeUpdate2(final String sql, final List<TypedArgument> args)
            throws Exception {

        return executeUpdate(sql, args, LEVEL_INFO);

    }

    /**
     * Null args are allowed and skip binding. The session is prepared, bound and executed in that
     * order, and the update count of that execution is returned.
     */
    private int executeUpdate(final String sql, final List<TypedArgument> args,
            int debugLevel) throws Exception {

        log(buildQueryLog(sql, args), debugLevel);

        if (session.isClosed()) {
            throw ErrorFactory2.create("ExecuteException",
                    "You must first connect.", new Object[0]);
        }

        session.prepare(sql, false);

        if (args != null) {
            for (TypedArgument arg : args) {
                session.addParameter(arg);
            }
        }

        session.executeUpdate();

        return session.getUpdateCount();

    }

    /**
     * Runs a statement built by the StatementFactory rather than SQL text: the statement is set on
     * the session first, and the arguments are added after it. The sql argument is only used for
     * the log line.
     */
    private int executePrepared(final PreparedStatement statement,
            final String sql, final List<TypedArgument> params)
            throws Exception {

        log(buildQueryLog(sql, params), LEVEL_INFO);

        if (session.isClosed()) {
            throw ErrorFactory2.create("ExecuteException",
                    "You must first connect.", new Object[0]);
        }

        session.setStatement(statement);

        if (params != null) {
            for (TypedArgument arg : params) {
                session.addParameter(arg);
            }
        }

        session.executeUpdate();
        return session.getUpdateCount();

    }

    /**
     * params must not be null, because the loop iterates it without a check; numRows goes to
     * setMaxRows before execution.
     */
    private void executeStatement(PreparedStatement pstmt, String sql,
            int numRows, List<TypedArgument> params, int level)
            throws Exception {

        log(buildQueryLog(sql, params),level);

        if (session.isClosed()) {
            throw ErrorFactory2.create("ExecuteException",
                    "You must first connect.", new Object[0]);
        }

        session.setStatement(pstmt);

        session.setMaxRows(numRows);

        for (TypedArgument arg : params) {
            session.addParameter(arg);
        }

        session.executeQuery();

    }

    /**
     * Defaults the log level to LEVEL_ERROR.
     */
    private void executeStatement(PreparedStatement pstmt, String sql,
            int numRows, List<TypedArgument> params) throws Exception {

        executeStatement(pstmt, sql, numRows, params, LEVEL_ERROR);

    }

    /**
     * Reports the update count of the last statement the session executed, whichever method ran
     * it.
     */
    public int getRowCount() {
        return session.getUpdateCount();
    }

    /**
     * Shared by the executeQuery overloads through runQuery; params always comes from toArguments
     * and is never null here.
     */
    private void logAndExecute(String sql, int rows,
            List<TypedArgument> params, int level) throws Exception {

        log(buildQueryLog(sql, params),level);

        if (session.isClosed()) {
            throw ErrorFactory2.create("ExecuteException",
                    "You must first connect.", new Object[0]);
        }

        session.prepare(sql, false);
        session.setMaxRows(rows);
        for (TypedArgument arg : params) {
            session.addParameter(arg);
        }
        session.executeQuery();

    }

    /**
     * Unnamed arguments are numbered from 1 and null values print as NULL. Example: sql "SELECT 1"
     * with an unnamed 5 and a null named id gives "Executing cache query: [SELECT 1] Args:
     * [p1='5',id='NULL']". With null or empty params only the prefix and its trailing space are
     * returned.
     */
    private String buildQueryLog(final String sql, final List<TypedArgument> params) {

        StringBuffer sb = new StringBuffer();
        sb.append("Executing cache query: [").append(sql).append("] ");

        if (params != null && params.size() > 0) {

            sb.append("Args: [");

            boolean firstParam = true;

            for (int i = 1; i <= params.size(); i++) {

                if (!firstParam) {
                    sb.append(",");
                }

                TypedArgument ai = params.get(i - 1);

                String name = (ai.getName() == null) ? "p"
                        + i : ai.getName();

                String value = (ai.getValue() == null) ? "NULL" : ai
                        .getValue().toString();

                sb.append(name).append("=").append("'").append(value).append("'");

                firstParam = false;

            }

            sb.append("]");

        }

        return sb.toString();

    }

    /**
     * A ViewTable resource leaves the database untouched; any other resource either gets a new
     * table or has its existing table reconciled.
     */
    private void ensureTable(final String tableName, final AbstractResource sqlObject, ColumnDefinition[] columns,
                             final boolean ensureSchema) throws Exception {

        if (sqlObject instanceof ViewTable) {
            return;
        }

        if (!tableExists(tableName)) {
            createTable(tableName, columns);
        } else {
            alterTable(tableName, sqlObject, columns, ensureSchema);
        }

    }

    /**
     * Probes with a WHERE 0=1 query, which returns no rows but fails if the table is missing. Any
     * exception, including a failed connection or SQL translation, gives false. It opens and
     * releases its own connection, so it can nest inside callers that already hold one.
     */
    public boolean tableExists(final String table) {

        ResultSet rsTest = null;
        boolean result = false;

        try {

            //Make sure that that table exists
            openConnection();
            String sql = "SELECT * FROM ["
                    + table + "] WHERE 0=1";
            // The bracketed name is rewritten into the driver's native SQL before it runs.
            sql = getSession().getDriver().toNativeSql(SqlText.fromString(sql));
            rsTest = executeQuery(sql, 0, null, LEVEL_INFO);

            result = true;

        } catch (Exception e) {
            result = false;
        } finally {

            try {
                releaseConnection();
            } catch (Exception ee) {
            }

            if (rsTest != null) {

                try {
                    rsTest.close();
                } catch (Exception se) {
                }

            }

        }

        return result;

    }

    /**
     * Each column's DDL type comes from session.getDdlType, and writable columns form the primary
     * key, which is only emitted when options.usePrimaryKeys() is true. Example: writable ID and
     * non-writable NAME give "CREATE TABLE T (ID t1, NAME t2, PRIMARY KEY (ID))", with names
     * quoted by the session. An empty columns array yields "CREATE TABLE T ()".
     */
    private void createTable(final String table, final ColumnDefinition[] columns)
            throws Exception {

        openConnection();

        StringBuilder sql = new StringBuilder();
        StringBuilder pksb = new StringBuilder();

        sql.append("CREATE TABLE ").append(
                session.quote(table)).append(" (");

        boolean firstColumn = true;
        String defColumn = null;

        String pkList = "";

        try {

            for (int i = 0; i < columns.length; i++) {

                if (!firstColumn) {
                    sql.append(", ");
                }

                defColumn = columns[i].getIdentifier();

                String ddlDataType = session.getDdlType(columns[i].getPrecision(), columns[i]
                                .getScale(), columns[i].getMaxLength(), columns[i]
                                .getNullability());

                sql.append(session.quote(defColumn)).append(" ").append(
                        ddlDataType);

                if (columns[i].isWritable()) {

                    if(pksb.length()>0){
                        pksb.append(", ");
                    }

                    pksb.append(session.quote(defColumn));

                }

                firstColumn = false;

            }

            // Without writable columns, or with primary keys turned off, the column list is just
            // closed.
            if(pksb.length()>0 && options.usePrimaryKeys()) {

                pkList = pksb.toString();

                sql.append(", PRIMARY KEY (").append(pkList).append("))");

            } else {

                sql.append(")");

            }

            log(3, sql.toString());

            executeUpdate(sql.toString(), new ArrayList<TypedArgument>(), LEVEL_ERROR);

        } finally {
            releaseConnection();
        }
    }

    /**
     * compareSchema fills two lists: alterColumns holds fields missing from the table, and
     * structureColumns holds table columns that no field matches. Columns are added only when
     * ensureSchema is true and the session supports adding columns; otherwise the table is
     * rejected. Extra table columns are never dropped, only logged. Every exception in the try,
     * including the schema-modified one, is rewrapped as "Unable to alter the table schema" with
     * the original message.
     */
    private void alterTable(final String tableName, AbstractResource sqlObject,
            ColumnDefinition[] columns, boolean ensureSchema) throws Exception {


        List<Expression2> alterColumns = new ArrayList<Expression2>();
        List<String> structureColumns = new ArrayList<String>();

        ColumnList fields = sqlObject.getFields();

        compareSchema(tableName, sqlObject, alterColumns,
                structureColumns);

        //Warn about added columns whose name matches a column that is no longer present
        for (Expression2 ac : alterColumns) {

            for (String table : structureColumns) {

                // Identifiers are compared with case ignored, and only fields that have a column
                // reference are checked.
                if (ac.getColumnRef()!=null && ac.getColumnRef().getDefinition().getIdentifier().toLowerCase()
                        .equals(table.toLowerCase())) {

                    String warning = "Possible renaming of columns was detected. Columns have been added and removed from the table. Column: ["
                            + ac.getColumnRef().getDefinition().getIdentifier() + "].";

                    log(LEVEL_INFO, warning);

                    break;

                }

            }

        }

        try {

            //Alter the table if necessary
            if (alterColumns.size() > 0) {

                if (!ensureSchema || !session.supportsAddColumn()) {
                    throw ErrorFactory2.create("EnsureSchemaException",
                            "Unable to cache data. The table schema has been modified.",
                            new Object[0]);
                } else {

                    //Add the columns
                    for (Expression2 expTable : alterColumns) {

                        //Find the column that corresponds to this alter column
                        int index = fields.indexOf(expTable);
                        // The field's position in the resource is used to index columns, so the
                        // columns array must be in the same order as getFields(); fields not found
                        // there are skipped.
                        if (index > -1) {

                            String type = session.getDdlType(columns[index].getPrecision(), columns[index].getScale(), columns[index].getMaxLength(), columns[index].getNullability());
                            addColumn(tableName, expTable.getColumnName(), type);
                        }

                    }

                }

            }

            // Extra columns are only reported, through warnMissingColumn, and only when the
            // session reports drop support.
            if (structureColumns.size() > 0 && session.supportsDropColumn()) {

                for (String structureColumn : structureColumns) {
                    warnMissingColumn(tableName, structureColumn);
                }

            }

        } catch (Exception e) {
            throw ErrorFactory2
                    .create("EnsureSchemaException",
                            "Unable to alter the table schema. Error: {0}",
                            new Object[] { StringUtil2.getMessage(e) });
        }


    }

    /**
     * Returns 1 when any field is missing from the table (adding wins over removing), -1 when only
     * the table has extra columns, and 0 when both sets match. Example: fields A,B and table
     * columns A,C give alterColumns [B], structureColumns [C] and a result of 1. Type and size
     * mismatches are only logged as warnings and never change the lists or the result.
     */
    int compareSchema(String tableName, AbstractResource table, List<Expression2> alterColumns,
            List<String> structureColumns) throws Exception {

        openConnection();

        try {

            // maxRows of 2 together with WHERE 0=1 keeps the probe cheap; only its metadata is
            // read.
            ResultSet rs = executeQuery("SELECT * FROM "
                    + session.quote(tableName) + " WHERE 0=1", 2, null,LEVEL_INFO);

            //Load the columns into the structure collection
            List<String> structure = new ArrayList<String>();

            int count = rs.getMetaData().getColumnCount();
            for (int i = 1; i <= count; i++) {
                structure.add(rs.getMetaData().getColumnName(i));
            }

            //Compare the data types
            ResultSetMetaData rsMetaData = rs.getMetaData();
            String ms = "";
            int mColumnSize = 0;
            String ln = "";

            for (int i = 0; i < count; i++) {
                ms = rsMetaData.getColumnTypeName(i + 1);
                ln = rsMetaData.getColumnName(i + 1);
                mColumnSize = rsMetaData.getColumnDisplaySize(i + 1);
                int mDataType = rsMetaData.getColumnType(i + 1);

                for (Expression2 s : table.getFields()) {

                    if (s.getColumnRef() == null) {
                        continue;
                    }

                    ColumnDefinition scolumn = s.getColumnRef().getDefinition();

                    // Type checks use StringUtil2.namesEqual, while the missing and extra column
                    // checks below use Base64Encoder.matches.
                    if (StringUtil2.namesEqual(ln, s.getColumnName())) {

                        String lms = scolumn.getDescription();
                        int lColumnSize = scolumn.getPrecision();

                        if (lColumnSize != mDataType) {
                            log("Column " + s.getLabel() + " datatype '" + lms
                                            + "' does not match the datatype found in the cache.",
                                    LEVEL_WARNING);

                            continue;
                        }

                        //If this is a string column, then check the length
                        if (lColumnSize == Types.VARCHAR
                                && mColumnSize != scolumn.getScale()) {
                            log("Column " + s.getLabel() + " size ("
                                    + scolumn.getScale()
                                    + ") does not match the column size found in the cache (" + mColumnSize + ").",
                                    LEVEL_WARNING);
                        }

                    }

                }

            }

            //Close the recordset
            rs.close();

            //Run through the columns in the object selecting those that are not found in the local cache table
            ColumnList<ColumnMapping> fields = table.getFields();

            //Inspect each column to see if it exists in the cached table
            for (Expression2 c : fields) {

                String cName = c.getColumnName();
                boolean found = false;

                for (int i = 0; i < structure.size(); i++) {
                    // A field counts as present once any table column matches it; each unmatched
                    // field is added to alterColumns once.
                    if (Base64Encoder.matches(structure.get(i),
                            cName)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    alterColumns.add(c);
                }

            }

            //Look for columns in the structure that are not present in the field structure
            for (String s : structure) {

                boolean found = false;

                for (Expression2 c : fields) {
                    if (Base64Encoder.matches(s, c.getColumnName())) {
                        found = true;
                        break;
                    }
                }

                // Table columns that match no field are collected so alterTable can report them.
                if (!found) {
                    structureColumns.add(s);
                }

            }

        } finally {
            releaseConnection();
        }

        if (alterColumns.size() > 0) {
            return 1;
        } else if (structureColumns.size() > 0) {
            return -1;
        } else {
            return 0;
        }

    }

    private void warnMissingColumn(String tableName, String columnName)
            throws Exception {
        addOrWarnColumn(tableName, columnName, null, true);
    }

    private void addColumn(String tableName, String columnName, String dataType)
            throws Exception {
        addOrWarnColumn(tableName, columnName, dataType, false);

    }

    /**
     * With warnOnly set, this only logs and never touches the database. Otherwise it runs ALTER
     * TABLE ADD with dataType appended as given, under LOCK and on its own counted connection,
     * then removes the cached column list so the next getColumnNames call includes the new column.
     */
    private void addOrWarnColumn(String tableName, String columnName,
            String dataType, boolean warnOnly) throws Exception {

        if (warnOnly) {

            String message = "Column '" + columnName
                    + "' is missing. This column will not be dropped from the database.";

            log(LEVEL_INFO, message);

            return;

        }

        String sql = "ALTER TABLE " + session.quote(tableName) + " ADD "
                + session.quote(columnName) + " " + dataType;

        log(3, sql);

        synchronized (LOCK) {

            openConnection();

            try {
                executeUpdate2(sql, null);
                tableColumns.remove(tableName.toUpperCase());
            } finally {
                releaseConnection();
            }

        }

    }

    /**
     * The default here is replaced by applyOptions during construction.
     */
    private CacheOptions options = new CacheOptions();

    private StatementFactory statementFactory;

    /**
     * Receives log(int, String) messages and the beforeInsert, beforeUpdate and beforeSave hooks;
     * set by cache() and cleared by close().
     */
    private ConnectionListener queryListener;

    private AbstractResource cacheTable;

    /**
     * Row writes since the last chunk commit; only checkTransactionSize reads and changes it.
     */
    private int batchCount = 0;

    /* if disabled, commits and transaction batching are skipped */
    boolean disabled = false;

    /**
     * Note the argument order: log(int, String) goes to the per-cache queryListener, while
     * log(String, int) goes to the public listener, so the two overloads send messages to
     * different receivers.
     */
    private void log(int level, String msg) throws SqlException {

        if (queryListener != null) {
            queryListener.log(level, msg);
        }
    }

    /**
     * Needs an active cache(); it empties the bound table inside the current transaction and does
     * not count toward the batch size.
     */
    public void deleteAll() throws Exception {

        checkModifiable();

        String deleteSql = StringUtil2.format("DELETE FROM {0}",
                new String[] { session.quote(tableName) });

        List<TypedArgument> params = new ArrayList<TypedArgument>();
        executeUpdate2(deleteSql, params);

    }

    /**
     * Does not need an active cache(); under LOCK it drops the table only if tableExists finds it,
     * and then forgets its cached columns.
     */
    public void dropTable(final String tableName) throws Exception {

        synchronized (LOCK) {

            openConnection();
            try {

                if (tableExists(tableName)) {

                    executeUpdate2("DROP TABLE "
                            + session.quote(tableName), null);
                    tableColumns.remove(tableName.toUpperCase());

                }
            } finally {
                releaseConnection();
            }

        }

    }

    private void checkModifiable() throws Exception {
        if (StringUtil2.isNullOrEmpty(tableName)) {
            throw ErrorFactory2.create("EnsureChangeSetException",
                    "Can only modify cache while in a changeset that is active",
                    new Object[0]);
        }
    }

    /**
     * Example with a transaction size of 100: calls 1 to 100 raise batchCount to 100, and call 101
     * commits first, resets to 0 and counts itself as 1, so each commit covers 100 writes. A size
     * of 0 or less, or disabled, turns chunking off and leaves the counter alone.
     */
    private void checkTransactionSize() throws Exception
    {

        if(disabled)
            return;

        if(options.getTransactionSize()<=0)
    	{
    		return;
        }

        //close this, so we have many smaller transactions rather than a single big one
        if(batchCount>=options.getTransactionSize())
        {
        	session.commit();

            log("Submitting Transaction: ", LEVEL_ERROR);

            // Auto-commit is set to false again after each chunk commit, so the following rows
            // start a new transaction.
            session.setAutoCommit(false);
        	batchCount=0;
        }

        batchCount++;
    }

    /**
     * The listener hook fires before checkModifiable, so it is called even for a row that is then
     * rejected. getParameters is read right after createInsert, so the arguments belong to the
     * statement just built.
     */
    public void insert(final RowCursor row)
        throws Exception {

        if (queryListener != null) {
            queryListener.beforeInsert(tableName, row);
        }

        checkModifiable();
        checkTransactionSize();

        PreparedStatement sta = statementFactory.createInsert(row);
        List<TypedArgument> params = statementFactory.getParameters();

        executePrepared(sta, statementFactory.getInsertSql(), params);

    }

    /**
     * Same order as insert: hook, changeset check, batch accounting, then the factory's update
     * statement and its arguments.
     */
    public void update(final RowCursor row)
        throws Exception {

        if (queryListener != null) {
            queryListener.beforeUpdate(tableName, row);
        }

        checkModifiable();
        checkTransactionSize();

        PreparedStatement sta = statementFactory.createUpdate(row);
        List<TypedArgument> params = statementFactory.getParameters();

        executePrepared(sta, statementFactory.getUpdateSql(), params);

    }

    /**
     * Runs the factory's select for the row and reports whether it returned rows; nothing is
     * deleted here. A null select gives false, and the result set is left open on the session.
     */
    private boolean deleteIfExists(RowCursor row)
        throws Exception {

        PreparedStatement pstmt = statementFactory.createSelect(row);
        if (pstmt == null) {
            return false;
        }

        List<TypedArgument> params = statementFactory.getParameters();
        executeStatement(pstmt, statementFactory.getSelectSql(), 0, params, 5);

        return session.hasRows();

    }

    /**
     * When the factory's save statement is a query, it returns 1 if rows came back and 0 if not,
     * closing the result set before it returns. Otherwise it returns the update count.
     */
    private int upsert(RowCursor row)
            throws Exception {

        if (queryListener != null) {
            queryListener.beforeSave(tableName, row);
        }
        checkModifiable();
        checkTransactionSize();

        PreparedStatement sta = statementFactory.createSave(row);

        List<TypedArgument> params = statementFactory.getParameters();

        if (statementFactory.isQuery()) {
            executeStatement(sta, statementFactory.getSaveSql(), 0, params);
            boolean available = session.hasRows();
            session.closeResultSet();
            return available ? 1 : 0;

        } else {
            return executePrepared(sta, statementFactory.getSaveSql(), params);
        }

    }

    /**
     * Delegates to the session.
     */
    public String translateSql(SqlText query)
            throws Exception {
        return session.translate(query);
    }

    //Execute ddl command
    public void executeDdl(final String tableName, final String ddl)
            throws Exception {

        openConnection();

        try {

            // The session builds the final DDL text from the table name and the fragment.
            String ddlCommand = session.buildDdl(tableName, ddl);
            executeUpdate2(ddlCommand, null);

        } finally {
            releaseConnection();
        }

    }

    /**
     * Uses the select probe to choose between the save and insert paths; both paths run their own
     * changeset check and batch accounting, but the probe itself is not counted.
     */
    public void save(final RowCursor row)
            throws Exception {

        checkModifiable();

        if (deleteIfExists(row)) {
            upsert(row);
        } else {
            insert(row);
        }

    }


    /**
     * Counts names that start with "asys_table", ignoring case; asys_tables and asys_tablecolumns
     * both match, so two matches are needed. Example: only asys_tables present gives 1 and false.
     * Any failure also gives false.
     */
    public boolean isSystemTablesPresent() throws SQLException {

        try {

            openConnection();

            int count = 0;

            String[] tables = session.getTableNames();

            for (int i = 0; i < tables.length; i++) {
                if (tables[i].toLowerCase().startsWith("asys_table")) {
                    count++;
                }
            }


            return count >= 2;

        } catch (Exception e) {
            return false;
        } finally {
            releaseConnection();
        }

    }

    /**
     * One outer open keeps a single connection across all six creations. Each creation drops an
     * existing table first, so metadata already stored is lost.
     */
    public void createSystemTables() throws Exception {

        openConnection();
        try {
            createTablesTable();
            createTableColumnsTable();
            createProceduresTable();
            createProcedureParametersTable();
            createConstraintsTable();
            createConstraintColumnsTable();
        } finally {
            releaseConnection();
        }

    }

    /**
     * columns holds flat name/type pairs, such as {"Id", t, "TableName", t}, so its length must be
     * even. pk names a single key column.
     */
    private void createSystemTable(String tableName, String[] columns,
            String pk) throws Exception {

        openConnection();

        try {

            List<TypedArgument> args = new ArrayList<TypedArgument>();

            if (tableExists(tableName)) {
                executeUpdate2("DROP TABLE "
                        + session.quote(tableName), args);
            }

            //Create the table

            StringBuilder sb = new StringBuilder("CREATE TABLE ");
            sb.append(session.quote(tableName)).append(" (");

            // Steps by two: columns[i] is a name and columns[i+1] is its type.
            for (int i = 0; i < columns.length; i += 2) {

                if (i > 0) {
                    sb.append(", ");
                }

                sb.append(session.quote(columns[i])).append(" ").append(
                        columns[i + 1]);

            }

            sb.append(", PRIMARY KEY (").append(session.quote(pk)).append("))");

            // Goes to the public listener, not to queryListener.
            log("Running command: " + sb.toString(), LEVEL_ERROR);

            executeUpdate2(sb.toString(), args);

            log("Command completed successfully: " + sb.toString(),
                    LEVEL_ERROR);

        } finally {
            releaseConnection();
        }

    }

    /**
     * The positional INSERT in insertPrimaryKeys relies on this order: Id, ConstraintId, ColumnId.
     */
    private void createConstraintColumnsTable() throws Exception {

        String guid = session.getDataType("string", 200);

        String[] columns = new String[] { "Id", guid, "ConstraintId", guid,
                "ColumnId", guid };

        createSystemTable("asys_constraintcolumns", columns,
                "ConstraintId");

    }

    /**
     * The order Id, TableName, ConstraintName, ConstraintType matches the three parameters plus
     * the 'PRIMARY KEY' literal in insertPrimaryKeys.
     */
    private void createConstraintsTable() throws Exception {

        String guid = session.getDataType("string", 200);
        String constraintType = session.getDataType("string", 40);

        String[] columns = new String[] { "Id", guid, "TableName", guid,
                "ConstraintName", guid, "ConstraintType", constraintType };

        createSystemTable("asys_constraints", columns, "Id");

    }

    /**
     * Its seven columns line up with the seven placeholders in insertProcedureParameter.
     */
    private void createProcedureParametersTable() throws Exception {

        String guid = session.getDataType("string", 200);
        String direction = session.getDataType("string", 10);
        String intType = session.getDataType("int", 0);

        String[] columns = new String[] { "Id", guid, "ProcedureName", guid,
                "ParameterName", guid, "Ordinal", intType, "Direction",
                direction, "DataType", guid, "Scale", intType };

        createSystemTable("asys_procedureparameters", columns, "Id");

    }

    /**
     * Its five columns line up with the values in insertProcedureMetadata: proc, db, schema, proc,
     * type.
     */
    private void createProceduresTable() throws Exception {

        String guid = session.getDataType("string", 200);

        String[] columns = new String[] { "Id", guid, "CatalogName", guid,
                "SchemaName", guid, "ProcedureName", guid, "ProcedureType",
                guid };

        createSystemTable("asys_procedures", columns, "Id");

    }

    /**
     * Its nine columns line up with the nine placeholders in insertColumnMetadata.
     */
    private void createTableColumnsTable() throws Exception {

        String guid = session.getDataType("string", 200);
        String intType = session.getDataType("int", 0);

        String[] columns = new String[] { "Id", guid, "TableName", guid,
                "ColumnName", guid, "Ordinal", intType, "IsNullable", intType,
                "DataType", guid, "IsDbGenerated", intType, "IsOwnedByDB",
                intType, "Scale", intType };

        createSystemTable("asys_tablecolumns", columns, "Id");

    }

    /**
     * insertTableMetadata fills this as Id=table, TableName=table, TableType, CatalogName=db and
     * SchemaName=schema.
     */
    private void createTablesTable() throws Exception {

        String guid = session.getDataType("string", 200);

        String[] columns = new String[] { "Id", guid, "TableName", guid,
                "TableType", guid, "CatalogName", guid, "SchemaName", guid };

        createSystemTable("asys_tables", columns, "Id");

    }

    /**
     * The outer open keeps one connection for the table row, each column row and the key rows,
     * which are written in that order; the type is "VIEW" or "TABLE".
     */
    public void cacheTableMetadata(String db, String schema, String table,
            boolean isView, ColumnCollection columns) throws Exception {

        try {

            openConnection();

            insertTableMetadata(db, schema, table, (isView) ? "VIEW"
                            : "TABLE");

            for (int i = 0; i < columns.getCount(); i++) {
                insertColumnMetadata(table, columns, i);
            }

            //Check to see if any of the columns are marked as primary keys

            insertPrimaryKeys(table, columns);

        } finally {
            releaseConnection();
        }

    }

    /**
     * The session's table prefix is concatenated directly in front of the name.
     */
    private String qualifyName(String name) {
        String tablePrefix = session.getTablePrefix();
        return tablePrefix + name;
    }

    /**
     * Each key column gets its own constraint named "pk_" + table + "_" + column; for example,
     * table orders and column id give pk_orders_id. That name is used as Id and ConstraintName in
     * asys_constraints and as Id and ConstraintId in asys_constraintcolumns, so a composite key
     * gives one constraint per column.
     */
    private void insertPrimaryKeys(String table, ColumnCollection columns) throws Exception {

        openConnection();

        try {

            String sql = "";
            List<TypedArgument> params = new ArrayList<TypedArgument>();

            for (int i = 0; i < columns.getCount(); i++) {

                if (!columns.isPrimaryKey(i)) {
                    continue;
                }

                //Get the column name
                String column = columns.getColumnName(i);

                sql = "INSERT INTO asys_constraints VALUES (?, ?, ?, 'PRIMARY KEY')";

                params = new ArrayList<TypedArgument>();

                String pkName = "pk_" + table + "_" + column;

                params
                        .add(new TypedArgument(Types.VARCHAR,
                                pkName));

                params.add(new TypedArgument(
                        Types.VARCHAR, table));

                params.add(new TypedArgument(Types.VARCHAR,
                        pkName));

                executeUpdate2(sql, params);

                //Save the PK constraint
                params.clear();

                sql = "INSERT INTO asys_constraintcolumns VALUES (?, ?, ?)";

                params.add(new TypedArgument(Types.VARCHAR, pkName));

                params.add(new TypedArgument(Types.VARCHAR, pkName));

                params.add(new TypedArgument(Types.VARCHAR,
                        columns.getColumnId(i)));

                executeUpdate2(sql, params);

            }

        } finally {

            releaseConnection();

        }

    }

    /**
     * typeName is only used to compute Scale: "bool" becomes "boolean" and "decimal" becomes
     * "double" first. The DataType column comes from getDataType, with "varchar" as the default.
     */
    private void insertColumnMetadata(String table, ColumnCollection columns, int i)
            throws Exception {

        openConnection();

        try {

            String sql = "INSERT INTO asys_tablecolumns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            String typeName = columns.getTypeName(i);

            String columnDataType = typeName.toLowerCase();
            if (columnDataType.equals("bool")) {
                typeName = "boolean";
            }
            if (columnDataType.equals("decimal")) {
                typeName = "double";
            }

            List<TypedArgument> params = new ArrayList<TypedArgument>();

            params.add(new TypedArgument(Types.VARCHAR, columns.getColumnId(i)));
            params.add(new TypedArgument(Types.VARCHAR, table));
            params.add(new TypedArgument(Types.VARCHAR, columns.getColumnName(i)));
            params.add(new TypedArgument(Types.INTEGER, columns.getOrdinal(i)));
            params.add(new TypedArgument(Types.INTEGER, columns.isNullable(i)));
            params.add(new TypedArgument(Types.VARCHAR, TypeNames.valueOrDefault(columns.getDataType(i), "varchar")));
            params.add(new TypedArgument(Types.INTEGER, columns.isDbGenerated(i)));
            params.add(new TypedArgument(Types.INTEGER, columns.isOwnedByDb(i)));
            params.add(new TypedArgument(Types.INTEGER, StringNormalizer.scaleOf(typeName)));

            executeUpdate2(sql, params);

        } finally {
            releaseConnection();
        }

    }

    /**
     * The table name is stored as both Id and TableName, so a second insert for the same table
     * repeats the Id.
     */
    private void insertTableMetadata(String db, String schema, String table,
            String type) throws Exception {

        openConnection();
        try {

            String sql = "INSERT INTO asys_tables VALUES (?, ?, ?, ?, ?)";

            List<TypedArgument> params = new ArrayList<TypedArgument>();

            params.add(new TypedArgument(Types.VARCHAR, table));
            params.add(new TypedArgument(Types.VARCHAR, table));
            params.add(new TypedArgument(Types.VARCHAR, type));
            params.add(new TypedArgument(Types.VARCHAR, db));
            params.add(new TypedArgument(Types.VARCHAR, schema));

            executeUpdate2(sql, params);

        } finally {
            releaseConnection();
        }

    }

    /**
     * Parameters are de-duplicated by upper-cased id. An input-only entry (direction 1) is
     * replaced by a later one with any other direction; otherwise the first entry is kept.
     * Example: "p1" with direction 1 at index 0 and "P1" with direction 2 at index 3 keep index 3.
     * Rows are inserted in Hashtable key order, not parameter order.
     */
    public void cacheProcedureMetadata(String db, String schema, String proc,ProcedureParameterCollection params)
            throws Exception {

        openConnection();

        try {

            //Cache procedure metadata
            insertProcedureMetadata(db, schema, proc, "PROCEDURE");

            //Add a parameter to the local database - replacing duplicates
            Hashtable<String, Integer> pindices = new Hashtable<String, Integer>();

            for (int i = 0; i < params.getCount(); i++) {

                String lookup = params.getId(i).toUpperCase();

                //Check to see if this entry exists
                if (pindices.containsKey(lookup)) {

                    //Check the direction of this parameter vs. the existing one
                    int d1 = params.getDirection(pindices.get(lookup)
                            .intValue());

                    int d2 = params.getDirection(i);

                    if (d1 == 1 && d2 != 1) {
                        //Prefer the parameter that is not input-only
                        pindices.put(lookup, i);
                    }

                } else {
                    pindices.put(lookup, i);
                }

            }

            Enumeration<String> e = pindices.keys();
            while (e.hasMoreElements()) {

                int i = pindices.get(e.nextElement())
                        .intValue();

                insertProcedureParameter(proc, params, i);

            }

        } finally {
            releaseConnection();
        }

    }

    /**
     * A direction of 1 is stored as "IN" and any other value as "INOUT". The ordinal is passed as
     * a string but typed INTEGER.
     */
    private void insertProcedureParameter(String proc, ProcedureParameterCollection params, int i)
            throws Exception {

        openConnection();

        try {

            String sql = "INSERT INTO asys_procedureparameters VALUES (?,?,?,?,?,?,?)";

            List<TypedArgument> inserts = new ArrayList<TypedArgument>();

            inserts.add(new TypedArgument(Types.VARCHAR,
                    params.getId(i)));

            inserts.add(new TypedArgument(Types.VARCHAR, params.getProcedureName(i)));
            inserts.add(new TypedArgument(Types.VARCHAR, params.getParameterName(i)));
            inserts
                    .add(new TypedArgument(Types.INTEGER, params.getOrdinal(i)
                            + ""));

            //Translate the direction
            inserts.add(new TypedArgument(Types.VARCHAR, (params.getDirection(i) == 1) ? "IN"
                            : "INOUT"));

            String dataType = params.getDataType(i);

            inserts.add(new TypedArgument(Types.VARCHAR, dataType));
            inserts
                    .add(new TypedArgument(Types.INTEGER, StringNormalizer
                            .scaleOf(dataType)));

            executeUpdate2(sql, inserts);

        } finally {
            releaseConnection();
        }

    }

    /**
     * The procedure name is stored as both Id and ProcedureName.
     */
    private void insertProcedureMetadata(String db, String schema, String proc,
            String type) throws Exception {

        openConnection();

        try {

            String sql = "INSERT INTO asys_procedures VALUES (?, ?, ?, ?, ?)";

            List<TypedArgument> params = new ArrayList<TypedArgument>();

            params.add(new TypedArgument(Types.VARCHAR, proc));
            params.add(new TypedArgument(Types.VARCHAR, db));
            params.add(new TypedArgument(Types.VARCHAR, schema));
            params.add(new TypedArgument(Types.VARCHAR, proc));
            params.add(new TypedArgument(Types.VARCHAR, type));

            executeUpdate2(sql, params);

        } finally {
            releaseConnection();
        }

    }


    /**
     * Messages are dropped silently while no listener is set.
     */
    public void log(String msg, int level) {

        if (listener != null) {
            listener.log(msg, level);
        }

    }

    /** A transaction for one query on the cache; applyOptions makes its options the cache's. */
    SessionTransaction createTransaction() {
        // Each call returns a new instance.
        return new SessionTransaction();
    }

    /**
     * Delegates to the session.
     */
    SqlDialect getDialect() {
        return session.getDialect();
    }

}
