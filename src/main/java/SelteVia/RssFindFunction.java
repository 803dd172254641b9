/*
 * Formatter that returns, as a string, the last index of a substring within the value, searching
 * backwards from an optional start index.
 */
package SelteVia;

public class RssFindFunction extends BaseFormatter implements Formatter {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | rfind(substring[, integer_startindex]) ]' desc='Returns the highest zero-based index at which the substring is found in the attribute value.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='substring' desc='The string to search for in the original value.' required='true' /><input name='startindex' desc='The optional index at which to start the search.' /><output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/></rsb:info>";
    }
    
    @Override
    public String format(String str, String[] args) throws SqlException {
        if (args.length < 1) throw new SqlException(StringUtil2.getClassName(this),"You must set at least one parameter.");
        // The start is clamped into 0..length-1. For "abcabc" and "bc" it begins at 5 and yields
        // 4, while startindex 2 yields 1; an empty value clamps to 0.
        int start = str.length()-1;
        if(args.length > 1)
            start = StringUtil2.toInt(args[1],str.length()-1);
        start = Math.min(start, str.length()-1);
        start = Math.max(start, 0);
        return StringUtil2.fromInt(str.lastIndexOf(args[0],start));
    }
    
}
