/*
 * Sends rows to the BigQuery tabledata insertAll endpoint and writes the returned insert errors as
 * result rows. execute reads ProjectId, DatasetId, TableId and the token from the request, then
 * groups the RowKey and RowValue pairs into rows by RowNumber. It builds the JSON body by hand,
 * posts it with a bearer token, and lets ResponseTableWriter map each insertErrors entry to index,
 * reason, location and message columns.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;

public class TableDataInsertAll extends BigQueryResponseParser implements ActionInterface {

    /**
     * Describes the inputs of this action.
     */
    @Override
    public String getInfo() {
        // Inputs ending in '#' repeat, and execute reads them by position with getInputAt.
        StringBuilder sb = new StringBuilder();
        sb.append("<rsb:info                      desc='Lists Table data for the specified Table.' >");
        sb.append("<input name='ProjectId'        desc='Project ID of the Google Big Query project.' required='true' />");
        sb.append("<input name='DatasetId'        desc='Dataset ID of the project to list tables of.' required='true' />");
        sb.append("<input name='TableId'          desc='Table ID of the dataset to list table data for.' required='true' />");
        sb.append("<input name='RowKey#'          desc='The column name for the inserted data. Must correspond to RowValue.' required='true' />");
        sb.append("<input name='RowValue#'        desc='The column value for the inserted data. Must correspond to RowKey.' required='true' />");
        sb.append("<input name='RowNumber#'       desc='The row number for the column of the inserted data. Must correspond to RowKey.' required='true' />");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    /**
     * Inserts the given rows into the table and reads the returned insert errors.
     *
     * @param context
     * @throws CacheException
     */
    @Override
    public void execute(OperationContext context) throws CacheException {
        // The request is stored before anything else because the error handling and connection
        // lookup below read it from this field.
        this.request = context;
        String projectId = StringUtil2.valueOrDefault(
                request.getInput("ProjectId"), "");
        String datasetId = StringUtil2.valueOrDefault(
                request.getInput("DatasetId"), "");
        String tableId = StringUtil2.valueOrDefault(
                request.getInput("TableId"), "");
        String urlQuery = "/datasets/" + datasetId;
        urlQuery += "/tables/" + tableId;
        urlQuery += "/insertAll";
        String oAuthAccessToken = StringUtil2.valueOrDefault(
                this.request.getInput("OAuthAccessToken"), "");
        // The number of rows is the count of distinct RowNumber strings. For example, 0, 0, 1
        // gives two rows that hold the first two pairs and the third.
        Hashtable uniqueNumbers = new Hashtable();
        for (int j = 0; j < this.request.getInputCount("RowNumber"); j++) {
            uniqueNumbers.put(this.request.getInputAt("RowNumber", j),
                    this.request.getInputAt("RowNumber", j));
        }
        Hashtable[] cols = new Hashtable[uniqueNumbers.size()];
        for (int j = 0; j < cols.length; j++) {
            cols[j] = new Hashtable();
        }
        // RowNumber j pairs with RowKey j and RowValue j. Row numbers index cols directly, so they
        // are expected to run from 0 to count-1. A negative, unconvertible or out-of-range number
        // raises SqlException, and a repeated key in one row keeps the later value.
        for (int j = 0; j < this.request.getInputCount("RowKey"); j++) {
            int row = StringUtil2.toInt(this.request.getInputAt("RowNumber", j), -1);
            if (row < 0) {
                throw new SqlException("GoogleBigQueryTableDataInsertAll",
                        "No row number defined for RowKey, please make sure RowKey, RowValue, RowNumber all set for each cell.");
            }
            if (row >= cols.length) {
                throw new SqlException("GoogleBigQueryTableDataInsertAll",
                        "RowNumber " + row + " is out of range, row numbers must run from 0 to " + (cols.length - 1) + " without gaps.");
            }
            cols[row].put(this.request.getInputAt("RowKey", j), this.request.getInputAt("RowValue", j));
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("  \"kind\": \"bigquery#tableDataInsertAllRequest\",\n");
        sb.append("  \"rows\": [\n");
        // Rows go out in row-number order, while the keys inside a row follow the Hashtable's
        // enumeration order, not input order.
        for (int j = 0; j < cols.length; j++) {
            Enumeration enumers = cols[j].keys();
            sb.append("   {\n");
            sb.append("    \"json\": {\n");
            boolean firstInList = true;
            while (enumers.hasMoreElements()) {
                String name = (String) enumers.nextElement();
                // Each value's closing quote is written only when the next pair starts or the row
                // ends, so every value is sent as a JSON string.
                if (!firstInList) {
                    sb.append("\",\n");
                } else {
                    firstInList = false;
                }
                sb.append("      \"" + StringUtil2.escape(name, false) + "\": \""
                        + StringUtil2.escape((String) cols[j].get(name), false));
            }
            // A row with no keys closes as an empty json object.
            sb.append(firstInList ? "\n" : "\"\n");
            sb.append("    }\n");
            sb.append("   }");
            if (j < cols.length - 1) {
                sb.append(",\n");
            } else {
                sb.append("\n");
            }
        }
        sb.append("  ]\n");
        sb.append("}");
        String resp = "";
        ResponseTableWriter xml = new ResponseTableWriter(
                this.request);
        HttpRequest http
                = new HttpRequest(this.request, getConnectionId(request));
        // The final URL is the base URL, then the project, then
        // /datasets/{DatasetId}/tables/{TableId}/insertAll; empty inputs leave empty path
        // segments.
        String url = bigQueryBaseUrl + projectId + urlQuery;
        http.setUrl(url);
        http.setAuthorization("Bearer " + oAuthAccessToken);
        http.setContentType("application/json");
        try {
            http.setBody(sb.toString());
            resp = http.send();
        } catch (Exception e) {
            // Failures go to handleError with the response received so far; the connection is
            // closed unless it is to be kept alive, and this happens whether or not the send
            // succeeded.
            handleError(http.getResponse(), e);
        } finally {
            if (!http.isKeepAlive()) {
                http.disconnect();
            }
        }
        // Keys are paths in the response JSON, and values are the output column names.
        Hashtable map = new Hashtable();
        map.put("/json/insertErrors/index", "index");
        map.put("/json/insertErrors/errors/reason", "reason");
        map.put("/json/insertErrors/errors/location", "location");
        map.put("/json/insertErrors/errors/message", "message");
        xml.setColumnMap(map);
        xml.parse(resp, null, "/json/insertErrors", true);
    }
}
