package SelteVia;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatter extends BaseFormatter implements Formatter
{
  /**
   * Retrieves an XML string containing information about this formatter so it can be evaluated.
   *
   * @return An XML string containing information about this formatter for use when evaluation occurs.
   */
  @Override
  public String getInfo() {
    return  "<rsb:info title='[rss:attr | decimal([integer_count])]' " +
      "desc='Returns the numeric value formatted as a decimal number.'>" +
      "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
      "<input name='count' desc='The optional number that indicates how many places to the right of the " +
        "decimal are displayed. Default is 2.' default='2'/>" +
      "<output desc='The original value formated as decimal.'/>" +
    "</rsb:info>";
  }

  /**
   * Retrieves the value of the attribute formatted as a decimal.
   *
   * @param value The value of the attribute
   * @param args If set, the args contain information about how many places to the right of the decimal are displayed.
   * @return The value, formatted as a decimal.
   * @throws SqlException
   */
  @Override
  public String format(String value, String[] args) throws SqlException {
    int decimal = 2;

    if (args != null && args.length > 0) {
      // An unparsable count falls back to 2. An unparsable value becomes 0 below.
      decimal = StringUtil2.parseInt(args[0], 2);
    }

    double val = StringUtil2.parseDouble(value, 0);
    // The US locale fixes '.' as the decimal mark and ',' for grouping, whatever the host default.
    NumberFormat nf = NumberFormat.getInstance(Locale.US);

    // A negative count skips rounding and keeps the format's default fraction settings.
    if (decimal >= 0) {
      //Fixes the number of places and rounds half up.
      nf.setMaximumFractionDigits(decimal);
      nf.setMinimumFractionDigits(decimal);

      // Rounding the decimal text avoids binary error: 2.675 with 2 places gives 2.68, not 2.67.
      // 1234.5 formats as "1,234.50".
      BigDecimal bd = new BigDecimal(Double.toString(val));
      bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
      val = bd.doubleValue();
    }

    return nf.format(val);
  }
}
