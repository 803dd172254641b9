package SelteVia;

public class LowerCaseFormatter
  extends BaseFormatter
  implements Formatter
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[rss:attr | islower([iflower][, ifnotlower])]'desc='Returns true (or iflower) if all letters in the attribute value are lowercase and there is at least one character that is a letter, false (or ifnotlower) otherwise.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='iflower' desc='The optional value returned if the attribute value is lowercase.' default= 'true' /><input name='ifnotlower' desc='The optional value returned if the attribute value is not lowercase.' default= 'false' /><output desc='The string true/false or iflower/ifnotlower as described.'/></rsb:info>";
  }
  
  @Override
  public String format(String value, String[] params)
    throws SqlException
  {
    String ifLower = (params != null) && (params.length > 0) ? params[0] : "true";
    String ifNotLower = (params != null) && (params.length > 1) ? params[1] : "false";
    // Null or empty input has no letter, so it yields the negative result.
    if (StringUtil2.isNullOrEmpty(value)) {
      return ifNotLower;
    }
    boolean hasLetter = false;
    // Non-letters are skipped: "abc1" gives ifLower, "123" gives ifNotLower because hasLetter
    // stays false, and "aB" returns as soon as it reaches B.
    for (int i = 0; i < value.length(); i++) {
      if (Character.isLetter(value.charAt(i))) {
        if (!Character.isLowerCase(value.charAt(i))) {
          return ifNotLower;
        }
        hasLetter = true;
      }
    }
    return hasLetter ? ifLower : ifNotLower;
  }
}
