/*
 * Repeats an element's child blocks once per enumerated value: the values of a numeric or
 * single-character range, the pieces of a split list, or the attribute values of an item. Before
 * each pass it publishes _value, _attr, _index, _count and _separator on one shared parameter map.
 * The constructor turns tag attributes into Expressions and rejects conflicting combinations.
 * execute pushes a scope and calls enumerate, which resolves the source item, picks a mode and
 * routes every iteration through appendWithSeparator. parseChild pulls out first and last blocks,
 * which run only around a non-empty enumeration, and writeCode emits Java source for an equivalent
 * call.
 */
package SelteVia;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Implements the rsb:enum keyword: enumerates the attributes of an item,
 * the entries of a list or the values of a range.
 */
public class RsbEnumElement implements Renderable, Executable {

    /**
     * Keys under which each iteration's data is published on outputNode; ENUM_KEY instead supplies
     * the name for the parameter map itself.
     */
    private static final String SUFFIX_KEY = "_suffix";
	private static final String ATTR_KEY = "_attr";
	private static final String VALUE_KEY = "_value";
	private static final String ENUM_KEY = "_enum";
	private static final String INDEX_KEY = "_index";
	private static final String SUFFIX_NAME = SUFFIX_KEY;
	private static final String COUNT_KEY = "_count";
	private static final String SEPARATOR_KEY = "_separator";
	
	

	/**
	 * When set, this overrides separatorExpr as the _separator text, but list splitting still uses
	 * separatorExpr.
	 */
	private Expression listSeparatorExpr = null;
	private Expression attrExpr;
	private Expression recurseExpr = null;
	private Expression listExpr = null;
	private Expression rangeExpr = null;
	private Expression separatorExpr = null;
	/**
	 * True only when the attribute value equals "true" ignoring case; it makes a multi-valued
	 * attribute yield one iteration per value instead of one joined value.
	 */
	private boolean expand = false;
	private Expression itemExpr;
	private Expression namespaceExpr;
	private RsbElement element;
	/**
	 * Set by parseChild; these blocks are removed from the ordinary children and run around the
	 * loop.
	 */
	private ExecFirstBlock firstDelegate = null;
	private ExecLastBlock lastDelegate = null;
	/**
	 * Created on the first enumerate and then reused across executions, so it is cleared both when
	 * setup finishes and after the loop.
	 */
	private ItemSlot outputNode = null;
	
	/**
	 * Stays false until the first iteration. It triggers the first block once, blanks the first
	 * _separator and decides whether the last block runs.
	 */
	private boolean separatorWritten = false;

	
	
	public RsbEnumElement(RsbElement element) throws IncludeException {
		this.element = element;
		int attributeCount = 0;

		// Examine all the attributes  
		RsbAttribute attribute;
		String name;
		String value;
		// Each attribute must match one recognised name, otherwise construction fails with
		// IncludeException.
		for (Enumeration e = this.element.attributes.elements(); e
				.hasMoreElements();) {

			attribute = (RsbAttribute) e.nextElement();
			name = attribute.getName();
			value = attribute.getValue();

			// If the item parameter is specified, then that's the item we are enumerating.
			if (name.equalsIgnoreCase("item")) {
				itemExpr = new Expression(value, this.element);
			}
			else if (name.equalsIgnoreCase("attr")
					|| name.equalsIgnoreCase("prefix")) {
				attrExpr = new Expression(value, this.element);
			} // If the namespace is specified, then that's the namespace we are enumerating.
			else if (name.equalsIgnoreCase("ns")) {
				namespaceExpr = new Expression(value, this.element);
			} else if (name.startsWith("sep")) {
				separatorExpr = new Expression(value, this.element);
			} else if (name.startsWith("listseparator")) {
				listSeparatorExpr = new Expression(value, this.element);
			} else if (name.equalsIgnoreCase("range")) {
				rangeExpr = new Expression(value, this.element);
			} else if (name.equalsIgnoreCase("list")) {
				listExpr = new Expression(value, this.element);
			} 
			// The recurse attribute decides whether keys are searched recursively.
			else if (name.equalsIgnoreCase("recurse")) {
				recurseExpr = new Expression(value, this.element);
			} else if (name.equalsIgnoreCase("expand")) {
				expand = value.equalsIgnoreCase("true") ? true : false;
			} 
			else {
				throw new IncludeException("rsb:enum",
						"Unknown attribute " + name + ".", this.element);
			}

			attributeCount++;
		}

		// Check for some basic errors.
		if (namespaceExpr != null && attrExpr != null) {
			throw new IncludeException("rsb:enum", "An item can be "
					+ "enumerated based on a prefix OR a namespace, not both.", this.element);
		}

		if(listExpr != null)
		{
			// List mode reads nothing from an item, so item, attr, ns and range are refused
			// alongside list.
			if(itemExpr != null || attrExpr != null || namespaceExpr != null || rangeExpr != null)
				throw new IncludeException("rsb:enum",
						"Only list and separator may be specified when " +
						"enumerating through a list.", this.element);
		}
		
		if(rangeExpr != null)
		{
			// Range combined with list is already refused above, so this check only excludes the
			// item-related attributes.
			if(itemExpr != null || attrExpr != null || namespaceExpr != null)
				throw new IncludeException("rsb:enum",
						"Item, prefix or separator should not be specified " +
						"while enumerating through a range", this.element);
		}
		
	}

