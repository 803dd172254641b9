package SelteVia;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The base of the driver's java.sql.DatabaseMetaData: catalogs, schemas, tables, views,
 * columns, keys, procedures and their parameters as the connection base lists them, with the
 * JDBC name patterns applied. Features the data source lacks are reported as unsupported.
 */
public abstract class DatabaseMetaDataBase implements DatabaseMetaData {
	protected final ConnectionWrapper connection;

	public DatabaseMetaDataBase(ConnectionWrapper connection) {
		this.connection = connection;
	}

	/** An in-memory result of a metadata call. */
	private static class MetadataCursor extends AbstractCursor {
		MetadataCursor(AttributeType[] columns, List<Object[]> rows) {
			super(null, null, columns);
			this.rows = rows;
		}
	}

	/** A result with the given columns ("NAME:type", type a java.sql.Types code) and rows. */
	protected ResultSet result(String[] columns, List<Object[]> rows) throws SQLException {
		AttributeType[] definitions = new AttributeType[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String[] parts = columns[i].split(":");
			int type = parts.length > 1 ? Integer.parseInt(parts[1]) : Types.VARCHAR;
			definitions[i] = new AttributeType(i, parts[0], "", "", "", parts[0], type, type == Types.VARCHAR ? 2000 : 10, 0, 0,
				type == Types.VARCHAR ? "VARCHAR" : "INTEGER", false, false, false, true, true, false, false, null, null, null);
		}
		return connection.createClassFactory().createResultSet(new MetadataCursor(definitions, rows), connection);
	}

	private GoogleBigQueryConnectionBase base() throws SQLException {
		connection.checkOpen();
		return connection.getDataConnection();
	}

	private static boolean matches(String pattern, String value) {
		if (pattern == null || pattern.equals("%"))
			return true;
		if (value == null)
			return false;
		return value.toLowerCase().matches(likeRegex(pattern).toLowerCase());
	}

	/** The regular expression of a LIKE pattern: % any text, _ any character, \% and \_ themselves. */
	static String likeRegex(String pattern) {
		return pattern.replace("\\_", "\u0001").replace("\\%", "\u0002").replaceAll("([\\[\\]().*+?^${}|\\\\])", "\\\\$1")
			.replace("%", ".*").replace("_", ".").replace("\u0001", "_").replace("\u0002", "%");
	}

