package SelteVia;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A JDBC connection to the cache database: the CacheDriver class connected to the CacheConnection
 * URL, written to in the SQL dialect of that driver. It holds one current statement with its
 * parameters, result set and update count, as QueryCache runs them one after another.
 */
public class CacheSession {
  private static int lastConnectionId = 0;

  private final Driver driver;
  private final String url;
  private final SqlDialect dialect;
  private Connection connection;
  private int connectionId;
  private PreparedStatement statement;
  private boolean ownStatement;
  private int parameterIndex;
  private int maxRows;
  private ResultSet resultSet;
  private int updateCount = -1;

  public CacheSession(String driverClass, String url, DriverType type, CacheOptions options) throws Exception {
    this.driver = new Driver(driverClass);
    this.url = url;
    this.dialect = SqliteDialect.DRIVER_CLASS_NAME.equals(driverClass) ? new SqliteDialect() : new SqlDialect();
  }

  public Driver getDriver() {
    return driver;
  }

  public SqlDialect getDialect() {
    return dialect;
  }

  public void open() throws SQLException {
    Properties properties = new Properties();
    properties.putAll(driver.properties);
    connection = driver.driver.connect(url, properties);
    if (connection == null)
      throw new SQLException(StringUtil2.format("The cache driver {0} does not accept the connection string [{1}].", driver.getName(), url));
    synchronized (CacheSession.class) {
      connectionId = ++lastConnectionId;
    }
  }

  public boolean isClosed() throws SQLException {
    return connection == null || connection.isClosed();
  }

  public int getConnectionId() {
    return connectionId;
  }

  public void close() throws SQLException {
    closeStatement();
    if (connection != null)
      connection.close();
    connection = null;
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    connection.setAutoCommit(autoCommit);
  }

  public void commit() throws SQLException {
    if (!connection.getAutoCommit())
      connection.commit();
  }

  public void rollback() throws SQLException {
    if (!connection.getAutoCommit())
      connection.rollback();
  }