	/**
	 * Runs one iteration. The separator defaults to ",", separatorExpr overrides it and
	 * listSeparatorExpr overrides both. On the first call the first block runs and the separator
	 * is blanked, so values a, b, c see _separator "", ",", ",". A ContinueSignal from a child
	 * ends only this iteration.
	 */
	private static void appendWithSeparator(RsbEnumElement rsbEnumElement, RenderContext context) throws SqlException
	{
		try {
            String separator = ",";
            
		    if(rsbEnumElement.separatorExpr != null)
		    	separator = rsbEnumElement.separatorExpr.evaluate(context);

		    if(rsbEnumElement.listSeparatorExpr != null)
		    	separator = rsbEnumElement.listSeparatorExpr.evaluate(context);
			
			if(rsbEnumElement.separatorWritten == false)
			{
				rsbEnumElement.executeFirst(context);
				separator = "";
			}

			// Set before the children run, so an iteration cut short by ContinueSignal still
			// counts as written.
			rsbEnumElement.separatorWritten =true;
            rsbEnumElement.outputNode.set(SEPARATOR_KEY, separator);

            rsbEnumElement.executeChildren(context);
        }
        catch (ContinueSignal e) {
            // continue with next iteration
        }

	}
	
	/**
	 * Pattern.quote makes the separator a literal string, and split drops trailing empty pieces.
	 * For "a,,b" with separator ",", _count is 3 and the loop yields index 1 "a" and index 3 "b":
	 * blank pieces are skipped but still use up an index.
	 */
	private static void enumerateList(RsbEnumElement rsbEnumElement, RenderContext context) throws SqlException 
	{

		String list = rsbEnumElement.listExpr.evaluate(context);
		String listSeparator = "\n";
		
		if(rsbEnumElement.separatorExpr != null)
			listSeparator = rsbEnumElement.separatorExpr.evaluate(context);
		
		String[] items = list.split(Pattern.quote(listSeparator));
		rsbEnumElement.outputNode.set(COUNT_KEY, Integer.toString(items.length));
		
		for(int i = 0; i < items.length; i++)
		{
			items[i] = items[i].trim();
			if(items[i].equals("")) continue;
			rsbEnumElement.outputNode.set(INDEX_KEY, Integer.toString(i+1));
			rsbEnumElement.outputNode.set(VALUE_KEY, items[i]);
			appendWithSeparator(rsbEnumElement, context);
		}
		
	}
	
