/*
 * Parses a streamed BigQuery JSON response into schema rows and data rows on an OperationContext.
 * initParser builds the event parser; onSegment then decodes chunks and feeds it, and it calls
 * back onStartElement, onText and onEndElement. Under "fields", end events collect column name,
 * type and mode, and each field object closing emits one schema row. Under "rows", each "f"/"v"
 * group builds a Vector of cells handed to the row sink. The callbacks cannot throw, so failures
 * are kept in error and raised by handleError.
 */
package SelteVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class implements the parser callbacks for a Google BigQuery response.
 * Most callbacks are just ignored.
 */
public class BigQueryResponseParser implements ParserEventListener, ParserDataListener {
    protected static String namespaceDeclaration = "<ns prefix='gbq' name='http://www.vendor.example/ns?GoogleBigQueryOps/v1/' />";

    protected static String oauthTokenInputXml = "<input name='OAuthAccessToken' desc='The access token returned after performing OAuth authentication.' required='true' />";
    protected static String maxResultsInputXml = "<input name='maxResults'       desc='The maximum number of results to return.' />";
    protected static String pageTokenInputXml = "<input name='pageToken'        desc='Page token, returned by a previous call, to request the next page of results.' />";
    protected static String startIndexInputXml = "<input name='startIndex'       desc='The start index, used when paging through results' />";
    protected static String allDatasetsInputXml = "<input name='all'              desc='Whether to list all datasets, including hidden ones.' />";

    protected static String bigQueryBaseUrl = "https://www.googleapis.com/bigquery/v2/projects/";

    protected ChunkDecoder decoder = new ChunkDecoder();
    /**
     * A failure caught inside a callback, since the callbacks declare no exceptions. A later
     * failure replaces an earlier one.
     */
    protected CacheException error = null;

    protected OperationContext request;
    protected String jobId;			// Set when found in response.
    /**
     * When false, addColumn still fills columnIndexMap but pushes no schema rows.
     */
    protected boolean emitColumns = true;

    /**
     * Split from the comma-separated ColumnKeyIndex attribute in initParser. When non-null, the
     * entry at a column's index replaces the name read from the response.
     */
    String [] keyColumnNames;
    
    // These fields are used to construct the current row as it is being parsed.
    public Vector rows = new Vector();

    public Vector pendingRows = new Vector();
    
    /**
     * Appended as the last cell of every row. It stays empty until a pageToken element ends.
     */
    public String nextPageToken = "";

    // These fields are used to capture intermediate text as it's being parsed.
    public StringBuffer textBuffer = new StringBuffer();
    /**
     * JSON text of a nested array value, rebuilt from parser events while inRecord is set.
     */
    public StringBuffer recordBuffer = new StringBuffer();

    Vector schemaNames = new Vector();
    Vector schemaTypes = new Vector();

    /**
     * Count of "[" still open inside the current nested value. Reaching 0 ends that value.
     */
    int bracketDepth = 0;
    boolean inRecord = false;
    /**
     * Set when the first text after a start element is the literal null, because
     * StringBuffer.append(null) stores the four letters "null".
     */
    boolean textIsNull = false;
    /**
     * The number of open "fields" arrays. Only the top level makes columns: a RECORD's sub-fields
     * are part of its value.
     */
    int fieldsDepth = 0;
    /**
     * Maps each lower-cased column name to its position in schema order. Its size gives the next
     * column index, and rows@next is added last when rows begin.
     */
    HashMap columnIndexMap = new HashMap();
    boolean inValueSection = false;
    /**
     * Depth of open "f" elements. A row is complete when it falls back to 0, and a "[" met while
     * it is above 1 starts a nested value.
     */
    int fieldNestingLevel = 0;
    /**
     * Keeps one "v" from adding more than one scalar cell.
     */
    boolean valueSeen = false;
    /**
     * Used as stacks: the name, type and mode end events push, and addColumn pops the newest of
     * each, pairing the values of one field object.
     */
    ArrayList<String>
    	columnNames = new ArrayList(),
    	columnTypes = new ArrayList(),
    	columnModes = new ArrayList();
    ArrayList<String> fieldTags = new ArrayList();
    /**
     * Set when a nested value closes, so the next "v" end adds recordBuffer as the cell.
     */
    boolean inRecordValue = false;

