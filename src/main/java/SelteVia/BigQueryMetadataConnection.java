/*
 * Answers connection and metadata requests by running named scripts, each found either as a file
 * under the provider root path or in the script store. When a script is missing, most methods fall
 * back to the wrapped engine held in delegate, and some merge its results with the script's. Most
 * transaction calls share one transaction script and tell it what to do through a Verb parameter.
 * Catalog, schema, table, view, column and procedure listings each use their own script and filter
 * the rows by catalog and schema. executeStatement sends CREATE and DROP to the table script and
 * other statements to a data or call script, and hands the statement to the delegate when no
 * cursor results. Column rows from every script source pass through buildColumns, which normalizes
 * type, size, scale, nullability and hidden flags.
 */
package SelteVia;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A connection implementation that supports metadata retrieval using 
 * script files under the provider root folder.
 */
public class BigQueryMetadataConnection extends ScriptEngineBase implements SqlEngine
{
	/**
	 * The wrapped engine goes to the base class; every method below checks delegate for null
	 * before using it as a fallback.
	 */
	public BigQueryMetadataConnection(SqlEngine connection)
	{
		super(connection);
	}

	/**
	 * Reads autocommit from the first row the transaction script returns, and reads a missing
	 * value with true as its default. It also returns true when the script yields no rows, or when
	 * there is neither a script nor a delegate.
	 */
	@Override
	public boolean getAutoCommit() throws Exception
	{
		String script = "sys_transaction.rsd";

		// A script counts as present when it exists as a file under the root path or the script
		// store holds its name; in both cases it is invoked through the combined root path. Every
		// method below repeats this test.
		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			// no script found, delegate to the wrapped engine
			if (delegate != null)
				return delegate.getAutoCommit();
		}
		else
		{
			// script found, invoke it
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			// The Verb parameter selects the operation inside the shared transaction script:
			// BEGIN, COMMIT, ROLLBACK and the autocommit and isolation verbs all run the same
			// file.
			parameters.put("Verb", "GETAUTOCOMMIT");

			// get metadata from script
			List<Settings> settings = invokeScript(
				null,
				null, 
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				parameters, 
				0,
				CallType.CALL_TABLE_META);

			if (settings != null && settings.size() > 0)
			{
				Settings setting = settings.get(0);
				String autocommit = setting.get("autocommit");
				return StringUtil2.toBoolean(autocommit, true);
			}
		}
		return true;
	}

	/**
	 * Sends the flag to the script as the text true or false, or passes it to the delegate when
	 * there is no script; with neither, the call does nothing.
	 */
	@Override
	public void setAutoCommit(boolean enable) throws Exception
	{
		String script = "sys_transaction.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			// no script found, delegate to the wrapped engine
			if (delegate != null)
				delegate.setAutoCommit(enable);
		}
		else
		{
			// script found, invoke it
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			parameters.put("Verb", "SETAUTOCOMMIT");
			parameters.put("AutoCommit", enable ? "true" : "false");

			// execute callback, throws exception on error
			invokeScript(
				null,
				null,
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				parameters, 
				0,
				CallType.CALL_TABLE_META);
		}
	}

	/**
	 * Starts a transaction through the script's BEGIN verb or through the delegate; with neither,
	 * the call silently does nothing.
	 */
	@Override
	public void beginTransaction() throws Exception
	{
		String script = "sys_transaction.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			// no script found, delegate to the wrapped engine
			if (delegate != null)
				delegate.beginTransaction();
		}
		else
		{
			// found script
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			parameters.put("Verb", "BEGIN");

			// execute begin, throws exception on error
			invokeScript(
				null, 
				null,
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				parameters, 
				0,
				CallType.CALL_TABLE_META);
		}
	}

	/**
	 * Commits through the script's COMMIT verb or through the delegate; with neither, the call
	 * does nothing.
	 */
	@Override
	public void commit() throws Exception
	{
		String script = "sys_transaction.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			// no script found, delegate to the wrapped engine
			if (delegate != null)
				delegate.commit();
		}
		else
		{
			// script found, invoke it
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			parameters.put("Verb", "COMMIT");

			// execute commit, throws exception on error
			invokeScript(
				null,
				null,
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				parameters, 
				0,
				CallType.CALL_TABLE_META);
		}
	}

	/**
	 * Rolls back through the script's ROLLBACK verb or through the delegate; with neither, the
	 * call does nothing.
	 */
	@Override
	public void rollback() throws Exception
	{
		String script = "sys_transaction.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			// no script found, delegate to the wrapped engine
			if (delegate != null)
				delegate.rollback();
		}
		else
		{
			// script found, invoke it
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			parameters.put("Verb", "ROLLBACK");

			// execute rollback, throws exception on error
			invokeScript(
				null,
				null,
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				parameters, 
				0,
				CallType.CALL_TABLE_META);
		}
	}

	/**
	 * Never consults the transaction script. It returns the delegate's level, or -1 when there is
	 * no delegate, and setTransactionIsolation accepts -1 as REPEATABLE READ.
	 */
	@Override
	public int getTransactionIsolation() throws Exception
	{
		if (delegate != null)
			return delegate.getTransactionIsolation();
		return -1;
	}

	/**
	 * On the delegate path the level is passed on unchanged; only the script path checks it
	 * against the known values.
	 */
	@Override
	public void setTransactionIsolation(int level) throws Exception
	{
		String script = "sys_transaction.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			// no script found, delegate to the wrapped engine
			if (delegate != null)
				delegate.setTransactionIsolation(level);
		}
		else
		{
			// script found, invoke it
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			parameters.put("Verb", "SETISOLATIONLEVEL");
			// Maps the integer level to the name the script expects: 4096 becomes READ COMMITTED,
			// 65536 and -1 both become REPEATABLE READ, 1048576 becomes SERIALIZABLE and 256
			// becomes READ UNCOMMITTED. Any other value throws before the script runs.
			switch (level)
			{
				case 4096:
					parameters.put("IsolationLevel", "READ COMMITTED");
					break;
				case 65536:
				case -1:
					parameters.put("IsolationLevel", "REPEATABLE READ");
					break;
				case 1048576:
					parameters.put("IsolationLevel", "SERIALIZABLE");
					break;
				case 256:
					parameters.put("IsolationLevel", "READ UNCOMMITTED");
					break;
				default:
					throw new SqlException(
						"ConnectionException", 
						ErrorFactory.format("Feature is not supported.", new Object[]{""}));
			}

			// execute isolation level change, throws exception on error
			invokeScript(
				null, 
				null,
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				parameters, 
				0,
				CallType.CALL_TABLE_META);
		}
	}


	/**
	 * Lists the delegate's catalogs first, then appends one BaseCatalogName per script row,
	 * without removing duplicates. The catalogs script is required: if it is absent the method
	 * throws, even after the delegate has answered.
	 */
	@Override
	public String[] getCatalogs() throws Exception
	{
		List<String> catalogs = new ArrayList<String>();

		// get from the wrapped engine
		if (delegate != null)
		{
			String[] legacyCatalogs = delegate.getCatalogs();
			if (legacyCatalogs != null)
			{
				for (String catalog : legacyCatalogs)
					catalogs.add(catalog);
			}
		}
		
		String script = "sys_catalogs.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			throw ErrorFactory.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{script});
		}

		// get metadata from script
		List<Settings> settings = invokeScript(
			null, 
			null, 
			0,
			StringUtil2.combinePath(cp.getRootPath(), script),
			null,
			0,
			CallType.CALL_CONNECT);

		// collect catalog names
		if (settings != null)
		{
			// Rows come back unfiltered, and a row without BaseCatalogName adds a null entry.
			for (Settings setting : settings)
				catalogs.add(setting.get("BaseCatalogName"));
		}

		return catalogs.toArray(new String[catalogs.size()]);
	}

	/**
	 * Merges the same way as getCatalogs, delegate schemas first and then script rows. The script
	 * is required, and its rows are not filtered against the catalog argument here.
	 */
	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception
	{
		List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();

		if (delegate != null)
		{
			SchemaInfo[] legacySchemas = delegate.getSchemas(catalog);
			if (legacySchemas != null)
			{
				for (SchemaInfo info : legacySchemas)
					schemas.add(info);
			}
		}
		
		// check if a schema script is available
		String script = "sys_schemas.rsd";
		
		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			throw ErrorFactory.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{script});
		}

		// script path under the provider root
		String path = StringUtil2.combinePath(cp.getRootPath(), script);

		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		// A null catalog is left out of the parameters rather than sent as a value, so the script
		// sees no catalog filter.
		if (catalog != null)
			parameters.put("BaseCatalogName", catalog);

		List<Settings> settings = invokeScript(
			null, 
			null,
			0, 
			path, 
			parameters, 
			0,
			CallType.CALL_CONNECT);

		// collect schemas
		if (settings != null)
		{
			for (Settings setting : settings)
			{
				schemas.add(new SchemaInfo(
					setting.get("BaseCatalogName"),
					setting.get("BaseSchemaName")));
			}
		}

		return schemas.toArray(new SchemaInfo[schemas.size()]);
	}

	/**
	 * A present tables script wins even when it returns no rows, because getScriptTables returns
	 * null only when the script is absent. The delegate answers only in that case.
	 */
	@Override
	public TableInfo[] getTables(String catalog, String schema) throws Exception
	{
		TableInfo[] tables = getScriptTables(catalog, schema, ObjectType.ST_TABLE);

		if (tables != null)
			return tables;

		if (delegate != null)
			return delegate.getTables(catalog, schema);

		return new TableInfo[0];
	}

	/**
	 * Uses the same precedence as getTables but reads the views script.
	 */
	@Override
	public TableInfo[] getViews(String catalog, String schema) throws Exception
	{
		TableInfo[] tables = getScriptTables(catalog, schema, ObjectType.ST_VIEW);

		if (tables != null)
			return tables;

		if (delegate != null)
			return delegate.getViews(catalog, schema);

		return new TableInfo[0];
	}

	/**
	 * Falls back to the delegate only when getTableColumns returns null, which happens when
	 * neither a per-table script nor the table columns script exists.
	 */
	@Override
	public AttributeType[] getColumns(String catalog, String schema, String tableName) throws Exception
	{
		AttributeType[] columns = getTableColumns(catalog, schema, tableName);

		if (columns != null)
			return columns;

		if (delegate != null)
			return delegate.getColumns(catalog, schema, tableName);

		return new AttributeType[0];
	}

	/**
	 * Unlike tables, procedures from the script and from the delegate are combined, script rows
	 * first. An absent procedure script is skipped silently.
	 */
	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception
	{
		List<ProcedureInfo> procs = new ArrayList<ProcedureInfo>();

		// check if a procedure script is available
		String script = "sys_sps.rsd";

		if (StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script))
			|| getScriptStore().contains(script))
		{
			String path = StringUtil2.combinePath(cp.getRootPath(), script);

			Hashtable<String, Object> parameters = null;
			parameters = new Hashtable<String, Object>();
			if (catalog != null)
				parameters.put("BaseCatalogName", catalog);
			if (schema != null)
				parameters.put("BaseSchemaName", schema);

			List<Settings> settings = invokeScript(
				null,
				null,
				0, 
				path, 
				parameters, 
				0,
				CallType.CALL_TABLE_META);

			// The settings list is iterated directly, so the script is expected to return a list
			// rather than null.
			for (Settings setting : settings)
			{
				String baseCatalog = setting.get("BaseCatalogName");
				String baseSchema = setting.get("BaseSchemaName");
				String procName = setting.get("ProcedureName");
				String procType = setting.get("ProcedureType");

				// A row without ProcedureType is reported as a PROCEDURE.
				if (StringUtil2.isNullOrEmpty(procType))
					procType = "PROCEDURE";

				String description = setting.get("Description");

				// A null filter or a null value in the row counts as a match, so a row without
				// BaseCatalogName is kept for every catalog requested. The comparison ignores
				// case, so catalog Sales matches SALES.
				boolean matchCatalog = catalog == null || baseCatalog == null || catalog.equalsIgnoreCase(baseCatalog);

				boolean matchSchema = schema == null || baseSchema == null || schema.equalsIgnoreCase(baseSchema);

				if (matchCatalog && matchSchema)
				{
					procs.add(new ProcedureInfo(
						normalizeCatalog(baseCatalog), 
						normalizeSchema(baseSchema), 
						procName, 
						procType, 
						description, 
						null));
				}
			}
		}

		if (delegate != null)
		{
			ProcedureInfo[] legacyProcs = delegate.getProcedures(catalog, schema);
			if (legacyProcs != null)
			{
				for (ProcedureInfo proc : legacyProcs)
					procs.add(proc);
			}
		}

		return procs.toArray(new ProcedureInfo[procs.size()]);
	}

	/**
	 * Reads parameter rows from the same procedure script, with ProcedureName set as a parameter.
	 * Without that script it returns the delegate's answer, or an empty array when there is no
	 * delegate.
	 */
	@Override
	public ProcedureParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
	{
		// check if a procedure script is available
		String script = "sys_sps.rsd";
		
		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			if (delegate != null)
				return delegate.getProcedureColumns(catalog, schema, procedure);

			return new ProcedureParameterInfo[0];
		}

		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		MetadataContext.current().set("description", "Stored procedure listing from sys script.");
		String path = StringUtil2.combinePath(cp.getRootPath(), script);

		parameters.put("ProcedureName", procedure);
		if (catalog != null)
			parameters.put("BaseCatalogName", catalog);
		if (schema != null)
			parameters.put("BaseSchemaName", schema);

		List<Settings> settings = invokeScript(
			null, 
			null,
			0, 
			path, 
			parameters, 
			0,
			CallType.CALL_TABLE_META);
		// Ordinals count only the rows kept, because rows without a ProcedureName are skipped
		// before ordinal++. For example, three rows where the second lacks a name produce ordinals
		// 0 and 1.
		int ordinal = 0;
		List<ProcedureParameterInfo> parameterInfos = new ArrayList<ProcedureParameterInfo>();
		for (Settings setting : settings)
		{
			String baseCatalogName = setting.get("BaseCatalogName");
			String baseSchemaName = setting.get("BaseSchemaName");
			String procedureName = setting.get("ProcedureName");
			// ignore columns that don't have a procedure name
			if (StringUtil2.isNullOrEmpty(procedureName))
				continue;
			String parameterName = setting.get("ParameterName");
			String direction = setting.get("Direction");
			String dataType = setting.get("SystemDataType");
			String parameterType = setting.get("ColumnSize");
			// A missing or empty ColumnSize is sent as 2000.
			if (StringUtil2.isNullOrEmpty(parameterType))
				parameterType = "2000";
			String scale = setting.get("NumericScale");
			String description = setting.get("Description");
			ProcedureParameterInfo parameterInfo = SqlTypes.createParameter(
				normalizeCatalog(baseCatalogName),
				normalizeSchema(baseSchemaName),
				procedureName,
				parameterName,
				direction,
				dataType,
				parameterType,
				scale,
				description,
				ordinal++);
			parameterInfos.add(parameterInfo);
		}
		return parameterInfos.toArray(new ProcedureParameterInfo[parameterInfos.size()]);
	}

	/**
	 * Takes one of three paths: CREATE, DROP, or the data or call script. A null cursor from any
	 * path, such as a CREATE or DROP when the table script is absent, hands the statement to the
	 * delegate.
	 */
	@Override
	public RowCursor executeStatement(
		TableDescriptor rsd, 
		List<QueryParameter> parameterMetaData,
		int maxRows)
		throws Exception
	{
		RowCursor cursor = null;

		// When maxRows is 2 the parameter formats are left alone; any other value applies the
		// preferred date formats from the driver settings.
		QueryHandle qd = rsd.getOwner();

		// apply the preferred date formats to the parameters
		if (maxRows != 2)
			SettingsParser.applyFormats(qd, parameterMetaData, 
				DriverRegistry.settings.getStrings(ConfigKey.PreferredDateFormats, new String[0]));

		// CREATE and DROP are checked before anything else, so a DDL statement never reaches the
		// data or call scripts.
		if (qd.getCreateSpec() != null)
			cursor = createTable(rsd);
		else if (qd.getDropSpec() != null)
			cursor = dropTable(rsd);
		else
		{
			int shard = rsd.getPosition();
			prepareConnection();
			String tableName = getTableName(qd, shard);
			// A quoted table name is unquoted before it is passed as the Table parameter.
			if (SqlTypes.isQuoted(tableName))
				tableName = SqlTypes.unquote(tableName);
			String script = null;
			// Position 1 with no namespace reads rows through sys_data.rsd; every other position
			// or a namespaced query runs sys_call.rsd.
			boolean getData = shard == 1 && (qd.getNamespace() == null);
			if (getData)
				script = StringUtil2.combinePath(cp.getRootPath(), "sys_data.rsd");
			else
				script = StringUtil2.combinePath(cp.getRootPath(), "sys_call.rsd");

			ParameterBuilder pb = new ParameterBuilder(cp);
			Hashtable<String, Object> parameters = pb.build(qd, shard, parameterMetaData);
			// Table is set after the builder runs, so it replaces any Table entry the builder
			// produced.
			parameters.put("Table", tableName);

			cursor = super.executeScriptQuery(rsd, parameterMetaData, maxRows, script, parameters);
		}

		if (cursor == null && delegate != null)
			cursor = delegate.executeStatement(rsd, parameterMetaData, maxRows);

		return cursor;
	}

	/**
	 * Tests the delegate first, so the delegate's failure propagates before the script is
	 * considered. The connect script is then required: its absence throws error 600 even when the
	 * delegate succeeded.
	 */
	@Override
	public void testConnection() throws Exception
	{
		if (delegate != null)
			delegate.testConnection();

		String script = "sys_connect.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			throw ErrorFactory.create("600", "This provider does not support testing connections.", new Object[0]);
		}

		invokeScript(
			null,
			null,
			0, 
			StringUtil2.combinePath(cp.getRootPath(), script), 
			null, 
			0,
			CallType.CALL_CONNECT);
	}

	/**
	 * The delegate is always connected, but the connect script runs only when pooling is enabled
	 * in the driver settings and the script exists. Otherwise the call returns quietly.
	 */
	@Override
	public void connectPooled() throws Exception
	{
		if (delegate != null)
			delegate.connectPooled();

		if (!DriverRegistry.settings.getBoolean(ConfigKey.UseConnectionPooling))
			return;

		String script = "sys_connect.rsd";

		if (StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			|| getScriptStore().contains(script))
		{
			invokeScript(
				null,
				null,
				0, 
				StringUtil2.combinePath(cp.getRootPath(), script), 
				null, 
				0,
				CallType.CALL_CONNECT);
		}
	}

	/**
	 * A failure in the delegate propagates before the script runs. A failure in the disconnect
	 * script is only logged through cp and not rethrown.
	 */
	@Override
	public void disconnect() throws Exception
	{
		if (delegate != null)
			delegate.disconnect();
		try
		{
			String script = "sys_disconnect.rsd";
			if (StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script))
				|| getScriptStore().contains(script))
			{
				// invoke script
				invokeScript(
					null, 
					null,
					0, 
					StringUtil2.combinePath(cp.getRootPath(), script), 
					new Hashtable<String, Object>(), 
					0,
					CallType.CALL_DISCONNECT);
			}
		}
		catch (Exception ex)
		{
			// log client side
			cp.log(ExceptionFormatter.format(ex), 0);
		}
	}

	/**
	 * Turns metadata rows into column descriptors, one per row, leaving out hidden rows unless
	 * reportHidden is true. Ordinals count only the columns kept, and several fields are read from
	 * alternative keys where the first present key wins.
	 */
	AttributeType[] buildColumns(
		String tableName,
		List<Settings> columns,
		boolean reportHidden) throws SqlException
	{
		List<AttributeType> columnInfos = new ArrayList<AttributeType>();
		int ordinal = 0;

		// With multiple schemas supported, each row's own table, catalog and schema names take
		// precedence over the arguments and the connection defaults.
		boolean useTableNames = DriverRegistry.settings.getBoolean(ConfigKey.SupportsMultipleSchemas);

		// used to determine actual pseudonames vs normalized names
		boolean checkForNormalizedName = cp.getBooleanProperty("normalizeschema", false);

		for (int index = 0; index < columns.size(); index++)
		{
			Settings metadataColumn = columns.get(index);

			// get metadata about column
			String dataType = metadataColumn.get("SystemDataType");
			dataType = normalizeDataType(dataType);
			// Scale is looked up under DECIMAL_DIGITS, then NumericScale, then scale. Precision is
			// normalized first because normalizeScale takes it as input.
			String scaleString = metadataColumn.get("DECIMAL_DIGITS");
			if (scaleString == null)
				scaleString = metadataColumn.get("NumericScale");
			if (scaleString == null)
				scaleString = metadataColumn.get("scale");
			String precision = metadataColumn.get("ColumnSize");
			precision = normalizeColumnSize(precision, dataType);
			String scale = normalizeScale(precision, scaleString, dataType);
			String nullable = metadataColumn.get("IsNullable");
			// Nullability comes from IsNullable or IS_NULLABLE. If both are missing, Required is
			// inverted, so Required=true yields nullable "false".
			if (nullable == null)
				nullable = metadataColumn.get("IS_NULLABLE");
			// The BigQuery operations mark a REQUIRED column with Required instead.
			if (nullable == null && metadataColumn.get("Required") != null)
				nullable = String.valueOf(!StringUtil2.toBoolean(metadataColumn.get("Required"), false));

			// table name reported by the source when multiple schemas are supported
			String fkTable;
			if (useTableNames)
			{
				fkTable = metadataColumn.get("TableName");
				if (StringUtil2.isNullOrEmpty(fkTable))
					fkTable = tableName;
			}
			else
				fkTable = tableName;

			String columnSource = metadataColumn.get("IS_OWNED_BY_DB");

			// when schema normalization is on, columns that are not
			// marked as normalized are hidden
			boolean hidden = StringUtil2.toBoolean(metadataColumn.get("IsHidden"), false);
			// With normalizeschema on, a visible row becomes hidden only when Normalized is
			// present and reads as false. For example, Normalized=false hides the column, while
			// Normalized=true or an empty value keeps it visible.
			if (!hidden && checkForNormalizedName)
			{
				String normalized = metadataColumn.get("Normalized");

				if (!(StringUtil2.isNullOrEmpty(normalized) || StringUtil2.toBoolean(normalized, true)))
					hidden = true;
			}

			// skip hidden columns unless they are requested
			if (!reportHidden && hidden)
				continue;

			// get the column, build a valid column schema, and add to array
			String columnName = metadataColumn.get("ColumnName");
			if (cp.isUpperCaseIdentifiers())
			{
				if (columnName != null)
					columnName = columnName.toUpperCase();
				if (fkTable != null)
					fkTable = fkTable.toUpperCase();
			}

			// Catalog and schema start as the connection's values and are replaced by the row's
			// values only when multiple schemas are supported and the row supplies them.
			String baseCatalog = cp.getCatalog();
			String baseSchema = cp.getSchema();

			if (useTableNames)
			{
				String tempString = metadataColumn.get("BaseCatalogName");
				if (tempString != null)
					baseCatalog = tempString;
				tempString = metadataColumn.get("BaseSchemaName");
				if (tempString != null)
					baseSchema = tempString;
			}

			// override schema row data with table specific source info
			String tempName = metadataColumn.get("TableName");
			// tableName is reassigned from the row and the new value carries into later
			// iterations. A row without TableName therefore takes the name set by the previous row
			// rather than the original argument.
			if (tempName != null)
				tableName = tempName;
			tempName = metadataColumn.get("ColumnName");
			if (tempName != null)
				columnName = tempName;
			// Upper-casing is repeated after the row override, so the final names follow
			// isUpperCaseIdentifiers.
			if (cp.isUpperCaseIdentifiers())
			{
				if (columnName != null)
					columnName = columnName.toUpperCase();
				if (tableName != null)
					tableName = tableName.toUpperCase();
			}
			String schemaPrimaryKey = metadataColumn.get("IsKey");
			// IsKey, IsReadOnly, IsDBGenerated and IsAutoIncrement each default to false when they
			// are missing.
			boolean isKey = StringUtil2.toBoolean(schemaPrimaryKey, false);
			String schemaReadOnly = metadataColumn.get("IsReadOnly");
			boolean isReadOnly = StringUtil2.toBoolean(schemaReadOnly, false);
			String schemaGenerated = metadataColumn.get("IsDBGenerated");
			boolean isDBGenerated = StringUtil2.toBoolean(schemaGenerated, false);
			String schemaAutoIncrement = metadataColumn.get("IsAutoIncrement");
			boolean isAutoIncrement = StringUtil2.toBoolean(schemaAutoIncrement, false);
			String description = metadataColumn.get("Description");
			String properties = metadataColumn.get("PROPERTIES");
			String fkRef = metadataColumn.get("REFERENCES");


			// Every raw key of the row is also attached as metadata, flattened by toHashtable.
			Hashtable<String, String> metadata = toHashtable(metadataColumn);

			AttributeType columnInfo = SqlTypes.createColumn(
				baseCatalog, 
				baseSchema, 
				tableName, 
				columnName, 
				precision, 
				ordinal++, 
				dataType, 
				isKey, 
				isReadOnly, 
				nullable, 
				description,
				properties,
				scale,
				isDBGenerated,
				columnSource,
				hidden,
				isAutoIncrement,
				fkRef,
				metadata);

			columnInfos.add(columnInfo);
		}

		return columnInfos.toArray(new AttributeType[columnInfos.size()]);
	}

	/**
	 * Accepts any script result, so no settings list is rejected on this connection.
	 */
	@Override
	protected boolean isSupported(List<Settings> settings)
	{
		return true;
	}

	/**
	 * A table with its own script takes its columns from that script's info, with hidden columns
	 * included. Otherwise the table columns script is called with TableName and the optional
	 * catalog and schema filters. Returns null only when neither script exists.
	 */
	private AttributeType[] getTableColumns(String catalog, String schema, String table) 
		throws Exception
	{
		List<Settings> fields = new ArrayList<Settings>();

		// A table with a script of its own (a view) has the columns of its rsb:info.
		if (getScriptStore().hasScript(table + ".rsd"))
			return buildColumns(table, getScriptInfo(table + ".rsd", false), true);

		// check if a table columns script is available
		String script = "sys_tablecolumns.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			return null;
		}

		String path = StringUtil2.combinePath(cp.getRootPath(), script);

		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		parameters.put("TableName", table);
		
		if (catalog != null)
			parameters.put("BaseCatalogName", catalog);
		if (schema != null)
			parameters.put("BaseSchemaName", schema);

		try
		{
			// fields is still empty here, so the outcome depends only on the offline property.
			// When offline, the method returns an empty array without calling the script, and
			// getColumns then does not fall back to the delegate.
			if (fields.size() == 0)
			{
				if (!cp.getBooleanProperty("offline", false))
				{
					List<Settings> settings = invokeScript(null,
						null, 
						0,
						path,
						parameters, 
						0,
						CallType.CALL_TABLE_META);

					return buildColumns(table, settings, true);
				}
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}

		return buildColumns(table, fields, true);
	}

	/**
	 * Runs the tables or views script and keeps rows whose catalog and schema match, using the
	 * same rule that a null filter or null value matches anything. Returns null only when the
	 * script is absent, so an empty array means the script ran and found nothing.
	 */
	private TableInfo[] getScriptTables(String catalog, String schema, ObjectType tableType) throws Exception
	{
		// check if a table or view script is available
		String script = "sys_tables.rsd";
		if (tableType == ObjectType.ST_VIEW)
			script = "sys_views.rsd";

		if (!StringUtil2.fileExists(StringUtil2.combinePath(cp.getRootPath(), script)) 
			&& !getScriptStore().contains(script))
		{
			return null;
		}

		String path = StringUtil2.combinePath(cp.getRootPath(), script);

		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		
		if (catalog != null)
			parameters.put("BaseCatalogName", catalog);
		if (schema != null)
			parameters.put("BaseSchemaName", schema);

		List<Settings> settings = null;

		List<TableInfo> tables = new ArrayList<TableInfo>();

		try
		{
			// settings is null at this point, so the script always runs.
			if (settings == null || settings.size() < 1)
				settings = invokeScript(
					null,
					null, 
					0, 
					path, 
					parameters, 
					0,
					CallType.CALL_TABLE_META);
		}
		catch (Exception ex)
		{
			throw ex;
		}

		// build the table collection
		for (Settings setting : settings)
		{
			String baseCatalog = setting.get("BaseCatalogName");
			String baseSchema = setting.get("BaseSchemaName");
			String name = setting.get("TableName");
			String description = setting.get("Description");
			boolean hidden = StringUtil2.toBoolean(setting.get("IsHidden"), false);

			boolean matchCatalog = catalog == null || baseCatalog == null || catalog.equalsIgnoreCase(baseCatalog);

			boolean matchSchema = schema == null || baseSchema == null || schema.equalsIgnoreCase(baseSchema);

			if (matchCatalog && matchSchema)
			{
				Hashtable<String, String> metadata = toHashtable(setting);

				// The type is VIEW or TABLE according to the requested object type, not to
				// anything in the row.
				TableInfo tableSchema = new TableInfo(
					normalizeCatalog(baseCatalog),
					normalizeSchema(baseSchema), 
					name,
					tableType == ObjectType.ST_VIEW ? "VIEW" : "TABLE",
					null,
					description,
					hidden,
					metadata); 

				tables.add(tableSchema);
			}
		}

		return tables.toArray(new TableInfo[tables.size()]);
	}

	/**
	 * Runs the table script to execute a CREATE TABLE statement.
	 */
	private AbstractCursor createTable(TableDescriptor rsd)
		throws Exception
	{
		QueryHandle qd = rsd.getOwner();

		// script used to create the table
		String script = "sys_tables.rsd";
		String localPath = StringUtil2.combinePath(cp.getRootPath(), script);
		// Returns null when the table script is absent, which makes executeStatement hand the
		// statement to the delegate.
		if (!new File(localPath).exists() 
			&& !getScriptStore().contains(script))
		{
			return null;
		}

		CreateTableSpec createSpec = qd.getCreateSpec();

		// script parameters
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();

		// The script receives the new table's name and the full query text under the lower-case
		// keys table and query.
		parameters.put("table", createSpec.getName());
		parameters.put("query", qd.getQuery());

		// When DDL support is off, the script's info must list a method containing post, compared
		// case-insensitively, and no table of that name may exist; the lookup passes null catalog
		// and schema. When DDL support is on, both checks are skipped.
		if (!DriverRegistry.settings.getBoolean(ConfigKey.SupportDDL))
		{
			// get metadata about table
			List<Settings> tables = getScriptInfo(script, true);

			// The script info is expected to hold at least one row; only the first row's method
			// list is checked.
			Settings table = tables.get(0);
			String httpMethods = table.get("info:methods");
			if (httpMethods == null
				|| !httpMethods.toLowerCase().contains("post"))
			{
				throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
			}

			// check whether the table already exists
			if (cp.getTables(null, null, createSpec.getName()).getCount() > 0)
			{
				// IF NOT EXISTS turns an existing table into an empty result instead of an error.
				if (createSpec.isIfNotExists())
				{
					return new EmptyCursor();
				}

				throw ErrorFactory.create("ExecuteException", 
					"The table [{0}] already exists.",
					new Object[]{createSpec.getName()});
			}
		}

		// execute create script, this will execute the create table script
		executeScript(new TableDescriptor(qd, 1), null, 0, script, parameters, 1, CallType.CALL_TABLE_DATA);
		// The script runs on a new descriptor at position 1, whatever the incoming position was,
		// and the caller receives an empty row source.
		return new EmptyRowSource(0);
	}

	/**
	 * Runs the table script to execute a DROP TABLE statement.
	 */
	private AbstractCursor dropTable(TableDescriptor rsd)
		throws Exception
	{
		QueryHandle qd = rsd.getOwner();

		// script used to drop the table
		String script = "sys_tables.rsd";
		String localPath = StringUtil2.combinePath(cp.getRootPath(), script);
		// Returns null when the table script is absent, so the statement goes to the delegate.
		if (!new File(localPath).exists() 
			&& !getScriptStore().contains(script))
		{
			return null;
		}

		DropTableSpec dropSpec = qd.getDropSpec();

		// script parameters
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();

		parameters.put("table", dropSpec.getName());
		parameters.put("query", qd.getQuery());

		// Mirrors createTable, but requires delete in the method list and looks up the table using
		// the statement's catalog, schema and name. The script is then run with 3 where
		// createTable passes 1.
		if (!DriverRegistry.settings.getBoolean(ConfigKey.SupportDDL))
		{
			// get metadata about table
			List<Settings> tables = getScriptInfo(script, true);

			Settings table = tables.get(0);
			String httpMethods = table.get("info:methods");
			if (httpMethods == null
				|| !httpMethods.toLowerCase().contains("delete"))
			{
				throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
			}

			// check whether the table exists
			TableRef tableRef = dropSpec.getTableRef();
			if (cp.getTables(
				tableRef.getCatalog(), 
				tableRef.getSchema(), 
				tableRef.getName()).getCount() <= 0)
			{
				// IF EXISTS turns a missing table into an empty result instead of an error.
				if (dropSpec.isIfExists())
				{
					return new EmptyCursor();
				}

				throw ErrorFactory.create("ExecuteException", 
					"The table [{0}] does not exist.",
					new Object[]{dropSpec.getName()});
			}
		}

		// execute drop script, this will execute the drop table script
		executeScript(new TableDescriptor(qd, 1), null, 0, script, parameters, 3, CallType.CALL_TABLE_DATA);
		return new EmptyRowSource(0);
	}
	
	/**
	 * Flattens a settings row into string pairs. A key with one value keeps its name, and a key
	 * with n values becomes key#1 through key#n; for example, a key with two values yields key#1
	 * and key#2 and no plain entry.
	 */
	private static Hashtable<String, String> toHashtable(Settings settings) throws SqlException
	{
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		
		for (String key : settings.keys())
		{
			int count = settings.count(key);
			for (int index = 0; index < count; index++)
			{
				// multi-valued keys are stored as key#1, key#2, ...
				String value = count == 1 ? settings.get(key) : settings.getValue(key, index);
				String name = key;
				if (count > 1)
				{
					name += "#" + (index + 1);
				}
				
				hashtable.put(name, value);
			}
		}
		
		return hashtable;
	}

	/**
	 * Parses the comma separated method list of a script and returns
	 * the table type it supports.
	 * 
	 * @param methods method list from the script.
	 * @return ST_TABLE if GET is listed with other methods, otherwise ST_VIEW.
	 */
	private static ObjectType parseMethods(String methods) throws SqlException
	{
		// Worked cases: null or empty gives ST_VIEW, GET alone gives ST_VIEW, POST alone throws,
		// GET,POST gives ST_TABLE, and POST,PUT throws because GET is absent.
		Vector<String> tokens = new Vector<String>();
		if (methods == null || methods.isEmpty())
			return ObjectType.ST_VIEW;
		else if (!methods.contains(","))
		{
			// A single method is compared case-insensitively, so get is accepted as well.
			if (methods.equalsIgnoreCase(("GET")))
				return ObjectType.ST_VIEW;
			else
				throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
		}

		// parse the values
		String[] methodList = StringUtil2.split(methods, true, ", ");
		// Tokens are upper-cased so that the GET check below ignores case.
		for (String method : methodList)
			tokens.add(method.toUpperCase());

		// determine which type of table is supported by the method list
		if (tokens.contains("GET"))
		{
			if (tokens.size() > 1)
				return ObjectType.ST_TABLE;
			else
				return ObjectType.ST_VIEW;
		}

		// unrecognized value found in methods
		throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
	}

	/**
	 * Returns the part of the string starting at the last period character,
	 * or an empty string if no period is found.
	 * 
	 * @param name String name.
	 * @return last segment, including the period.
	 */
	private static String getLastSegment(String name)
	{
		if (name == null)
		{
			return null;
		}

		// For example, a.b.rsd gives .rsd, and a name with no period gives the empty string.
		int index = name.lastIndexOf('.');
		if (index == -1)
			return "";

		String string = name.substring(index, name.length());
		return string;
	}

	/**
	 * Lower case version of {@link #getLastSegment(String)}.
	 * @param name String name.
	 * @return last segment.
	 */
	private static String getLastSegmentLowerCase(String name)
	{
		String string = getLastSegment(name);
		// A null input stays null instead of being lower-cased.
		return string != null ? string.toLowerCase() : string;
	}
}
