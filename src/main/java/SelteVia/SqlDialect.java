package SelteVia;

import java.sql.SQLException;
import java.sql.Types;

/**
 * What a target database accepts: identifier quoting, type names, value formats and the clauses it
 * supports. The base is the engine's own T-SQL-like dialect; SqliteDialect overrides it.
 */
public class SqlDialect {
  public String getDriverClassName() {
    return null;
  }

  public String getQuoteIdentifierPattern() {
    return "[%s]";
  }

  public IdentifierQuoting getIdentifierQuoter() {
    return new IdentifierQuoting(getQuoteIdentifierPattern());
  }

  public Object formatValue(Object value, int columnType) throws SQLException {
    return value;
  }

  public String getTimestampTypeName() {
    return "timestamp";
  }

  public String getDateTypeName() {
    return "date";
  }

  public String getDoubleTypeName() {
    return "float";
  }

  public String getDecimalTypeName(int precision, int scale) {
    return "decimal(" + precision + "," + scale + ")";
  }

  public String getLongTypeName() {
    return "bigint";
  }

  public String getIntegerTypeName() {
    return "int";
  }

  public String getByteTypeName() {
    return "tinyint";
  }

  public String getShortTypeName() {
    return "smallint";
  }

  public String getVarcharTypeName(int length) {
    return "varchar(" + length + ")";
  }

  /** The type name for a java.sql.Types code. */
  public String typeName(int type, int size, int precision, int scale) {
    switch (type) {
      case Types.TIMESTAMP: return getTimestampTypeName();
      case Types.DATE: return getDateTypeName();
      case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return getDoubleTypeName();
      case Types.DECIMAL: case Types.NUMERIC: return getDecimalTypeName(precision, scale);
      case Types.BIGINT: return getLongTypeName();
      case Types.INTEGER: return getIntegerTypeName();
      case Types.TINYINT: case Types.BIT: case Types.BOOLEAN: return getByteTypeName();
      case Types.SMALLINT: return getShortTypeName();
      default: return getVarcharTypeName(size > 0 ? size : 2000);
    }
  }

  public boolean supportsSchemas() {
    return true;
  }

  protected int getMaxIdentifierLength() {
    return 128;
  }

  public boolean supportsLimit() {
    return false;
  }

  public boolean supportsOffset() {
    return true;
  }

  public boolean supportsAutoIncrement() {
    return false;
  }

  public boolean supportsForeignKeys() {
    return true;
  }

  public boolean supportsTransactions() {
    return false;
  }

  protected SqlDialect newDialect() {
    return new SqlDialect();
  }

  /** CREATE TABLE text for a parsed CREATE TABLE statement. */
  public String createTableSql(QueryHandle query) throws Exception {
    DialectFactory writer = new DialectFactory(this);
    writer.setStatement(QueryHandle.parse(query.getText()).getStatement());
    return writer.build();
  }

  public String renameTableSql(String oldName, String newName) throws Exception {
    return "EXEC sp_rename " + getIdentifierQuoter().quote(oldName) + ", " + getIdentifierQuoter().quote(newName);
  }


  public String quoteIdentifier(String name) {
    return getIdentifierQuoter().quote(name);
  }
}
