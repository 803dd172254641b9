package SelteVia;

/**
 * The sys_tables operation (googlebigqueryadoSysTables): one row per table of the connection's
 * dataset, following the list's page tokens, with Id, TableName, SchemaName (the dataset),
 * CatalogName (the project) and Type. Tables, a comma-separated list, limits the rows to the
 * tables it names.
 */
public class SysTablesOperation implements ActionInterface {

  @Override
  public String getInfo() {
    StringBuilder res = new StringBuilder();
    res.append("<rsb:info                     desc='Lists the tables of the dataset in the specified project.'>");
    res.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    res.append("<output name='TableName'      desc='The name of the table.' />");
    res.append("</rsb:info>");
    return res.toString();
  }

  @Override
  public void execute(OperationContext context) throws CacheException {
    Column col = context.createItem();
    col.merge(context.getInput());
    RequestUtil.initialize(context, col);
    java.util.List<String> tables = java.util.Arrays.asList(StringUtil2.split(CacheStrings.defaultIfEmpty(col.getAttribute("Tables"), "").toLowerCase(), true, ",", true));
    String pageToken;
    do {
      pageToken = null;
      for (Column row : context.callForRows(new ListTables(), col)) {
        pageToken = row.getAttribute("List_NextPageToken");
        if (!tables.isEmpty() && !tables.contains(String.valueOf(row.getAttribute("tableReference_tableId")).toLowerCase()))
          continue;
        context.addOutput("Id", row.getAttribute("id"));
        context.addOutput("TableName", row.getAttribute("tableReference_tableId"));
        context.addOutput("SchemaName", row.getAttribute("tableReference_datasetId"));
        context.addOutput("CatalogName", row.getAttribute("tableReference_projectId"));
        context.addOutput("Type", CacheStrings.defaultIfEmpty(row.getAttribute("type"), "TABLE"));
        context.pushItem();
      }
      col.setAttribute("pageToken", pageToken);
    } while (!CacheStrings.isNullOrEmpty(pageToken));
  }
}
