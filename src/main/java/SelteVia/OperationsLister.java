/*
 * Lists the operations registered with the engine as output records. execute loads an
 * OperationRegistry, skips any entry whose class name was already seen, filters by the mask and
 * connector inputs, and calls emitOperation for each match. emitOperation instantiates the
 * operation class by reflection, parses its getInfo text through ProjectInfo, and writes the name,
 * short name, description and connector, plus the info or source when asked, into one record.
 */
package SelteVia;

import java.util.Hashtable;

public class OperationsLister implements ActionInterface {
	@Override
	public String getInfo() {
		return "<rsb:info desc='Lists the operations available to the engine or in the specified assembly.' treatas='list'>" +			
			"<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
			"<input name=mask desc='To select the operations listed based on name.' default='*' />" +
			"<input name=connector desc='To select the operations listed based on connector.' default='*' />" +
			"<input name=assembly desc='The name of the assembly to probe for operations.'/>" +
			"<input name=connector_info desc='The complete info of a connector.' style='multi-line'/>" +
			"<input name=listinfo desc='To optionally list the entire info of the operation.' default='false' value='false, true'/>" +
			"<output name=rsb:name desc='The name of the operation.'/>" +
			"<output name=rsb:description desc='Brief description of what the operation does.'/>" +
			"<output name=rsb:shortName desc='The alias of the operation.'/>" +
			"<output name=rsb:connector desc='The name of the connector.'/>" +
			"<output name=rsb:library desc='The library that contains this operation.'/>" +
			"<output name=rsb:info desc='Info of the operation.'/>" +
		"</rsb:info>";
	}

	@Override
	public void execute(OperationContext p) throws SqlException {
		RenderContext C = ((ResponseAdapter)p).getContext();
		String mask		= p.getInput("mask");
		String conn		= p.getInput("connector");
		p.getInput("assembly");
		p.getInput("connector_info");
		// listsource is not declared in getInfo. Its presence with any value turns on source
		// output.
		boolean srclst	=(p.getInput("listsource") != null);
		boolean elabk	= ValueParser.parseBooleanValue(p.getInput("listinfo"));
		// Keyed by class name, so each class is emitted at most once even when several registry
		// entries share it.
		Hashtable seen	= new Hashtable();

		OperationRegistry lister = new OperationRegistry();
		lister.load(C, true);
		OperationEntry[] operations = lister.getOperations();
			
		/* First, let's add the operations of the engine. */
		for (int i = 0; i < operations.length; i++) {
			String name	= operations[i].getConnector();
			String classname = operations[i].getClassName();
				
			/* If an operation w/ this classname has already been added, don't do it again. */
			if (seen.containsKey(classname)) {
				continue;
			}
			// The class is marked as seen before filtering, so a later duplicate is skipped
			// whether or not this entry matched.
			seen.put(classname, "");

			// An entry matches when its class name or short name fits mask, and its connector fits
			// conn as a pattern or equals "rssbus." + conn or "rssbus." + conn + "ops", ignoring
			// case. For example, conn "file" also matches connector "RSSBus.FileOps".
			if ((RsbUtils.matchesPatternIgnoreCase(operations[i].getClassName(), mask) || RsbUtils.matchesPatternIgnoreCase(operations[i].getShortName(), mask)) && 
				(RsbUtils.matchesPatternIgnoreCase(name, conn) || name.toLowerCase().equals("rssbus." + conn.toLowerCase()) || name.toLowerCase().equals("rssbus." + conn.toLowerCase() + "ops"))) {
				emitOperation(p, operations[i], srclst, elabk);
			}
		}
	}
	
	// Instantiate an operation then dump all of its metadata.
	private void emitOperation(OperationContext p, OperationEntry oper, boolean srclst,
							   boolean elabk) throws SqlException {
		p.startRecord("rsb");
		ActionInterface action = null;

		/* Instantiate an instance of the operation class and pull the module (doc). */
		try {
			action = (ActionInterface) ClassFactory.create(Class.forName(oper.getClassName()));
		} catch (Exception e) {
			// Any reflection or construction failure is reported as cannot_instantiate with the
			// class name.
			throw new SqlException("cannot_instantiate",
								   "Unable to instantiate " + oper.getClassName());
		}
		ProjectInfo mod = new ProjectInfo(oper.getClassName());
		mod.parseInfo(action.getInfo());

		/* Emit the metadata. */
		p.setOutput("rsb:name", oper.getClassName());
		p.setOutput("rsb:shortname", oper.getShortName());
		p.setOutput("rsb:description", mod.getDescription());
		p.setOutput("rsb:connector", oper.getConnector());
		// The library output is filled with the connector name as well.
		p.setOutput("rsb:library", oper.getConnector());
		if (elabk) {
			p.setOutput("rsb:info", mod.serialize());
		}
		if (srclst) {
			String rs = mod.getSource();
			p.setOutput("rsb:source", rs);
		}

		// Completes the record begun by startRecord, labelled with the short name and described by
		// the parsed description.
		p.pushRecord("Operation: " + oper.getShortName(), mod.getDescription());
	}
}
