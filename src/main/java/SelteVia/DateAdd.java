/*
 * Implements a DATEADD scalar function over string arguments: datepart, a signed integer, a
 * datetime string and an optional output format. The part name is lowercased and looked up in a
 * static table that maps names and abbreviations to part codes. A switch then adds the number in
 * the matching unit to the parsed datetime. The result is the datetime's default string, or the
 * value formatted with the fourth argument when one is given. A wrong argument count, a
 * non-integer number, an unparsable date, an unknown part, or a micro- or nanosecond part raises a
 * function error.
 */
package SelteVia;

import java.util.Hashtable;

///<summary>Returns the datetime value that results from adding the specified number (a signed integer) to the specified date part of the date. 
///DATEADD (datepart , integer_number , date [, dateformat])</summary>
public class DateAdd extends ScalarFunction implements Formatter
{

	/**
	 * Part codes serve as the values in datePartCodes and as the switch cases in evaluate.
	 */
	private static final int YEAR_PART			= 0;
	private static final int QUARTER_PART		= 1;
	private static final int MONTH_PART			= 2;
	private static final int DAY_OF_YEAR_PART	= 3;
	private static final int DAY_PART			= 4;
	private static final int WEEK_PART			= 5;
	private static final int WEEKDAY_PART		= 6;
	private static final int HOUR_PART			= 7;
	private static final int MINUTE_PART		= 8;
	private static final int SECOND_PART		= 9;
	private static final int MILLISECOND_PART	= 10;
	private static final int MICROSECOND_PART	= 11;
	private static final int NANOSECOND_PART	= 12;

	/**
	 * Filled once in the static block and afterwards only read by evaluate; every key is
	 * lowercase.
	 */
	private static Hashtable datePartCodes		= new Hashtable();

	static {
		datePartCodes.put("year", new Integer(YEAR_PART));
		datePartCodes.put("yy", new Integer(YEAR_PART));
		datePartCodes.put("yyyy", new Integer(YEAR_PART));
		datePartCodes.put("quarter", new Integer(QUARTER_PART));
		datePartCodes.put("qq", new Integer(QUARTER_PART));
		datePartCodes.put("q", new Integer(QUARTER_PART));
		datePartCodes.put("month", new Integer(MONTH_PART));
		datePartCodes.put("mm", new Integer(MONTH_PART));
		datePartCodes.put("m", new Integer(MONTH_PART));
		// Here 'y' means day of year, not year, and it adds plain days just as 'day' does.
		datePartCodes.put("dayofyear", new Integer(DAY_OF_YEAR_PART));
		datePartCodes.put("dy", new Integer(DAY_OF_YEAR_PART));
		datePartCodes.put("y", new Integer(DAY_OF_YEAR_PART));
		datePartCodes.put("day", new Integer(DAY_PART));
		datePartCodes.put("dd", new Integer(DAY_PART));
		datePartCodes.put("d", new Integer(DAY_PART));
		datePartCodes.put("week", new Integer(WEEK_PART));
		datePartCodes.put("wk", new Integer(WEEK_PART));
		datePartCodes.put("ww", new Integer(WEEK_PART));
		datePartCodes.put("weekday", new Integer(WEEKDAY_PART));
		datePartCodes.put("dw", new Integer(WEEKDAY_PART));
		datePartCodes.put("hour", new Integer(HOUR_PART));
		datePartCodes.put("hh", new Integer(HOUR_PART));
		datePartCodes.put("minute", new Integer(MINUTE_PART));
		datePartCodes.put("mi", new Integer(MINUTE_PART));
		datePartCodes.put("n", new Integer(MINUTE_PART));
		datePartCodes.put("second", new Integer(SECOND_PART));
		datePartCodes.put("ss", new Integer(SECOND_PART));
		datePartCodes.put("s", new Integer(SECOND_PART));
		datePartCodes.put("millisecond", new Integer(MILLISECOND_PART));
		datePartCodes.put("ms", new Integer(MILLISECOND_PART));
		datePartCodes.put("microsecond", new Integer(MICROSECOND_PART));
		datePartCodes.put("mcs", new Integer(MICROSECOND_PART));
		datePartCodes.put("nanosecond", new Integer(NANOSECOND_PART));
		datePartCodes.put("ns", new Integer(NANOSECOND_PART));
	}