    protected static String getConnectionId(OperationContext request) throws CacheException {
        String connectionId = null;
        // Gives null unless usehttpkeepalive reads as true.
        if (CacheStrings.toBoolean(request.getAttribute("usehttpkeepalive"), false))
            connectionId = request.getAttribute("connectionid");
        return connectionId;
    }


    /**
     * Pops the newest name, type and mode, so each list needs an entry. An exception here, such as
     * from an empty list or an index past keyColumnNames, is stored in error rather than thrown.
     * With emitColumns set, the column is described through request attributes and pushed as one
     * schema row.
     */
    protected void addColumn(int index) {
        try {
            String columnName = columnNames.get(columnNames.size() - 1);
            columnNames.remove(columnNames.size() - 1);

            String columnType = columnTypes.get(columnTypes.size() - 1);
            columnTypes.remove(columnTypes.size() - 1);
            
            String columnMode = columnModes.get(columnModes.size() - 1);
            columnModes.remove(columnModes.size() - 1);

            if (emitColumns) {
                request.setAttribute("ColumnName", keyColumnNames==null?columnName:keyColumnNames[index]);
                request.setAttribute("TableName", request.getAttribute("Table"));
                request.setAttribute("IsKey", "false");
                // A REPEATED mode maps to string whatever the type; otherwise the type picks the
                // system type. RECORD is also marked aggregate, and an unknown type becomes an
                // error.
                if (columnMode.equalsIgnoreCase("repeated")) {
                        request.setAttribute("SystemDataType", "string");
	        	} else if (columnType.equalsIgnoreCase("String")) {
                    request.setAttribute("SystemDataType", "string");
                } else if (columnType.equalsIgnoreCase("Integer")) {
                    request.setAttribute("SystemDataType", "long");
                } else if (columnType.equalsIgnoreCase("Float")) {
                    request.setAttribute("SystemDataType", "double");
                } else if (columnType.equalsIgnoreCase("Boolean")) {
                    request.setAttribute("SystemDataType", "boolean");
                } else if (columnType.equalsIgnoreCase("Timestamp")) {
                    request.setAttribute("SystemDataType", "datetime");
                } else if (columnType.equalsIgnoreCase("Record")) {
                    request.setAttribute("SystemDataType", "string");
                    request.setAttribute("other:aggregate", "True");
                } else {
                    throw ErrorFactory.create("GoogleBigQueryAdoOps.SysTableColumns", "Invalid data type '{0}' found in Google BigQuery response.", new Object[]{columnType});
                }
                if (columnMode.equalsIgnoreCase("Required")) {
                    request.setAttribute("Required", "true");
                } else {
                    request.setAttribute("Required", "false");
                }
                request.setAttribute("IsReadOnly", "false");
                request.setAttribute("Description", "This is a generated column, no description is available.");
                request.setAttribute("@isschema", "true");
                request.push();
            }

            // Recorded even when emitColumns is false, so the row sink can still place cells by
            // column.
            columnIndexMap.put(keyColumnNames==null?columnName.toLowerCase():keyColumnNames[index].toLowerCase(), index);
        } catch (Exception e) {
            error = new CacheException("BigQueryOpsBigQueryCore", CacheStrings.getMessage(e));
        }
    }

    /**
     * An error stored by a callback wins. Otherwise an empty body rethrows e's message. If
     * /json/error carries both code and message, the result is "code:message", for example
     * "404:Not found"; if either is missing, e's message is used.
     */
    protected void handleError(String json, Exception e) throws CacheException {
        if (error != null) {
            throw error;
        } else if (CacheStrings.isEmpty(json)) {
            throw new CacheException("GoogleBigQueryOps", CacheStrings.getMessage(e));
        } else {
            JsonPathReader parser = new JsonPathReader(request);
            parser.addPath(null, "/json/error", true);
            parser.parse(json);

            ArrayList errors = parser.getResults();

            Settings error = null;
            if (errors.size() > 0) {
                error = (Settings)errors.get(0);
            }

            if (error == null || CacheStrings.isEmpty(error.get("code")) || CacheStrings.isEmpty(error.get("message"))) {
                // If this error was unable to be parsed just throw the original error message.
                throw new CacheException("GoogleBigQueryOps", CacheStrings.getMessage(e));
            } else {
                throw new CacheException("GoogleBigQueryOps", error.get("code") + ":" + error.get("message"));
            }
        }
    }