	/**
	 * Accepts "start..end" or a bare end, which starts from "1" if it is an integer and from "a"
	 * otherwise. Both ends are inclusive and the step is +1 or -1, so "5..3" yields 5, 4, 3. This
	 * mode sets only _value, never _index or _count.
	 */
	private static void enumerateRange(RsbEnumElement rsbEnumElement, RenderContext context) throws SqlException {
		
		
		String range = rsbEnumElement.rangeExpr.evaluate(context);
		int sepIndex = -1;
		String startExprStr = null;
		String endExprStr = null;
		int step = 1;
		
		if((sepIndex = range.indexOf("..")) != -1)
		{
			startExprStr = range.substring(0, sepIndex);
			endExprStr = range.substring(sepIndex + 2);
		}	
		else
		{
			endExprStr = range;
			if(RsbUtils.isInteger(endExprStr))
				startExprStr = "1";
			else
				startExprStr = "a";
		}
		
		if(RsbUtils.isInteger(endExprStr))
		{
			int endExpr = RsbUtils.parseIntSafe(endExprStr);
			if(RsbUtils.isInteger(startExprStr))
			{
				int startExpr = RsbUtils.parseIntSafe(startExprStr);
				if(endExpr < startExpr)
					step = -1;
				
				// Stopping at endExpr + step instead of endExpr makes the end value itself part of
				// the range.
				for(int i=startExpr;i!=endExpr+step;i+= step)
				{
					rsbEnumElement.outputNode.set(VALUE_KEY, Integer.toString(i));
					appendWithSeparator(rsbEnumElement, context);

				}
			}	
			else
				throw new IncludeException("rsb:enum", "Invalid range, e.g of valid ranges are " +
						"1..20, a..z, A..z, z..a etc :", rsbEnumElement.element);
		}
		else if(endExprStr.length() == 1 && startExprStr.length() == 1)
		{
			char endExpr = endExprStr.charAt(0);
			char startExpr = startExprStr.charAt(0);

			if(endExpr < startExpr)
				step = -1;
			// Walks character codes, so "a..e" yields a to e, and "A..z" also passes through the
			// punctuation codes between 'Z' and 'a'.
			for(int c=(int)startExpr;c!=endExpr+step;c+=step)
			{
				rsbEnumElement.outputNode.set(VALUE_KEY, Character.toString((char)c));
				appendWithSeparator(rsbEnumElement, context);

			}
		}
		else 
		{
			throw new IncludeException("rsb:enum", "Invalid range, e.g of valid ranges are " +
					"1..20, a..z, A..z, z..a etc :", rsbEnumElement.element);

		}
	}

	/**
	 * The scope pushed here is popped inside enumerate, either in its setup catch or in its
	 * finally block, so enumerate must always follow a pushScope.
	 */
	@Override
	public void execute(RenderContext context) throws SqlException {

		context.pushScope();

		// Activate scope to bind RSB Entities to this block.
		context.setScope(element.scope);

		enumerate(this, context);

	}