	/**
	 * Describes the function as an rsb:info fragment: required datepart and number inputs,
	 * optional date and dateformat inputs, and a date output.
	 */
	@Override
	public String getInfo()
	{
		return "<rsb:info title='DATEADD (datepart , integer_number , date [, dateformat])' desc='Returns the datetime value that results from adding the specified number (a signed integer) to the specified date part of the date.'>" +
			   "<ns prefix=SqlDate         name=http://www.provider.example/formatters/string />" +
			   "<input name='datepart' desc='The part of the date to add the specified number to. The valid values and abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d), week (wk, ww), weekday (dw), hour (hh), minute (mi, n), second (ss, s), and millisecond (ms).' req=true/>" +
			   "<input name='number' desc='The number to be added.' req=true/>" +
			   "<input name='date' desc='The expression of the datetime data type.' />" +
			   "<input name='dateformat' desc='The optional output date format.' />" +
			   "<output desc='The new date.' xs:type='date'/>" +
			   "</rsb:info>";
	}

	@Override
	public String evaluate(String[] args) throws SqlException
	{
		// Only three or four arguments are accepted; anything else fails before any parsing.
		if(args.length < 3)
			throw FunctionErrors.create(StringUtil2.getClassName(this), "You must set one parameter.", new Object[0]);
		if(args.length > 4)
			throw FunctionErrors.create(StringUtil2.getClassName(this), "You must set one parameter.", new Object[0]);

		DateTimeValue dt;
		int num = 0;
		String format = null;
		// The number is parsed before the date, so when both are bad the number error is reported.
		try { num = Integer.parseInt(args[1]); } catch(Exception ex) { throw FunctionErrors.create(StringUtil2.getClassName(this), "You must provide an integer. Provided [{0}].", new Object[]{args[1]}); }
		try { dt = DateTimeValue.parse(args[2]); } catch(Exception ex) { throw FunctionErrors.create(StringUtil2.getClassName(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{args[2]}); }
		if(args.length > 3) format = args[3];

		// A null part becomes an empty string, which has no entry and so reaches the default
		// error; 'MONTH' matches as 'month'.
		String part = (args[0] == null) ? "" : args[0].toLowerCase();
		// -1 marks a part not found in the table.
		int partCode = -1;
		if(datePartCodes.containsKey(part))
			partCode = ((Integer)datePartCodes.get(part)).intValue();

		switch(partCode)
		{
			case YEAR_PART:				dt.addYears(num); break;
			// Each quarter is three months, so 2 quarters adds 6 months.
			case QUARTER_PART:			dt.addMonths(num * 3); break;
			case MONTH_PART:			dt.addMonths(num); break;
			case DAY_OF_YEAR_PART:
			case DAY_PART:				dt.addDays(num); break;
			// Each week is seven days, so -1 week subtracts 7 days.
			case WEEK_PART:				dt.addDays(num * 7); break;
			// Weekday adds plain days, like day and dayofyear.
			case WEEKDAY_PART:			dt.addDays(num); break;
			case HOUR_PART:				dt.addHours(num); break;
			case MINUTE_PART:			dt.addMinutes(num); break;
			case SECOND_PART:			dt.addSeconds(num); break;
			case MILLISECOND_PART:		dt.addMilliseconds(num); break;
			case MICROSECOND_PART:		throw FunctionErrors.create("dateadd", "Microsecond is not yet supported.", new Object[0]); 
			case NANOSECOND_PART:		throw FunctionErrors.create("dateadd", "Nanosecond is not yet supported.", new Object[0]);
			default:					throw FunctionErrors.create("dateadd", "Invalid date part string [{0}].", new Object[]{part});
		}

		// The add call changed dt in place, so dt now holds the result.
		return format == null ? dt.toString() : dt.format(format);
	}

}
