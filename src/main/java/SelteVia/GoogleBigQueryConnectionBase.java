package SelteVia;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Abstract base class for a GoogleBigQuery connection: connection lifecycle,
 * metadata retrieval, property handling and logging.
 */
public abstract class GoogleBigQueryConnectionBase implements ConnectionPropertyStore, MetadataConnection {

    /** Lock object used to synchronize metadata retrieval and identifier generation. */
    public static final Object connectionLock = new Object();

    /** Counter used to generate connection names. */
    private static long idCounter = 1;

    /** Default catalog name. */
    public static final String DEFAULT_CATALOG = "Acme";

    /** Property key that is left out of built connection strings. */
    public static final String CONNECTION_OBJECT_KEY = "connectionobject";

    /** Log level that is always passed to the log writer regardless of verbosity. */
    public static final int LOG_ALWAYS = -1;

    public static final int FLAG_16 = 0x10;

    public static final int FLAG_256 = 0x100;

    public static final int FLAG_4096 = 0x1000;

    public static final int FLAG_65536 = 0x10000;

    public static final int FLAG_1048576 = 0x100000;

    public static final int FLAG_16777216 = 0x1000000;

    public static final String DEFAULT_TIMEOUT = "600";

    /** The {@link SqlEngine} used by this connection, created on first use. */
    private SqlEngine sqlEngine;

    /** Cache for table and column metadata. */
    private MetadataCache metadataCache;

    /** Registered connection listener. */
    private ConnectionListener listener;

    /** Key-value property store populated from the connection properties and settings sources. */
    private Hashtable<String, String> properties = new Hashtable<String, String>();

    /** Provider settings such as the edition and the locale. */
    private ConnectionSettings connectionSettings = new ConnectionSettings();

    /** Identifier under which this connection is registered in the connection pool. */
    private String sessionId = IdGenerator.newId();

    /** Identifier of the open log, if any. */
    private String logFileHandle = null;

    /** Name of this connection, reported by {@code _userconnection} and in log lines. */
    private String connectionName = null;

    /** The {@link QueryResults} object associated with this connection. */
    private QueryResults connectionCallback;

    /** Schema builder; a new one is returned while this is unset. */
    private ResultChannel schemaBuilder;

    /** Indicates whether the connection is currently established and active. */
    private boolean connected = false;

    /** Listener attached to the log when logging is opened. */
    private LogListener logSink = null;

    /** Writer that receives log messages up to the configured verbosity. */
    private LogWriter logWriter = null;

    /** Server information obtained from the provider settings. */
    private ServerInfo serverInfo;

    /** Column handling mode for empty values. */
    ColumnModes emptyValueMode = ColumnModes.EMPTY_DEFAULTS;

    /** Column handling mode for null values. */
    ColumnModes nullValueMode = ColumnModes.NULL_DEFAULTS;

    /** Registry of custom SQL functions. */
    private FunctionRegistry functionRegistry = new FunctionRegistry();

    /** Type conversion options, built on first use. */
    private TypeOptions typeOptions;

    /** Indicates whether tracking is enabled. */
    private boolean trackingEnabled = false;

    /** Creates the connection base without an edition. */
    public GoogleBigQueryConnectionBase() {
        // A null edition leaves the edition out of the open() log lines.
        this(null);
    }

    /**
     * Initializes the connection base with the given edition.
     *
     * @param edition The edition passed to the connection settings
     */
    public GoogleBigQueryConnectionBase(String edition) {
        // The counter is JVM-wide, so the first connection created is named "1", the next "2", and
        // so on across all instances.
        this.connectionName = nextIdentifier();
        this.metadataCache = new MetadataCache(this);
        this.listener = null;
        connectionSettings.setEdition(edition);
    }

    /**
     * Returns the catalog (database) name used by the connection.
     *
     * @return The catalog name, or an empty string if none is configured
     */
    public String getCatalog() {
        // The provider may name another property for the catalog. When it names none, the plain
        // "catalog" key is read.
        String catalogProperty = Provider.settings.getValue(ConfigKey.CatalogProperty);
        String catalog;
        if (Utils.isNullOrEmpty(catalogProperty)) {
            catalog = getProperty("catalog");
        } else {
            catalog = getProperty(catalogProperty);
        }
        // A missing catalog becomes "" instead of null.
        if (Utils.isNullOrEmpty(catalog)) {
            catalog = "";
        }
        // Only the returned value is upper-cased; the stored property keeps its original case.
        if (isUpperCaseIdentifiers()) {
            catalog = catalog.toUpperCase();
        }
        return catalog;
    }

    /**
     * Returns the schema name used by the connection.
     *
     * @return The schema name
     */
    public String getSchema() {
        // This returns "" unless the provider allows multiple schemas, which sends the lookup to
        // the provider-named schema property below.
        String schemaProperty = this.getSchemaProperty();
        String schema;
        if (schemaProperty != null && schemaProperty.length() > 0) {
            schema = schemaProperty;
        } else {
            String schemaPropertyName = Provider.settings.getValue(ConfigKey.SchemaProperty);
            if (Utils.isNullOrEmpty(schemaPropertyName)) {
                schema = getProperty("schema");
            } else {
                schema = getProperty(schemaPropertyName);
            }
        }
        if (isUpperCaseIdentifiers() && schema != null) {
            schema = schema.toUpperCase();
        }
        return schema;
    }

