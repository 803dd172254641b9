/*
 * Represents a call to a named keyword with named argument expressions. It is built either from a
 * parsed element or from a name and alternating key/value strings. For an element, the tag name is
 * mapped through the keyword map and each attribute becomes an expression. execute resets the
 * context, sets the element's location when there is one, and calls invokeWith. invokeWith
 * evaluates each argument into a new parameter set chained to the previous one and runs the
 * keyword. writeCode emits the same call as an Exec statement.
 */
package SelteVia;

import java.util.Enumeration;
import java.util.HashMap;

public class ExecutableCall implements Executable
{
	/**
	 * Null when built from the name-and-pairs constructor, in which case execute skips setting the
	 * location.
	 */
	private RsbElement definition;
	protected HashMap<String,AttributeExpression> arguments = new HashMap<String,AttributeExpression>();
	protected String name = "";


	public ExecutableCall(RsbElement definition) throws IncludeException
	{
		this.definition = definition;

		name = (String)RuntimeConfig.getKeywordMap().get(this.definition.getTagName());

		try
		{
			Enumeration enumer = definition.attributes.elements();
			while(enumer.hasMoreElements())
			{
				RsbAttribute att = (RsbAttribute)enumer.nextElement();
				String k = att.getName();
				String v = att.getValue();
				arguments.put(k, new AttributeExpression(v, this.definition) );
			}
		}
		catch(SqlException ex)
		{
			// Rewraps the parse error so it names the keyword as rsb:<name> and carries the
			// element.
			throw new IncludeException("rsb:" + this.name,"Unable to parse keyword: " + ex.getMessage(), this.definition);
		}
	}

	///<summary>Arguments are given as alternating key and value entries.</summary>
	public ExecutableCall(String name, String... pairs) throws IncludeException
	{
		this.name = name;

		if(pairs != null && pairs.length > 0)
		{
			// Steps by two, with pairs[i] as the key and pairs[i + 1] as its value, so the count
			// must be even; ('a','1','b','2') gives two arguments.
			for(int i = 0; i < pairs.length; i += 2)
			{
				arguments.put(pairs[i], new AttributeExpression(pairs[i + 1], definition));
			}
		}
	}


	@Override
	public void execute(RenderContext ctx) throws SqlException
	{
		ctx.resetState();
		if(this.definition != null)
			ctx.setLocation(this.definition.location);
		invokeWith(this, ctx);
	}

	///<summary>Runs the named keyword with the evaluated arguments, falling back to the current parameters.</summary>
	public static void invokeWith(ExecutableCall call, RenderContext ctx) throws SqlException
	{
		ItemSlot old = ctx.getParameters();

		ItemSlot pm = ctx.createParameters();

		Enumeration enumer = StringUtil2.keys(call.arguments);
		while(enumer.hasMoreElements())
		{
			String key = (String)enumer.nextElement();
			AttributeExpression val = call.arguments.get(key);
			pm.put(key, val.evaluate(ctx));
		}


		pm.setParent(old);

		ctx.execute(call.name, pm, (TagContainer)null, (ItemSlot)null, (ItemSlot)null);
	}


	@Override
	public void writeCode(CodeWriter writer) throws SqlException
	{
		String nodeName = StringUtil2.getClassName(this);
		// Keeps only the simple class name, e.g. SelteVia.ExecutableCall becomes ExecutableCall.
		int pos = nodeName.lastIndexOf('.');
		if(pos > 0)
			nodeName = nodeName.substring(pos + 1);

		// One slot for the name plus two per argument, so two arguments give five entries.
		Object[] values = new Object[arguments.size() * 2 + 1];
		values[0] = name;

		int c = 1;
		Enumeration enumer = StringUtil2.keys(this.arguments);
		while(enumer.hasMoreElements())
		{
			String key = (String)enumer.nextElement();
			String v = this.arguments.get(key).toString();

			values[c++] = key;
			values[c++] = v;
		}

		writer.append(nodeName).append(".Exec(").appendArguments(nodeName, values).append(", ").appendContext().append(")").endStatement();
	}

}
