/*
 * Formatter that returns its argument URL-encoded by StringUtil2.urlEncode; getInfo returns
 * rsb:info markup describing its use and output.
 */
package SelteVia;

public class UrlEncodeFunction extends BaseFormatter implements Formatter
{
   @Override
   public String getInfo()
   {
       return "<rsb:info title='[rss:attr | urlencode()]' desc='Converts the attribute value to a URL encoded string.'>" +
              "<ns prefix=HTML             name=http://www.vendor.example/formatters/html />" +
              "<output desc='The result of URL encoding.'/>" + 
              "</rsb:info>";                      
   }
       
   @Override
   public String format(String arg, String[] aBehaviors) throws SqlException
   {
	   // aBehaviors is ignored; the whole argument is encoded.
	   return StringUtil2.urlEncode(arg);
   }
   
}