    /**
     * Returns whether the connection is currently in an open state.
     *
     * @return {@code true} if the connection is open, {@code false} otherwise
     */
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Opens the connection to the GoogleBigQuery data source.
     *
     * @throws SqlException if the connection cannot be established
     */
    public void open() throws SqlException {
        StringBuilder connectMessage = new StringBuilder();
        String edition = connectionSettings.getEdition();
        try {
            // openInternal registers the connection and sets connected only as its last steps, so
            // any failure leaves the connection unregistered and marked closed.
            openInternal();
        } catch (Exception e) {
            connectMessage.append("Failed to open GoogleBigQuery connection. Version: [5998].");
            if (!Utils.isNullOrEmpty(edition)) {
                connectMessage.append(" Edition: [" + edition + "].");
            }
            // Failure lines use level 0, so they reach the log writer at the default verbosity of
            // 1.
            log(connectMessage.toString(), 0);
            // Passing true drops the RTK entry and masks the other values in the logged string.
            log("Connection String: " + buildConnectionString(false, true), 0);
            Logger2.close(logFileHandle);
            logFileHandle = null;
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
        connectMessage.append("Opened GoogleBigQuery connection. Version: [5998].");
        if (!Utils.isNullOrEmpty(edition)) {
            connectMessage.append(" Edition: [" + edition + "].");
        }
        // Success lines use level 1, one step more verbose than failures.
        log(connectMessage.toString(), 1);
        log("Connection String: " + buildConnectionString(false, true), 1);
    }

    /**
     * Closes the connection and releases all associated resources.
     *
     * @throws SqlException if an error occurs during the close operation
     */
    public void close() throws SqlException {
        try {
            // Only an open connection is disconnected and reset. Closing again only repeats the
            // log handling below.
            if (connected) {
                // disconnectSession logs and swallows engine errors, so resetState still runs
                // after a failed disconnect.
                disconnectSession();
                resetState();
            }
        } catch (Exception e) {
            log("Failed to close GoogleBigQuery connection. " + Utils.getErrorMessage(e), 1);
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
        // This line is written before the handle is closed, so it still reaches the log file.
        log("Closed GoogleBigQuery connection.", 1);
        Logger2.close(logFileHandle);
        // Clearing the handle makes later log() calls skip the file and go only to the log writer.
        logFileHandle = null;
    }

    /**
     * Flushes the SQL engine.
     *
     * @throws SqlException if the flush operation fails
     */
    public void flush() throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            engine.flush();
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Returns the list of catalogs visible on the data source.
     *
     * @return Array of catalog names; the default catalog if multiple catalogs are not
     *         supported, or null if the lookup fails
     */
    public String[] getCatalogs() {
        // A failed lookup is swallowed and yields null, so callers must accept a null array. With
        // the flag off (its default), the single default catalog is returned.
        String[] catalogs = null;
        if (Provider.settings.getBoolean(ConfigKey.SupportsMultipleCatalogs, false)) {
            try {
                catalogs = getSqlEngine().getCatalogs();
            } catch (Exception e) {
            }
        } else {
            catalogs = new String[] { "Acme" };
        }
        return catalogs;
    }

    /**
     * Returns the schemas available within the specified catalog.
     *
     * @param catalog The catalog to list schemas for
     * @return Array of schema info objects; the default schema if multiple schemas are not
     *         supported, or null if the lookup fails
     */
    public SchemaInfo[] getSchemas(String catalog) {
        // A failed lookup yields null, and with the flag off (its default), the single default
        // schema entry is returned.
        SchemaInfo[] schemas = null;
        if (Provider.settings.getBoolean(ConfigKey.SupportsMultipleSchemas, false)) {
            try {
                schemas = getSqlEngine().getSchemas(catalog);
            } catch (Exception e) {
            }
        } else {
            schemas = new SchemaInfo[] { new SchemaInfo("Acme", "GoogleBigQuery") };
        }
        return schemas;
    }

    /**
     * Fetches metadata for all tables available within the specified catalog and schema.
     *
     * @param catalog The catalog to query
     * @param schema  The schema to query
     * @return Array of {@link TableInfo} objects describing the available tables
     * @throws Exception if metadata retrieval fails
     */
    @Override
    public TableInfo[] fetchTables(String catalog, String schema) throws Exception {
        // The lock is static, so the metadata fetches of every connection in the JVM run one at a
        // time, and nextIdentifier waits on the same lock.
        synchronized (connectionLock) {
            SqlEngine engine = getSqlEngine();
            // With "cachemetadata" on, a new caching wrapper is built around the session engine on
            // each call. The session engine itself stays unwrapped.
            if (getBooleanProperty("cachemetadata", false)) {
                engine = new CachingSqlEngine(this, engine);
            }
            TableInfo[] tableRows = engine.getTables(catalog, schema);
            // Only catalog, schema and name are upper-cased. Type, description, definition, system
            // flag and attributes are copied unchanged.
            if (isUpperCaseIdentifiers()) {
                List<TableInfo> newTables = new ArrayList<TableInfo>();
                for (TableInfo table : tableRows) {
                    newTables.add(new TableInfo(toUpperIfNeeded(table.getCatalog()), toUpperIfNeeded(table.getSchema()),
                                                toUpperIfNeeded(table.getName()), table.getType(), table.getDescription(),
                                                table.getDefinition(), table.isSystem(), table.getAttributes()));
                }
                tableRows = newTables.toArray(new TableInfo[tableRows.length]);
            }
            // Rows are cached under their returned name, after any upper-casing, and tagged
            // ST_TABLE; fetchViews tags its rows ST_VIEW.
            for (TableInfo table : tableRows) {
                metadataCache.putTable(table.getName(), table, ObjectType.ST_TABLE);
            }
            return tableRows;
        }
    }

    /**
     * Fetches metadata for all views available within the specified catalog and schema.
     *
     * @param catalog The catalog to query
     * @param schema  The schema to query
     * @return Array of {@link TableInfo} objects representing views
     * @throws Exception if metadata retrieval fails
     */
    @Override
    public TableInfo[] fetchViews(String catalog, String schema) throws Exception {
        synchronized (connectionLock) {
            SqlEngine engine = getSqlEngine();
            if (getBooleanProperty("cachemetadata", false)) {
                engine = new CachingSqlEngine(this, engine);
            }
            TableInfo[] tableRows = engine.getViews(catalog, schema);
            if (isUpperCaseIdentifiers()) {
                List<TableInfo> newTables = new ArrayList<TableInfo>();
                for (TableInfo table : tableRows) {
                    newTables.add(new TableInfo(toUpperIfNeeded(table.getCatalog()), toUpperIfNeeded(table.getSchema()),
                                                toUpperIfNeeded(table.getName()), table.getType(), table.getDescription(),
                                                table.getDefinition(), table.isSystem(), table.getAttributes()));
                }
                tableRows = newTables.toArray(new TableInfo[newTables.size()]);
            }
            for (TableInfo table : tableRows) {
                metadataCache.putTable(table.getName(), table, ObjectType.ST_VIEW);
            }
            return tableRows;
        }
    }

    /**
     * Fetches column metadata for the specified table.
     *
     * @param catalog The catalog containing the table
     * @param schema  The schema containing the table
     * @param table   The table to fetch columns for
     * @return Array of {@link AttributeType} objects describing the table's columns
     * @throws Exception if metadata retrieval fails or no columns are found
     */
    @Override
    public AttributeType[] getColumns(String catalog, String schema, String table) throws Exception {
        // This locks on the object the cache returns for this table name, not on the static
        // connection lock used by the table and view fetches.
        synchronized (MetadataCache.getLock(table)) {
            metadataCache.refresh();
            AttributeType[] columns = metadataCache.getColumns(table);
            // Only a cache miss reaches the engine. The fetched columns, upper-cased if required,
            // are stored before the emptiness check below.
            if (columns == null) {
                SqlEngine engine = getSqlEngine();
                if (getBooleanProperty("cachemetadata", false)) {
                    engine = new CachingSqlEngine(this, engine);
                }
                columns = engine.getColumns(catalog, schema, table);
                if (isUpperCaseIdentifiers()) {
                    List<AttributeType> newCols = new ArrayList<AttributeType>();
                    for (AttributeType col : columns) {
                        // The column name is kept as returned; only namespace, prefix, label and
                        // identifier are upper-cased.
                        newCols.add(new AttributeType(col.getTypeCode(), col.getName(), toUpperIfNeeded(col.getNamespace()),
                                                      toUpperIfNeeded(col.getPrefix()), toUpperIfNeeded(col.getLabel()),
                                                      toUpperIfNeeded(col.getIdentifier()), col.getPrecision(), col.getScale(),
                                                      col.getMaxLength(), col.getNullability(), col.getDescription(),
                                                      col.isSigned(), col.isCaseSensitive(), col.isCurrency(),
                                                      col.isAutoIncrement(), col.isReadOnly(), col.isWritable(),
                                                      col.isSearchable(), col.getComment(), col.getRemarks(), col.getAttributes()));
                    }
                    columns = newCols.toArray(new AttributeType[newCols.size()]);
                }
                metadataCache.putColumns(table, columns);
            }
            // Null or zero columns is an error for the caller, whether the array came from the
            // cache or from the engine.
            if (columns == null || columns.length <= 0) {
                throw ErrorFactory2.create("ConnectionException",
                                           "Unable to retrieve columns for table [{0}].",
                                           new Object[] { table });
            }
            return columns;
        }
    }

    /**
     * Fetches metadata for stored procedures within the specified catalog and schema.
     *
     * @param catalog The catalog to query
     * @param schema  The schema to query
     * @return Array of {@link ProcedureInfo} objects
     * @throws Exception if metadata retrieval fails
     */
    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception {
        synchronized (connectionLock) {
            SqlEngine engine = getSqlEngine();
            if (getBooleanProperty("cachemetadata", false)) {
                engine = new CachingSqlEngine(this, engine);
            }
            ProcedureInfo[] proceduresRows = engine.getProcedures(catalog, schema);
            // The same upper-casing rule as for tables applies, but procedures are not written to
            // the metadata cache.
            if (isUpperCaseIdentifiers()) {
                List<ProcedureInfo> newProcs = new ArrayList<ProcedureInfo>();
                for (ProcedureInfo proc : proceduresRows) {
                    newProcs.add(new ProcedureInfo(toUpperIfNeeded(proc.getCatalog()), toUpperIfNeeded(proc.getSchema()),
                                                   toUpperIfNeeded(proc.getName()), proc.getType(), proc.getDescription(),
                                                   proc.getAttributes()));
                }
                proceduresRows = newProcs.toArray(new ProcedureInfo[newProcs.size()]);
            }
            return proceduresRows;
        }
    }

    /**
     * Fetches the parameter metadata for a stored procedure.
     *
     * @param catalog   The catalog containing the procedure
     * @param schema    The schema containing the procedure
     * @param procedure The name of the stored procedure
     * @return Array of {@link ProcedureParameterInfo} objects describing the parameters
     * @throws Exception if metadata retrieval fails
     */
    @Override
    public ProcedureParameterInfo[] getProcedureParameterRows(String catalog, String schema, String procedure) throws Exception {
        synchronized (connectionLock) {
            SqlEngine engine = getSqlEngine();
            if (getBooleanProperty("cachemetadata", false)) {
                engine = new CachingSqlEngine(this, engine);
            }
            ProcedureParameterInfo[] paramRows = engine.getProcedureColumns(catalog, schema, procedure);
            // Only the name parts are upper-cased; data type, direction, ordinal and the other
            // fields stay unchanged.
            if (isUpperCaseIdentifiers()) {
                List<ProcedureParameterInfo> newParams = new ArrayList<ProcedureParameterInfo>();
                for (ProcedureParameterInfo param : paramRows) {
                    newParams.add(new ProcedureParameterInfo(param.getDataType(), param.getTypeName(), toUpperIfNeeded(param.getCatalog()),
                                                             toUpperIfNeeded(param.getSchema()), toUpperIfNeeded(param.getProcedureName()),
                                                             toUpperIfNeeded(param.getParameterName()), param.getDirection(), param.getPrecision(),
                                                             param.getScale(), param.getLength(), param.getNullability(), param.getDescription(),
                                                             param.getDefaultValue(), param.getOrdinal(), param.getAttributes()));
                }
                paramRows = newParams.toArray(new ProcedureParameterInfo[newParams.size()]);
            }
            return paramRows;
        }
    }

    /**
     * Returns the list of tables, optionally filtered by naming pattern.
     *
     * @param catalog          The catalog name; may be null
     * @param schema           The schema name; may be null
     * @param tableNamePattern The table name or pattern to filter on; may be null
     * @return A {@link TableCollection} containing the matching tables
     * @throws SqlException if an error occurs during retrieval
     */
    public TableCollection getTables(String catalog, String schema, String tableNamePattern) throws SqlException {
        return getTablesByPattern(catalog, schema, tableNamePattern, ObjectType.ST_TABLE, false, true);
    }

    /**
     * Returns the list of tables filtered by naming pattern, optionally excluding system tables.
     *
     * @param catalog             The catalog name; may be null
     * @param schema              The schema name; may be null
     * @param tableNamePattern    The table name or pattern to filter on; may be null
     * @param excludeSystemTables {@code true} to exclude system tables
     * @return A {@link TableCollection} containing the matching tables
     * @throws SqlException if an error occurs during retrieval
     */
    public TableCollection getTablesFiltered(String catalog, String schema, String tableNamePattern, boolean excludeSystemTables) throws SqlException {
        return getTablesByPattern(catalog, schema, tableNamePattern, ObjectType.ST_TABLE, excludeSystemTables, true);
    }

    /**
     * Returns the list of views, optionally filtered by naming pattern.
     *
     * @param catalog          The catalog name; may be null
     * @param schema           The schema name; may be null
     * @param tableNamePattern The view name or pattern to filter on; may be null
     * @return A {@link TableCollection} containing the matching views
     * @throws SqlException if an error occurs during retrieval
     */
    public TableCollection getViews(String catalog, String schema, String tableNamePattern) throws SqlException {
        return getTablesByPattern(catalog, schema, tableNamePattern, ObjectType.ST_VIEW, false, true);
    }

    /**
     * Returns the list of views filtered by naming pattern, optionally excluding system views.
     *
     * @param catalog             The catalog name; may be null
     * @param schema              The schema name; may be null
     * @param tableNamePattern    The view name or pattern to filter on; may be null
     * @param excludeSystemTables {@code true} to exclude system views
     * @return A {@link TableCollection} containing the matching views
     * @throws SqlException if an error occurs during retrieval
     */
    public TableCollection getViewsFiltered(String catalog, String schema, String tableNamePattern, boolean excludeSystemTables) throws SqlException {
        return getTablesByPattern(catalog, schema, tableNamePattern, ObjectType.ST_VIEW, excludeSystemTables, true);
    }

    /**
     * Returns the list of stored procedures, optionally filtered by name.
     *
     * @param catalog              The catalog name; may be null
     * @param schema               The schema name; may be null
     * @param procedureNamePattern The procedure name to filter on; may be null
     * @return A {@link ProcedureCollection} containing the matching procedures
     * @throws SqlException if an error occurs during retrieval
     */
    public ProcedureCollection getProcedureCollection(String catalog, String schema, String procedureNamePattern) throws SqlException {
        return queryProcedures(catalog, schema, procedureNamePattern, true);
    }

    /**
     * Returns the parameter metadata for the specified stored procedure(s).
     *
     * @param catalog              The catalog name; may be null
     * @param schema               The schema name; may be null
     * @param procedureNamePattern The procedure name; may be null or empty for all procedures
     * @return A {@link ProcedureParameterCollection} containing the parameter descriptors
     * @throws SqlException if an error occurs during retrieval
     */
    public ProcedureParameterCollection getProcedureParameters(String catalog, String schema, String procedureNamePattern) throws SqlException {
        // A non-empty name asks for that procedure only. null or "" expands to every procedure
        // from an unfiltered listing.
        if (!Utils.isNullOrEmpty(procedureNamePattern)) {
            try {
                return queryProcedureParameters(catalog, schema, procedureNamePattern, true);
            } catch (Exception e) {
                throw new SqlException("ConnectionException", ErrorFormatter.format(e));
            }
        } else {
            ProcedureCollection procedures = getProcedureCollection(catalog, schema, null);
            ProcedureParameterCollection parameters = new ProcedureParameterCollection();
            // Each recursive call passes one procedure's own catalog, schema and name, so a
            // non-empty name takes the single-procedure branch above.
            for (int i = 0; i < procedures.getCount(); i++) {
                parameters.addAll(
                    getProcedureParameters(
                        procedures.getCatalog(i),
                        procedures.getSchema(i),
                        procedures.getName(i)
                    )
                );
            }
            return parameters;
        }
    }

    /**
     * Returns the columns of the specified table, or of all tables and views when no
     * table name is given.
     *
     * @param catalog   The catalog name; may be null
     * @param schema    The schema name; may be null
     * @param tableName The table name; may be null or empty for all tables and views
     * @return A {@link ColumnCollection} containing the column descriptors
     * @throws SqlException if an error occurs during retrieval
     */
    public ColumnCollection getColumnsByPattern(String catalog, String schema, String tableName) throws SqlException {
        // null is turned into "" before normalizing, so the normalizer never receives null, and a
        // null name means all tables and views.
        tableName = StringNormalizer.normalize(tableName != null ? tableName : "");
        if (!Utils.isNullOrEmpty(tableName)) {
            try {
                // includeCurrency is false, so currency columns never appear in results from this
                // method.
                return queryColumns(catalog, schema, tableName, false, true);
            } catch (Exception e) {
                throw new SqlException("ConnectionException", ErrorFormatter.format(e));
            }
        } else {
            // Tables and views are both listed unfiltered, and their columns are gathered one
            // table at a time. A failure for any one table aborts the whole call.
            TableCollection tables = new TableCollection();
            tables.addAll(getTables(catalog, schema, null));
            tables.addAll(getViews(catalog, schema, null));
            ColumnCollection columns = new ColumnCollection();
            for (int i = 0; i < tables.getCount(); i++) {
                columns.addAll(
                    getColumnsByPattern(
                        tables.getCatalog(i),
                        tables.getSchema(i),
                        tables.getName(i)
                    )
                );
            }
            return columns;
        }
    }

    /**
     * Returns the columns of a table that are writable or carry a reference to another
     * table's column.
     *
     * @param catalog   The catalog name; may be null
     * @param schema    The schema name; may be null
     * @param tableName The table name; may be null
     * @return A {@link ReferenceColumnCollection} containing the reference column descriptors
     * @throws SqlException if an error occurs during retrieval or a reference is malformed
     */
    public ReferenceColumnCollection getReferenceColumns(String catalog, String schema, String tableName) throws SqlException {
        ColumnCollection columns = getColumnsByPattern(catalog, schema, tableName);
        List<AttributeType> referenceColumns = new ArrayList<AttributeType>();
        for (int i = 0; i < columns.getCount(); i++) {
            AttributeType column = columns.get(i);
            boolean isWritable = column.isWritable();
            String columnComment = column.getRemarks();
            boolean hasIntegrity = !Utils.isNullOrEmpty(columnComment);
            // A remark must name a table and a column separated by '.', as in "orders.id". A
            // remark without a dot, such as "orders", fails the whole call, even for a column that
            // is not writable.
            if (hasIntegrity && columnComment.indexOf('.') == -1) {
                throw ErrorFactory2.create("ConnectionException",
                                           "Reference [{0}] does not contain table name and column name.",
                                           new Object[] { columnComment });
            }
            // A column is kept if it is writable or has a non-empty remark.
            if (isWritable || hasIntegrity) {
                referenceColumns.add(column);
            }
        }
        return new ReferenceColumnCollection(referenceColumns.toArray(new AttributeType[referenceColumns.size()]));
    }

    /**
     * Returns the schema builder for this connection, or a new one if none is set.
     *
     * @return The {@link ResultChannel} schema builder
     */
    public ResultChannel getSchemaBuilder() {
        if (schemaBuilder == null) {
            // A fresh builder is created on every call while the field is unset; it is not stored.
            return new ResultChannel(this);
        }
        return schemaBuilder;
    }

    /**
     * Collects columns grouped by lower-case table name from the given table reference and its joins.
     *
     * @param refTable The root table reference to process
     * @param joins    Joins to traverse alongside the table reference
     * @return A hashtable mapping lower-case table names to their column collections
     * @throws Exception if column retrieval fails
     */
    public Hashtable<String, ColumnCollection> getColumnsByTable(TableRef refTable, ColumnList<JoinSpec> joins) throws Exception {
        Hashtable<String, ColumnCollection> columnsByAlias = new Hashtable<String, ColumnCollection>();
        collectColumns(columnsByAlias, refTable, joins);
        return columnsByAlias;
    }

    /**
     * Returns the query results object associated with this connection.
     *
     * @return The {@link QueryResults} object, or null if none is set
     */
    public QueryResults getConnectionCallback() {
        return connectionCallback;
    }

    /**
     * Clears the query results object.
     */
    public void resetConnectionCallback() {
        connectionCallback = null;
    }

    /**
     * Returns the list of all configured property key names.
     *
     * @return List of property key strings
     */
    @Override
    public List<String> getPropertyKeys() {
        List<String> result = new ArrayList<String>();
        Enumeration<String> keys = properties.keys();
        while (keys.hasMoreElements()) {
            result.add(keys.nextElement());
        }
        return result;
    }

    /**
     * Applies a single property key-value pair to the connection's property store.
     * While connected, only keys starting with an underscore are applied.
     *
     * @param key   The property key
     * @param value The property value
     */
    @Override
    public void setProperty(String key, String value) {
        // While connected, only keys starting with "_" are applied. Other keys are dropped
        // silently, and the next open starts from an empty property table anyway.
        if (!isConnected() || key == null || key.startsWith("_")) {
            applyProperty(key, value);
        }
    }

    /**
     * Returns the value of the specified property, with special handling for
     * the pseudo-properties {@code _userconnection} and {@code _defaultlocation}.
     *
     * @param keyName The property key to look up
     * @return The property value, or null if not set
     */
    @Override
    public String getProperty(String keyName) {
        // Stored properties are checked first, so a stored "_userconnection" or "_defaultlocation"
        // value shadows the computed one.
        String normalizedKey = Utils.normalizeKey(keyName);
        if (properties.containsKey(normalizedKey)) {
            return properties.get(normalizedKey);
        }
        if (Utils.equalsIgnoreCase("_userconnection", keyName)) {
            return connectionName;
        }
        if (Utils.equalsIgnoreCase("_defaultlocation", keyName)) {
            // When Location is unset or "", this falls back to the parent of the cache's working
            // directory. If that lookup fails, the value read is returned as it was.
            String location = getProperty("Location");
            if (location == null || location.length() <= 0) {
                try {
                    File path = new File(this.getWorkingDirectory());
                    location = path.getParent();
                } catch (Exception e) {
                }
            }
            return location;
        }
        return null;
    }

    /**
     * Returns a boolean property value, returning the specified default if the value cannot be parsed.
     *
     * @param key        The property key
     * @param defaultVal The default value
     * @return The parsed boolean value or {@code defaultVal}
     */
    public boolean getBooleanProperty(String key, boolean defaultVal) {
        try {
            // Any parse failure yields defaultVal instead of an exception, so a misspelled value
            // quietly acts as the default.
            return Utils.parseBoolean(getProperty(key), defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Returns an integer property value, returning the specified default if the value cannot be parsed.
     *
     * @param key        The property key
     * @param defaultVal The default value
     * @return The parsed integer value or {@code defaultVal}
     */
    public int getIntProperty(String key, int defaultVal) {
        try {
            return Utils.parseInt(getProperty(key), defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Enables or disables tracking.
     *
     * @param requestingTracking {@code true} to enable tracking, {@code false} to disable it
     */
    public void setTrackingEnabled(boolean requestingTracking) {
        trackingEnabled = requestingTracking;
    }

    /**
     * Returns whether tracking is currently enabled.
     *
     * @return {@code true} if tracking is enabled, {@code false} otherwise
     */
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Returns the registered connection listener.
     *
     * @return The {@link ConnectionListener} instance, or null if none is set
     */
    public ConnectionListener getListener() {
        return this.listener;
    }

    /**
     * Registers a connection listener.
     *
     * @param l The listener to register
     */
    public void setListener(ConnectionListener l) {
        this.listener = l;
    }

    /**
     * Sets the log writer used to output diagnostic log messages.
     *
     * @param writer The {@link LogWriter} to use for output
     */
    public void setLogWriter(LogWriter writer) {
        logWriter = writer;
    }

    /**
     * Assigns the log listener (sink) attached when logging is opened.
     *
     * @param listener The {@link LogListener} to use
     */
    public void setLogListener(LogListener listener) {
        this.logSink = listener;
    }

    /**
     * Logs a message at the specified logging level.
     *
     * @param message The message to log
     * @param level   Verbosity level at which the message should be output
     */
    @Override
    public void log(String message, int level) {
        // Every failure is swallowed, so logging never makes the calling operation fail.
        try {
            // Every message goes to the open file log along with its level. The verbosity check
            // below applies only to the log writer.
            if (logFileHandle != null) {
                Logger2.get(logFileHandle).log(level, "[Connection: {0}]\t{1}", new String[] { connectionName, message });
            }
            if (logWriter == null) {
                return;
            }
            // LOG_ALWAYS bypasses the verbosity check; any other level must not exceed it. At the
            // default verbosity of 1, levels 0 and 1 are written and level 4, used for connect and
            // disconnect timings, is not.
            if (level == LOG_ALWAYS || level <= getVerbosity()) {
                logWriter.write(message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns whether the connection is in auto-commit mode.
     *
     * @return {@code true} if auto-commit is enabled, {@code false} otherwise
     * @throws SqlException if the state cannot be read
     */
    public boolean isAutoCommit() throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            return engine.getAutoCommit();
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Enables or disables auto-commit mode on this connection.
     *
     * @param autocommit {@code true} to enable auto-commit, {@code false} to disable it
     * @throws SqlException if the mode cannot be changed
     */
    public void setAutoCommit(boolean autocommit) throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            engine.setAutoCommit(autocommit);
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Begins a transaction for this connection.
     *
     * @throws SqlException if the transaction cannot be started
     */
    public void beginTransaction() throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            engine.beginTransaction();
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Commits the current transaction.
     *
     * @throws SqlException if the commit fails
     */
    public void commit() throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            engine.commit();
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Rolls back the current transaction.
     *
     * @throws SqlException if the rollback fails
     */
    public void rollback() throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            engine.rollback();
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Sets the transaction isolation level for this connection.
     *
     * @param level The isolation level
     * @throws SqlException if the level cannot be set
     */
    public void setIsolationLevel(int level) throws SqlException {
        SqlEngine engine = getSqlEngine();
        try {
            engine.setTransactionIsolation(level);
        } catch (Exception e) {
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
    }

    /**
     * Returns whether queries should be passed through without local parsing.
     *
     * @return {@code true} if query passthrough is enabled or SQL parsing is turned off
     */
    public boolean isPassthroughQuery() {
        // Passthrough is on when the property says so, or when the provider turns SQL parsing off;
        // parsing defaults to on.
        boolean queryPassthrough = getBooleanProperty("QueryPassthrough", false);
        if (!queryPassthrough) {
            queryPassthrough = !Provider.settings.getBoolean(ConfigKey.ParseSql, true);
        }
        return queryPassthrough;
    }

    /**
     * Returns the provider-specific connection settings for this session.
     *
     * @return The {@link ConnectionSettings} instance
     */
    public ConnectionSettings getSettings() {
        return connectionSettings;
    }

    /**
     * Returns the SQL engine for this connection, creating it on first call.
     *
     * @return The session's {@link SqlEngine} instance
     */
    public SqlEngine getSqlEngine() {
        // The query mode is chosen once, from "supportenhancedsql" at first use. Later property
        // changes do not affect it until resetState drops the engine.
        if (sqlEngine == null) {
            QueryMode queryMode;
            if (getBooleanProperty("supportenhancedsql", false)) {
                queryMode = QueryMode.EnhancedQuery;
            } else {
                queryMode = QueryMode.Default;
            }
            sqlEngine = Provider.createConnector(queryMode);
            // The engine is bound to this connection before any caller receives it.
            sqlEngine.setConnection(this);
        }
        return sqlEngine;
    }

    /**
     * Returns a caching version of the given SQL engine when the 'cachemetadata' property is true.
     *
     * @param baseConnector The base engine to wrap
     * @return A {@link CachingSqlEngine} if caching is enabled; the original engine otherwise
     */
    public SqlEngine withMetadataCache(SqlEngine baseConnector) {
        if (getBooleanProperty("cachemetadata", false)) {
            return new CachingSqlEngine(baseConnector);
        }
        return baseConnector;
    }

    /**
     * Returns the connection name assigned to this session.
     *
     * @return The connection name string
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * Returns the registry of custom SQL functions defined for this connection.
     *
     * @return The {@link CustomFunctions} registry
     */
    public CustomFunctions getCustomFunctions() {
        return functionRegistry;
    }

    /**
     * Returns the type conversion options built from the current connection settings.
     *
     * @return The {@link TypeOptions} instance configured for this connection
     */
    public TypeOptions getTypeOptions() {
        // Options are built once. Later changes to the locale, "replaceinvaliddateswithnull" or
        // "convertdatetimetogmt" take effect only after resetState clears them.
        if (typeOptions == null) {
            // This works on a clone, so per-connection settings do not alter the shared DEFAULT
            // options.
            typeOptions = TypeOptions.instance.clone();
            typeOptions.setLocale(connectionSettings.getLocale());
            typeOptions.setNullOnEmpty(getBooleanProperty("replaceinvaliddateswithnull", false));
            typeOptions.setGmtTime(convertsDateTimeToGmt());
        }
        return typeOptions;
    }

    /**
     * Registers a user-defined SQL function.
     *
     * @param functionDefinition The function definition to register
     */
    @Override
    public void addFunction(FunctionDefinition functionDefinition) {
        functionRegistry.register(functionDefinition);
    }

    /**
     * Returns the definition of a registered user-defined function by name.
     *
     * @param functionName The name of the function to retrieve
     * @return The matching {@link FunctionDefinition}
     * @throws Exception if the lookup fails
     */
    @Override
    public FunctionDefinition getFunction(String functionName) throws Exception {
        return functionRegistry.get(functionName);
    }

    /**
     * Returns the metadata cache for this connection.
     *
     * @return The {@link MetadataCache} instance
     */
    MetadataCache getMetadataCache() {
        return metadataCache;
    }

    /**
     * Returns the {@link IdentifierQuoting} rules configured for this connection.
     *
     * @return The {@link IdentifierQuoting} settings
     */
    IdentifierQuoting getIdentifierQuoting() {
        IdentifierQuoting quoting = IdentifierQuoting.DEFAULT;
        String openQuote = Provider.settings.getValueOrDefault(ConfigKey.IdentifierOpenQuote, (String) null);
        String closeQuote = Provider.settings.getValueOrDefault(ConfigKey.IdentifierCloseQuote, (String) null);
        // Both quotes must be configured; with "[" and "]" the template becomes "[%s]". If either
        // is missing, the default quoting is used.
        if (openQuote != null && closeQuote != null) {
            quoting = new IdentifierQuoting(openQuote + "%s" + closeQuote, "@", true, false, true, false, false);
        }
        return quoting;
    }

    /**
     * Returns the configured 'timeout' property.
     *
     * @return The timeout; defaults to 15 if not set or invalid
     */
    int getTimeout() {
        // 15 is returned when "timeout" is absent or does not parse.
        int timeout = 15;
        try {
            timeout = ValueParser.parseIntValue(getProperty("timeout"));
        } catch (Exception e) {
        }
        return timeout;
    }

    /**
     * Resolves a potentially relative or aliased path to an absolute filesystem path.
     *
     * @param path       The path string to resolve
     * @param checkFile  {@code true} to accept the path relative to the current directory if it exists
     * @return The resolved absolute path string, or null if resolution fails
     */
    String resolvePath(String path, boolean checkFile) {
        // Resolution order: empty, URL and absolute paths are returned as given; then alias; then
        // relative to the current directory; then the driver's folder. Any exception yields null.
        try {
            if (Utils.isNullOrEmpty(path)) {
                return path;
            }
            if (Utils.isUrl(path)) {
                return path;
            }
            if (Utils.isAbsolutePath(path)) {
                return path;
            }
            // expandAlias returns null in this class, so this step always falls through to the
            // current-directory attempt.
            String result = expandAlias(path);
            if (result != null) {
                return result;
            }
            result = Utils.combinePath(new File(".").getCanonicalPath(), path);
            // With checkFile, any existing path is accepted, including a directory. Without it,
            // only an existing file is.
            if (checkFile && Utils.pathExists(result)) {
                return result;
            } else if (Utils.fileExists(result)) {
                return result;
            } else {
                // Fall back to the folder containing the driver.
                String driverPath = "";
                try {
                    // The code source location is URL-encoded, so it is decoded first; for example
                    // "/C:/My%20Drivers/x.jar" decodes to "/C:/My Drivers/x.jar".
                    String decodedPath = URLDecoder.decode(this.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
                    // A leading separator before a drive letter is removed, turning "/C:/lib/x.jar" into "C:/lib/x.jar".
                    if ((decodedPath.startsWith("\\") || decodedPath.startsWith("/")) && decodedPath.indexOf(':') == 2) {
                        decodedPath = decodedPath.substring(1);
                    }
                    // Everything before the last '/' is kept, here "C:/lib". With no '/' this
                    // throws, the error is caught, and driverPath stays "".
                    driverPath = decodedPath.substring(0, decodedPath.lastIndexOf('/'));
                } catch (Exception e) {
                }
                // This fallback is returned without checking that the file exists.
                result = Utils.combinePath(driverPath, path);
                return result;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the location property for this connection, expanding aliases as needed.
     *
     * @return The location string, or an empty string if none is set
     */
    String getRootPath() {
        String location = getProperty("location");
        // URLs are returned untouched. Any other value goes through alias resolution, and null
        // becomes "", so callers never receive null.
        if (Utils.isUrl(location)) {
            return location;
        } else {
            location = resolveLocation(location);
            if (location == null) {
                location = "";
            }
            return location;
        }
    }

    /**
     * Returns the database path by combining the location and schema.
     *
     * @return The combined database path string
     */
    String getDatabasePath() {
        String path = getRootPath();
        String schemaName = getSchema();
        // The schema is appended as a subfolder unless it equals "GoogleBigQuery" in any case. For
        // example, location "C:/data" with schema "sales" gives "C:/data" joined with "sales".
        if (schemaName != null && !schemaName.equalsIgnoreCase("GoogleBigQuery")) {
            path = Utils.combinePath(path, schemaName);
        }
        return path;
    }

    /**
     * Returns the schema or profile property value if multiple schemas are allowed;
     * otherwise returns an empty string.
     *
     * @return The schema/profile property value, or an empty string
     */
    String getSchemaProperty() {
        // Without multi-schema support this returns "", which makes getSchema read the
        // provider-named schema property instead.
        if (!Provider.settings.isEnabled(ConfigKey.AllowMultipleSchemas)) {
            return "";
        }
        String schemaProperty = getProperty("schema");
        // "profile" is used only when "schema" is missing or "".
        if (schemaProperty == null || schemaProperty.length() <= 0) {
            schemaProperty = getProperty("profile");
        }
        return schemaProperty;
    }

    /**
     * Returns the 'logfile' property with aliases expanded.
     *
     * @return The log file path, or an empty string if logging is not configured
     */
    String getLogFilePath() {
        String logFilePath = getProperty("logfile");
        // Only a '~' alias would change the path, and a null "logfile" becomes "".
        logFilePath = resolveLocation(logFilePath);
        if (logFilePath == null) {
            logFilePath = "";
        }
        return logFilePath;
    }

    /**
     * Returns the logging verbosity level configured on this connection.
     *
     * @return The verbosity level integer; defaults to 1 if the setting is absent or invalid
     */
    int getVerbosity() {
        int verbosity = 1;
        try {
            String verbosityStr = getProperty("verbosity");
            // An unset or "" verbosity keeps the default of 1, and a value that does not parse
            // also gives 1.
            if (verbosityStr != null && !verbosityStr.equals("")) {
                verbosity = Utils.parseInt(getProperty("verbosity"), 1);
            }
        } catch (Exception e) {
            verbosity = 1;
        }
        return verbosity;
    }

    /**
     * Returns whether the connection uses uppercase identifiers.
     *
     * @return {@code true} if the 'UpperCaseIdentifiers' property is enabled
     */
    boolean isUpperCaseIdentifiers() {
        return getBooleanProperty("UpperCaseIdentifiers", false);
    }

    /**
     * Returns whether datetime values should be converted to GMT.
     *
     * @return {@code true} if the 'convertdatetimetogmt' property is enabled
     */
    boolean convertsDateTimeToGmt() {
        return getBooleanProperty("convertdatetimetogmt", false);
    }

    /**
     * Returns whether datetime values should be converted to GMT.
     *
     * @return {@code true} if datetime-to-GMT conversion is enabled
     */
    public boolean isDateTimeConverted() {
        boolean isConverted = convertsDateTimeToGmt();
        return isConverted;
    }

    /**
     * Returns the default column size used for variable-length columns.
     *
     * @return The default column size; 2000 if not set
     * @throws SqlException if the configured value is not a valid integer
     */
    int getDefaultColumnSize() throws SqlException {
        String defaultColumnSize = getProperty("defaultcolumnsize");
        // The default is "2000". A value that is set but not numeric is not replaced, and its
        // parse error reaches the caller.
        if (defaultColumnSize == null || defaultColumnSize.length() <= 0) {
            defaultColumnSize = "2000";
        }
        return SettingsParser.parseInteger(defaultColumnSize);
    }

    /**
     * Loads additional settings from the 'other', 'applicationsettings', and
     * 'profilesettings' properties.
     *
     * @throws Exception if any settings source cannot be parsed
     */
    void loadSettingSources() throws Exception {
        // Sources are applied in this order, so a key in "profilesettings" overrides the same key
        // in "applicationsettings", which in turn overrides "other".
        if (properties.containsKey("other")) {
            applySettings(properties.get("other"));
        }
        if (properties.containsKey("applicationsettings")) {
            applySettings(properties.get("applicationsettings"));
        }
        if (properties.containsKey("profilesettings")) {
            applySettings(properties.get("profilesettings"));
        }
    }

    /**
     * Parses a settings string and applies each entry to the property store.
     *
     * @param settings The settings string to parse and apply
     * @throws Exception if parsing fails
     */
    void applySettings(String settings) throws Exception {
        // Each entry goes through applyProperty, so keys are normalized and mirrored exactly as
        // for directly set properties.
        Hashtable<String, String> settingsTable = SettingsParser.parse(settings);
        Enumeration<String> keys = settingsTable.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = settingsTable.get(key);
            applyProperty(key, value);
        }
    }

    /**
     * Returns the unique session identifier for this connection.
     *
     * @return The session ID string
     */
    String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the connection string representation of this connection's settings.
     *
     * @param cacheKeyProperties {@code true} to include only cache-key properties
     * @return The connection string
     */
    String getConnectionString(boolean cacheKeyProperties) {
        // Values are not masked and RTK is kept here. Only the open() log lines use the masked
        // form.
        return buildConnectionString(cacheKeyProperties, false);
    }

    /**
     * Builds a connection string from the current property store.
     *
     * @param emitCacheKeys {@code true} to emit only cache-key properties
     * @param upperObfusKeys {@code true} to leave out the RTK property and mask sensitive values
     * @return The assembled connection string
     */
    String buildConnectionString(boolean emitCacheKeys, boolean upperObfusKeys) {
        StringBuilder connectionString = new StringBuilder();
        Vector<String> keys = new Vector<String>();
        Enumeration<String> keysEnum = properties.keys();
        while (keysEnum.hasMoreElements()) {
            keys.add(keysEnum.nextElement());
        }
        // Sorting the keys gives the same string for the same properties whatever the Hashtable
        // order. This matters when the string is used as a cache key.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.elementAt(i);
            String value = properties.get(key);
            // A Hashtable holds no null values, so equals is safe here. Empty values and the
            // connection object entry are never emitted.
            if (value.equals("") || key.equals("connectionobject")) {
                continue;
            }
            // In cache-key mode, keys starting with "_" and keys outside the cache-key list are
            // skipped by these empty branches.
            if (emitCacheKeys && key.startsWith("_")) {
            } else if (emitCacheKeys && !isCacheKeyProperty(key)) {
            } else {
                // In masking mode the RTK entry is dropped entirely and every other value goes
                // through the masking helper for its key.
                if (upperObfusKeys) {
                    if (Utils.equalsIgnoreCase(key, "RTK")) {
                        continue;
                    }
                    value = Utils.maskSensitiveValue(key, value);
                }
                // Embedded quotes are doubled inside a quoted value: a"b is written as "a""b", so
                // the entry reads key="a""b".
                String valueToAdd = "\"" + value.replaceAll("\"", "\"\"") + "\"";
                // Entries are joined with ';', with no separator after the last one.
                if (connectionString.length() > 0) {
                    connectionString.append(";");
                }
                connectionString.append(Utils.format("{0}={1}", new String[] {key, valueToAdd}));
            }
        }
        return connectionString.toString();
    }

    /**
     * Returns the working directory reported by the metadata cache.
     *
     * @return The working directory path
     * @throws Exception if the working directory cannot be determined
     */
    String getWorkingDirectory() throws Exception {
        String workingDirectory = metadataCache.getDirectory();
        return workingDirectory;
    }

    /**
     * Queries table metadata for the given catalog and schema, applying optional filtering.
     *
     * @param catalogName   The catalog to query
     * @param schemaName    The schema to query
     * @param tableName     The specific table name, or null for all tables
     * @param tableType     Whether to fetch tables or views
     * @param excludeSystemTables {@code true} to exclude system tables
     * @param logToConnection Whether to log the operation to the connection log
     * @return A {@link TableCollection} containing the matching tables
     * @throws SqlException if metadata retrieval fails
     */
    TableCollection queryTables(String catalogName, String schemaName, String tableName, ObjectType tableType, boolean excludeSystemTables, boolean logToConnection) throws SqlException {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("Executed table schema query: Table: [" + tableName + "], ");
        long start = System.currentTimeMillis();
        TableInfo[] tables = null;
        // The cache is consulted only for a non-empty exact name. A hit returns that single entry
        // without any fetch.
        if (!Utils.isNullOrEmpty(tableName)) {
            // Check the cache first.
            TableInfo tableSchema = metadataCache.getTable(tableName, tableType);
            if (tableSchema != null) {
                tables = new TableInfo[] {
                    tableSchema
                };
            }
        }
        if (tables == null) {
            try {
                if (tableType == ObjectType.ST_VIEW) {
                    tables = fetchViews(catalogName, schemaName);
                } else {
                    tables = fetchTables(catalogName, schemaName);
                }
            } catch (Exception e) {
                logMessage.append("Error: " + Utils.getErrorMessage(e));
                if (logToConnection) {
                    log(logMessage.toString(), 1);
                }
                throw new SqlException("ConnectionException", ErrorFormatter.format(e));
            }
        }
        if (excludeSystemTables || tableName != null) {
            // Drop system tables if requested and keep only the requested table name.
            List<TableInfo> filtered = new ArrayList<TableInfo>();
            for (TableInfo table : tables) {
                if (excludeSystemTables && table.isSystem()) {
                    continue;
                }
                // With no name every row passes. A given name matches case-insensitively.
                if (tableName == null || tableName.equalsIgnoreCase(table.getName())) {
                    filtered.add(table);
                }
            }
            tables = filtered.toArray(new TableInfo[filtered.size()]);
        }
        long end = System.currentTimeMillis();
        // The count is taken after any filtering above.
        logMessage.append("Success: " + tables.length + " results (" + (end - start) + " ms)");
        if (logToConnection) {
            log(logMessage.toString(), 1);
        }
        TableCollection tableSchemas = new TableCollection(tables);
        // Sorting is on unless the provider turns it off.
        if (Provider.settings.getBoolean(ConfigKey.SortTables, true)) {
            tableSchemas.sort();
        }
        return tableSchemas;
    }

    /**
     * Queries column metadata for the specified table, optionally including currency columns.
     *
     * @param catalogName        The catalog containing the table
     * @param schemaName         The schema containing the table
     * @param tableName          The table to fetch column metadata for
     * @param includeCurrency    {@code false} to exclude currency-type columns
     * @param logToConnection    Whether to log the operation
     * @return A {@link ColumnCollection} containing the column descriptors
     * @throws SqlException if metadata retrieval fails
     */
    ColumnCollection queryColumns(String catalogName, String schemaName, String tableName, boolean includeCurrency, boolean logToConnection) throws SqlException {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("Executed column schema query: [" + tableName + "]. ");
        long start = System.currentTimeMillis();
        AttributeType[] cols;
        try {
            cols = getColumns(catalogName, schemaName, tableName);
            // A new array is built without the currency columns; the array returned by getColumns
            // is not modified.
            if (!includeCurrency) {
                List<AttributeType> filtered = new ArrayList<AttributeType>();
                for (AttributeType col : cols) {
                    if (!col.isCurrency()) {
                        filtered.add(col);
                    }
                }
                cols = filtered.toArray(new AttributeType[filtered.size()]);
            }
        } catch (Exception e) {
            logMessage.append("Error: " + Utils.getErrorMessage(e));
            if (logToConnection) {
                log(logMessage.toString(), 1);
            }
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
        long end = System.currentTimeMillis();
        logMessage.append("Success: " + cols.length + " results (" + (end - start) + " ms)");
        if (logToConnection) {
            log(logMessage.toString(), 1);
        }
        return new ColumnCollection(cols);
    }

    /**
     * Queries stored procedure metadata for the given catalog and schema.
     *
     * @param catalogName   The catalog to query
     * @param schemaName    The schema to query
     * @param procedureName The procedure name, or null for all procedures
     * @param logToConnection Whether to log the operation
     * @return A {@link ProcedureCollection} containing the matching procedures
     * @throws SqlException if metadata retrieval fails
     */
    ProcedureCollection queryProcedures(String catalogName, String schemaName, String procedureName, boolean logToConnection) throws SqlException {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("Executed procedure schema query: [" + procedureName + "]. ");
        long start = System.currentTimeMillis();
        ProcedureInfo[] procedures;
        try {
            procedures = getProcedures(catalogName, schemaName);
        } catch (Exception e) {
            logMessage.append("Error: " + Utils.getErrorMessage(e));
            if (logToConnection) {
                log(logMessage.toString(), 1);
            }
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
        if (procedures != null && procedureName != null) {
            List<ProcedureInfo> filtered = new ArrayList<ProcedureInfo>();
            for (ProcedureInfo proc : procedures) {
                // Matching is exact and case-insensitive; no wildcard handling applies to
                // procedure names.
                if (procedureName == null || procedureName.equalsIgnoreCase(proc.getName())) {
                    filtered.add(proc);
                }
            }
            procedures = filtered.toArray(new ProcedureInfo[filtered.size()]);
        }
        long end = System.currentTimeMillis();
        logMessage.append("Success: " + procedures.length + " results (" + (end - start) + " ms)");
        if (logToConnection) {
            log(logMessage.toString(), 1);
        }
        ProcedureCollection procedureSchemas = new ProcedureCollection(procedures);
        if (Provider.settings.getBoolean(ConfigKey.SortProcedures, true)) {
            procedureSchemas.sort();
        }
        return procedureSchemas;
    }

    /**
     * Queries procedure parameter metadata for the specified procedure.
     *
     * @param catalogName   The catalog containing the procedure
     * @param schemaName    The schema containing the procedure
     * @param procedureName The name of the stored procedure
     * @param logToConnection Whether to log the operation
     * @return A {@link ProcedureParameterCollection} describing the parameters
     * @throws Exception if metadata retrieval fails
     */
    ProcedureParameterCollection queryProcedureParameters(String catalogName, String schemaName, String procedureName, boolean logToConnection) throws Exception {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("Executed procedure parameters schema query: [" + procedureName + "]. ");
        long start = System.currentTimeMillis();
        ProcedureParameterInfo[] params;
        try {
            params = getProcedureParameterRows(catalogName, schemaName, procedureName);
        } catch (Exception e) {
            logMessage.append("Error: " + Utils.getErrorMessage(e));
            if (logToConnection) {
                log(logMessage.toString(), 1);
            }
            throw new SqlException("ConnectionException", ErrorFormatter.format(e));
        }
        long end = System.currentTimeMillis();
        logMessage.append("Success: " + params.length + " results (" + (end - start) + " ms)");
        if (logToConnection) {
            log(logMessage.toString(), 1);
        }
        return new ProcedureParameterCollection(params);
    }

    /**
     * Returns the server information, obtaining it from the provider settings on first call.
     *
     * @return The {@link ServerInfo} instance
     */
    protected ServerInfo getServerInfo() {
        if (serverInfo == null) {
            // This is obtained once from the provider. resetState clears it, so the next open
            // reads it again.
            serverInfo = Provider.settings.getServerInfo();
        }
        return serverInfo;
    }

    /**
     * Resets all connection state: closes the query results object, clears the metadata cache
     * and the property store, and removes the connection from the connection pool.
     *
     * @throws Exception if the state cannot be fully reset
     */
    void resetState() throws Exception {
        // The pool removal sits in finally, so the connection leaves the pool even when closing
        // the result object or clearing the cache throws.
        try {
            QueryResults callback = getConnectionCallback();
            if (callback != null) {
                callback.close();
            }
            metadataCache.clear();
            // A new table replaces the properties, so every setting must be supplied again before
            // the next open.
            properties = new Hashtable<String, String>();
            connected = false;
            // Dropping the engine lets the next use create a new one with the query mode in effect
            // at that time.
            sqlEngine = null;
            typeOptions = null;
            serverInfo = null;
        }
        finally {
            ConnectionPool.getInstance().remove(sessionId);
        }
    }

    /**
     * Associates a query results object with this connection.
     *
     * @param callback The {@link QueryResults} object to set
     */
    void setConnectionCallback(QueryResults callback) {
        this.connectionCallback = callback;
    }

    /**
     * Creates and returns the {@link Dialect} implementation for this connection.
     *
     * @return The dialect instance
     */
    protected abstract Dialect createDialect();

    /**
     * Validates that the location property points to an existing folder or file.
     *
     * @throws SqlException if the location is set but does not exist
     */
    void validateLocation() throws SqlException {
        // An empty location is accepted, but a set one must exist after normalization.
        String location = getRootPath();
        if (!Utils.isNullOrEmpty(location)) {
            if (!Utils.pathExists(Utils.normalizePath(location))) {
                throw ErrorFactory2.create("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", new Object[] {location});
            }
        }
    }

    /**
     * Connection initialization sequence called during {@link #open()}.
     * Configures settings, validates the location, connects, and registers
     * the connection with the connection pool.
     *
     * @throws Exception if any step of the initialization fails
     */
    private void openInternal() throws Exception {
        // The locale comes first, so an unknown "culture" fails the open before anything else is
        // done.
        connectionSettings.setLocale(parseLocale(getProperty("culture")));
        // The location is checked here, before the settings sources and the runtime file are
        // merged. A location supplied only through those sources is not checked by this step.
        validateLocation();
        // serverInfo must be set before loadSystemProperties, which reads it.
        serverInfo = this.getServerInfo();
        // Property sources apply in rising precedence: "other", then "applicationsettings", then
        // "profilesettings", then the runtime settings file. sys_connect defaults only fill keys
        // that are still missing.
        loadSettingSources();
        loadRuntimeSettings();
        loadSystemProperties();
        metadataCache.load();
        // applyProperty clears this flag. Any property applied later in this sequence, by
        // initLogging or by the default catalog and schema, marks the cache invalid again.
        metadataCache.setValid(true);
        // Modes are read only after all property sources are merged, so the final values are the
        // ones used.
        applyNullEmptyModes();
        // Logging starts before connecting so the connect timing and any connect error reach the
        // log file.
        initLogging();
        connectSession();
        // Defaults are chosen after connecting because the catalog and schema listings may query
        // the engine.
        applyDefaultCatalogAndSchema();
        metadataCache.complete();
        // This is read straight from the table, so only the stored key "maxconnections" is seen. A
        // value that is not an integer fails the open.
        String maxConnectionCount = properties.get("maxconnections");
        if (maxConnectionCount != null && maxConnectionCount.length() > 0) {
            try {
                ConnectionPool.setMaxConnections(Integer.valueOf(Integer.parseInt(maxConnectionCount)).intValue());
            } catch (Exception e) {
                throw ErrorFactory2.create("ConnectionException", "The MaxConnections property requires an integer value.", new Object[0]);
            }
        }
        applyCustomFunctionSettings();
        // Pool registration and the connected flag are the last steps, so a failure anywhere above
        // leaves neither done and the connection unregistered.
        ConnectionPool.getInstance().add(sessionId, this);
        connected = true;
    }

    /**
     * Sets or overrides a single property in the internal property store.
     *
     * @param key   The property key
     * @param value The property value
     */
    void applyProperty(String key, String value) {
        String normalKey = Utils.normalizeKey(key);
        // All whitespace is removed from the normalized key, so a key given with spaces is stored
        // without them.
        normalKey = Utils.replaceAll(normalKey, "\\s+", "");
        if (properties == null) {
            properties = new Hashtable<String, String>();
        }
        // A null value stores nothing and leaves any existing value in place, yet it still marks
        // the metadata cache invalid below.
        if (value != null) {
            String catalogProperty = Provider.settings.getValue(ConfigKey.CatalogProperty);
            String schemaProperty = Provider.settings.getValue(ConfigKey.SchemaProperty);
            // A key that matches the provider's catalog or schema property is also stored under
            // "catalog" or "schema", so both names find it.
            if (!Utils.isNullOrEmpty(catalogProperty) && Utils.namesMatch(normalKey, catalogProperty)) {
                properties.put("catalog", value);
            } else if (!Utils.isNullOrEmpty(schemaProperty) && Utils.namesMatch(normalKey, schemaProperty)) {
                properties.put("schema", value);
            }
            properties.put(normalKey, value);
            // "uid" and "pwd" are compared on the raw key, case-sensitively and before
            // normalization, and their values are copied to "user" and "password".
            if (key.equals("uid")) {
                properties.put("user", value);
            }
            if (key.equals("pwd")) {
                properties.put("password", value);
            }
        }
        // Every call, including one with a null value, marks the metadata cache as needing a
        // reload.
        metadataCache.setValid(false);
    }

    /**
     * Queries table metadata using a pattern that may include {@code %} wildcards
     * at the start and/or end, then filters the result by the pattern.
     *
     * @param catalog         The catalog name; may be null
     * @param schema          The schema name; may be null
     * @param tableNamePattern The table name pattern; may include {@code %} wildcards
     * @param tableType       Whether to return tables or views
     * @param excludeSystem   {@code true} to exclude system tables
     * @param logToConnection Whether to log the operation
     * @return A filtered {@link TableCollection}
     * @throws SqlException if metadata retrieval fails
     */
    private TableCollection getTablesByPattern(String catalog, String schema, String tableNamePattern, ObjectType tableType, boolean excludeSystem, boolean logToConnection) throws SqlException {
        String tableToMatch = null;
        // Pattern codes: 0 means no filter, 1 an exact name, 2 a trailing '%', 3 a leading '%', 4
        // both. For "ord%" the text becomes "ord" with code 2, and for "%ord%" it becomes "ord"
        // with code 4.
        int tablePattern = 0;
        if (tableNamePattern == null) {
            tablePattern = 0;
        } else if (tableNamePattern.equals("%")) {
            tablePattern = 0;
        } else if (tableNamePattern.startsWith("%") && tableNamePattern.endsWith("%")) {
            tableNamePattern = tableNamePattern.substring(1, tableNamePattern.length() - 1);
            tablePattern = 4;
        } else if (tableNamePattern.endsWith("%")) {
            tableNamePattern = tableNamePattern.substring(0, tableNamePattern.length() - 1);
            tablePattern = 2;
        } else if (tableNamePattern.startsWith("%")) {
            tableNamePattern = tableNamePattern.substring(1);
            tablePattern = 3;
        } else {
            tablePattern = 1;
            // Only an exact name is passed on to queryTables, where it can be served from the
            // cache and matched by name. Wildcard patterns fetch every row and are filtered
            // afterwards.
            tableToMatch = Utils.unescapePattern(tableNamePattern);
        }
        if (tableNamePattern != null) {
            // Unescaping runs after the '%' ends have been stripped, so only the remaining text is
            // unescaped.
            tableNamePattern = Utils.unescapePattern(tableNamePattern);
        }
        TableCollection tableSchemas = queryTables(catalog, schema, tableToMatch, tableType, excludeSystem, logToConnection);
        // Code 0 returns the query result as it is.
        if (tablePattern != 0) {
            tableSchemas.filter(tablePattern, tableNamePattern);
        }
        return tableSchemas;
    }

    /**
     * Sets the first available catalog and schema as the default catalog/schema
     * if no 'catalog' or 'schema' property is set.
     */
    private void applyDefaultCatalogAndSchema() {
        // Only a catalog or schema left unset by every property source gets a default, taken from
        // the first listed entry. An empty or failed listing leaves it unset.
        if (this.getProperty("catalog") == null) {
            String[] catalogs = this.getCatalogs();
            if (catalogs != null && catalogs.length > 0) {
                applyProperty("catalog", catalogs[0]);
            }
        }
        if (this.getProperty("schema") == null) {
            // The schema listing uses the catalog that may have just been defaulted above, so the
            // catalog step must come first.
            SchemaInfo[] schemas = this.getSchemas(this.getCatalog());
            if (schemas != null && schemas.length > 0) {
                applyProperty("schema", schemas[0].getSchema());
            }
        }
    }

    /**
     * Opens the log file specified in the connection settings, or a sink event log
     * when a log listener is set.
     */
    private void initLogging() {
        // Any failure here is swallowed, so the connection opens without a log file rather than
        // failing.
        try {
            String logFile = this.getLogFileName();
            int verbosity = this.getVerbosity();
            if (Utils.isNullOrEmpty(logFile) && logSink != null) {
                logFile = "sinkevent://" + this.getSessionId();
            }
            if (logFile != null && logFile.length() > 0) {
                if (logSink != null) {
                    this.applyProperty("logfile", logFile);
                    // With a listener, verbosity is raised to at least 3: 1 becomes 3, an unset
                    // value becomes 3, and 5 stays 5.
                    int logLevel = Utils.parseInt(this.getProperty("Verbosity"), 3);
                    if (logLevel < 3) {
                        logLevel = 3;
                    }
                    this.applyProperty("verbosity", Utils.intToString(logLevel));
                }
                // The log opens with the verbosity read before the raise. The raised value only
                // affects later getVerbosity calls, such as the log writer threshold.
                Logger2 processLog = Logger2.open(logFile, verbosity, getMaxLogFileSize());
                if (logSink != null) {
                    processLog.addListener(logSink);
                }
                logFileHandle = processLog.getId();
            }
        } catch (Exception logEx) {
        }
    }

    /**
     * Returns the log file path combined with the log directory.
     *
     * @return The log file path
     * @throws Exception if the log directory cannot be determined
     */
    private String getLogFileName() throws Exception {
        String logFile = getLogFilePath();
        if (logFile != null && logFile.length() > 0) {
            // The log path is joined onto the location.
            logFile = Utils.combinePath(getLogDirectory(), logFile);
        }
        return logFile;
    }

    /**
     * Returns the directory used for writing log files.
     *
     * @return The location, or the current directory when the location is null
     * @throws Exception if the path cannot be resolved
     */
    private String getLogDirectory() throws Exception {
        String directory = getRootPath();
        if (directory != null) {
            return directory;
        }
        return new File(".").getCanonicalPath();
    }

    /**
     * Returns the 'maxlogfilesize' property.
     *
     * @return The maximum log file size setting
     */
    private String getMaxLogFileSize() {
        return getProperty("maxlogfilesize");
    }

    /**
     * Loads additional runtime settings from the file referenced by the 'runtimesettings' property.
     *
     * @throws Exception if the file does not exist or cannot be read or parsed
     */
    private void loadRuntimeSettings() throws Exception {
        String settingsFilePath = properties.get("runtimesettings");
        // An unset or "" value skips the file, but a set path that does not exist fails the open.
        // The path is used as given, without resolving.
        if (settingsFilePath != null && settingsFilePath.length() > 0) {
            File settingsFile = new File(settingsFilePath);
            if (settingsFile.exists()) {
                String settingsFileText = Utils.readFile(settingsFilePath);
                int s = 0;
                // Leading and trailing whitespace is trimmed by hand. An empty or all-blank file
                // yields "" without an index error.
                while (s < settingsFileText.length() && Character.isWhitespace(settingsFileText.charAt(s))) {
                    s++;
                }
                int e = settingsFileText.length() - 1;
                while (e > s && Character.isWhitespace(settingsFileText.charAt(e))) {
                    e--;
                }
                settingsFileText = settingsFileText.substring(s, e + 1);
                // Each line becomes one entry: "a=1\r\nb=2" turns into "a=1;b=2" before parsing.
                settingsFileText = settingsFileText.replaceAll("\r\n", "\n").replaceAll("\n", ";");
                Hashtable<String, String> runtimeSettings = SettingsParser.parse(settingsFileText);
                Enumeration<String> keys = runtimeSettings.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    String value = runtimeSettings.get(key);
                    applyProperty(key, value);
                }
            } else {
                throw ErrorFactory2.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[] {settingsFilePath});
            }
        }
    }

    /**
     * Loads default property values from the {@code sys_connect} columns for
     * properties that have not been set.
     *
     * @throws Exception if metadata cannot be retrieved
     */
    private void loadSystemProperties() throws Exception {
        // Without sys_connect support, no defaults are loaded.
        if (!serverInfo.supportsSysConnect()) {
            return;
        }
        List<AttributeType> sysConnectColumns = getSysConnectProperties();
        for (AttributeType column : sysConnectColumns) {
            String identifier = column.getIdentifier();
            if (identifier != null) {
                String key = identifier;
                // The identifier is lower-cased and stripped of whitespace, so "Max Connections"
                // is checked as "maxconnections".
                key = key.toLowerCase();
                key = Utils.replaceAll(key, "\\s+", "");
                // Defaults never overwrite a value that is already set. A column without a default
                // stores "", which buildConnectionString leaves out.
                if (!properties.containsKey(key)) {
                    String value = column.getAttribute("info:default");
                    String newPropertyValue = value == null ? "" : value;
                    properties.put(key, newPropertyValue);
                }
            }
        }
    }

    /**
     * Returns the list of columns of the {@code sys_connect} table.
     *
     * @return A list of {@link AttributeType} descriptors; empty if they cannot be retrieved
     * @throws Exception if column metadata cannot be retrieved
     */
    List<AttributeType> getSysConnectProperties() throws Exception {
        List<AttributeType> sysConnectColumns = new ArrayList<AttributeType>();
        ColumnCollection sysConnectCols;
        try {
            // Columns come through the normal column query, so currency-typed columns are left out
            // and the lookup is logged. Any SqlException yields an empty list.
            sysConnectCols = queryColumns(null, null, "sys_connect", false, true);
        } catch (SqlException se) {
            sysConnectCols = null;
        }
        if (sysConnectCols != null) {
            for (int j = 0; j < sysConnectCols.getCount(); j++) {
                AttributeType col = sysConnectCols.get(j);
                sysConnectColumns.add(col);
            }
        }
        return sysConnectColumns;
    }

    /**
     * Connects the SQL engine and logs the result.
     *
     * @throws SqlException if the connect call fails
     */
    private void connectSession() throws SqlException {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("Executed connect: ");
        long start = System.currentTimeMillis();
        try {
            SqlEngine engine = getSqlEngine();
            engine.connect();
        } catch (Exception e) {
            logMessage.append(" Error: " + Utils.getErrorMessage(e));
            // Connect failures log at level 0. The success timing uses level 4, which reaches the
            // log writer only at verbosity 4 or higher.
            log(logMessage.toString(), 0);
            throw new SqlException("", ErrorFormatter.format(e));
        }
        long end = System.currentTimeMillis();
        logMessage.append("Success: (" + (end - start) + " ms)");
        log(logMessage.toString(), 4);
    }

    /**
     * Disconnects the SQL engine and logs the result.
     * Errors during disconnect are logged but do not prevent the close from completing.
     *
     * @throws Exception declared for callers
     */
    private void disconnectSession() throws Exception {
        StringBuffer logMessage = new StringBuffer();
        logMessage.append("Executed sys_disconnect: ");
        long start = System.currentTimeMillis();
        try {
            SqlEngine engine = getSqlEngine();
            engine.disconnect();
        } catch (Exception e) {
            logMessage.append(" Error: " + Utils.getErrorMessage(e));
            log(logMessage.toString(), 0);
            // The error is logged and swallowed here so close() can still reset state and remove
            // the connection from the pool.
            return;
        }
        long end = System.currentTimeMillis();
        logMessage.append("Success: (" + (end - start) + " ms)");
        log(logMessage.toString(), 4);
    }

    /**
     * Converts the input string to uppercase if {@code UpperCaseIdentifiers} is enabled.
     *
     * @param value The string to conditionally uppercase
     * @return The uppercased string if {@code UpperCaseIdentifiers} is {@code true} and the
     *         string is not empty, or the original string unchanged
     */
    private String toUpperIfNeeded(String value) {
        // null and "" pass through unchanged.
        if (isUpperCaseIdentifiers() && !Utils.isNullOrEmpty(value)) {
            value = value.toUpperCase();
        }
        return value;
    }

    /**
     * Applies the 'allowcustomfunctions' setting to the function registry.
     *
     * @throws SqlException if the setting cannot be applied
     */
    private void applyCustomFunctionSettings() throws SqlException {
        functionRegistry.setAllowCustomFunctions(getBooleanProperty("allowcustomfunctions", false));
    }

    /**
     * Applies the null-value and empty-value modes from the connection properties.
     *
     * @throws Exception if the mode values are invalid
     */
    private void applyNullEmptyModes() throws Exception {
        if (properties.containsKey("emptyvaluemode")) {
            String modeStr = properties.get("emptyvaluemode");
            emptyValueMode = ColumnModes.parseEmptyModes(modeStr);
        }
        if (properties.containsKey("nullvaluemode")) {
            String modeStr = properties.get("nullvaluemode");
            nullValueMode = ColumnModes.parseNullModes(modeStr);
        }
    }

    /**
     * Determines whether the specified property should be included in the cache key.
     *
     * @param key The property key to evaluate
     * @return {@code true} if the property should be included in the cache key
     */
    private boolean isCacheKeyProperty(String key) {
        boolean inCacheKey = false;
        String cacheKeyProperties = Provider.settings.getValue(ConfigKey.CacheKeyProperties);
        if (!Utils.isNullOrEmpty(cacheKeyProperties)) {
            // A key counts if its lower-case form appears anywhere in the configured string, even
            // as part of a longer name. Without a list, every key except "schemacacheduration" and
            // "other" counts.
            if (cacheKeyProperties.indexOf(key.toLowerCase()) != -1) {
                inCacheKey = true;
            }
        } else {
            if (!key.toLowerCase().equals("schemacacheduration")) {
                if (!key.toLowerCase().equals("other")) {
                    inCacheKey = true;
                }
            }
        }
        return inCacheKey;
    }

    /**
     * Populates the given map with column collections keyed by lower-case table name,
     * traversing subqueries and joins recursively.
     *
     * @param targetList The map to populate (lower-case table name to {@link ColumnCollection})
     * @param refTable   The table reference to process
     * @param joins      The joins to include in the traversal
     * @throws Exception if column metadata retrieval fails
     */
    private void collectColumns(Hashtable<String, ColumnCollection> targetList, TableRef refTable, ColumnList<JoinSpec> joins) throws Exception {
        // A subquery is followed into its own table and joins. A table function or a reference
        // without a name adds nothing.
        if (refTable != null) {
            if (refTable.getSubquery() != null) {
                ResultSetInfo resultSchema = refTable.getSubquery();
                collectColumns(targetList, resultSchema.getMainTable(), resultSchema.getJoinClauses());
            } else if (refTable.getFunction() == null && !Utils.isNullOrEmpty(refTable.getName())) {
                // Keys are lower-case names, so the first reference to a name wins. Later
                // references with that name, even from another catalog or schema, reuse its
                // columns.
                String key = refTable.getName().toLowerCase();
                if (!targetList.containsKey(key)) {
                    ColumnCollection cols = getColumnsByPattern(refTable.getCatalog(), refTable.getSchema(), refTable.getName());
                    targetList.put(key, cols);
                }
            }
        }
        if (joins != null && joins.size() > 0) {
            for (JoinSpec join : joins) {
                // Join tables are visited with no joins of their own, though a join on a subquery
                // still descends through that subquery.
                collectColumns(targetList, join.getTable(), null);
            }
        }
    }

    /**
     * Parses a culture string (e.g., "en_US") into a {@link Locale} instance.
     *
     * @param culture The culture string to parse; may be null or empty
     * @return The resolved {@link Locale}, defaulting to {@link Locale#US} when the string is empty
     * @throws Exception if the culture string does not match an available locale
     */
    private static Locale parseLocale(String culture) throws Exception {
        Locale locale = Locale.US;
        if (!Utils.isNullOrEmpty(culture)) {
            // "en-US" becomes "en_US" and is matched case-insensitively against each available
            // locale's toString(). An unknown culture fails instead of falling back to US.
            culture = culture.replace("-", "_");
            Locale[] locales = Locale.getAvailableLocales();
            boolean found = false;
            for (int i = 0; !found && i < locales.length; i++) {
                Locale test = locales[i];
                if (culture.equalsIgnoreCase(test.toString())) {
                    locale = test;
                    found = true;
                }
            }
            if (!found) {
                throw ErrorFactory2.create("GetRealException", "The culture setting [{0}] is not supported.", new Object[] {culture});
            }
        }
        return locale;
    }

    /**
     * Generates the next monotonically increasing integer identifier as a string.
     *
     * @return The next identifier string
     */
    static String nextIdentifier() {
        String cID = "";
        // The static lock keeps the read and the increment together, so no two connections get the
        // same name. This also means it waits on any metadata fetch holding the same lock.
        synchronized (connectionLock) {
            cID = idCounter + "";
            idCounter++;
        }
        return cID;
    }

    /**
     * Resolves a location string, expanding aliases prefixed with '~'.
     *
     * @param location The location string to resolve; may be null or empty
     * @return The resolved location; unchanged if not an alias
     */
    static String resolveLocation(String location) {
        if (location == null || location.length() <= 0) {
            return location;
        }
        // Only a value starting with '~' counts as an alias. Since expandAlias returns null, the
        // value comes back unchanged.
        if (location.charAt(0) == '~') {
            String expandedPath = expandAlias(location);
            if (expandedPath != null) {
                location = expandedPath;
            }
        }
        return location;
    }

    /**
     * Expands a path alias. No aliases are defined, so this always returns null.
     *
     * @param path The path to expand
     * @return Always null
     */
    private static String expandAlias(String path) {
        return null;
    }

    /** The session's cache of query results (CachedQuery.getCachedResult); none is kept unless one is set. */
    public ResultCacheBase cache;

    public GoogleBigQueryConnectionBase getSession() {
        return this;
    }
}
