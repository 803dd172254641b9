package SelteVia;

/**
 * A value formatter of the script language, applied as [item.attr | name(args)]. getInfo returns
 * its rsb:info text, whose title gives the name it is called by. A formatter works either on the
 * first value of the attribute (format) or on all of its values (formatValues).
 */
public interface Formatter {
  String getInfo();

  default String format(String value, String[] args) throws CacheException {
    return formatValues(new String[] { value }, args);
  }

  default String formatValues(String[] values, String[] args) throws CacheException {
    return format(values.length > 0 ? values[0] : "", args);
  }
}
