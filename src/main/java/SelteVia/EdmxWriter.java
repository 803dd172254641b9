/*
 * Builds an EDMX metadata document step by step across several calls. The first call to either
 * body method emits the version-specific XML prelude once. Each writeBodyWithParams call then
 * writes one EntityType or action definition straight into buffer and queues its EntitySet,
 * Singleton or import declaration in _edmEntity. A final writeBody call emits the EntityContainer
 * from _edmEntity and the closing Schema, DataServices and Edmx tags. It must therefore follow
 * every per-item call, or those declarations never reach the container.
 */
package SelteVia;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Writes the EDMX metadata document of an OData service.
 */
public class EdmxWriter extends ODataResponseWriter
{

	/**
	 * Set by writeHeader so that the prelude is written once per instance, whichever body method
	 * runs first.
	 */
	private boolean _wroteHeader = false;
	public OutputStream output = null;
	private ItemSlot requestInfo = null;
	/**
	 * Collects container children across writeBodyWithParams calls and stays unused until
	 * writeBody places it inside EntityContainer.
	 */
	private String _edmEntity = "";
	
	SqlException gerr;

	@Override
	public void writeBody(RenderContext context) throws SqlException
	{	
		if (!_wroteHeader)
		{
			writeHeader(context);							
		}	
		
		// The container comes last because its children in _edmEntity exist only after all
		// per-item calls, while the type definitions already sit earlier in buffer.
		buffer.append(INDENT3 + "<EntityContainer Name=\"" + container +"\"");
		/* odata 4.0 no longer has m:IsDefaultEntityContainer */
		if (version < 4.0)
			buffer.append(" m:IsDefaultEntityContainer=\"true\"");
		buffer.append(">\r\n");
		buffer.append(_edmEntity);
		buffer.append(INDENT3 + "</EntityContainer>\r\n");
			
		
		buffer.append(INDENT2 + "</Schema>\r\n");
		buffer.append(INDENT + "</edmx:DataServices>\r\n");
		buffer.append("</edmx:Edmx>\r\n");
				
		flushBuffer(context);
	}
	
	@Override
	public void writeBodyWithParams(RenderContext context, ItemSlot params) throws SqlException
	{	
		if (!_wroteHeader)
		{
			writeHeader(context);							
		}						
		
		// Dispatches on odata:type. The value action builds an action, and singleton is honoured
		// only when version exceeds 3.0. Anything else, including a missing type or singleton at
		// version 3.0, becomes an ordinary entity set.
		String type = params.getValue("odata:type");
		if (type != null && type.equals("action"))
		{
			writeAction(context, params);			
		}	
		else if (type != null && type.equals("singleton") && version > 3.0)
		{
			writeEntitySet(context, params, true);
		}
		else 
		{
			writeEntitySet(context, params, false);
		}

	}

	@Override
	protected void writeErrorBody(RenderContext context, SqlException e) 
	{		
		// Writes no body for the failed request and only resets the context held by Environment.
		Environment.getInstance().getContext().reset();							
	}

