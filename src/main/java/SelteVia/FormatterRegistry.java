package SelteVia;

import java.util.Hashtable;

/**
 * The table of built-in formatters. Each is registered under the name its own info title gives:
 * "[rss:attr | name(...)]", "[item.*]" for the item formatters, or "NAME(...)" for the SQL-style
 * functions. Names are looked up case-insensitively.
 */
public class FormatterRegistry {
  private static final Hashtable table = new Hashtable();
  private static final Hashtable itemFormatters = new Hashtable();
  private static final Hashtable serializers = new Hashtable();

  static {
    Object[] all = { new AlphanumericFilter(), new AndFunction(), new AsciiFunction(), new AttributeConcatFormatter(),
      new AzureLinkFunction(), new Base64EncodeFormatter(), new CurrentFileTimeFunction(), new DateAdd(), new DecimalFormatter(), new FileNameFormatter(),
      new FloorFunction(), new LowerCaseFormatter(), new MonthFunction(), new PlatformInfo(), new ReplicateFunction(), new ReverseFunction(),
      new RssAttrIsAlpha(), new RssFindFunction(), new SplitFormatter(), new SubstringFunction(), new UrlEncodeFunction(),
      new YuiButtonFormatter() };
    for (int i = 0; i < all.length; i++)
      register((Formatter)all[i]);
    ItemFormatter itemTable = new ItemTableFormatter();
    itemFormatters.put(titleName(itemTable.getInfo()), itemTable);
    ItemSerializer htmlTable = new HtmlTableFormatter();
    serializers.put(titleName(htmlTable.info()), htmlTable);
  }

  /** The formatter of a whole item ("[item.*]"), by its title name "item.*". */
  public static ItemFormatter getItemFormatter(String name) {
    return (ItemFormatter)itemFormatters.get(name.toLowerCase());
  }

  /** The row format of rsb:call format=, by its title name ("item.*"). */
  public static ItemSerializer getSerializer(String name) {
    return (ItemSerializer)serializers.get(name.trim().toLowerCase());
  }

  /** The name in the info title: the word before "(" after the last "|", or before "(" alone. */
  public static String nameOf(Formatter f) {
    return titleName(f.getInfo());
  }

  private static String titleName(String info) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("title\\s*=\\s*'([^']*)'").matcher(info);
    m.find();
    String title = m.group(1).trim();
    if (title.startsWith("[") && title.endsWith("]") && title.indexOf('|') == -1)
      title = title.substring(1, title.length() - 1);
    int bar = title.lastIndexOf('|');
    String call = title.substring(bar + 1).trim();
    int paren = call.indexOf('(');
    return (paren == -1 ? call : call.substring(0, paren)).trim().toLowerCase();
  }

  public static void register(Formatter f) {
    table.put(nameOf(f), f);
  }

  public static Formatter get(String name) {
    return (Formatter)table.get(name.trim().toLowerCase());
  }
}
