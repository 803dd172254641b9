/*
 * Renders query results as an OData Atom XML feed, or as a single entry when the session asks for
 * entry format or an error has occurred. readContext must run first: it loads the request
 * parameters, the HTTP method, the current operation's column names, types and keys, the $select
 * list and the base URL. writeBodyWithParams is called once per row. The first call writes the
 * feed header, and each row then becomes an entry that is buffered and flushed after more than 150
 * entries; in entry mode only one row is kept, and a second row fails. writeBody closes the output
 * with the next-page link and footer, and status headers are set once, on the first flush or on
 * error.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ODataFeedWriter extends ODataResponseWriter {
	/**
	 * Entry mode allows one row; this is set once that row has been built.
	 */
	private boolean singleEntryWritten = false;
	protected ItemSlot requestParams = null;
	/**
	 * Holds the single entry's XML until writeFeedFooter emits it.
	 */
	private String singleEntryXml = "";
	protected String baseUrl = "";
	protected String entityName = "";
	protected boolean asEntry = false;

	private static final String LINK_KEY = "odata:link";
	private String httpMethod = null;
	/**
	 * Maps each $select column name in lower case to its original spelling; empty means every
	 * column is written.
	 */
	protected Hashtable selectColumns = new Hashtable();
	/**
	 * Reused for every entry and cleared at the start of buildEntryXml.
	 */
	private StringBuffer entryBuffer = new StringBuffer();
	/**
	 * Namespace declarations for the root entry element in entry mode, built once in readContext.
	 */
	private StringBuffer entryNamespaces = new StringBuffer();
	/**
	 * Key part of the current entry's URL, such as (5) or ('a'). It is rebuilt for each row and
	 * also used for the Location header.
	 */
	protected StringBuffer keyPredicate = new StringBuffer();
	/**
	 * Raw key values of the current row joined by commas, used as the entry title.
	 */
	String keyValueList = "";
	/**
	 * Maps each output column name in lower case to a ColumnInfo holding its original name and
	 * declared type.
	 */
	protected Hashtable columnMap = new Hashtable();
	/**
	 * Key column names, with any prefix up to ':' removed at the end of readContext.
	 */
	private Vector<String> keyColumns = new Vector<String>();
	/**
	 * Entries appended since the last flush.
	 */
	protected int entryCount = 0;
	/**
	 * Rows written so far, used as the key value when a row has none.
	 */
	protected int rowCount = 0;
	/**
	 * Ensures the status and Location headers are set only once.
	 */
	private boolean headersWritten = false;
	/**
	 * True when the operation projects '*', so entries list every attribute of the row rather than
	 * the mapped columns.
	 */
	protected boolean selectAll = false;

	@Override
	public void writeBody(RenderContext context) throws SqlException {
		// The feed header is written here only if no row has already written it. In entry mode no
		// header is written, and the footer emits just the stored entry.
		if (!written && !asEntry) {
			writeFeedBody(context, null);
		}
		writeFeedFooter(context);
	}

	@Override
	public void readContext(RenderContext context) throws SqlException {
		super.readContext(context);
		// A FormatAsEntry trace in the session switches output to a single entry.
		if (TextUtil.containsTrace("FormatAsEntry",
				context.session)) {
			asEntry = true;
		}
		if (requestParams == null)
			requestParams = context.getParams();
		httpMethod = requestParams.get("data:httpmethod");
		ScriptElement command;
		// The operation comes from the top command on the session's stack, or else from the
		// operation named by the _opname parameter.
		if (context.session.commands.size() > 0) {
			command = (ScriptElement) context.session.commands.peek();
			if (command != null)
				currentOperation = command.getInfo();
		} else {
			String station = requestParams.find("_opname", false);
			if (station != null) {
				currentOperation = (EntityType) context.session.operations
						.get(station);
			}
		}
		if (requestParams != null
				&& requestParams.get("odata:title") != null) {
			entityName = requestParams.get("odata:title");
			baseUrl = requestParams.get(LINK_KEY);
			if (baseUrl == null)
				baseUrl = "";
			// The link is cut just after ".rsc" and given a trailing slash, e.g. ".../api.rsc/x?y"
			// becomes ".../api.rsc/". A non-blank encoded resource path is then appended as
			// "@path/".
			int ix = baseUrl.indexOf(".rsc");
			if (ix > -1) {
				baseUrl = baseUrl.substring(0, ix + 4) + "/";
			}
			String path = UrlPaths.encode(Environment.getResourcePath());
			if (!StringUtil2.isBlank(path))
				baseUrl = baseUrl + "@" + path + "/";
		}
		// Entry output puts its namespaces on the entry itself, because there is no enclosing feed
		// element.
		if (asEntry && entryNamespaces != null) {
			entryNamespaces.append(" xmlns:d=\"").append(dataNamespace())
					.append("\"");
			entryNamespaces.append(" xmlns=\"").append("http://www.w3.org/2005/Atom").append("\"");
			entryNamespaces.append(" xmlns:m=\"").append(metadataNamespace())
					.append("\"");
			entryNamespaces.append(" xmlns:info=\"").append("http://www.vendor.example/ns?Ops/v2/")
					.append("\"");
			entryNamespaces.append(" xml:base=\"").append(TextUtil.escapeXml(baseUrl)).append("\"");
		}
		String selectClause = requestParams.find("odata:select",
				true);
		if (!TextUtil.isEmpty(selectClause)) {
			String[] cols = StringUtil2.split(selectClause, true);
			for (int i = 0; i < cols.length; i++) {
				selectColumns.put(cols[i].toLowerCase(), cols[i]);
			}
		}
		if (currentOperation != null) {
			// A single '*' projection selects all row attributes. Otherwise each column is
			// registered under its alias, or under its name when the alias is blank, with dataType
			// as its type, and key columns are collected.
			if (currentOperation.projection != null
					&& currentOperation.projection
							.size() == 1
					&& ((ProjectItem) currentOperation.projection.get(0)).name
							.equals("*"))
				selectAll = true;
			else {
				for (int i = 0; i < currentOperation.columns
						.size(); i++) {
					ProjectItem item = (ProjectItem) currentOperation.columns.get(i);
					String origName = item.alias;
					if (StringUtil2.isBlank(origName))
						origName = item.name;
					String newName = item.dataType;
					columnMap.put(origName.toLowerCase(), new ColumnInfo(
							origName, newName));
					if (item.isKey) {
						keyColumns.add(origName);
					}
				}
			}
		} else if (requestParams.count("odata:key") > 0) {
			int keyCount = requestParams.count("odata:key");
			for (int i = 0; i < keyCount; i++) {
				keyColumns.add(requestParams.getAt("odata:key", i));
			}
		}
		// Strips any prefix up to the first ':', so "x:Id" becomes "Id".
		for (int i = 0; i < keyColumns.size(); i++) {
			String key = (String) keyColumns.get(i);
			if (key != null && key.indexOf(':') > -1)
				keyColumns.setElementAt(
						key.substring(key.indexOf(':') + 1), i);
		}
	}

	@Override
	public void writeBodyWithParams(RenderContext context,
			ItemSlot responseElement) throws SqlException {
		if (!written && !asEntry) {
			writeFeedBody(context, responseElement);
		}
		boolean writeIt = true;
		// A top of "0", or a row carrying odata:return_count, still triggers the feed header but
		// writes no entry.
		String topString = context.getParams().get(
				"odata:top");
		if (!StringUtil2.isBlank(topString)
				&& topString.equals("0"))
			writeIt = false;
		if (!StringUtil2.isBlank(responseElement
				.get("odata:return_count")))
			writeIt = false;
		if (writeIt) {
			writeEntry(context, responseElement);
		}
	}

	protected void buildKeyPredicate(ItemSlot itemSlot)
			throws SqlException {
		// Builds (5) for one numeric key, ('abc') for one string key and (Id='a',Code='b') for
		// several string keys; non-string keys never get a "name=" prefix. A missing key value
		// falls back to rowCount, and with no key columns the predicate is just (rowCount).
		keyPredicate.setLength(0);
		keyPredicate.append("(");
		keyValueList = "";
		int keyColCount = 0;
		for (int i = 0; i < keyColumns.size(); i++) {
			if (keyColumns.get(i) != null)
				keyColCount++;
		}
		if (keyColCount > 0) {
			for (int i = 0; i < keyColumns.size(); i++) {
				String col = keyColumns.get(i);
				if (col != null) {
					String val = itemSlot.get(col);
					if (val == null)
						val = "" + rowCount;
					if (!TextUtil.isEmpty(keyValueList)) {
						keyValueList = keyValueList + ",";
						keyPredicate.append(",");
					}
					keyValueList = keyValueList + val;
					// The type is looked up by the lower-cased name, matching how columnMap is
					// keyed, and an unknown column counts as a string.
					String type = getColumnType(col.toLowerCase());
					if (TextUtil.isEmpty(type)
							|| type.toLowerCase().equals("string")) {
						if (keyColCount > 1)
							keyPredicate.append(col).append("=");
						keyPredicate.append("'"
								+ TextUtil.escapeXml(val)
								+ "'");
					} else
						keyPredicate.append(val);
				}
			}
		} else {
			keyValueList = "" + rowCount;
			keyPredicate.append(keyValueList);
		}
		keyPredicate.append(")");
	}

	/**
	 * Maps the declared column type, ignoring case, to the EDM constant for the active protocol
	 * version; for example "Integer" gives the Int32 type. Both date and datetime map to the
	 * date-time type, which from 4.0 on is the offset form. Unknown or unmapped types fall back to
	 * string.
	 */
	protected String getEdmType(String fieldName) {
		String type = getColumnType(fieldName);
		if (type != null && !type.toLowerCase().equals("string")) {
			String tstr = type.toLowerCase();
			if (tstr.equals("datetime") || tstr.equals("date")) {
				return version < 4.0 ? EDM_DATETIME
						: TYPE_DATETIME_OFFSET;
			} else if (tstr.equals("int") || tstr.equals("integer") ) {
				return version < 4.0 ? EDM_INT32 : TYPE_INT32;
			} else if (tstr.equals("bool") || tstr.equals("boolean")) {
				return version < 4.0 ? EDM_BOOLEAN : TYPE_BOOLEAN;
			} else if (tstr.equals("double")) {
				return version < 4.0 ? EDM_DOUBLE : TYPE_DOUBLE;
			} else if (tstr.equals("decimal")) {
				return version < 4.0 ? EDM_DECIMAL : TYPE_DECIMAL;
			}
		}
		return version < 4.0 ? EDM_STRING : TYPE_STRING;
	}

	@Override
	protected void flushBuffer(RenderContext context) throws SqlException {
		// The status and Location headers must be set before the first output goes out, so they
		// are written once, on the first flush.
		if (!headersWritten) {
			writeHeaders(context);
			headersWritten = true;
		}
		super.flushBuffer(context);
	}

	protected void writeHeaders(RenderContext context) throws SqlException {
		setResponseStatus(context, false);
	}

	protected void setResponseStatus(RenderContext context, boolean isError)
			throws SqlException {
		// An error gives 400. A POST gives 201 and, when a key predicate exists, a Location of
		// baseUrl + entity + predicate. A DELETE gives 204, and other methods leave the status
		// alone. The 201 and 204 are set only when the context has an _httpheaders slot.
		if (isError) {
			context.getSlot("_response").set("statuscode",
					"400");
		} else if (httpMethod != null && httpMethod.equalsIgnoreCase("post")) {
			if (context.getSlot("_httpheaders") != null) {
				if (keyPredicate != null && keyPredicate.length() > 0)
					context.getSlot("_httpheaders").set(
							"Location",
							baseUrl + entityName + keyPredicate);
				context.getSlot("_response").set("statuscode",
						"201");
			}
		} else if (httpMethod != null
				&& httpMethod.equalsIgnoreCase("delete")) {
			if (context.getSlot("_httpheaders") != null)
				context.getSlot("_response").set("statuscode",
						"204");
		}
	}

	@Override
	protected void writeErrorBody(RenderContext context, SqlException se) {
		try {
			// The status becomes 400 only if headers have not gone out yet, and any failure while
			// setting it is swallowed so the error body is still written.
			if (!headersWritten) {
				setResponseStatus(context, true);
				headersWritten = true;
			}
		} catch (Exception e) {
			// ignore - just write error body
		}
		super.writeErrorBody(context, se);
		// Switching to entry mode afterwards stops writeBody from adding a feed header or footer
		// around the error body.
		asEntry = true;
	}

	protected void writeFeedHeader(RenderContext context, ItemSlot responseElement) throws SqlException {
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
		buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
		buffer.append("xml:base=\"" + TextUtil.escapeXml(baseUrl) + "\" ");
		buffer.append("xmlns:m=\"" + metadataNamespace() + "\" ");
		buffer.append("xmlns:info=\""+"http://www.vendor.example/ns?Ops/v2/"+"\" ");
		buffer.append("xmlns:d=\"").append(dataNamespace()).append("\"");
		buffer.append(">\r\n");
		buffer.append(INDENT + "<title type=\"text\">");
		buffer.append(TextUtil.escapeXml(entityName));
		buffer.append("</title>\r\n");
		buffer.append(INDENT + "<id>" + TextUtil.escapeXml(baseUrl)
				+ TextUtil.escapeXml(entityName) + "/</id>\r\n");
		buffer.append(INDENT + "<updated>");
		// An atom:updated parameter overrides the current timestamp.
		if (requestParams.find("atom:updated",
				true) == null) {
			buffer.append(TextUtil.nowIsoTimestamp());
		} else
			buffer.append(TextUtil.escapeXml(requestParams.find("atom:updated", true)));
		buffer.append("</updated>\r\n");
		if (currentOperation != null)
			buffer.append(currentOperation.toFeedXml());
		buffer.append(INDENT + "<link rel=\"self\" title=\"" + TextUtil.escapeXml(entityName)
				+ "\" href=\"" + TextUtil.escapeXml(entityName) + "\" />\r\n");
		// The total count element is written only when odata:return_count is set.
		String countValue = requestParams.find("odata:return_count",
				true);
		if (!TextUtil.isEmpty(countValue))
			buffer.append(INDENT + "<m:count>" + TextUtil.escapeXml(countValue) + "</m:count>");
	}

	protected void writeEntry(RenderContext context, ItemSlot itemSlot)
			throws SqlException {
		// rowCount rises before the entry is built, so the first row's fallback key is 1.
		rowCount++;
		if (asEntry) {
			// A key-based entry request must match exactly one row; a second row marks a server
			// error and throws.
			if (singleEntryWritten) {
				serverError = true;
				throw new SqlException(
						"rsb:dataservices", "Multiple entries found for key-based query.");
			} else {
				singleEntryXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>";
				singleEntryXml = singleEntryXml
						+ buildEntryXml(context, itemSlot);
				singleEntryWritten = true;
			}
		} else {
			buffer.append(buildEntryXml(context, itemSlot));
			entryCount++;
			// Flushing after more than 150 entries keeps the buffer from holding the whole result,
			// and the count then starts over.
			if (entryCount > 150) {
				flushBuffer(context);
				entryCount = 0;
			}
		}
	}

	protected void writeFeedFooter(RenderContext context) throws SqlException {
		if (!asEntry) {
			// The next link is placed just before the closing feed tag.
			String linkString = getNextLink(context);
			if (linkString != null) {
				buffer.append(
						"<link rel=\"next\" href=\"")
						.append(TextUtil.escapeXml(linkString)).append("\" />\r\n");
			}
			buffer.append("</feed>\r\n");
			flushBuffer(context);
		} else if (singleEntryWritten) {
			buffer.append(singleEntryXml);
			flushBuffer(context);
		}
	}

	/**
	 * A next link is given only when server paging is on and this page is full. For example, page
	 * size 100, skip 200 and count 100 yield $skip=300. Unparsable values count as 0.
	 */
	protected String getNextLink(RenderContext context) throws SqlException {
		String pageSizeStr = context.getParams().find("odata:serverpagingsize",
				true);
		int pageSize = StringUtil2.parseInt(pageSizeStr, 0);
		if (pageSize > 0) {
			String skipStr = context.getParams().find("odata:skip",
					true);
			int skip = StringUtil2.parseInt(skipStr, 0);
			String countStr = context.getParams().find("prov:count",
					true);
			int count = StringUtil2.parseInt(countStr, 0);
			if (count >= pageSize)
				return appendQueryParam("$skip", "" + (skip + count));
		}
		return null;
	}

	protected String getColumnName(String fname) {
		if (!TextUtil.isEmpty(fname) && columnMap.containsKey(fname))
			return ((ColumnInfo) columnMap.get(fname)).name;
		else
			return "";
	}

	protected String getColumnType(String fname) {
		if (!TextUtil.isEmpty(fname) && columnMap.containsKey(fname))
			return ((ColumnInfo) columnMap.get(fname)).type;
		else
			return "";
	}

	private void writeFeedBody(RenderContext context, ItemSlot itemSlot)
			throws SqlException {
		written = true;
		try {
			writeFeedHeader(context, itemSlot);
		} catch (SqlException e) {
			handleError(context, e);
		}
	}

	/**
	 * Rebuilds the feed URL with paramName set to paramValue, cutting any earlier
	 * occurrence of that parameter first.
	 */
	private String appendQueryParam(String paramName, String paramValue) {
		StringBuilder returnString = new StringBuilder();
		String pathVal = baseUrl + entityName;
		// When the name is found past the start, the text from the character before it up to the
		// next '&' is dropped and the remainder kept. The new pair is joined with '&' if a '?'
		// remains, and with '?' otherwise.
		int pos = pathVal.indexOf(paramName);
		if (pos > 0) {
			int pos2 = pathVal.indexOf("&", pos + 1);
			returnString.append(pathVal.substring(0, pos - 1));
			if (pos2 > pos) {
				returnString.append(pathVal.substring(pos2));
			}
		} else
			returnString.append(pathVal);
		if (returnString.toString().indexOf('?') > -1)
			returnString.append("&");
		else
			returnString.append("?");
		returnString.append(paramName).append("=").append(paramValue);
		return returnString.toString();
	}

	private String buildEntryXml(RenderContext context, ItemSlot itemSlot)
			throws SqlException {
		entryBuffer.setLength(0);
		// The key predicate is rebuilt first, because the title, id and edit link all use it.
		buildKeyPredicate(itemSlot);
		if (asEntry) {
			entryBuffer.append("<entry");
			entryBuffer.append(entryNamespaces.toString());
			entryBuffer.append(">\n");
		} else
			entryBuffer.append("<entry>\n");
		entryBuffer.append("<title>").append(TextUtil.escapeXml(keyValueList)).append("</title>");
		entryBuffer.append("<id>").append(
				TextUtil.escapeXml(baseUrl)
						+ TextUtil.escapeXml(entityName)
						+ keyPredicate.toString());
		entryBuffer.append("</id>");
		// The category is written only when a container name is set, with the term
		// container.entity.
		if (container != null && container.length() > 0)
			entryBuffer
					.append("<category term=\"" + container + "." + TextUtil.escapeXml(entityName)
							+ "\" scheme=\"").append(schemeNamespace())
					.append("\" />");		
		boolean hasKeys = false;
		// The edit link appears only when at least one key column has a non-empty value in this
		// row.
		for (int i = 0; i < keyColumns.size() && hasKeys == false; i++)
			hasKeys = !TextUtil.isEmpty(keyColumns.get(i))
					&& !TextUtil.isEmpty(itemSlot.get(keyColumns
							.get(i)));
		if (hasKeys) {
			entryBuffer.append(
					"<link rel=\"edit\" title=\"").append(TextUtil.escapeXml(entityName))
					.append("\" href=\"").append(TextUtil.escapeXml(entityName)).append(
							keyPredicate.toString()).append("\"/>");
		}
		entryBuffer.append("<content type=\"application/xml\">\n").append(
				"\t\t<m:properties>\n");
		Enumeration<?> keys;
		// With '*' the row's own attributes are listed; otherwise the mapped columns are listed,
		// in hash table order.
		if (selectAll)
			keys = itemSlot.listAttributes(null).elements();
		else
			keys = columnMap.keys();

		while (keys.hasMoreElements()) {
			String d = (String) keys.nextElement();
			// A non-empty $select without '*' skips any column not listed in it.
			if (selectColumns.size() > 0
					&& !selectColumns.containsKey("*")
					&& !selectColumns.containsKey(d))
				continue;
			String val = itemSlot.get(d);
			String type = getEdmType(d);
			// Mapped columns are written under their original name rather than the lower-cased
			// key.
			if (!selectAll)
				d = getColumnName(d);
			entryBuffer.append("<d:").append(d);
			if (!TextUtil.isEmpty(type)) {
				// An empty string for a non-string type is treated as null, so an empty number,
				// for example, is written with m:null="true".
				if ("".equals(val)
						&& !type.equals(version < 4.0 ? EDM_STRING
								: TYPE_STRING))
					val = null;
				entryBuffer.append(" m:type=\"").append(type).append("\"");
				if (val == null) {
					entryBuffer.append(" m:null=\"true\"");
				} else if (type.equals(version < 4.0 ? EDM_DATETIME
						: TYPE_DATETIME_OFFSET)) {
					// Date-times are reparsed and written in ISO form with fractional seconds and
					// zone. Booleans are normalised to true or false, and anything unparsable
					// becomes false.
					val = DateTimeValue.parse(val).format(
							"yyyy-MM-dd'T'HH:mm:ss.ffffzzz");
				} else if (type.equals(version < 4.0 ? EDM_BOOLEAN
						: TYPE_BOOLEAN)) {
					val = StringUtil2.parseBoolean(val, false) ? "true" : "false";
				}
			}
			// A null value is written as an empty, self-closed element.
			if (val == null) {
				entryBuffer.append("/>");
			} else {
				entryBuffer.append(">").append(
						TextUtil.escapeXml(val)).append("</d:").append(
						d).append(">");
			}
		}
		entryBuffer.append("\t\t</m:properties>\n");
		entryBuffer.append("</content>\n");
		entryBuffer.append("</entry>");
		return entryBuffer.toString();
	}

	/**
	 * Original column name and declared type for one mapped column.
	 */
	protected class ColumnInfo {
		public String name;
		public String type;

		public ColumnInfo(String inName, String inType) {
			name = inName;
			type = inType;
		}
	}
}
