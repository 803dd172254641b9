package SelteVia;

import java.util.Enumeration;

/**
 * Writes query results as an OData JSON feed (a "value" array), or as one entry object when
 * asEntry is set: the JSON form of ODataFeedWriter, with the same columns, keys and $select.
 */
public class ODataJsonFeedWriter extends ODataFeedWriter {
  private int entries = 0;
  private String entry = null;

  @Override
  protected boolean isJsonFormat() {
    return true;
  }

  @Override
  protected void writeFeedHeader(RenderContext context, ItemSlot row) {
    buffer.append("{\"@odata.context\":\"").append(JsonText.escape(baseUrl + "$metadata#" + entityName)).append("\",\"value\":[");
  }

  @Override
  protected void writeEntry(RenderContext context, ItemSlot row) throws SqlException {
    rowCount++;
    if (asEntry && entry != null) {
      serverError = true;
      throw new SqlException("rsb:dataservices", "Multiple entries found for key-based query.");
    }
    String json = buildEntryJson(row);
    if (asEntry)
      entry = json;
    else
      buffer.append(entries++ > 0 ? "," : "").append(json);
  }

  @Override
  protected void writeFeedFooter(RenderContext context) throws SqlException {
    if (!asEntry)
      buffer.append("]}");
    else if (entry != null)
      buffer.append(entry);
    flushBuffer(context);
  }

  private String buildEntryJson(ItemSlot row) throws SqlException {
    buildKeyPredicate(row);
    StringBuffer feed = buffer;
    buffer = new StringBuffer("{");
    if (asEntry)
      buffer.append("\"@odata.context\":\"").append(JsonText.escape(baseUrl + "$metadata#" + entityName + "/$entity")).append("\",");
    buffer.append("\"@odata.id\":\"").append(JsonText.escape(baseUrl + entityName + keyPredicate)).append("\"");
    Enumeration keys = selectAll ? row.listAttributes(null).elements() : columnMap.keys();
    while (keys.hasMoreElements()) {
      String d = (String)keys.nextElement();
      if (selectColumns.size() > 0 && !selectColumns.containsKey("*") && !selectColumns.containsKey(d))
        continue;
      appendSeparator();
      writeTypedProperty(selectAll ? d : getColumnName(d), getColumnType(d), row.get(d));
    }
    String json = buffer.append("}").toString();
    buffer = feed;
    return json;
  }
}