	/**
	 * Setup resolves the item, attr and namespace first. A SqlException during setup pops the
	 * scope itself, because the finally block that normally pops it is not yet active.
	 */
	public static void enumerate(RsbEnumElement rsbEnumElement, RenderContext context) throws SqlException {
	
		
		// Reset per run so a reused element runs its first block again and skips the last block
		// when nothing was enumerated.
		rsbEnumElement.separatorWritten = false;

		// This parameter map holds the values of the current iteration.
        String attr = "*";
        String namespace = null;
        ItemSlot item = null;
        ItemSlot itemFromAttr = null;
		
        try {
		// The map's name is resolved from "_enum" on the first run only.
		if(rsbEnumElement.outputNode == null)
			rsbEnumElement.outputNode = context.createParameterMap(context.resolveName(ENUM_KEY));
				
	 	// If the attr parameter is present, then there is a possiblity that an item maybe present
	 	// in the attr parameter being of the format item_name.attr_name. 
	 	if(rsbEnumElement.attrExpr != null)
	 	{
	 		// A dotted attr names an item and a key pattern. For "order.id*", the item "order" is
	 		// looked up and the pattern becomes "id*", lowercased only in this dotted case.
	 		attr = rsbEnumElement.attrExpr.evaluate(context);
	 		int separatorLoc = attr.indexOf('.');
	 		
	 		// The item can come from the item attribute or from the dotted attr, but not from
	 		// both.
	 		if(rsbEnumElement.itemExpr !=null && separatorLoc != -1)
	 			throw new IncludeException("rsb:enum", "You can either specify an item name using " +
	 					"the item parameter or as part of the attr parameter but not both. " +
	 					"Item parameter specified is " + rsbEnumElement.itemExpr.evaluate(context) +
	 					" and attr parameter specified is " + attr + ".", rsbEnumElement.element);

	 		if(separatorLoc != -1)
	 		{
	 			// A trailing dot would leave an empty key pattern, so it is refused.
	 			if(separatorLoc == attr.length() - 1)
	 				throw new IncludeException("rsb:enum", "The attr parameter should not " +
	 						"end in '.'", rsbEnumElement.element);

	 			String itemNameFromAttr = attr.substring(0, separatorLoc);
	 			itemFromAttr = context.findItem(itemNameFromAttr);
	 			if(itemFromAttr == null)
	 				throw new IncludeException("rsb:enum", "The item "
	 						+ itemNameFromAttr + " does not exist.", rsbEnumElement.element);
		 		attr = attr.substring(separatorLoc+1).toLowerCase();
	 		}		 			
 		}
 		
        // If the Item paramerter is specified then thats the item to include. Otherwise
        // we represent self.
        if (rsbEnumElement.itemExpr != null) {
            String itemName = rsbEnumElement.itemExpr.evaluate(context);
            // "_" selects the current item. Otherwise the name is looked up, and a missing item
            // raises IncludeException.
            if (itemName.equals("_")) {
                // Current item
                item = context.currentItem();
            }
            else
                item = context.findItem(itemName);

            // Verify that the item has been found.
            if (item == null) {
                throw new IncludeException("rsb:enum", "The item "
                        + rsbEnumElement.itemExpr.evaluate(context) + " does not exist.", rsbEnumElement.element);
            }
        }
        else if(itemFromAttr != null)
        	item = itemFromAttr;
        else
        	item = context.currentItem();

        if (rsbEnumElement.namespaceExpr != null) {
            namespace = rsbEnumElement.namespaceExpr.evaluate(context);
        }

        rsbEnumElement.outputNode.clear();
        rsbEnumElement.outputNode.setSource(item);
        }
        catch (SqlException e) {
            context.popScope();
            throw e;
        }

        
        try {
            Vector itemKeys = null;
            boolean recurse = true;
            
            // Entering and pushing the map makes the iteration values visible to the children;
            // finally undoes both, even after a BreakSignal or an exception.
            context.enterParams(rsbEnumElement.outputNode);            
            context.pushItem(rsbEnumElement.outputNode);
            
            // Range takes precedence over list, and attribute enumeration happens only when
            // neither is set.
            if(rsbEnumElement.rangeExpr != null)
            {
            	enumerateRange(rsbEnumElement, context);
            }
            else if(rsbEnumElement.listExpr != null)
            {
            	enumerateList(rsbEnumElement, context);
            }
            else
            {

            	// Recursion stays on unless recurse evaluates to "false", ignoring case.
            	if (rsbEnumElement.recurseExpr != null
            			&& rsbEnumElement.recurseExpr.evaluate(context).toLowerCase().equals(
            			"false"))
            		recurse = false;

            	// Wildcard enumeration over all matching attributes.
            	if ( !attr.endsWith("#") && attr.endsWith("*"))
            	{
            		if(namespace != null)
            			itemKeys = item.findKeys("@" + namespace, recurse);
            		else
            			itemKeys = item.findKeys(attr, recurse);

            		// Sorting gives keys a stable order, and _index is the key's sorted position
            		// plus one, counting keys that are skipped.
            		Collections.sort(itemKeys);

            		// This separator joins the values of one key into a single _value; it is
            		// separate from the _separator between iterations.
            		String separator = "\n";

            		if(rsbEnumElement.separatorExpr != null)
            			separator = rsbEnumElement.separatorExpr.evaluate(context);

            		
        			for(int i = 0; i < itemKeys.size(); i++)
        			{
        				String keyWithFunction = ((String)itemKeys.elementAt(i));
        				String valueString = "";
        				
        				// Keys starting with "_" are skipped; keys that fail to parse or have no
        				// values are skipped below as well.
        				if(keyWithFunction.startsWith("_"))
        					continue;
        				
    					ParsedName parsed = RsbUtils.parseFunctionArgs(keyWithFunction, item.getNamespaces()); 					

    					if(parsed == null) continue;
        		
        				Vector itemValues = item.getValues(parsed.index, true);
    					
    					if(itemValues == null) continue;
    					
    					// With expand, a key "tags" holding x and y yields two iterations: _attr
    					// "tags#1" with x and "tags#2" with y, both with the same _index and
    					// _count 2.
    					if(rsbEnumElement.expand == true && itemValues.size() > 1)
    					{
            				for(int j = 0; j < itemValues.size(); j++)
            				{
            					rsbEnumElement.outputNode.set(COUNT_KEY, "" + itemValues.size());
            					rsbEnumElement.outputNode.set(ATTR_KEY,
            							 keyWithFunction + "#"+ (j+1));
            					rsbEnumElement.outputNode.set(VALUE_KEY, (String)itemValues.elementAt(j));
            					rsbEnumElement.outputNode.set(INDEX_KEY, Integer.toString(i+1));
            					
                    			appendWithSeparator(rsbEnumElement, context);
            				}
    					}
    					else
    					{
        					// Without expand, values x and y under the default separator become
        					// the single _value "x\ny".
        					for(int j = 0; j < itemValues.size(); j++)
        					{
        						if(j != 0) valueString += separator;
        						valueString += (String)itemValues.elementAt(j);
        					}
        	
        					rsbEnumElement.outputNode.set(COUNT_KEY, "" + itemValues.size());
        					rsbEnumElement.outputNode.set(ATTR_KEY, (String) keyWithFunction);
        					rsbEnumElement.outputNode.set(VALUE_KEY, valueString);
        					rsbEnumElement.outputNode.set(INDEX_KEY,  Integer.toString(i+1));
        					appendWithSeparator(rsbEnumElement, context);
    					}
        			}
            	}
            	else 
            	{
            		// Enumerate the values of a single attribute.
            		if(attr.endsWith("#")) 
            			attr = attr.substring(0, attr.length() - 1);
            		
        			ParsedName parsed = RsbUtils.parseFunctionArgs(attr, item.getNamespaces());

        			if(parsed != null)
        			{
        				Vector itemValues = item.getValues(parsed.index, true);
        				if(itemValues != null)
        				{
        					for(int j = 0; j < itemValues.size(); j++)
        					{
        						rsbEnumElement.outputNode.set(ATTR_KEY, attr + "#" + (j+1));
        						rsbEnumElement.outputNode.set(VALUE_KEY, (String)itemValues.elementAt(j));
        						rsbEnumElement.outputNode.set(INDEX_KEY, "" + (j+1));
        						appendWithSeparator(rsbEnumElement, context);

        					}
        				}
        			}
            	}        			
        	}
        }
        catch (BreakSignal e) {
            // Used to break from the iteration.
        }
        finally {
            // Clearing the reused map after the loop keeps values from leaking into the next
            // execution.
            rsbEnumElement.outputNode.reset(null);
            rsbEnumElement.outputNode.clear();

            context.popItem();
            // Exit the parameter map
            context.popScope();
        }

        // The last block runs only if at least one iteration started, and only after the
        // enumeration scope has been popped.
        if(rsbEnumElement.separatorWritten)
        	rsbEnumElement.executeLast(context);
		

	}

	  
      
