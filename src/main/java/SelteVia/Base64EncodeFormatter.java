/*
 * Encodes an attribute value as Base64 text through StringUtil2; getInfo supplies the formatter's
 * markup description and format does the conversion.
 */
package SelteVia;

public class Base64EncodeFormatter extends BaseFormatter implements Formatter
{

  public Base64EncodeFormatter()
  {
  }

  @Override
  public String getInfo()
  {
    return "<rsb:info title = '[rss:attr | base64encode()]' desc='Converts the attribute value to a base 64 encoded string.'>" +
     "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
    "<output desc='The result of base 64 encoding.'/>" +
   "</rsb:info>";
  }

  @Override
  public String format(String value, String[] parameters) throws SqlException
  {
    // Null or empty input gives an empty string rather than an encoding.
    if (StringUtil2.isNullOrEmpty(value))
      return "";
    else
      return StringUtil2.encodeBase64(value);
  }

}
