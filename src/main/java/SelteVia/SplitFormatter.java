package SelteVia;

/**
 * Formatter that splits a string based on the delimiter provided and returns the index requested.
 */
public class SplitFormatter extends BaseFormatter implements Formatter
{
  /**
   * Retrieves an XML string describing this formatter and then using it for evaluation.
   * @return An XML string containing information about this formatter's evaluation.
   */
  @Override
  public String getInfo() {
    return
    "<rsb:info title='[rss:attr | " + StringUtil2.getFunctionName(this) + "(delimiter, integer_index)]' " +
      "desc='Splits the string represented by the attribute value into tokens delimited by the first " +
      "parameter and returns the token at the index specified by the second parameter; counts " +
      "from the left.'>" +
      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
      "<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" +
      "<input name='index' desc='The index of the token requested where the first token is at index 1.' required='true' />" +
      "<output desc='The requested token.'/>" +
    "</rsb:info>";
  }

  /**
   * Retrieves the portion of the value that corresponds with the index provided after the value is broken apart using
   * the delimiter provided.
   *
   * @param value The string to be split.
   * @param params Parameters containing the delimiter and index.
   * @return The string token in the specified position of the string after being split by the delimiter.
   * @throws SqlException generic exception.
   */
  @Override
  public String format(String value, String[] params) throws SqlException {

    //If number of parameters is invalid throw exception.
    if (params.length < 2)
      throw new SqlException(StringUtil2.getFunctionName(this), "You must set two parameters.");

    // An unparsable index defaults to 1, the first token. An index of 0 gives an empty result.
    int i = StringUtil2.parseInt(params[1], 1);
    if (i == 0 || StringUtil2.isBlank(value))
      return "";

    // A blank delimiter falls back to a single space.
    String token = StringUtil2.isBlank(params[0]) ? " " : params[0];
    String[] split = StringUtil2.split(value, false, token);

    int in = split.length;

    // Positive indexes count from 1 on the left, negative ones from the right. With 3 tokens, -1
    // gives split[2], -3 gives split[0], and -4 or 4 give "" rather than an error.
    if (i >= 1 && i <= in)
      i--;
    else if (i < 0 && in + i >= 0)
      i = in + i;
    else
      return "";

    return split[i];
  }
}
