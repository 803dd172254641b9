/*
 * Returns 1 when the text of the first argument contains the text of the second, and 0 otherwise;
 * a null argument raises an error.
 */
package SelteVia;

public class ContainsFunction extends BaseFunction {
	public ContainsFunction() {
		super("CONTAINS", 4, 2, 3);
	}
	
	@Override
	public Object evaluate(Object[] args)
		throws Exception {
		checkArguments(args);
		if ((args[0] == null) || (args[1] == null)) {
			throw ErrorFactory.create("CONTAINS", ErrorFactory.localize("The parameter is not a valid value."), new Object[0]);
		}
		int flag = (converter.toText(args[0], (String) null).indexOf(
		converter.toText(args[1], (String) null)) < 0) ? 0 : 1;
		return flag;
		
	}	
}
