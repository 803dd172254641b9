/*
 * Returns the two-argument arctangent of its first argument over its second via Math.atan2, after
 * validateArgs; a null argument raises a function error.
 */
package SelteVia;

public class Atan2Function extends BaseFunction {
    public Atan2Function() {
        super("ATN2", 8, 2, 2);
    }

    @Override
	public Object evaluate(Object[] args) throws Exception {
    	validateArgs(args);
        if ((args[0] == null) || (args[1] == null)) {
        	throw FunctionErrors.create("Function", FunctionErrors.localize("The parameter is not a valid value."), new Object[0]);
        }
        return Math.atan2(converter.toDouble(args[0], 0D), converter.toDouble(args[1], 0D));
    }
}
