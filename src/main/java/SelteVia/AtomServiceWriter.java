/*
 * Builds an AtomPub service document in the inherited buffer. Whichever body method runs first
 * calls initBaseUrl, which sets `written`, works out the base URL, writes the XML header and
 * workspace title, and flushes. Each call to writeBodyWithParams adds a collection element for an
 * entity set, or a metadata:singleton element when the version is at least 4.0, and then flushes.
 * writeBody closes the workspace and service, so it must come after all items. contentType chooses
 * the media type from odata:format or the Accept header.
 */
package SelteVia;

/**
 * Writes an AtomPub service document listing the available collections.
 */
public class AtomServiceWriter extends ODataResponseWriter
{
	/**
	 * Emitted as the xml:base attribute, so relative hrefs in the document resolve against it; it
	 * stays empty until initBaseUrl runs.
	 */
	protected String baseUrl = "";

	@Override
	public void writeBody(RenderContext vm) throws SqlException
	{
		// The `written` flag makes sure the header is written only once, whichever body method is
		// called first.
		if (!written)
		{
			initBaseUrl(vm);
		}
		writeFooter();
		flushBuffer(vm);
	}

	@Override
	public void writeBodyWithParams(RenderContext vm, ItemSlot stb) throws SqlException
	{
		if (!written)
		{
			initBaseUrl(vm);
		}
		// Kind and name must both be non-empty, and kind is compared in lower case. Items of any
		// other kind add nothing, but the buffer is still flushed.
		if (stb != null && !StringUtil2.isNullOrEmpty(stb.getValue("odata:kind")) && !StringUtil2.isNullOrEmpty(stb.getValue("odata:name")) && stb.getValue("odata:kind").toLowerCase().equals("entityset"))
		{
			// write the collection entry
			writeCollection(stb.getValue("odata:name"));
		}
		else if (stb != null && !StringUtil2.isNullOrEmpty(stb.getValue("odata:kind")) && !StringUtil2.isNullOrEmpty(stb.getValue("odata:name")) && stb.getValue("odata:kind").toLowerCase().equals("singleton") && version >= 4.0)
		{
			// write the singleton entry
			writeResource("metadata:singleton", stb.getValue("odata:name"));
		}
		flushBuffer(vm);
	}

	// Write the workspace header
	protected void writeHeader(String title)
	{
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
		buffer.append("<service xml:base=\"");
		// A null title falls back to "Default" for atom:title; the base URL is escaped before it
		// goes into the attribute.
		if (title == null)
		{
			title = "Default";
		}
		buffer.append(RsbUtils.escapeXml(this.baseUrl));
		buffer.append("\" ");
		buffer.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
		buffer.append("xmlns:app=\"http://www.w3.org/2007/app\" ");
		// OData 4 output declares the metadata namespace and context, which the metadata:singleton
		// elements written by writeBodyWithParams depend on.
		if (version >= 4.0)
		{
			buffer.append("xmlns:metadata=\"").append("http://docs.oasis-open.org/odata/ns/metadata").append("\" ");
			buffer.append("metadata:context=\"$metadata\" ");

		}

		buffer.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");
		buffer.append(INDENT + "<workspace>\r\n");
		buffer.append(INDENT2 + "<atom:title>" + RsbUtils.escapeXml(title) + "</atom:title>\r\n");
	}

	protected void writeCollection(String name)
	{
		writeResource("collection", name);
	}

	/**
	 * The escaped name is used both as the href, relative to xml:base, and as the atom:title.
	 */
	protected void writeResource(String tag, String name)
	{
		buffer.append(INDENT2 + "<" + tag + " href=\"");
		buffer.append(RsbUtils.escapeXml(name));
		buffer.append("\">\r\n");
		buffer.append(INDENT3 + "<atom:title>");

		buffer.append(RsbUtils.escapeXml(name));
		buffer.append("</atom:title>\r\n");
		buffer.append(INDENT2 + "</" + tag + ">\r\n");
	}

	// Write the workspace footer
	protected void writeFooter()
	{
		buffer.append(INDENT + "</workspace>\r\n</service>\r\n");
	}

	protected void initBaseUrl(RenderContext vm) throws SqlException
	{
		written = true;
		ItemSlot stb = vm.getDefaultItem();
		// rss:link is the starting base; it is replaced when the item carries odata:link.
		baseUrl = stb.getValue("rss:link");

		if (stb != null && stb.getValue("odata:link") != null)
		{
			// use the OData link up to the script name as the base URL
			baseUrl = stb.getValue("odata:link");

			if (baseUrl == null)
			{
				baseUrl = "";
			}
			// The base is cut just after ".rsc" and given a trailing slash, e.g.
			// "/x/api.rsc/Orders" becomes "/x/api.rsc/".
			int idx = baseUrl.indexOf(".rsc");
			if (idx > -1)
			{
				baseUrl = baseUrl.substring(0, idx + 4) + "/";
			}

			// When the request path has an @ segment, its value is appended, e.g. segment "@abc"
			// turns "/x/api.rsc/" into "/x/api.rsc/@abc/", so collection hrefs keep it.
			String atSegment = RestrictKeyWord.parseAtSegment(Environment.current());
			if (!StringUtil2.isNullOrEmpty(atSegment))
			{
				baseUrl = baseUrl + "@" + atSegment + "/";
			}
		}

		// The header has to follow the base URL computation, because it writes baseUrl into
		// xml:base.
		writeHeader(title);
		flushBuffer(vm);
	}

	@Override
	protected String contentType(RenderContext vm) throws SqlException
	{
		// odata:format takes precedence: "xml" or "application/atom+xml" in any case gives
		// application/xml. With no format, the Accept header is searched for either substring.
		// Everything else gives application/atomsvc+xml.
		String f = vm.getDefaultItem().getValue("odata:format");
		if (RsbUtils.isEmpty(f))
		{
			String accept = vm.getItem("_httpheaders").getValue("Accept");
			if (!RsbUtils.isEmpty(accept))
			{
				if (accept.indexOf("application/xml") > -1 || accept.indexOf("application/atom+xml") > -1)
				{
					return "application/xml;charset=utf-8";
				}
				else
				{
					return "application/atomsvc+xml;charset=utf-8";
				}
			}
			else
			{
				return "application/atomsvc+xml;charset=utf-8";
			}
		}
		else if (f.equalsIgnoreCase("xml") || f.equalsIgnoreCase("application/atom+xml"))
		{
			return "application/xml;charset=utf-8";
		}
		return "application/atomsvc+xml;charset=utf-8";
	}
}
