/*
 * Reads one association end from the reader's current element: Role and Type attributes, a
 * Multiplicity coded as a number, and an optional OnDelete child's Action coded as a number. The
 * reader's path is restored before returning.
 */
package SelteVia;

class AssociationEnd2 extends AssociationEnd
{
	private String role = "";
	private String type = "";
	private int multiplicity = 0;
	private int onDelete = 0;
	
    public String getRole() 
    {
		return role;
	}

	public String getType() 
	{
		// Type is stored as read; resolveType runs on every call.
		return resolveType(type);
	}

	public int getMultiplicity() 
	{
		return multiplicity;
	}

	public int getOnDelete() 
	{
		return onDelete;
	}

	public AssociationEnd2(String aName, XmlReader aReader)
    {
    	super(aName, aReader);
    	
    	// Saved because moving to the OnDelete child changes the reader's path; it is set back at
    	// the end so the caller's position is kept.
    	String currentpath = aReader.getPath(); 
    	
	    role = aReader.getAttribute("Role");
    	type = aReader.getAttribute("Type");
    	
    	String curstr = aReader.getAttribute("Multiplicity");
    	// "1" gives 1, "*" gives 2, and any other value, such as 0..1, gives 0.
    	if (StringUtil.areEqual(curstr, "1"))
    		multiplicity = 1;
    	else if (StringUtil.areEqual(curstr, "*"))
    		multiplicity = 2;
    	else
    		multiplicity = 0;
    	
    	if (aReader.moveTo(aReader.getPath() + "/OnDelete"))
    	{
    		curstr = aReader.getAttribute("Action");
    		// Only Cascade gives 1; without an OnDelete child onDelete keeps 0.
    		if (StringUtil.areEqual(curstr, "Cascade"))
    			onDelete = 1;
    		else
    			onDelete = 0;
    	}
    	
    	aReader.setPath(currentpath);	
    }
}
