/*
 * Prepares a BigQuery command for the Get and Post actions by filling the cmd column with request
 * values and choosing the adapter that runs it. For Get, prepare either lists table data directly,
 * runs a query, fetches results of a known job, or inserts a query job into a destination or
 * timestamped temporary table, polls it until DONE and sets the temporary table's expiration. For
 * Post, rows held by the schema builder, or the single row read from the statement through
 * QueryResultRow, become numbered RowKey/RowValue/RowNumber entries through fillRowValues.
 * beforeRow then fails on a row carrying a message while collecting is false, and lastJobId
 * carries the job id from the paging token or the insert response.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BigQueryCommand extends GoogleBigQueryAdo {

    /**
     * Id of the job being paged or awaited; starts as "noJob" and is replaced from rows@next or
     * from the insert response.
     */
    String lastJobId = "noJob";

    @Override
    protected void prepare(Column cmd) throws CacheException
    {
        // Stays empty when the query has no result set info, so the schema lookups below find no
        // tables.
        Hashtable tblSchema = new Hashtable();

        try
        {
            ResultSetInfo rsi = query.getResultSetInfo();
            if (rsi != null)
            {
                tblSchema = connection.getColumnsByTable(rsi.getMainTable(), rsi.getJoinClauses());
            }
        }
        catch (Exception e1)
        {
            // Any failure while reading the result set info or the schema becomes an AdoException
            // carrying the formatted message.
            throw new AdoException("Get table schema failed, " + ErrorFormatter.format(e1));
        }

        // TableId keeps the caller's Table before the branches below may overwrite Table with a
        // statement, destination or temporary table name.
        cmd.setValue("TableId", cmd.getValue("Table"));

        // rows@next holds "jobId|pageToken"
        if (!StringUtil2.isNullOrEmpty(cmd.getValue("rows@next")))
        {
            // A value of "job_1|tok" sets jobId to "job_1" and PageToken to "tok"; a set PageToken
            // later skips inserting a new job.
            String[] arr = StringUtil2.split(cmd.getValue("rows@next"), "|");
            this.lastJobId = arr[0];
            cmd.setValue("jobId", this.lastJobId);
            cmd.setValue("PageToken", arr[1]);
        }

        if (this.action.equals("Get"))
        {
            // PageSize gives the rows asked per page of the query, getQueryResults and tabledata
            // calls.
            if (StringUtil2.isNullOrEmpty(cmd.getValue("MaxResults")) && !StringUtil2.isNullOrEmpty(cmd.getValue("PageSize")))
                cmd.setValue("MaxResults", cmd.getValue("PageSize"));

            // The key index is derived from the parsed query only for non-passthrough queries, and
            // a caller-set value is kept.
            if (StringUtil2.isNullOrEmpty(cmd.getValue("ColumnKeyIndex")) && !connection.isPassthroughQuery())
                cmd.setValue("ColumnKeyIndex", QueryUtils.getColumnKeyIndex(this.query));

            // A caller-supplied Query wins; otherwise one is built from the parsed statement,
            // parameters, the schema read above and the connection options.
            if (StringUtil2.isNullOrEmpty(cmd.getValue("Query")))
                cmd.setValue("Query", QueryUtils.buildQuery(connection.isPassthroughQuery(), 
                    this.query, this.parameters, tblSchema, getOptions(connection)));

            // Reading table data directly needs no query job; each selected field adds one
            // numbered set of name, type, mode and position entries.
            if (QueryUtils.canListTableData(this.query, tblSchema))
            {
                // The schema is keyed by lowercase table name, and tbl is dereferenced below, so
                // this branch needs the table to be present in tblSchema.
                ColumnCollection tbl = (ColumnCollection)tblSchema.get(this.query.getStatement().getTableName().toLowerCase());
                ColumnList cols = this.query.getStatement().getFieldNames();

                for (int xi = 0; xi < cols.size(); xi++)
                {
                    AttributeType field = tbl.getColumn((String)cols.get(xi));
                    cmd.setValue("SchemaColumnName#", field.getName());
                    cmd.setValue("SchemaType#", field.getAttribute("other:dataType"));
                    cmd.setValue("SchemaMode#", field.getAttribute("other:mode"));
                    // The index is the field's position in the full table column collection, not
                    // in the select list.
                    cmd.setValue("SchemaIndex#", StringUtil2.formatInt(tbl.indexOf(field.getName())));
                }

                this.adapter = new ListTableDataAction();
            }
            else if (StringUtil2.isNullOrEmpty(cmd.getValue("DestinationTable")) && 
                !StringUtil2.parseBoolean(cmd.getValue("NeedsLargeResultSet"), false))
            {
                // Without a destination table or the large-result flag, results are read straight
                // from the query; Table falls back to the statement's table reference name.
                if (StringUtil2.isNullOrEmpty(cmd.getValue("Table")) && QueryUtils.getTableRef(this.query) != null)
                    cmd.setValue("Table", QueryUtils.getTableRef(this.query).getName());

                // No JobId means a fresh query call; with one, the results of that existing job
                // are fetched.
                if (StringUtil2.isNullOrEmpty(cmd.getValue("JobId")))
                    this.adapter = new BigQueryQueryAction();
                else
                    this.adapter = new TableFetchAction();
            }
            else
            {
                // Stays null when the caller named a DestinationTable, which also skips the
                // expiration update after the job finishes.
                String tmpTbl = null;

                if (!StringUtil2.isNullOrEmpty(cmd.getValue("DestinationTable")))
                {
                        cmd.setValue("Table", cmd.getValue("DestinationTable"));
                }
                else
                {
                    // The temporary name is dataset.yyyyMMdd_HHmmss_sessionId, with the dataset
                    // taken from TempTableDataset or DEFAULT_TEMP_DATASET.
                    tmpTbl = StringUtil2.valueOrDefault(cmd.getValue("TempTableDataset"), DEFAULT_TEMP_DATASET) + "." + 
                        DateTimeValue.now().format("yyyyMMdd_HHmmss") + "_" + connection.getSessionId();
                    cmd.setValue("DestinationTable", tmpTbl);
                    cmd.setValue("Table", tmpTbl);
                }
                    
                Column msg;
                // A PageToken means the job ran for an earlier page, so only fetching remains;
                // without one a new job is inserted and awaited.
                if (StringUtil2.isNullOrEmpty(cmd.getValue("PageToken")))
                {
                    // Only the first returned column is read, and a missing job id aborts before
                    // any polling.
                    msg = context.execute(new InsertQueryJob(), cmd)[0];
                    if (StringUtil2.isNullOrEmpty(msg.getValue("jobReference_jobId")))
                        throw new CacheException("GoogleBigQuerySysData", 
                            "No jobId returned from inserting job. Please check logs for more details.");

                    this.lastJobId = msg.getValue("jobReference_jobId");

                    // A job can already be DONE in the insert response; an error result then fails
                    // at once instead of polling.
                    if ((msg.getValue("status_state").equalsIgnoreCase("DONE")) && 
                        (!StringUtil2.isNullOrEmpty(msg.getValue("status_errorResult_reason"))))
                    {
                        throw new CacheException("GoogleBigQuerySysData", "Job failure: " +
                            msg.getValue("status_errorResult_reason") + ":" + msg.getValue("status_errorResult_message"));
                    }

                    boolean finished = false;
                    // Setting jobId lets each JobsGetOperation call look up this job.
                    cmd.setValue("jobId", this.lastJobId);
                    // PollingInterval is in seconds and defaults to 15; "10" waits 10000 ms
                    // between polls.
                    int waitTime = StringUtil2.parseInt(cmd.getValue("PollingInterval"), 15) * 1000;

                    // poll the job until it reports DONE
                    while (!finished)
                    {
                        Column[] msgs = context.execute(new JobsGetOperation(), cmd);

                        // An empty or null reply fails the statement instead of retrying.
                        if ((msgs.length <= 0) || (msgs[0] == null))
                        {
                            throw new CacheException("GoogleBigQuerySysData", 
                                "Unable to get Job '" + this.lastJobId + "' from Google BigQuery.");
                        }
                        if (msgs[0].getValue("status_state").equalsIgnoreCase("DONE"))
                        {
                            if (StringUtil2.isNullOrEmpty(msgs[0].getValue("status_errorResult_reason")))
                            {
                                // the finished job supplies the creation time used below
                                msg = msgs[0];
                                finished = true;
                            }
                            else
                            {
                                throw new CacheException("GoogleBigQuerySysData", 
                                    "Job failure: " +
                                    msgs[0].getValue("status_errorResult_reason") + ":" + 
                                    msgs[0].getValue("status_errorResult_message"));
                            }
                        }
                        else
                            try
                            {
                                // Only a job not yet DONE waits; the loop has no attempt limit and
                                // ends only on DONE or an exception.
                                waitMillis(waitTime);
                            }
                        catch (Exception e)
                        {
                            throw new CacheException("GoogleBigQuerySysData", 
                                "Pooling interval interruped:" + 
                                StringUtil2.getMessage(e));
                        }
                    }

                    if (!StringUtil2.isNullOrEmpty(tmpTbl))
                    {
                        long eTime;
                        // TempTableExpirationTime is in seconds (default 36000), added in ms to the
                        // job's creation time: creationTime 1000 gives 36001000. A setting of 0 sends
                        // 0 instead of a sum.
                        if (StringUtil2.parseLong(cmd.getValue("TempTableExpirationTime"), 
                            36000L) == 0L)
                            eTime = 0L;
                        else
                        {
                            eTime = StringUtil2.parseLong(msg.getValue("statistics_creationTime"), 
                                0L) + 
                                StringUtil2.parseLong(cmd.getValue("TempTableExpirationTime"), 
                                36000L) * 1000L;
                        }
                        // The expiration is sent as a decimal string for UpdateTableAction to
                        // apply to the temporary table; its result is not read.
                        cmd.setValue("expirationTime", StringUtil2.formatLong(eTime));

                        context.execute(new UpdateTableAction(), cmd);
                    }
                }

                // Destination and temporary tables alike are read back through TableFetchAction
                // once the job is done.
                this.adapter = new TableFetchAction();
            }
        }
        else if (this.action.equals("Post"))
        {
            // Post rows come from the schema builder's stored rows for the source table; without a
            // table name rows stays null and the statement's own values are used.
            ResultChannel resultChannel = this.connection.getSchemaBuilder();
            String tblName = QueryUtils.getSourceTableName(this.query.getStatement());

            Column[] rows;
            try
            {
                rows = StringUtil2.isNullOrEmpty(tblName) ? 
                    null : resultChannel.getRows(tblName);
            }
            catch (Exception e)
            {
                throw new AdoException(ErrorFormatter.format(e));
            }

            // Maps each lowercase column name to its declared name and a type taken from the
            // column's description.
            Hashtable colInfo = new Hashtable();
            try
            {
                TableRef tbl = QueryUtils.getTableRef(this.query);
                for (AttributeType col : this.connection.getColumns(tbl.getCatalog(), tbl.getSchema(), tbl.getName()))
                {
                    String name = col.getName();
                    String type = col.getDescription();
                    colInfo.put(name.toLowerCase(), new ColumnInfo(name, type));
                }
            }
            catch (Exception e)
            {
                throw new AdoException(ErrorFormatter.format(e));
            }

            // Batch path: stored rows get RowNumber values 0, 1, 2 and so on, and collecting is
            // set so beforeRow lets per-row messages pass.
            if ((rows != null) && (rows.length > 0))
            {
                this.rowCount = 0;
                for (Column row : rows)
                {
                    fillRowValues(cmd, row, this.rowCount, colInfo);
                    this.rowCount += 1;
                }
                this.collecting = true;
            }
            else
            {
                // Otherwise a single row numbered 0 is read from the statement's literals and
                // bound parameters.
                fillRowValues(cmd, new QueryResultRow(this.query, this.parameters), 
                    0, colInfo);
            }

            this.adapter = new TableDataInsertAll();
            try
            {
                // The stored rows for the table are cleared after being copied into cmd.
                resultChannel.clear(tblName);
            }
            catch (Exception e)
            {
                throw new AdoException(ErrorFormatter.format(e));
            }
        }
        else
        {
            // Any action other than Get or Post is rejected, with the action name in the message.
            throw ErrorFactory.create("GoogleBigQueryAdoSysData", 
                "The operation '{0}' is not supported for Google BigQuery.", 
                new Object[] { this.action });
        }
    }

    @Override
    protected void beforeRow(Column columns) throws CacheException
    {
        // A row that insertAll rejected comes back with Google's message; outside a batch (whose
        // rows emitResults reports) the statement fails with it.
        if (this.action.equals("Post") && !this.collecting && !StringUtil2.isNullOrEmpty(columns.getValue("message")))
            throw new CacheException("GoogleBigQuerySysData", columns.getValue("message"));
    }

    /**
     * Repeats StringUtil2.waitOn(this, 50, true) until the wall-clock deadline passes, so a return
     * before the deadline just loops again; 15000 ms takes at least 300 rounds of 50 ms.
     */
    public void waitMillis(int millis) throws CacheException
    {
        long waitEnd = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < waitEnd) {
            StringUtil2.waitOn(this, 50, true);
        }
    }

    /**
     * Appends one RowKey/RowValue/RowNumber set per column of row. Every column name of row,
     * lowercased, must be present in colInfo; a column without a value (NULL, or its "null:"
     * mark) is left out of the row, which BigQuery stores as NULL.
     */
    private void fillRowValues(Column cmd, Column row, int rowNum, Hashtable colInfo) throws CacheException
    {
        // Names are lowercased before the value and colInfo lookups, so they match the lowercase
        // keys built in prepare.
        for (String colName : row.findNames("*"))
        {
            colName = colName.toLowerCase();
            if (row.getValue(colName) == null)
                continue;
            ColumnInfo ci = (ColumnInfo)colInfo.get(colName);
            String dataType = ci.columnType;

            // RowKey#, RowValue# and RowNumber# are appended together, so the nth entry of each
            // describes one cell.
            cmd.setValue("RowKey#", ci.columnName);
            String val = "";
            // datetime values are parsed and rendered again through DateTimeValue, to the
            // microsecond BigQuery keeps. bool becomes
            // "true" or "false", with unparsable input giving "false". All other types pass
            // through unchanged.
            if (dataType.equalsIgnoreCase("datetime"))
            {
                DateTimeValue dateTimeValue = DateTimeValue.parse(row.getValue(colName));
                val = dateTimeValue.format("yyyy-MM-dd HH:mm:ss.SSSSSS");
            }
            else if (dataType.equalsIgnoreCase("bool"))
            {
                val = StringUtil2.parseBoolean(row.getValue(colName), false) ? "true" : "false";
            }
            else if (dataType.equalsIgnoreCase("real"))
            {
                val = row.getValue(colName);
            }
            else val = row.getValue(colName);

            cmd.setValue("RowValue#", val);
            cmd.setValue("RowNumber#", StringUtil2.formatInt(rowNum));
        }
    }

    /**
     * Holds a column's declared name and its type in lowercase, so fillRowValues compares types
     * case-insensitively; the constructor always replaces the "string" default.
     */
    class ColumnInfo {
        public String columnName;
        public String columnType = "string";

        public ColumnInfo(String colname, String coltype) { this.columnName = colname; this.columnType = coltype.toLowerCase(); }

    }

    /**
     * Presents the parsed statement as a Column so fillRowValues can read one row of values. Only
     * getNames, findNames and getValue do work; every other member returns null, 0 or false, or
     * does nothing.
     */
    class QueryResultRow
        implements Column
    {
        private QueryHandle queryResult;
        private List<ParameterItem> parameters;

        public QueryResultRow(QueryHandle result, List<ParameterItem> parameters)
        {
            this.queryResult = result;
            this.parameters = parameters;
        }

        @Override
        public String getIndexedValue(String name, int cultureId)
            throws CacheException
        {
            return null;
        }

        @Override
        public String getValueAt(int row, int field)
            throws CacheException
        {
            return null;
        }

        @Override
        public String getNameAt(int index)
            throws CacheException
        {
            return null;
        }

        @Override
        public void appendValue(String field, String value)
            throws CacheException
        {
        }

        @Override
        public void removeValue(String field)
            throws CacheException
        {
        }

        @Override
        public int getIndex(String field)
            throws CacheException
        {
            return 0;
        }

        @Override
        public void setValueAt(String field, String value, int cultureId)
            throws CacheException
        {
        }

        @Override
        public void setValue(String field, String value)
            throws CacheException
        {
        }

        @Override
        public void setValues(String field, Vector value)
            throws CacheException
        {
        }

        @Override
        public int getCountAt(int field)
            throws CacheException
        {
            return 0;
        }

        @Override
        public void mergeNamespace(String nsUri, String mergeData)
                throws CacheException
        {
        }
        
        @Override
        public int getValueCount(String field)
            throws CacheException
        {
            return 0;
        }

        @Override
        public String[] getNames()
        {
            // Without a select or an insert there are no fields to report.
            if ((this.queryResult.getSelect() == null) && (this.queryResult.getInsert() == null))
            {
                return new String[0];
            }
            List cols = new ArrayList();

            for (ColumnMapping col : QueryUtils.getFields(this.queryResult))
            {
                cols.add(col.getName());
                // A field set to NULL adds a second name: field a gives "a" and "null:a", and
                // getValue returns null for both.
                if (col.isNullValue())
                    cols.add("null:" + col.getName());
            }

            return (String[])cols.toArray(new String[0]);
        }

        @Override
        public String findValue(String columnName)
        {
            return null;
        }

        @Override
        public String[] findNames(String ns) {
            // The namespace pattern is ignored, and every field name is returned.
            return getNames();
        }

        @Override
        public String getValue(String columnName)
        {
            if (((this.queryResult.getSelect() == null) && (this.queryResult.getInsert() == null)) || (columnName == null) || (columnName.length() <= 0))
            {
                return null;
            }

            for (ColumnMapping col : QueryUtils.getFields(this.queryResult))
            {
                // Names match case-insensitively; a matching parameter with no bound value falls
                // through to later fields and finally to null.
                if (col.getName().toLowerCase().equals(columnName.toLowerCase()))
                {
                    if (col.isParameter())
                    {
                        // The parameter expression is cast to Literal, and its name is looked up
                        // among the bound parameters, whose value is returned through toString.
                        Literal val = (Literal)col.getExpression();
                        ParameterItem pval = SettingsParser.findParameter(this.parameters, val.getName());

                        if ((pval != null) && (pval.getValue() != null))
                            return pval.getValue().toString();
                    }
                    else
                    {
                        if (col.isNullValue()) {
                            return null;
                        }
                        try
                        {
                            // Other expressions are rendered with format(null); any error gives
                            // null, which fillRowValues treats as no value.
                            return col.getExpression().getValue().format((String) null);
                        }
                        catch (Exception localException)
                        {
                            return null;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public HashMap getAttributes() throws CacheException
        {
            return null;
        }

        @Override
        public void setAttributes(HashMap ht) throws CacheException
        {
        }

        @Override
        public void setParent(Column parent) throws CacheException
        {
            
        }

        @Override
        public Vector getChildren() throws CacheException
        {
            return null;
        }

        @Override
        public void setChildren(Vector children) throws CacheException
        {
        }

        @Override
        public void setModified(boolean modified)
        {
        }

        @Override
        public boolean isModified()
        {
            return false;
        }
    }
}
