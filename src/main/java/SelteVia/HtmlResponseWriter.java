/*
 * Renders query rows as an HTML page and streams it to the response as it is built. Whichever of
 * writeRow, writeFooter or writeError runs first writes the document head, once. The first row
 * fixes the column list and writes the table header, and later rows are read by that saved list.
 * Each call appends markup to a shared buffer, and flushOutput writes it out and starts a fresh
 * buffer, so markup leaves in call order.
 */
package SelteVia;

import java.util.Vector;

public class HtmlResponseWriter implements RequestHandler {
	public static final String CONTENT_TYPE	= "text/html";
	private boolean tableOpen = false;
	private int columnCount = 0;
	/**
	 * Set by checkNonRss; when true, columns whose name carries the rss prefix are left out.
	 */
	private boolean nonRss = false;
	private boolean headerWritten = false;
	/**
	 * Saved on the first row; later rows use only these names, in this order.
	 */
	private Vector columns = null;
	private StringBuffer buffer = new StringBuffer();
	private int rowCount = 0;
	private String headerRow = "";
	private String dataRow = "";
	
	
	public HtmlResponseWriter(){
	}
	
	/**
	*Picks the columns on the first row and fills the header and data rows
	*/
	private void collectColumns(ItemSlot rowSlot ){
		
		int i;
		
		if (columns == null) {
			columns = new Vector();
			
			Vector v = rowSlot.listNames( (String)null , false );
			if ( v.size() > 0 )	{
				
			}
			for ( i = 0 ; i < v.size(); i++ ) {
				String name = (String)v.elementAt( i );
				AttributeDescriptor colInfo = RsbUtils.parseObjectName(name);
				// A name that parseObjectName cannot parse is skipped, and an rss-prefixed one is
				// skipped only when nonRss is set.
				if ( colInfo != null && ( colInfo.prefix == null || !colInfo.prefix.equals("rss") || !nonRss ) ) {
					columns.add( name );
					headerRow += "<th>" + colInfo.name + "</th>";
					Vector ret = rowSlot.getValues( name , true );
					dataRow += "<td>" + formatValues(ret) + "</td>";

					columnCount ++;
				}
			}
		} else {
			// A null value list from getValues still yields an empty cell, so every row keeps the
			// header's column count.
			for ( i = 0 ; i < columns.size(); i++ ) {
				String name = (String)columns.elementAt( i );
				Vector ret = rowSlot.getValues( name , true );
				dataRow += "<td>" + formatValues(ret) + "</td>";
			}
		}
		
	}
	private void writeHeader(RenderContext ctxt){
		
			
		buffer.append("<html>\n");
		buffer.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />"); 
		boolean useDefaultCss = true;
		if ( ctxt != null) {
			ItemSlot profile = ctxt.getSlot("_profile");
			if ( profile != null ) {
				try{
					// A non-null escaped htmlcsssheet value from the profile replaces the inline
					// style; if the lookup throws, the error is ignored and the default style is
					// kept.
					String sheetName = RsbUtils.escapeXml ( profile.getValue("htmlcsssheet") ); 
					if ( sheetName != null ) {
						useDefaultCss = false;
						buffer.append("<link href=\"" + sheetName + "\" rel=\"stylesheet\" type=\"text/css\"></link>" );
					}
				} catch (Exception ex ) {

				}
			}
		}
		if ( useDefaultCss ) {
			buffer.append( "<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n" );
		}
		buffer.append("</head>\n");
		buffer.append("<body>\n");
	}	
	
	
	@Override
	public void writeRow(RenderContext ctxt, ItemSlot rowSlot) throws SqlException{
		
		columnCount = 0;
		rowCount ++;
		headerRow = "<tr>";
		dataRow = "<tr>";
		
		if ( !headerWritten ) {
			writeHeader( ctxt );
			headerWritten = true;
		}		
		collectColumns(rowSlot);
		headerRow += "</tr>\n";  		
		dataRow += "</tr>\n";
		// Only the first row opens the table; if writeError opened one earlier, that table is
		// closed first so the header starts a new one.
		if ( rowCount == 1 ) {
			if ( tableOpen ) {
				buffer.append("</table>");
			}
			buffer.append("<table>");
			buffer.append( headerRow );
			tableOpen = true;
		}
		buffer.append( dataRow );
		flushOutput(ctxt);
	}
	
	/**
	*Closes the document and writes it to the response stream
	*/
	@Override
	public void writeFooter(RenderContext ctxt) throws SqlException{
		if ( !headerWritten ) {
			writeHeader( ctxt );
			headerWritten = true;
		}
		if ( tableOpen ) {
			buffer.append("</table>");
		}
		tableOpen = false;
		buffer.append("</body>\n");
		buffer.append("</html>\n");
		
		flushOutput(ctxt);		
	}

	private void flushOutput(RenderContext ctxt) throws SqlException {
		
		try {
			// Base64Encoder.toBytes turns the buffer into bytes; a null output stream skips the
			// write, but the buffer is replaced either way.
			byte[] bytes = Base64Encoder.toBytes(buffer.toString());
			if ( ctxt.output != null ) {
				ctxt.output.write(bytes);
				ctxt.output.flush();
			}
			buffer = new StringBuffer();
		} catch (Exception eio) {
			throw new SqlException("rsb:html_repsonse" , "Unable to write HTML to the response." 
				+ "The write failed because of the following error." + ErrorFormatter.format(eio) );
		}
	}	
		
	/**
	*Joins the values into the text of one cell
	*/
	private String formatValues(Vector items){
		
		int i;		
		String result = "";
		char columnSeperator = ',';
		String value;
		
		if ( items != null ) {
			// One value is XML-escaped alone; several are joined with commas, each run through
			// escapeChars with the comma and '/' as arguments. A null or empty list gives an empty
			// cell.
			if (items.size() == 1 ) {
				result =  RsbUtils.escapeXml((String)items.elementAt(0));
			} else {
				for ( i = 0 ; i < items.size(); i++ ) {
					if ( i != 0 ) {
						result += columnSeperator;
					}
					value = (String)items.elementAt(i);
					char[] args = new char[1];
					args[0] = columnSeperator;
					result += RsbUtils.escapeChars(value , args , '/');
				}
			}
		}
		return result;
	}
	
	@Override
	public void writeError(RenderContext ctxt, SqlException ex)	throws SqlException {
		// Concatenation with an empty string turns a null message into the text null instead of
		// throwing.
		String errorDescription = "" + ex.getMessage();
		if ( !headerWritten ){
			writeHeader( ctxt );
			headerWritten = true;
		}
		// A table already open gets the error rows appended after its data rows.
		if ( !tableOpen ) {
			buffer.append("<table>\n");
			tableOpen = true;
		}
		buffer.append("<tr><td>Error Code</td><td>Error Description</td></tr>\n");
		buffer.append( "<tr><td>"+ RsbUtils.escapeXml( ex.getErrorCode() ) +"</td>" );
		buffer.append( "<td>" + RsbUtils.escapeXml(errorDescription) + "</td></tr>" );
		flushOutput(ctxt);
	}	
	
	@Override
	public void checkNonRss(RenderContext ctxt) throws SqlException {
		// Only the ex_non_rss option turns nonRss on; nothing here turns it back off.
		if ( RsbUtils.isSameText( "ex_non_rss" , ctxt.options)) {
			nonRss = true;
		}
	}
}
