/*
 * Serves queries against a one-row DUAL table whose only column, DUMMY, holds "X". initialize
 * loads the configuration, builds the column map through buildTables and prepares table state.
 * When the query has a select, it registers a DualTableContext with it. createCursor later parses
 * the query and wraps the single row in a DualCursor. The column definition is built once and
 * shared across instances.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *
 * Simulates the DUAL system table with a single DUMMY column.
 */
public class DualModeSource extends PreparedQuery {

  /**
   * Built lazily inside createDualTable under lock and reused afterwards, so the catalog, schema
   * and table name from the first call stay in it.
   */
  private static List<AttributeType> sharedTables;
  protected static Object lock = new Object();

  protected TableRef config;
  private TableState tableState;

  @Override
  protected void initialize() throws Exception {
    super.initialize();
    config = loadConfig();
    table = buildTables("", "", config.getName(), null);
    tableState = new TableState(session);
    tableState.init(connection, table);

    if (!(StringUtil2.isBlank(config.getName())) && queryHandle.getSelect() != null) {
      addSource(pipeline.create(connection, this));
    }

    DualTableContext tc = new DualTableContext(session, tableState, config.getCatalog(),
                                                   config.getSchema(), config.getName(), table);
    if (queryHandle.getSelect() != null) {
      queryHandle.getSelect().register(tc);
    }
  }

  @Override
  protected RowCursor createCursor() throws Exception {
    ResultSetInfo resultInfo = queryHandle.getSelect();
    parse();

    List<Column> items = new ArrayList<Column>();
    Column column = NodeFactory.createEmptyNode();
    column.setAttribute("DUMMY", "X");
    items.add(column);

    RowCursor cursor = new DualCursor(items, resultInfo, session, this);
    return cursor;
  }

  protected Hashtable<String, ColumnCollection> buildTables(String catalog, String schema,
                                                                String defaultTableName,
                                                                ArrayList<JoinSpec> joins) throws Exception {
    Hashtable<String, ColumnCollection> temp = new Hashtable<String, ColumnCollection>();

    // Only a name equal to DUAL, in any case, yields an entry, stored under the lower-case key;
    // any other name leaves the map empty.
    if (defaultTableName.equalsIgnoreCase("DUAL"))
      temp.put(defaultTableName.toLowerCase(), createDualTable(catalog, schema, defaultTableName
                                                                                                    .toLowerCase()));

    return temp;
  }

  private ColumnCollection createDualTable(String catalog, String schema, String tableName) throws SqlException {
    synchronized(lock) {
      if (sharedTables == null) {
        sharedTables = new ArrayList<AttributeType>();
        int ordinal = 0;
        sharedTables.add(SqlTypes.createColumn(catalog, schema, tableName, "DUMMY", "255", ordinal++, "string", false, true, null, "", "", "", false, null, false, false, null, null));
      }
    }

    // Each call gets a fresh array over the shared column list.
    return new ColumnCollection(sharedTables.toArray(new AttributeType[sharedTables.size()]));
  }
}
