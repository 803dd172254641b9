package SelteVia;

import java.util.Vector;

/**
 * The operations rsb:call can run. Each is registered with its connector, short name and class; a
 * call names it as connector + short name or by its class name, in any case.
 */
public class OperationRegistry {
  private static final Vector entries = new Vector();

  static {
    register("rsb", "ListOperations", OperationsLister.class);
    register("rsb", "GetInfo", RsbGetInfo.class);
    register("rsb", "OData", ODataRequestHandler.class);
    register("rsb", "ItemWrite", ItemFileWriter.class);
    
  }

  private OperationEntry[] operations = new OperationEntry[0];

  public static synchronized void register(String connector, String shortName, Class type) {
    entries.addElement(new OperationEntry(connector, shortName, type.getName()));
  }

  /** Takes the registered operations into this lister. */
  public void load(RenderContext context, boolean includeEngine) {
    synchronized (OperationRegistry.class) {
      operations = new OperationEntry[entries.size()];
      entries.copyInto(operations);
    }
  }

  public OperationEntry[] getOperations() {
    return operations;
  }

  public static synchronized OperationEntry find(String name) {
    for (int i = 0; i < entries.size(); i++) {
      OperationEntry e = (OperationEntry)entries.elementAt(i);
      if (e.getName().equalsIgnoreCase(name) || e.getClassName().equalsIgnoreCase(name) || e.getClassName().equalsIgnoreCase("SelteVia." + name))
        return e;
    }
    return null;
  }

  /** A new instance of the operation of a name, or null when none is registered under it. */
  public static ActionInterface create(String name) throws SqlException {
    OperationEntry entry = find(name);
    if (entry == null)
      return null;
    try {
      return (ActionInterface)Class.forName(entry.getClassName()).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new SqlException("rsb:call", "Unable to instantiate " + entry.getClassName() + ".", e);
    }
  }

  // The BigQuery operations, under the names the embedded scripts (ResourceRegistry) call and
  // their REST actions under their class names.
  static {
    String[][] bigQuery = {
      {"googlebigqueryado", "GoogleBigQueryAdoCore", "GoogleBigQueryAdo"},
      {"googlebigqueryado", "SysData", "BigQueryCommand"},
      {"googlebigqueryado", "TestConnection", "ConnectionValidator"},
      {"googlebigqueryado", "SysTableColumns", "DatasetTablesList"},
      {"googlebigqueryado", "SysTables", "SysTablesOperation"},
      {"googlebigqueryado", "OAuth", "GoogleOAuthParams"},
      {"googlebigquery", "DatasetsList", "DatasetsListOperation"},
      {"googlebigquery", "ProjectsList", "ProjectsListOperation"},
      {"googlebigquery", "TablesList", "ListTables"},
      {"googlebigquery", "TablesGet", "ListTablesRequest"},
      {"googlebigquery", "TablesDelete", "TablesDeleteOperation"},
      {"googlebigquery", "TablesUpdate", "UpdateTableAction"},
      {"googlebigquery", "TableDataList", "ListTableDataAction"},
      {"googlebigquery", "TableDataInsertAll", "TableDataInsertAll"},
      {"googlebigquery", "DatasetsInsert", "InsertDataset"},
      {"googlebigquery", "JobsQuery", "BigQueryQueryAction"},
      {"googlebigquery", "JobsGetQueryResults", "GoogleBigQueryGetQueryResultsJob"},
      {"googlebigquery", "JobsInsert", "InsertQueryJob"},
      {"googlebigquery", "JobsGet", "JobsGetOperation"},
      {"googleauth", "GetOAuthAccessToken", "OAuthTokenOperation"},
      {"googleauth", "GetUserAuthorizationURL", "OAuthUrlOperation"},
      {"oputilshttp", "CloseHttpConnection", "CloseConnectionOperation"}};
    for (int i = 0; i < bigQuery.length; i++)
      entries.addElement(new OperationEntry(bigQuery[i][0], bigQuery[i][1], "SelteVia." + bigQuery[i][2]));
  }
}
