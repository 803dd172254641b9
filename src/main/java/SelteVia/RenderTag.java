/*
 * Implements the rsb:render tag. The constructor turns tag attributes into Expressions, and
 * parseChild collects rsb:catch blocks and one rsb:finally. renderTo loads the template and
 * refuses one already on the shared script stack. It then picks the output (a file, a buffer or
 * the caller's output) and renders in a child context sharing the caller's shared state and
 * globals. Buffered output is copied out or stored Base64-encoded in an item. Errors go through
 * the catch blocks, then the finally block, and any remaining exception is rethrown.
 */
package SelteVia;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RenderTag implements Renderable, Executable, TagContainer
{
	private RsbElement context = null;
	private Expression templateExpr = null;
  	private Expression templateDataExpr = null;
  	private Expression inputExpr = null;
  	private Expression outputExpr = null;
  	private Expression toExpr = null;
  	private Expression saveAsExpr = null;
	RsbFinallyKeyWord finallyBlock = null;
	private Vector catchBlocks = new Vector();
	private String parseError = null;
	/**
	 * Holds the exception to rethrow after the finally block; it is cleared before the throw so
	 * the tag can run again.
	 */
	private SqlException pendingException = null;
	/**
	 * Passed to parseQueryString in loadTemplate and merged into the child's _input item.
	 */
	private ItemSlot inputItem = new ItemSlot("rsb:render input item");
	private String onErrorMode = null;
	private boolean preferLoaded = false; // true in the code writer mode
	private String scriptBase = null;
	private boolean runLocal = true;

	public RenderTag(RsbElement aContext) throws IncludeException
	{
		context = aContext;
        catchBlocks = new Vector();
        
        RsbAttribute a;
        String n, v;
        
		Enumeration enm = context.attributes.elements();
		while(enm.hasMoreElements())
		{
			a = (RsbAttribute)enm.nextElement();
			
			n = a.getName();
			v = a.getValue();

			// templatedata is tested before the startsWith("template") branch; moving that branch
			// earlier would send templatedata to templateExpr.
			if (n.equalsIgnoreCase("templatedata"))
	        	templateDataExpr = new Expression(v, context);
			else if (n.equalsIgnoreCase("in") || n.equalsIgnoreCase("input"))
	        	inputExpr = new Expression(v, context);
			else if (n.equalsIgnoreCase("out") || n.equalsIgnoreCase("output"))
	        	outputExpr = new Expression(v, context);
			else if (n.equalsIgnoreCase("to"))
	        	toExpr = new Expression(v, context);
			else if (n.equalsIgnoreCase("saveas"))
	        	saveAsExpr = new Expression(v, context);
			else if (n.toLowerCase().startsWith("runlocal"))
			{
				// Any attribute name starting with runlocal counts; true or 1 in any case enables
				// it, and any other value disables it.
				runLocal = v.toLowerCase().equals("true") || v.toLowerCase().equals("1");
			}
			else if (n.equalsIgnoreCase("onerror"))
			{
	        	onErrorMode = v;
			}
			else if (n.toLowerCase().startsWith("template"))
		      	templateExpr = new Expression(v, context);
			else
				throw new IncludeException("rsb:render", "Unknown keyword parameter " + n + ".", context);
		}
		
        // One of template or templatedata is required; templatedata wins in loadTemplate when both
        // are given.
        if (templateExpr == null && templateDataExpr == null)
        	throw new IncludeException("rsb:render", "The parameter template must be specified.", context);

		if (parseError != null)
			  throw new IncludeException("rsb:render", parseError, context);

	}

	@Override
	public void execute(RenderContext aContext) throws SqlException 
	{
		aContext.reset();
		aContext.setLine(context.line);

		renderTo(this, aContext);
	}
	
	public static void renderTo(RenderTag aRenderTag, RenderContext aContext) throws SqlException
	{
		RenderContext rc = aContext;
        String urlBuffer = null;
        
        OutputStream out = null;
        try
        {
			RichTemplate templateScript = aRenderTag.loadTemplate(aContext);
					
			String repeatFname = null;
			// With no script location repeatFname stays null, and the circular check below never
			// matches.
			if (templateScript.getScript() != null && !RsbUtils.isEmpty(templateScript.getScript().getLocation()))
				repeatFname = RsbUtils.normalizeSlashes(RsbUtils.getCanonicalPath(templateScript.getScript().getLocation()));
			
			// Each stack entry, plain script or rich template, is compared by its canonical,
			// slash-normalized path, so rendering a template that is already running fails instead
			// of recursing.
			for (int i = 0; i < aContext.shared.scriptStack.size(); i++)
			{
				ScriptElement tmp = null;
				if (aContext.shared.scriptStack.get(i) instanceof RichTemplate)
					tmp = ((RichTemplate)aContext.shared.scriptStack.get(i)).getScript();
				else
					tmp = (ScriptElement)aContext.shared.scriptStack.get(i);
				
				if (RsbUtils.normalizeSlashes(RsbUtils.getCanonicalPath(tmp.getLocation())).equals(repeatFname))
					throw new IncludeException("rsb:render", "Unable to render template because scripts circular references.",
							aRenderTag.context);
			}
			
			// now create the output stream.
			if (aRenderTag.saveAsExpr != null)
			{
				// The save-as path is resolved against the working directory on top of the stack.
				String saveAs = (String)aContext.workingDirs.peek();
				urlBuffer = RsbUtils.resolveAgainstBase(aContext, saveAs, aRenderTag.saveAsExpr.evaluate(aContext));
				try
				{
					out = new FileOutputStream(urlBuffer);
				}
				catch (FileNotFoundException e)
				{
					throw new IncludeException("rsb:render", "Unable to render template because: " + e.getMessage() + ".",
							aRenderTag.context);
				}   
				rc = aContext.createChild(aRenderTag, null, out);
			}
			else
			{
				// Output is buffered when a to target is given or onerror is clear, so nothing
				// reaches the caller's output unless rendering completes. With onerror clear and
				// no to, the buffer is copied out afterwards.
				if (aRenderTag.toExpr != null || (aRenderTag.onErrorMode != null && aRenderTag.onErrorMode.toLowerCase().equals("clear")))
				{
					out = new ByteArrayOutputStream();
					rc = aContext.createChild(aRenderTag, null, out);
				}
				else
					rc = aContext.createChild(aRenderTag, null, aContext.getOutput());
			}
			
			// The child sees the caller's script stack and globals.
			rc.shared = aContext.shared;
			rc.globals = aContext.globals;

			// associate the "rsb:render" input item with the "_input" item of the new context.
			ItemSlot inputSlot = rc.createItem("_input");
			// _input gets the template's query parameters first, then every item named in the
			// input attribute.
			inputSlot.merge(aRenderTag.inputItem);
			
			if (aRenderTag.inputExpr != null)
			{
				// Names are lowercased and split into tokens; a name with no matching item stops
				// the render.
				Vector srcInputItems = RsbUtils.splitTokens(aRenderTag.inputExpr.evaluate(aContext).toLowerCase(), null);
				for (int i = 0; i < srcInputItems.size(); i++)
				{
					ItemSlot ii = aContext.findItem((String)srcInputItems.elementAt(i));
					if (ii == null)
						throw new IncludeException("rsb:render", "Item " + (String)srcInputItems.elementAt(i) + " used as an input item does not exist.",
								aRenderTag.context);
					
					inputSlot.merge(ii);
				}
			}
			
			ItemSlot is;
			if (aRenderTag.outputExpr != null)
			{
				// Each named item is placed in the child's outputItems under its name, so the
				// template writes directly into the caller's item.
				Vector outItems = RsbUtils.splitTokens(aRenderTag.outputExpr.evaluate(aContext).toLowerCase(), null);
				for (int i = 0; i < outItems.size(); i++)
				{
					is = aContext.getItem((String)outItems.elementAt(i));
					// this makes the item named in the OUT section directly accessible to the executing script.
					rc.outputItems.put(is.name, is);
				}
			}
					
			// popped again in the "finally" block below.
			aContext.shared.scriptStack.push(templateScript.getScript());
			try
			{
				templateScript.render(rc);
								
				// Only buffered output needs handling; file output is already written, and direct
				// output went to the caller.
				if (out instanceof ByteArrayOutputStream)
				{
					byte[] br = ((ByteArrayOutputStream)out).toByteArray();
					try
					{
						if (br != null && br.length > 0)
						{
							// if no target pipeline expression given, copy whatever rendered to the buffer output writer.
		                	is = null;
		                    if (aRenderTag.toExpr == null)
		                        aContext.getOutput().write(br);
		                    else
		                    {
		                    	String itemArg = aRenderTag.toExpr.evaluate(aContext);
		                    	String itemName;
			                    // With a dot after the first character, the part before it names
			                    // the item and the rest names the attribute, so res.data sets data
			                    // on item res. Otherwise the whole string names an attribute of
			                    // the default item.
			                    int indx = itemArg.indexOf('.');
			                    if (indx > 0)
			                    {
			                    	is = aContext.getItem(itemArg.substring(0, indx));
				                    itemName = itemArg.substring(indx + 1);
			                    }
			                    else
			                    {
			                        is = aContext.getDefaultItem();
			                        itemName = itemArg;
			                    }
			                    
			                    is.set(itemName, Base64Encoder.encode(br));
		                    }
						}
					}
				    catch (Exception e)
				    {
				    	throw new IncludeException("rsb:render", ErrorFormatter.describe(e), aRenderTag.context);
				    }
				}
			}
			catch (BreakSignal e)
			{
				// A BreakSignal ends rendering without an error.
				;
			}
			catch (SqlException e)
			{
				// The catch blocks see the error first; an exception thrown by a catch block
				// replaces it, and an uncaught error is kept for rethrow after the finally block.
				boolean caught = false;
				try
				{
					caught = aRenderTag.runCatches(e, aContext);
				}
				catch (SqlException e2)
				{
					aRenderTag.pendingException = e2;
				}
				
				if (!caught && aRenderTag.pendingException == null)
					aRenderTag.pendingException = e;
			}
			finally
			{
				// Popped before the finally block runs; the pending exception is still thrown if
				// the finally block fails, replacing that failure.
				aContext.shared.scriptStack.pop();
				
				try
				{
					aRenderTag.runFinally(aContext);
				}
				finally
				{
					if (aRenderTag.pendingException != null)
					{
						SqlException se = aRenderTag.pendingException;
						aRenderTag.pendingException = null;
						throw se;
					}
				}
			}
        }
        finally
        {
        	// Only streams opened here are closed; the caller's output stays open, and close
        	// errors are ignored.
        	if (out != null)
        	{
        		try
        		{
        			out.close();
        		}
        		catch(IOException ioe)
        		{
        		}
        	}
        }
        
	}

    protected void runFinally(RenderContext aContext) throws SqlException
    {
    	if (finallyBlock != null)
    	{
    		finallyBlock.execute(aContext);
    	}
    }

    protected boolean runCatches(SqlException aException, RenderContext aContext) throws SqlException
    {
    	CatchBlock cb;
    	
    	// Blocks run in declaration order with the exception set on each; the first that reports
    	// it caught ends the search.
    	for (int i = 0; i < catchBlocks.size(); i++)
    	{
    		cb = (CatchBlock)catchBlocks.elementAt(i);
    		cb.setException(aException);
    		cb.execute(aContext);
    			
    		if (cb.isCaught())
    			return true;
    	}
    	
    	return false;
    }
    		
 
	private RichTemplate loadTemplate(RenderContext rc) throws SqlException
	{
		RichTemplate templateScript = null;
		String template, urlBuffer;
		
		// Inline template data is loaded as text against the current working directory.
		if (templateDataExpr != null)
		{
			template = templateDataExpr.evaluate(rc);
			templateScript = new TemplateText(null);
			((TemplateText)templateScript).loadText((String)rc.workingDirs.peek(), null, template, null, null);
		}
		else
		{
			template = templateExpr.evaluate(rc);
			
			boolean isContent = false;
			if (template.startsWith("template://"))
			{
				isContent = true;
				template = template.substring("template://".length());
			}
	
			String[] vals = new String[2];
			RsbUtils.parseQueryString(template, inputItem,  vals);
			
			// A path ending in .xlsx is also treated as content, which goes to
			// UnsupportedRichTemplate and its ensureSupported check.
			if (!isContent && vals[0] != null && vals[0].endsWith(".xlsx"))
				isContent = true;
			
			String workingDirectory = (String)rc.workingDirs.peek();
			urlBuffer = RsbUtils.resolveAgainstBase(rc, workingDirectory, vals[0]);
			// When not running locally, the working directory becomes the encoded resolved URL.
			if (!runLocal)
				workingDirectory = RsbUtils.encodeString(urlBuffer);
			
			if (isContent)
			{
				templateScript = new UnsupportedRichTemplate(vals[0], workingDirectory);
				((UnsupportedRichTemplate)templateScript).ensureSupported();
			}
			else
			{
				// in the code writer mode, first try a template that is already loaded.
				if (preferLoaded)
				{
					// preferLoaded is set only by the code-writer constructor. A preloaded
					// template is looked up by base name and extension, and any SqlException falls
					// back to loading the file.
					try
					{
						templateScript = rc.findPreloaded(CodeWriter.getBaseName(vals[0]) + "." + CodeWriter.getExtension(vals[0]));
						TemplateLoader.attach(rc, templateScript, workingDirectory, vals[0]);
					}
					catch (SqlException se)
					{
						templateScript = null;
					}
				}
				
				if (templateScript == null)
				{
					templateScript = new TemplateText(urlBuffer, workingDirectory);
					((TemplateText)templateScript).loadFile();
				}
			}
		}
		
		return templateScript;
	}

	@Override
	public void parseChild(RsbElement aElement) throws IncludeException
	{
		// Catch blocks keep their order; a second finally or any other child is an error.
		if (aElement.keyword instanceof CatchBlock)
		{
			context.adopt(aElement);
			catchBlocks.addElement(aElement.keyword);
		}
		else if (aElement.keyword instanceof RsbFinallyKeyWord)
		{
			if (finallyBlock != null)
				throw new IncludeException("rsb:script", "rsb:finally can not be repeated within a rsb:script section.",
						context);

			finallyBlock = (RsbFinallyKeyWord)aElement.keyword;
			context.adopt(aElement);
		}
		else 
		{
			// The message is kept in parseError before the throw.
			parseError = "Only rsb:catch or rsb:finally may be used within rsb:render.";
			throw new IncludeException("rsb:render", parseError, context);
		}
	}

	@Override
	public void processItem(RenderContext rc, ItemSlot is) throws SqlException
	{
	}
	
    /**
     * Code-writer mode: with no element, the expressions get a null context, and preferLoaded is
     * set.
     */
    public RenderTag(String aTemplate, String aTemplateData, String aInput, String aOutput, String aTo, String aSaveAs, String aOnError, boolean aRunLocal, String aScriptBase) throws IncludeException
    {
		preferLoaded = true;
		
		if (aTemplate != null)
    		templateExpr = new Expression(aTemplate, null);
		if (aTemplateData != null)
    		templateDataExpr = new Expression(aTemplateData, null);
		if (aInput != null)
    		inputExpr = new Expression(aInput, null);
		if (aOutput != null)
    		outputExpr = new Expression(aOutput, null);
		if (aTo != null)
    		toExpr = new Expression(aTo, null);
		if (aSaveAs != null)	
    		saveAsExpr = new Expression(aSaveAs, null);
    	
    	onErrorMode = aOnError;
    	
    	runLocal = aRunLocal;
    	scriptBase = aScriptBase;
    }

	@Override
	public void writeCode(CodeWriter aWriter) throws SqlException
	{
		CodeWriter cw = aWriter;
		if (context != null) cw.writeLocation(context).newLine();
		// Arguments follow the field order; trim(1) then drops the last character left by
		// writeArgs before the closing text.
		cw.write("RSBRenderKeyWord.Exec(").writeArgs("RSBRenderKeyWord", templateExpr, templateDataExpr, inputExpr, outputExpr, toExpr, saveAsExpr, onErrorMode, Boolean.valueOf(runLocal), "getWorkingDirectory()");
		
		// Without catch or finally blocks, both handler slots are written as null. Otherwise a
		// block is opened with an execCatches method holding each catch block's code and an
		// execFinally method holding the finally code; null marker text stands in for a missing
		// one.
		if (finallyBlock == null && catchBlocks.size() <= 0)
			 cw.trim(1).write("/*#, null, null#*/)");
		else
		{
			 cw.trim(1).write("/*@*/) {/*@*/").newLine().indent();
			 
			if(catchBlocks.size() > 0){
				 //function section
				 cw.write("/*@*/protected boolean execCatches/*@*//*#, delegate#*/(RSBException exr, RSBIntContext ").write(cw.getContextVariable()).write(") throws RSBException {").newLine().indent();
				 
				 //variable needed
				 cw.write("boolean caughtEx = false").endStatement();	
				 
				 CatchBlock cb;
				 
				 for(int i=0; i<catchBlocks.size(); i++){
					 cb = (CatchBlock)catchBlocks.elementAt(i);
					 cb.writeCode(cw);										
				 }
				 
				 cw.write("return caughtEx").endStatement();								 
				 
				 cw.outdent().write("}").newLine();
				 cw.blankLine();
			}
			else 
					{
					cw.write("/*#, null#*/");
					}
			
		
			if(finallyBlock != null){			 
			 //function start
			 cw.write("/*@*/protected void execFinally/*@*//*#, delegate#*/(RSBIntContext ").write(cw.getContextVariable()).write(") throws RSBException {").newLine().indent();  	
		
			 
			 finallyBlock.writeCode(cw);
			 
			 //function end
			 cw.outdent().write("}").newLine();	
			 cw.blankLine();
			}
			else
				{				
				cw.write("/*#, null#*/");
				}
				
			 cw.outdent().write("/*@*/}/*@*//*#)#*/");
			 }
		// Every form ends with the context variable as the final argument.
		cw.write(", ").writeContextVariable().write(")").endStatement();
	}
}
