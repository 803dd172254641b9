package SelteVia;

public class YearFunction extends BaseFunction {
	public YearFunction() {
		super("YEAR", -5, 1, 1);
	}

	@Override
	public Object evaluate(Object[] args)
		throws Exception {
		// Runs first, so args[0] exists before conversion. Only the year of the converted
		// date-time is returned.
		checkArguments(args);
		return converter.toDateTime(args[0], new DateTimeValue()).getYear();
	}	
}
