package SelteVia;

import java.util.Enumeration;

/** {@link Executable} for the "rsb:unset" construct. */
public class UnsetCommand implements Executable {
	/** Parses the attributes (item, attr, ns) of an rsb:unset element. */
	public UnsetCommand(RsbElement _context) throws IncludeException {
		context = _context;
		int attrCount = 0;
		for( Enumeration en = context.attributes.elements(); en.hasMoreElements();) {
			RsbAttribute attr = (RsbAttribute)en.nextElement();
			String aname = attr.getName();
			String avalue = attr.getValue();
			// Attribute names match case-insensitively; any other name rejects the whole element.
			if( aname.equalsIgnoreCase( "item") )
				itemSel = new Expression( avalue, context);
			else if( aname.equalsIgnoreCase( "attr") )
				attrSel = new Expression( avalue, context);
			else if( aname.equalsIgnoreCase( "ns") )
				nsSel = new Expression( avalue, context);
			else throw new IncludeException( "rsb:unset", "Unknown attribute \"" + aname + "\".", context);			
			attrCount++;
		}
	}

	/** Execute the unset statement. */
	@Override
	public void execute(RenderContext rc) throws SqlException{ 
		// Prepares the context and sets this element's location before the unset is applied.
		rc.prepare();
		if( context!=null)
			rc.setLocation(context.location);
		applyUnset( this, rc);
	}

	/** Static method for executing unset. */
	public static void applyUnset(UnsetCommand unsetter, RenderContext rc) 
		throws SqlException {
		//Resolve the item variable that will contain the attribute to modify:
		ItemSlot m = null;
		String attrName = null;
		// Without an item selector the unset targets the current item.
		if( unsetter.itemSel!=null)
			m = rc.getItem( unsetter.itemSel.evaluate( rc));
		else 
			m = rc.getCurrentItem(); //the current item.
	  // Get the reference to the attribute; a part before the first '.' selects the item:
		if( unsetter.attrSel!=null){
			attrName = unsetter.attrSel.evaluate( rc);
			int sepPos = -1;
			// A dotted attribute overrides the item selector: "rec.name" unsets attribute name on
			// item rec. Only the first '.' splits, so "a.b.c" targets attribute "b.c" on item a.
			if( (sepPos=attrName.indexOf( '.'))!=-1){
				String remainder = attrName.substring( 0, sepPos);
				attrName = attrName.substring( sepPos + 1); 
				m = rc.getItem( remainder);
			}
		}
		// Namespace removal runs before any attribute or item removal.
		if( unsetter.nsSel!=null && m!=null){
			XmlNamespaceBuilder ns = new XmlNamespaceBuilder( unsetter.nsSel.evaluate( rc));
			if( ns!=null)
				m.removeNamespace( ns.prefix, ns.uri);
			else 
				throw new IncludeException( "rsb:unset", "Invalid namespace declaration: " + unsetter.nsSel.evaluate( rc), unsetter.context);
		}
		//Remove it:
		if( m!=null){
			// An attribute name removes only that attribute; with no attribute, an explicit item
			// selector removes the whole item, and otherwise nothing is removed.
			if( attrName!=null)
				m.removeAttribute( attrName);
			else if( unsetter.itemSel!=null) {
				// Items whose names start with '_' cannot be removed; the attempt raises an error
				// instead.
				if( unsetter.itemSel.evaluate( rc).startsWith("_"))
					throw new IncludeException( "rsb:unset", "You cannot delete an item whose name start with _ :" + unsetter.itemSel.evaluate( rc), unsetter.context);
				rc.removeItem( unsetter.itemSel.evaluate( rc));			
			}
		}
	}

	/** Constructs an unset command from selector expressions, without an element.
	 * @param itemSelector specify the portion of the pathname that indicates a selection of items. If null, the local item is implied.
	 * @param attrSelector specifies the attribute inside the selected items. If null, the item is deleted.
	 * @param nsSelector a selector that selects among the attribute namespaces of the selected item.
	 */
	public UnsetCommand( String itemSelector, String attrSelector, String nsSelector)
		throws IncludeException {
		// Compiled without an element, so context stays null and writeJava emits no location line.
		if( itemSelector!=null)
			itemSel = new Expression( itemSelector, null);
		if( attrSelector!=null)
			attrSel = new Expression( attrSelector, null);
		if( nsSelector !=null)
			nsSel = new Expression( nsSelector, null);
	}

	/** Print java version of this command to the output stream. */
	@Override
	public void writeCode( CodeWriter out) throws SqlException {
		if( context!=null)
			out.writeLocation( context).newLine();
		// Emits a call taking the three selectors in itemSel, attrSel, nsSel order, followed by
		// the render context.
		out.write( "RSBUnsetKeyWord.Exec(").writeExpressions( "RSBUnsetKeyWord", itemSel, attrSel, nsSel).write( ", ").writeContext().write( ")").endStatement();
	}

	private Expression itemSel, attrSel, nsSel; //The path expression.
	private RsbElement context; //Used during parsing.

}
