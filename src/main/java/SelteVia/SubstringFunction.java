/*
 * Formatter that cuts a substring counted from the right end of the input. The first argument is
 * how many trailing characters to skip; the optional second is how many characters to keep before
 * them.
 */
package SelteVia;

public class SubstringFunction extends BaseFormatter implements Formatter {
	
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | substring(integer_index[, integer_length])]' " + 
        "desc='Returns a substring of the attribute value; starts at the " +
        "index specified by the parameter and counts to the right.'>" +  
        "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
        "<input name='index' desc='The zero-based index at which the substring starts from the right.' required='true' />" + 
        "<input name='length' desc='The optional length of characters from the start index. The substring to the end is returned if length is not specified.'/>" +
        "<output desc='The substring.'/>" +
        "</rsb:info>";
          
	}
    
	@Override
	public String format(String input, String[] args) throws CacheException{
		if (args.length < 1){
	        throw new CacheException(CacheStrings.sourceName(this), "You must set one parameter.");
		}
		else{
			
			int start = CacheStrings.toInt(args[0],0);
			int length = -1;
			// A length below zero means the substring runs to the start of the input.
			if (args.length > 1) 
				length = CacheStrings.toInt(args[1],-1);
			// A negative index, or one not less than the input length, returns the input
			// unchanged. For "abcdef" with index 2, no length gives substring(0,4) = "abcd".
			// Length 3 gives length = min(6,5) = 5 and substring(1,4) = "bcd".
			if (start >=0 && input.length() > start){
				if (length < 0)
					input = input.substring(0, input.length()-start);
				else {
					length = Math.min(input.length(), start + length);
					input = input.substring(input.length()-length, input.length()-start);
				} 
			} 
				
				
			return input;
		}	
			
	}
        
}