	public ResultSet getCatalogs() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		String[] catalogs = base().getCatalogs();
		if (catalogs != null)
			for (String catalog : catalogs)
				rows.add(new Object[] {catalog});
		return result(new String[] {"TABLE_CAT"}, rows);
	}

	public ResultSet getSchemas() throws SQLException {
		return getSchemas(null, null);
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		SchemaInfo[] schemas = base().getSchemas(catalog);
		if (schemas != null)
			for (SchemaInfo schema : schemas)
				if (matches(schemaPattern, schema.getSchema()))
					rows.add(new Object[] {schema.getSchema(), schema.getCatalog()});
		return result(new String[] {"TABLE_SCHEM", "TABLE_CATALOG"}, rows);
	}

	public ResultSet getTableTypes() throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] {"TABLE"});
		rows.add(new Object[] {"VIEW"});
		return result(new String[] {"TABLE_TYPE"}, rows);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			List<String> wanted = types == null ? null : Arrays.asList(types);
			List<TableInfo> tables = new ArrayList<TableInfo>();
			if (wanted == null || wanted.contains("TABLE"))
				tables.addAll(base().getTables(catalog, null, tableNamePattern));
			if (wanted == null || wanted.contains("VIEW"))
				tables.addAll(base().getViews(catalog, null, tableNamePattern));
			for (TableInfo table : tables) {
				if (!matches(schemaPattern, table.getSchema()))
					continue;
				String type = table.getType() == null ? "TABLE" : table.getType();
				rows.add(new Object[] {table.getCatalog(), table.getSchema(), table.getName(), type,
					table.getDescription() != null ? table.getDescription() : table.getDefinition(), null, null, null, null, null});
			}
		} catch (SqlException ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
		return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
			"SELF_REFERENCING_COL_NAME", "REF_GENERATION"}, rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			List<String> tableNames = new ArrayList<String>();
			if (tableNamePattern != null && tableNamePattern.indexOf('%') < 0 && tableNamePattern.indexOf('_') < 0)
				tableNames.add(tableNamePattern);
			else {
				TableCollection tables = base().getTables(catalog, null, tableNamePattern);
				tables.addAll(base().getViews(catalog, null, tableNamePattern));
				for (TableInfo table : tables)
					if (matches(schemaPattern, table.getSchema()))
						tableNames.add(table.getName());
			}
			for (String tableName : tableNames) {
				ColumnCollection columns = base().getColumnsByPattern(catalog, null, tableName);
				int position = 1;
				for (AttributeType column : columns) {
					if (!matches(columnNamePattern, column.getIdentifier())) {
						position++;
						continue;
					}
					boolean nullable = column.isAutoIncrement();
					rows.add(new Object[] {column.getNamespace(), column.getPrefix(), column.getLabel(), column.getIdentifier(), column.getPrecision(),
						column.getDescription(), column.getScale(), null, column.getNullability(), 10,
						nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, column.getComment(), null, null, null,
						column.getScale(), position++, nullable ? "YES" : "NO", null, null, null, null, column.isSearchable() ? "YES" : "NO", "NO"});
				}
			}
		} catch (SqlException ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
		return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE:4", "TYPE_NAME", "COLUMN_SIZE:4",
			"BUFFER_LENGTH:4", "DECIMAL_DIGITS:4", "NUM_PREC_RADIX:4", "NULLABLE:4", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:4", "SQL_DATETIME_SUB:4",
			"CHAR_OCTET_LENGTH:4", "ORDINAL_POSITION:4", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE:5",
			"IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN"}, rows);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			int sequence = 1;
			for (AttributeType column : base().getColumnsByPattern(catalog, null, table))
				if (column.isWritable())
					rows.add(new Object[] {column.getNamespace(), column.getPrefix(), column.getLabel(), column.getIdentifier(), sequence++, null});
		} catch (SqlException ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
		return result(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ:5", "PK_NAME"}, rows);
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (ProcedureInfo procedure : base().getProcedureCollection(catalog, null, null))
				if (matches(schemaPattern, procedure.getSchema()) && matches(procedureNamePattern, procedure.getName()))
					rows.add(new Object[] {procedure.getCatalog(), procedure.getSchema(), procedure.getName(), null, null, null,
						procedure.getDescription(), DatabaseMetaData.procedureResultUnknown, procedure.getName()});
		} catch (SqlException ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
		return result(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
			"PROCEDURE_TYPE:5", "SPECIFIC_NAME"}, rows);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			String name = procedureNamePattern != null && procedureNamePattern.indexOf('%') < 0 ? procedureNamePattern : null;
			for (ProcedureParameterInfo parameter : base().getProcedureParameters(catalog, null, name))
				if (matches(procedureNamePattern, parameter.getProcedureName()) && matches(columnNamePattern, parameter.getParameterName()))
					rows.add(new Object[] {parameter.getCatalog(), parameter.getSchema(), parameter.getProcedureName(), parameter.getParameterName(),
						parameter.getDirection(), parameter.getDataType(), parameter.getTypeName(), parameter.getPrecision(), parameter.getLength(),
						parameter.getScale(), 10, parameter.getNullability(), parameter.getDescription(), parameter.getDefaultValue(), null, null,
						null, parameter.getOrdinal() + 1, "", parameter.getProcedureName()});
		} catch (SqlException ex) {
			throw new DriverException(ErrorFormatter.format(ex));
		}
		return result(new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE:5", "DATA_TYPE:4", "TYPE_NAME",
			"PRECISION:4", "LENGTH:4", "SCALE:5", "RADIX:5", "NULLABLE:5", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE:4", "SQL_DATETIME_SUB:4",
			"CHAR_OCTET_LENGTH:4", "ORDINAL_POSITION:4", "IS_NULLABLE", "SPECIFIC_NAME"}, rows);
	}

	public Connection getConnection() throws SQLException {
		return connection;
	}

	public String getURL() throws SQLException {
		return connection.getUrl();
	}

	public String getUserName() throws SQLException {
		return base().getProperty("user");
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public boolean isCatalogAtStart() throws SQLException {
		return true;
	}

	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	public boolean supportsResultSetType(int type) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_NONE;
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new DriverException(ErrorFactory2.formatMessage("The metadata does not wrap {0}.", new Object[] {iface.getName()}));
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int p0) throws SQLException {
		return false;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public ResultSet getAttributes(String p0, String p1, String p2, String p3) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getBestRowIdentifier(String p0, String p1, String p2, int p3, boolean p4) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getColumnPrivileges(String p0, String p1, String p2, String p3) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getCrossReference(String p0, String p1, String p2, String p3, String p4, String p5) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return 0;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return 0;
	}

	public String getDriverName() throws SQLException {
		return ProductInfo.productName;
	}

	public ResultSet getExportedKeys(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public ResultSet getFunctionColumns(String p0, String p1, String p2, String p3) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getFunctions(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getImportedKeys(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getIndexInfo(String p0, String p1, String p2, boolean p3, boolean p4) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public String getNumericFunctions() throws SQLException {
		return "";
	}

	public ResultSet getPseudoColumns(String p0, String p1, String p2, String p3) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	public int getSQLStateType() throws SQLException {
		return 0;
	}

	public String getStringFunctions() throws SQLException {
		return "";
	}

	public ResultSet getSuperTables(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getSuperTypes(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public ResultSet getTablePrivileges(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public String getTimeDateFunctions() throws SQLException {
		return "";
	}

	public ResultSet getTypeInfo() throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getUDTs(String p0, String p1, String p2, int[] p3) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public ResultSet getVersionColumns(String p0, String p1, String p2) throws SQLException {
		return result(new String[0], new ArrayList<Object[]>());
	}

	public boolean insertsAreDetected(int p0) throws SQLException {
		return false;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int p0) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int p0) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int p0) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int p0) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int p0) throws SQLException {
		return false;
	}

	public boolean ownUpdatesAreVisible(int p0) throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return false;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int p0, int p1) throws SQLException {
		return false;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return false;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return false;
	}

	public boolean supportsGroupBy() throws SQLException {
		return false;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsResultSetHoldability(int p0) throws SQLException {
		return false;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return false;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsTransactionIsolationLevel(int p0) throws SQLException {
		return false;
	}

	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	public boolean supportsUnion() throws SQLException {
		return true;
	}

	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	public boolean updatesAreDetected(int p0) throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

}