  /** A statement the caller keeps (the statement factory's); it is not closed here. */
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return connection.prepareStatement(sql);
  }

  /** Prepares sql as the current statement; with generatedKeys set the keys it generates can be read. */
  public void prepare(String sql, boolean generatedKeys) throws SQLException {
    closeStatement();
    statement = generatedKeys ? connection.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS) : connection.prepareStatement(sql);
    ownStatement = true;
    parameterIndex = 0;
  }

  public void prepareQuery(String sql) throws SQLException {
    prepare(sql, false);
  }

  /** Makes a statement prepared elsewhere the current one, with its parameters cleared. */
  public void setStatement(PreparedStatement prepared) throws SQLException {
    closeStatement();
    statement = prepared;
    ownStatement = false;
    statement.clearParameters();
    parameterIndex = 0;
  }

  public void setMaxRows(int rows) {
    maxRows = rows;
  }

  /** Booleans go into INTEGER parameters as 1 or 0, elsewhere as the markers CacheResultSet reads back; other values as the dialect formats them. */
  public void addParameter(TypedArgument argument) throws SQLException {
    Object value = dialect.formatValue(argument.getValue(), argument.getType());
    if (value instanceof Boolean && argument.getType() == java.sql.Types.INTEGER)
      value = ((Boolean) value).booleanValue() ? 1 : 0;
    else if (value instanceof Boolean)
      value = marker((Boolean) value);
    parameterIndex++;
    if (value == null)
      statement.setNull(parameterIndex, argument.getType());
    else
      statement.setObject(parameterIndex, value);
  }

  /** The text a boolean is stored as in the cache. */
  private static String marker(Boolean value) {
    return value.booleanValue() ? "__1_true__" : "__0_false__";
  }

  public void executeQuery() throws SQLException {
    statement.setMaxRows(Math.max(maxRows, 0));
    resultSet = statement.executeQuery();
    updateCount = -1;
  }

  public void executeUpdate() throws SQLException {
    updateCount = statement.executeUpdate();
  }

  public ResultSet getResultSet() {
    return resultSet;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  /** Whether the current result has a (further) row. */
  public boolean hasRows() throws SQLException {
    return resultSet != null && resultSet.next();
  }

  public void closeResultSet() throws SQLException {
    if (resultSet != null)
      resultSet.close();
    resultSet = null;
  }

  private void closeStatement() throws SQLException {
    closeResultSet();
    if (statement != null && ownStatement)
      statement.close();
    statement = null;
  }

  public String quote(String name) {
    return dialect.getIdentifierQuoter().quote(name);
  }

  /** The column type for a java.sql.Types type with its size, precision and scale. */
  public String getDdlType(int sqlType, int size, int precision, int scale) {
    return dialect.typeName(sqlType, size, precision, scale);
  }

  /** The column type for a type name ("string", "int", ...) of the given size. */
  public String getDataType(String typeName, int size) {
    return dialect.typeName(SqlTypes.typeOf(typeName), size, size, 0);
  }

  public boolean supportsAddColumn() {
    return true;
  }

  public boolean supportsDropColumn() {
    return true;
  }

  /** Names are not qualified: the cache database keeps its tables in one namespace. */
  public String getTablePrefix() {
    return "";
  }

  public String[] getColumnNames(String table) throws SQLException {
    List<String> names = new ArrayList<String>();
    ResultSet rs = connection.getMetaData().getColumns(null, null, table, null);
    try {
      while (rs.next())
        names.add(rs.getString("COLUMN_NAME"));
    } finally {
      rs.close();
    }
    return names.toArray(new String[0]);
  }

  public String[] getTableNames() throws SQLException {
    List<String> names = new ArrayList<String>();
    DatabaseMetaData metaData = connection.getMetaData();
    ResultSet rs = metaData.getTables(null, null, "%", new String[] {"TABLE"});
    try {
      while (rs.next())
        names.add(rs.getString("TABLE_NAME"));
    } finally {
      rs.close();
    }
    return names.toArray(new String[0]);
  }

  /** The query text as the cache database runs it. */
  public String translate(SqlText query) throws Exception {
    return driver.toNativeSql(query);
  }

  /** Whether the cache declares the column (of the statement's table it names, else of its first) a DATE or TIMESTAMP column. */
  private boolean isDateTime(AbstractResource statement, ColumnRef column) throws SqlException {
    String table = statement.resolveName(column.getTableName());
    try (ResultSet rs = connection.getMetaData().getColumns(null, null, table, column.getColumnName())) {
      String type = table != null && rs.next() ? rs.getString("TYPE_NAME") : null;
      return dialect.getTimestampTypeName().equalsIgnoreCase(type) || dialect.getDateTypeName().equalsIgnoreCase(type);
    } catch (SQLException e) {
      throw new SqlException("CacheSession", e.getMessage(), e);
    }
  }

  /** The DDL text for the cache database: a CREATE TABLE in this dialect, other statements as given. */
  public String buildDdl(String tableName, String ddl) throws Exception {
    QueryHandle query = QueryHandle.parse(ddl);
    return query.getCreateTable() != null ? dialect.createTableSql(query) : ddl;
  }

  /** The JDBC driver of the cache database, loaded by class name, with the properties it connects with. */
  public class Driver {
    private final String name;
    private final java.sql.Driver driver;
    private final Properties properties = new Properties();
    private final CacheOptions settings = new CacheOptions();

    Driver(String name) throws Exception {
      this.name = name;
      this.driver = (java.sql.Driver) Class.forName(name).getDeclaredConstructor().newInstance();
    }

    public String getName() {
      return name;
    }

    public CacheOptions getSettings() {
      return settings;
    }

    public void applyOptions(Properties options) {
      properties.putAll(options);
    }

    /** The parsed statement written in the cache's dialect, with boolean literals, and date literals compared with date columns, as the cache stores them. */
    public String toNativeSql(SqlText query) throws SqlException {
      DialectFactory writer = new DialectFactory(dialect) {
        @Override
        protected String literal(DataValue value) {
          return value.getTypeKind() == DataType.BOOLEAN ? "'" + marker((Boolean) value.getValue()) + "'" : super.literal(value);
        }

        @Override
        protected String compared(Identifier side, Identifier other) throws SqlException {
          return side instanceof Literal && ((Literal) side).getValue().getTypeKind() == DataType.STRING && other instanceof ColumnRef
            && isDateTime(query.getStatement(), (ColumnRef) other) ? "'" + DateTimeValue.parse(((Literal) side).getText()) + "'" : super.compared(side, other);
        }
      };
      writer.setStatement(query.getStatement());
      return writer.build();
    }
  }
}