    //
    // Listener callbacks ...
    //

    @Override
    public void onPrefix(int previousPCount, String targetPrefix) {}

    @Override
    public void onError(String namespacePrefix, int errorId, String message) {}

    @Override
    public void onCData(int cdataLength, String target) {}

    @Override
    public void onNamespaceCount(int namespaceDefinitions) {}

    @Override
    public void onAttributes(int previousPCount, String attributes) {}

    @Override
    public void onParseTarget(String parseType, String target) {}

    @Override
    public void onPathMatch(String xpath, boolean[] flags) {}

    @Override
    public void onChunk(byte[] chunk, String encoding, String tag, String segmentName, boolean[] flags) {}

    @Override
    public void onPathEnd(String xpath) {}

    @Override
    public void onNamespace(String targetPrefix, String namespaceName, String prefix, String uri, String localTypeName, boolean debug) {}

    @Override
    public void onLevel(int previousPCount) {}

    @Override
    public void onTagAttributes(String tag, int pgraph, String attributes) {}

    @Override
    public void onSegment(int segmentNumber, long totalLength, int segmentLength, byte[] chunk) {
        // Only segment 1 is decoded, and other segment numbers are dropped. fieldParser must
        // already exist, so initParser has to run before the first segment arrives.
        if (segmentNumber == 1) {
            try {
                decoder.append(chunk);
                fieldParser.feed(decoder.readText());
            } catch (CacheException e) {
                error = e;
            }
        }
    }

    private JsonEventParser fieldParser;
    /**
     * response is cast to ParserEventListener and receives both kinds of parser events. The parser
     * only emits events, without validating or building a DOM.
     */
    public void initParser(Object response) throws CacheException {
    	keyColumnNames = CacheStrings.split(request.getAttribute("ColumnKeyIndex"),",");
        fieldParser = new JsonEventParser((ParserEventListener)response, (ParserEventListener)response);
        fieldParser.setValidate(false);
        fieldParser.setBuildDom(false);
        fieldParser.setEventsOnly(true);
    }

    /**
     * Expects a non-empty token. The bare literal null becomes Java null, and a quoted string
     * loses its quotes and its JSON escapes.
     */
    public String unquote(String source) {
        if (source.equals("null")){
            return null;
        } else if (source.charAt(0)=='"' && source.charAt(source.length() - 1)=='"') {
            return JsonEventParser.valueOf(source);
        } else {
            return source;
        }
    }

    @Override
    public void onText(String value) {
        // Inside a nested value the raw token, quotes included, goes to recordBuffer. Elsewhere
        // the unquoted text accumulates in textBuffer, which every start element clears.
        if (inRecord) {
            recordBuffer.append(value);
        } else {
            String unquotedValue;
            unquotedValue = unquote(value);
            if (unquotedValue == null && textBuffer.length() == 0)
                textIsNull = true;
            textBuffer.append(unquotedValue);
        }
    }

    @Override
    public void onStartElement(String value) {
        // Inside a nested value the events are written back as JSON text: brackets as they are,
        // and any other name as "name": .
        if (inRecord) {
            if (value.equals("["))
                bracketDepth += 1;
            if (value.equals("[") || value.equals("{"))
                recordBuffer.append(value);
            else
                recordBuffer.append("\"" + value + "\": ");
        }
        else
            if (value.equals("fields")) {
                fieldsDepth++;
            } else if (value.equals("rows")) {
                // When rows begin, the schema is complete. rows@next takes the next index after
                // the columns, matching the page token appended as each row's last cell.
                request.getRowSink().setActive(true);
                try {
                    columnIndexMap.put("rows@next", columnIndexMap.size());
                    request.getRowSink().setColumnIndexes(columnIndexMap);
                } catch (CacheException e) {
                    error = e;
                }
            } else if (value.equals("f")) {
                fieldNestingLevel++;
            } else if (value.equals("v")) {
                valueSeen = false;
                inValueSection = true;
            } else if ((inValueSection || fieldNestingLevel > 1) && value.equals("[")) {
                inRecord = true;
                bracketDepth += 1;
            } else
                inValueSection = false;


        // Runs for every start element, in or out of a record, so textBuffer holds only the text
        // since the latest start.
        textBuffer.setLength(0);
        textIsNull = false;
    }