	/**
	 * header information of an EDM
	 * @param context
	 * @throws SqlException
	 */
	private void writeHeader(RenderContext context) throws SqlException
	{
		// The flag is set before any output, so if the prelude fails and handleError runs, later
		// calls do not attempt the header again.
		_wroteHeader = true;
		try
		{		
				
			if (requestInfo == null) 				
				requestInfo = context.getRequestInfo();
	
			if (context.getObject("_httpheaders") != null)
			{		
				// The Content-Type header is set only when the context carries an _httpheaders
				// object.
				context.getObject("_httpheaders").put("Content-Type", "application/xml;charset=utf-8");
			}
				
			// A null or empty container falls back to SampleDB, which then names the Schema
			// namespace and qualifies every type reference written later.
			if (container == null || container.length() <= 0) 
			{
				container = "SampleDB";
			}
		
			// Version 3.0 exactly gets the 3.0 prelude. Any other version below 4.0, such as 2.0
			// or 3.5, gets the 2.0 prelude with a standalone declaration.
			if (version >= 4.0)
			{
				buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +			
					"<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\">\r\n" +			
					"  <edmx:DataServices>\r\n" +			
					"    <Schema Namespace=\"" + container + "\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">\r\n");			
			
			}
			else if (version == 3.0)
			{
				buffer.append(
					"<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
					"<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n" +
					"  <edmx:DataServices m:DataServiceVersion=\"3.0\" m:MaxDataServiceVersion=\"3.0\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\r\n" +
					"    <Schema Namespace=\"" + container + "\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">\r\n");
			}
			else
			{						
				buffer.append(
						"<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n" +
						"<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\">\r\n" +						 
						"    <edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n" + 
						"        <Schema Namespace=\"" + container + "\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" xmlns=\"http://schemas.microsoft.com/ado/2007/05/edm\">\r\n");
			}
		}
		catch(SqlException e)
		{				
			handleError(context, e);	                
		}		
	}

	/**
	 * Maps a column type name to an Edm type by prefix, after lowercasing and trimming it. For
	 * example, pname Id, ptype " INT", iskey TRUE and nullable true give a Property element of
	 * type Edm.Int32 with Nullable false, because key columns are forced non-nullable.
	 */
	private String propertyXml(String pname, String ptype, String csize, String iskey, String nullable)
	{
		String pname2 = pname;
		String pinfo = "\t<Property Name=\"" + pname2 + "\" " + "Type=\""; 
		String disnull = "Max";
		if (!TextUtils.isEmpty(csize))
			disnull = csize;
		
		String val = nullable.toLowerCase();
		if (iskey.toLowerCase().equals("true")) // don't support nullable keys
			val = "false";
		
		ptype = ptype.toLowerCase().trim();
		if (ptype.startsWith("date") || ptype.startsWith("datetime"))
		{
			pinfo += "Edm.DateTime";
			if (version >=4.0)
				pinfo += "Offset";
			pinfo += "\" Nullable=\"" + val + "\""; 
		}
		else if (ptype.startsWith("int") || ptype.startsWith("integer"))
		{
			pinfo += "Edm.Int32\" Nullable=\"" + val + "\""; 		
		}
		else if (ptype.startsWith("double"))
		{
			pinfo += "Edm.Double\" Nullable=\"" + val + "\""; 
		}
		else if (ptype.startsWith("bool") || ptype.startsWith("boolean"))
		{
			// Booleans get no Nullable attribute, so the nullable argument has no effect for them.
			pinfo += "Edm.Boolean\""; 
		}
		else if (ptype.startsWith("decimal"))
		{
			pinfo += "Edm.Decimal\" Nullable=\"" + val + "\""; 
		}
		else
		{ // string type
			// Any type name not matched above, such as varchar or text, becomes Edm.String. Its
			// MaxLength is csize, or Max when csize is empty.
			pinfo += "Edm.String\" Nullable=\"" + val + "\" " + "MaxLength=\"" + disnull + "\" ";
			if (version < 4.0) // removed in version 4.0
				pinfo += "FixedLength=\"false\" ";
		}
			
		pinfo += "/>\r\n"; 	   
		
		return pinfo;
	}

	private void writeEntitySet(RenderContext context, ItemSlot params, boolean isSingleton) throws SqlException
	{
		// The odata:iskey, odata:isnullable, odata:cdatatype and odata:csize lists are read by
		// position i alongside odata:cname, so each must hold at least as many entries as the
		// column list.
		Vector cols = params.getValues("odata:cname", false);
		String tname = params.getValue("odata:table");
				
		// initialize		
		String keys = "";
		String propertyRefs = "";
		String propertyInfo = "";
				
		// With no column list nothing is written, not even the set declaration.
		if (cols == null)
			return;
			
		// A singleton uses a Singleton element with a Type attribute, and an entity set uses an
		// EntitySet element with an EntityType attribute. Both point at container.tname, which the
		// EntityType built below defines.
		_edmEntity += INDENT4 + "<" + (isSingleton?"Singleton":"EntitySet") + " Name=\"" + tname + "\" " + (isSingleton?"Type":"EntityType") + "=\"" + container + "." + tname + "\" />\r\n";

		for (int i=0; i<cols.size();i++)
		{
			String cname = (String) cols.get(i);
            cname = TextUtils.stripNamespacePrefix(cname);
			String iskey = (String) params.getValues("odata:iskey", false).elementAt(i);
			String isnullable = (String) params.getValues("odata:isnullable", false).elementAt(i);
			String cdatatype = (String) params.getValues("odata:cdatatype", false).elementAt(i);				
			String csize = (String) params.getValues("odata:csize", false).elementAt(i);

			// update key/property refs
			if (iskey.toLowerCase().equals("true"))
				propertyRefs += INDENT5 + "<PropertyRef Name=\"" + cname + "\" />\r\n";		
			
			propertyInfo += propertyXml(cname, cdatatype, csize, iskey, isnullable);
		}

		// The Key element is written even when no column is marked as a key, in which case it
		// stays empty.
		String entitySet = INDENT3 + "<EntityType Name=\"" + tname +  "\">\r\n";
		String keyStart = INDENT4 + "<Key>\r\n";
		entitySet += keyStart;
		entitySet += propertyRefs;
		String keyEnd = INDENT4 + "</Key>\r\n";
		entitySet += keyEnd;
		entitySet += propertyInfo;
		entitySet += INDENT3 + "</EntityType>\r\n";
	
		buffer.append(entitySet);
		// Flushing here pushes this entity type out at once. writeAction does not flush, so its
		// output waits for the next flush.
		flushBuffer(context);
	}	

	private void writeAction(RenderContext context, ItemSlot params) throws SqlException
	{
		Vector pnames=params.getValues("odata:pname", false);
		String aname = params.getValue("odata:action");
		
		if (pnames == null)
			return;
				
		Vector outputParams = new Vector();
		StringBuilder passParams = new StringBuilder();
		for (int i=0; i<pnames.size(); i++)
		{					
			String colName = (String) pnames.get(i);
			String required = (String) params.getValues("odata:prequired", false).elementAt(i);
			String pmode = (String) params.getValues("odata:pmode", false).elementAt(i);				
			
			// Only the input and output modes, compared case-insensitively, are handled, and a
			// parameter with any other mode is left out. Every parameter is typed Edm.String.
			if (pmode.equalsIgnoreCase("input")) {
				passParams.append( INDENT5 + "<Parameter Name=\"" + colName + "\"" + " Type=\"Edm.String\" ");
				// removed in version 4.0
				if (version < 4.0) {
					passParams.append("Mode=\"In\" ");
					}
				if (required != null && required.equalsIgnoreCase("true"))
					passParams.append("Nullable=\"false\" ");				
					
				passParams.append( "/>\r\n");
			} else if (pmode.equalsIgnoreCase("output")){
								
				outputParams.add(colName);
						
			}
		}
		
		// complex type holding the output parameters		
		if (outputParams.size() > 0)
		{					
				// Output parameters become properties of a complex type named after the action
				// plus Output. For example, action GetTotals yields GetTotalsOutput, and the
				// return type references it as a collection.
				StringBuilder complexType = new StringBuilder();
				String complexStart = INDENT4 + "<ComplexType Name=\"" + aname + "Output" + "\">\r\n";
				complexType.append(complexStart);			
		
				for(int i=0; i<outputParams.size(); i++)
				{
					String pName = (String) outputParams.get(i);
					String output = INDENT5 + "<Property Name=\"" + pName + "\" Type=\"Edm.String\"/>\r\n";							
					complexType.append(output);												
				}										
				String complexEnd = INDENT4 + "</ComplexType>\r\n";
				complexType.append(complexEnd);
				buffer.append(complexType.toString());
		}
		
		// Below 4.0 the whole import, with its parameters and return type, lives in the container.
		// From 4.0 the container holds only an import that points at a separate unbound Action
		// element written to buffer.
		if (version < 4.0)
		{
			_edmEntity += INDENT4 + "<" + importElementName() + " Name=\"" + aname + "\" ";
			
			if (outputParams.size() > 0)
				_edmEntity = _edmEntity + "ReturnType=\"Collection(" + container + "." + aname + "Output" + ")\"";
			
			_edmEntity += ">\r\n";
			
			_edmEntity += INDENT5 + passParams.toString();
			_edmEntity += INDENT4 + "</" + importElementName() + ">\r\n"; 
		}
		else
		{
			StringBuilder actionBuilder = new StringBuilder();
			_edmEntity += INDENT4 + "<" + importElementName() + " Name=\"" + aname + "\" Action=\"" + container + "." + aname + "\" />\r\n";

			actionBuilder.append( INDENT4 + "<Action Name=\"" + aname + "\" IsBound=\"false\">\r\n");

			actionBuilder.append(passParams.toString());
				
			if (outputParams.size() > 0)
				actionBuilder.append(INDENT5 + "<ReturnType Type=\"Collection(" + container + "." + aname + "Output)\" />\r\n");
				
			actionBuilder.append( INDENT4 + "</Action>\r\n");
			buffer.append(actionBuilder.toString());
		}		
	}	

}
