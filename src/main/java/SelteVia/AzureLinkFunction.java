/*
 * Builds a storage link from a shared key, account, container, blob and an optional content type.
 * The piped-in value is not used. Only the shared key and the content type pass through urlEncode.
 * Account, container and blob are joined into the link as given.
 */
package SelteVia;

public class AzureLinkFunction extends FormatterBase
  implements Formatter
{
  @Override
  public String getInfo()
  {
    return "<rsb:info title='[ rss:attr | azurelink(sharedkey, account, container, blob [, contenttype]) ]' desc='Retrieves the link required for Azure.'><ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc /><input name=sharedkey   desc='The shared key used to access Azure.' required=true /><input name=account     desc='The account used to access Azure.' required=true /><input name=container   desc='The name of the container.' required=true /><input name=blob        desc='The name of the blob.' required=true /><input name=contenttype desc='The optional content type of the file.' /><output desc='The link required for Azure.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] args)
    throws SqlException
  {
    // At least four arguments are needed; a fifth, when present, is taken as the content type.
    if (args.length < 4) {
      throw new SqlException("missingparameters", "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
    }

    String link = "mscs://" + args[1] + ".blob.core.windows.net/" + args[2] + "/" + args[3] + "?SharedKey=" + StringUtil2.urlEncode(args[0]);

    if (args.length > 4) {
      link = link + "&contentType=" + StringUtil2.urlEncode(args[4]);
    }
    return link;
  }
}
