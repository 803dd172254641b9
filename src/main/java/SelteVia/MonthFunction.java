/*
 * Formatter that parses an attribute value as a date and returns its month as a string.
 */
package SelteVia;

public class MonthFunction extends BaseFormatter implements Formatter
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | " + StringUtil2.functionName(this) +
           "([inputformat])]' desc='Returns the month component expressed as a value between 1 and 12 of the date represented by the attribute value.'>" +
           "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
           "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
           "<output desc='The number representation of the month of the year.'/>" +
           "</rsb:info>";
  }

  @Override
  public String format(String s, String[] args) throws SqlException
  {
    try
    {
      String literal = null;
      if (args != null && args.length > 0) 
        literal = args[0];
      // The optional first argument is the input format; without it, null is passed alongside
      // DateTimeValue.defaultFormat().
      return StringUtil2.formatResult(StringUtil2.parseDate(s, DateTimeValue.defaultFormat(), literal).getMonth());
    }
    catch (Exception e)
    {
      // Any parse or format failure is rethrown as an SqlException named after this function.
      throw new SqlException(StringUtil2.functionName(this),
        StringUtil2.errorMessage(e));
    }
  }
}