    /**
     * Execute all children not including those used specifically for the
     * first and last blocks.
     */
    protected void executeChildren(RenderContext context) throws SqlException {
        // Instances built from plain strings have no element, so they have no children to run.
        if (element == null) {
            return;
        }

        for (Enumeration e = element.getChildren().elements(); e
                .hasMoreElements();) {
            // Children whose keyword is null are skipped; the rest run in document order.
            Executable executable = (Executable) ((RsbElement) e.nextElement()).keyword;

            if (executable != null) {
                // Execute the current child item.
                executable.execute(context);
            }
        }

    }

    protected void executeFirst(RenderContext context) throws SqlException {
        if (firstDelegate != null) {
            firstDelegate.execute(context);
        }
    }
    
	  protected void executeLast(RenderContext context) throws SqlException {
	        if (lastDelegate != null) {
	        	
	        	lastDelegate.execute(context);	            
	        }
	    }

    
    /**
     * Register delegate method to pick out special children (first and last blocks).
     */
    @Override
    public void parseChild(RsbElement element) {
        // Removing these blocks keeps executeChildren and writeCode from running them as ordinary
        // children. A later block of the same kind replaces the earlier delegate.
        if (element.keyword instanceof ExecFirstBlock) {
            // Remove the first block from the child list of this element.
            this.element.removeChild(element);
           firstDelegate = (ExecFirstBlock) element.keyword;
        }
        else if (element.keyword instanceof ExecLastBlock) {
        	 // Remove the last block from the child list of this element.
        	this.element.removeChild(element);
        	this.lastDelegate = (ExecLastBlock) element.keyword;
        }

    }
    
