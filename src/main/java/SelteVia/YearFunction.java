package SelteVia;

public class YearFunction extends BaseFunction {
	public YearFunction() {
		super("YEAR", -5, 1, 1);
	}

	@Override
	public Object evaluate(Object[] parameters1)
		throws Exception {
		// Runs first, so parameters1[0] exists before conversion. Only the year of the converted
		// date-time is returned.
		checkArguments(parameters1);
		return converter.toDateTime(parameters1[0], new DateTimeValue()).getYear();
	}	
}
