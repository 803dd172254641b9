/*
 * Writes an OData service document as JSON, with the layout chosen by version. writeHeader opens
 * the document, writeBodyWithParams appends one entry per qualifying set, and writeFooter closes
 * it. count records how many entries were written so that commas separate them.
 */
package SelteVia;

public class ODataJsonServiceWriter extends AtomServiceWriter {

	private int count = 0;

	@Override
	public void writeBodyWithParams(RenderContext ctx, ItemSlot params) throws SqlException {
		// Sets up baseUrl before anything has been written; the header embeds it in the metadata
		// URL.
		if (!written) initBaseUrl(ctx);
		
		// Only entries with a non-empty odata:name are written, and kind FunctionImport is
		// excluded.
		if (params != null && !Utils.isEmpty(params.get("odata:name")) && !StringUtil2.isSameText(params.get("odata:kind"), "FunctionImport")) {
		
			// A comma goes before every entry except the first, e.g. three sets give
			// {..},{..},{..}.
			if (count > 0)
				buffer.append(",");
			
			// Above 3.0 entries also carry kind. The header uses >= 4.0 for @odata.context, so a
			// version of 3.5 writes an odata.metadata header but entries with kind.
			if (version > 3.0) {
				buffer.append("{" 
							   + "\"name\":\"" + JsonUtil.escape(params.get("odata:name")) + "\""
							   + ",\"kind\":\"" + JsonUtil.escape(params.get("odata:kind")) + "\""
							   + ",\"url\":\"" + JsonUtil.escape(params.get("odata:name")) + "\""
							   + "}");
			}
			else if (version > 2.0) {
				buffer.append("{" 
						   + "\"name\":\"" + JsonUtil.escape(params.get("odata:name")) + "\""
						   + ",\"url\":\"" + JsonUtil.escape(params.get("odata:name")) + "\""
						   + "}");
			}
			else {
				// odata 1.0
				buffer.append("\"").append(JsonUtil.escape(params.get("odata:name"))).append("\"");
			}
			
			count++;
		}
		
		// Flushed on every call, including calls that append nothing.
		flushBuffer(ctx);
	}

	@Override
	protected boolean isJsonFormat() {
		return true;
	}
	
	@Override
	protected String contentType(RenderContext ctx) {
		return "application/json;charset=utf-8";
	}
	
	@Override
	protected void writeHeader(String method) {
		if (version >= 4.0) {
			buffer.append("{"
					+ "\"@odata.context\":\"" + baseUrl + "$metadata\","
					+ "\"value\":[");
		}
		else if (version > 2.0) {
			buffer.append("{"
					+ "\"odata.metadata\":\"" + baseUrl + "$metadata\","
					+ "\"value\":[");
		}
		else {
			// Versions 2.0 and below use the verbose d/EntitySets wrapper with CRLF line breaks.
			// Entries are bare name strings, and writeFooter closes three levels.
			buffer.append("{\r\n");
			buffer.append( "\"d\" : {\r\n");
			buffer.append("\"EntitySets\" : [\r\n");
		}
	}

	@Override
	protected void writeFooter() {
		if (version > 2.0) {
			buffer.append("]}");
		}
		else {
			buffer.append("\r\n]");
			buffer.append("\r\n}");
			buffer.append("\r\n}");
		}
	}

}