    @Override
    public void onEndElement(String checkText) {
        // Decremented before the checks below, so when a nested fields array closes, the depth
        // returns to 1 at once.
        if (checkText.equals("fields"))
            fieldsDepth--;
        if (inRecord) {
            if (checkText.equals("]"))
                bracketDepth -= 1;
            // The outermost closing "]" is not copied, like its opening; the "v" end wraps the
            // text in brackets again.
            if (bracketDepth == 0) {
                inRecord = false;
                inRecordValue = true;
            } else { 
                if (checkText.equals("]") || checkText.equals("}"))
                    recordBuffer.append(checkText);
            }
        } else if (fieldsDepth > 0) {
            // Names, types and modes inside a RECORD's sub-fields are skipped, so only top-level
            // fields become columns.
            if (fieldsDepth > 1)
                return;
            if (checkText.equals("name")) {
                String colName = textBuffer.toString();
                columnNames.add(colName);
            } else if (checkText.equals("type")) {
            	columnTypes.add(textBuffer.toString());
            } else if (checkText.equals("mode")) {
            	columnModes.add(textBuffer.toString());
            } else if (checkText.equals("}")) {
                // A "}" at depth 1 closes one field object and emits its column at the next index.
                int nextIndex = columnIndexMap.size();
                	addColumn(nextIndex);
		   }
       } else {
            if (checkText.equals("")) {
                return;
            }

            if (checkText.equals("v")) {
                if (inRecordValue) {
                    if (recordBuffer.length() > 0) {
                        // Separate adjacent records with commas.
                        int nextIndex = recordBuffer.indexOf("}{");
                        // Example: {"a": 1}{"a": 2} becomes {"a": 1},{"a": 2}, which is then added
                        // as [ {"a": 1},{"a": 2} ].
                        while (nextIndex > 0){
                            recordBuffer.replace(nextIndex, nextIndex+1, "},");
                            nextIndex = recordBuffer.indexOf("}{");
                        }
                        rows.add("[ " + recordBuffer.toString() + " ]");
                    } else {
                        // An empty nested value becomes a null cell.
                        rows.add(null);
                    }
                    recordBuffer.setLength(0);
                    inRecordValue = false;
                } else if ( !valueSeen ) {
                    // A null literal yields a Java null cell rather than the text "null".
                    String value = this.textIsNull ? null : this.textBuffer.toString(); 
                    rows.add(value);		
                }
                valueSeen = true;
            } else {
            	if (checkText.equals("f")) {                    
            		fieldNestingLevel--;
            		// When the outermost "f" closes, the row is complete: the page token is
            		// appended, the Vector goes to the row sink and is pushed, and a new Vector
            		// starts.
            		if (fieldNestingLevel == 0) {
            			rows.add(nextPageToken);
            		        try {
            			        request.getRowSink().addRow(rows);
                                request.push();
            		        } catch (CacheException e) {
            		            error = e;
            		        }
            			rows = new Vector();
	                } 
                } else if (checkText.equals("pageToken")) {
                	// Example: jobId "job_1" and token "tok" give "job_1|tok", and with no jobId
                	// yet the result is "|tok". Rows already emitted keep the earlier token.
                	this.nextPageToken = CacheStrings.ifNull(this.jobId,"") + "|" + this.textBuffer.toString();
                } else if (checkText.equals("jobId")) {
                	this.jobId = this.textBuffer.toString();
                } else if (checkText.equals("jobComplete") && this.textBuffer.toString().equals("false")) {
               		// Stored like other callback errors, so handleError throws it.
               		this.error = ErrorFactory.create("GoogleBigQueryCore", "Query did not complete synchronously because it took too long to execute, please set Destination Table and rerun the query.", new Object[0]);
                }
            }
        }
    }

    @Override
    public void onSkippedText(String depth) {}

}