	   /**
	    * Builds the Expressions directly from strings with no owning element, leaving out any
	    * argument that is null. This path applies none of the conflict checks of the tag
	    * constructor.
	    */
	   public RsbEnumElement(String item,
			   String attr, String ns, String separator, String listSeparator, 
			   String rangeParam, String listParam, String recurse, boolean expand) throws IncludeException {
			
		   
		    if(item != null)
		    	itemExpr = new Expression(item, null);
		    
		    if(attr != null)
		    	attrExpr = new Expression(attr, null);
		    
			if(ns != null)
				namespaceExpr = new Expression(ns, null);

		   if(separator != null)
			   separatorExpr = new Expression(separator, null);
		   
		   if(listSeparator != null)
			   listSeparatorExpr = new Expression(listSeparator, null);

		   if(rangeParam != null)
			   rangeExpr = new Expression(rangeParam, null);
		   
		   if(listParam != null)
			   listExpr = new Expression(listParam, null);
		   
		   if(recurse != null)
			   recurseExpr = new Expression(recurse, null);
		   
		   this.expand = expand;
		}
	   

    /**
     * Writes the Java code for this keyword.
     */
    @Override
    public void writeCode(CodeWriter w) throws SqlException {
        
    	if (element != null) {
            w.writeElement(element).newLine();
        }

    	// Okay, output the namespace and other parameters if specified.
    	w.write("RSBEnumKeyWord.Exec(").writeCall("RSBEnumKeyWord", itemExpr,
    			attrExpr, namespaceExpr, separatorExpr,listSeparatorExpr,
    			rangeExpr, listExpr, recurseExpr, expand);

    	Vector childElements = element.getChildren();

    	// With no first block, children or last block, the call gets null placeholders instead of
    	// an anonymous delegate class.
    	if (this.firstDelegate == null &&
    			childElements.size() <= 0 && this.lastDelegate==null) {
    		w.indent(1).write("/*#, null, null, null#*/)");
    	}
    	else {

    		// Begin anonymous inner class for delegate.
    		w.indent(1).write("/*@*/) {/*@*/").newLine().increaseIndent();
    		//write out the first block.
    		if(this.firstDelegate != null)
    		{
    	        // Each present part becomes an overriding method that receives the context under
    	        // the writer's context name; a missing part writes a null placeholder in its
    	        // position, so the arguments keep their order.
    	        w.write("/*@*/protected void execFirst/*@*//*#, delegate#*/(RSBIntContext ")
    	        .write(w.contextName())
    	        .write(") throws RSBException {").newLine().increaseIndent();
	            this.firstDelegate.writeCode(w);
	            w.dedent().write("}").newLine();
	            w.endBlock();
    		}
    		else
    			w.write("/*#, null#*/");

    		// write out the children.
    		if(childElements.size() > 0)
    		{
    	        w.write("/*@*/protected void execChildren/*@*//*#, delegate#*/(RSBIntContext ")
    	        .write(w.contextName())
    	        .write(") throws RSBException {").newLine().increaseIndent();

    	        // Child code is generated in the same order executeChildren runs the children.
    	        for (Enumeration e = childElements.elements(); e.hasMoreElements();) {
    	            Executable executable = (Executable) ((RsbElement) e.nextElement()).keyword;

    	            if (executable != null) {
    	                executable.writeCode(w);
    	            }
    	        }

	            w.dedent().write("}").newLine();
	            w.endBlock();
    		}
    		else
    			w.write("/*#, null#*/");

    		//write out the last block.
    		if(this.lastDelegate != null)
    		{
    	        w.write("/*@*/protected void execLast/*@*//*#, delegate#*/(RSBIntContext ")
    	        .write(w.contextName())
    	        .write(") throws RSBException {").newLine().increaseIndent();
	            this.lastDelegate.writeCode(w);
	            w.dedent().write("}").newLine();
	            w.endBlock();
    		}
    		else
    			w.write("/*#, null#*/");

    		// End anonymous inner class for delegate.
    		w.dedent().write("/*@*/}/*@*//*#)#*/");
    	}

    	// The context name goes last and closes the call statement.
    	w.write(", ").writeContextName().write(")").endStatement();
    }
}
