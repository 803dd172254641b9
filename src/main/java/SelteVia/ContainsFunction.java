package SelteVia;

public class ContainsFunction extends BaseFunction {
	public ContainsFunction() {
		super("CONTAINS", 4, 2, 3);
	}
	
	@Override
	public Object evaluate(Object[] parameters1)
		throws Exception {
		// A null in either argument raises an error.
		checkArguments(parameters1);
		if ((parameters1[0] == null) || (parameters1[1] == null)) {
			throw ErrorFactory.create("CONTAINS", ErrorFactory.localize("The parameter is not a valid value."), new Object[0]);
		}
		// Case-sensitive String.indexOf gives 1 when found, else 0. An empty second argument
		// always gives 1.
		int flag = (converter.toText(parameters1[0], (String) null).indexOf(
		converter.toText(parameters1[1], (String) null)) < 0) ? 0 : 1;
		return flag;
		
	}	
}
