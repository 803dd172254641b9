package SelteVia;

public class FloorFunction extends FormatterBase implements Formatter {
  @Override
  public String getInfo() {
    StringBuilder buff = new StringBuilder();
    buff.append("<rsb:info title='[rss:attr | ");
    buff.append(CacheStrings.nameOf(this));
    buff.append("()]' desc='Returns the largest integer less than or equal to the numeric attribute value.'>");
    buff.append("<ns prefix=Math             name=http://www.vendor.example/formatters/math />");
    buff.append("<output desc='The largest integer greater than or equal to the specified attribute value.'/>");
    buff.append("</rsb:info>");

    return buff.toString();
  }

  @Override
  public String format(String text, String[] parameters) throws CacheException {
    return CacheStrings.formatNumber(Math.floor(CacheStrings.toDouble(text, 0d)));
  }
}
