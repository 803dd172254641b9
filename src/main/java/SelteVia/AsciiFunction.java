/*
 * Implements an ASCII scalar function: getInfo returns descriptor markup naming one required input
 * and an int output, and evaluate returns the code of the first character of the first argument as
 * a decimal string.
 */
package SelteVia;

public class AsciiFunction extends ScalarFunction implements Formatter
{
    @Override
    public String getInfo()
    {
        return "<rsb:info title='ASCII(character_expression)' desc='Returns the ASCII code value of the left-most character of the character expression.'><ns prefix=SqlString         name=http://www.rssbus.com/formatters/string /><input name='character_expression' desc='The character expression.' req='true' /><output desc='The ASCII code value of the left-most character of the character expression.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] values)
        throws CacheException
    {
        if ((values.length > 0) && (values[0] != null) && (values[0].length() > 0))
        {
            // charAt yields a UTF-16 code unit, so "Abc" gives "65" and "é" gives "233".
            int ascii = values[0].charAt(0);
            return ascii + "";
        }

        // No arguments, a null first argument or an empty string all give "0".
        return "0";
    }
}
