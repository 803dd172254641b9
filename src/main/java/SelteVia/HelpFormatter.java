/*
 * Prints a usage text to standard output: an optional wrapped syntax line, one row per option
 * sorted by display name ignoring case, then an optional footer. Each row starts with a
 * left-padded name column, padded to the widest name. The description follows after descPad
 * spaces, and continuation lines are wrapped to width and indented to the description column. The
 * public fields are read when printing, not at construction, so changing them afterwards changes
 * the output.
 */
package SelteVia;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class HelpFormatter {

    public final static int DEFAULT_WIDTH = 100;
    public final static int DEFAULT_INDENT = 1;
    public final static int DEFAULT_DESC_INDENT = 3;

    
    public final static String SHORT_PREFIX = "-";
    public final static String LONG_PREFIX = "--";
    
    public int width;
    public int leftPad;
    public int descPad;
    public String lineSeparator;

    public String shortPrefix;
    public String longPrefix;

    private Comparator comparator;
             
    public void printHelp(String cmdLineSyntax, ItemCollection options) {
        // The footer is passed as empty, so nothing is printed after the option list.
        printToStdout(this.width, cmdLineSyntax, options, "");
    }

    public HelpFormatter() {
        shortPrefix = SHORT_PREFIX;
        longPrefix = LONG_PREFIX;
        width = DEFAULT_WIDTH;
        leftPad = DEFAULT_INDENT;        
        descPad = DEFAULT_DESC_INDENT;
        // Rows end with the platform's line separator, not a fixed "\n".
        lineSeparator = System.getProperty("line.separator");
        
        this.comparator = new ItemComparator();
    }
    
    private void printToStdout(int width, String cmdLine, 
                               ItemCollection options, String footer) {
        // The writer is only flushed, never closed, so System.out stays usable after printing.
        PrintWriter pw = new PrintWriter(System.out);
        printUsage(pw, width, cmdLine, options, leftPad, descPad, footer);
        pw.flush();             
    }
            
    private void printUsage(PrintWriter pw, int width, String cmdLineSyntax, 
                            ItemCollection options, int leftPad, int descPad,
                            String footer) {
        if (!StringUtil2.isNullOrEmpty(cmdLineSyntax)) {                        
            printWrapped(pw, width, cmdLineSyntax);
        }
                        
        printOptionList(pw, width, options, leftPad, descPad);

        if (!StringUtil2.isNullOrEmpty(footer)) {
            printWrapped(pw, width, footer);
        }
    }
    
    private void printOptionList(PrintWriter pw, int width, ItemCollection options,
                               int leftPad, int descPad) {        
        StringBuffer sb = new StringBuffer();
        String __lpad = spaces(leftPad);
        String __dpad = spaces(descPad);

        int maxLen = 0;
        Vector prefixList = new Vector();
        
        Vector itemList = options.getItems(); 
        // Sorts the Vector returned by getItems in place. Both passes below walk this same order,
        // which keeps the prefixes paired with their items.
        Collections.sort(itemList, this.comparator);
                    
        /**
         * 1. Find max length
         */
         for (CommandOption item : (Vector<CommandOption>)itemList) {
                
                StringBuffer prefix = new StringBuffer(8);

                if (item.getLongName() == null) {
                    // An option with only a short name gets three extra spaces before its prefix.
                    // For example, leftPad 1 and name "v" give "    -v".
                    prefix.append(__lpad).append("   " + this.shortPrefix).append(item.getShortName());
                } else {                        
                    // Long names are also written after shortPrefix, followed by ",-x" when a
                    // short name exists. For example, " -file,-f".
                    prefix.append(__lpad).append(this.shortPrefix).append(item.getLongName());
                    
                    // if we have a short name, print that
                    if (item.hasShortName()) {
                        prefix.append(',').append(this.shortPrefix).append(item.getShortName());
                    }                                        
                }
                
                // Options that take arguments get " <name>" when an argument name is set,
                // otherwise a single trailing space.
                if (item.hasArgs())
                {
                    if (item.hasArgName()) {
                        prefix.append(" <").append(item.getArgName()).append(">");
                    } else {
                        prefix.append(' ');
                    }
                }
                
                prefixList.add(prefix);
                
                // maxLen ends up as the length of the longest prefix. It sets where every
                // description column starts.
                maxLen = prefix.length() > maxLen ? prefix.length() : maxLen;                                                                        
            }
                                   
            //
            // Pad dash prefix names
            //            
            int c = 0;
            for (CommandOption item : (Vector<CommandOption>)itemList) {
                
                // Get prefix as a new buffer
                StringBuffer sbNameWithPrefix = new StringBuffer(prefixList.get(c++).toString());
                
                // Pad out variable length prefix name.
                if (sbNameWithPrefix.length() < maxLen) {
                    // Shorter prefixes are padded with spaces to maxLen so that all descriptions
                    // line up.
                    sbNameWithPrefix.append(spaces(maxLen - sbNameWithPrefix.length()));
                }
                                
                // pad desc based on max long opt
                sbNameWithPrefix.append(__dpad);
                
                // Find the offset of prefix + desc
                int offset = maxLen + descPad;
                
                // Append the description text
                if (item.getDescription() != null) {
                    // A null description leaves the row as just the padded name.
                    sbNameWithPrefix.append(item.getDescription());
                }
                                
                // Render it to the command line.
                renderWrapped(sb, width, offset, sbNameWithPrefix.toString());
                // Each row was wrapped just above with continuation lines indented by maxLen +
                // descPad. For example, maxLen 12 and descPad 3 indent them 15 spaces. The row
                // then ends with lineSeparator.
                sb.append(this.lineSeparator); 
            }

        // println adds one more line break after the last row's separator, so a blank line follows
        // the list.
        pw.println(sb.toString());
    }

    private void printWrapped(PrintWriter pw, int width, String text) {
        printWrappedIndented(pw, width, 0, text);
    }
    
    private void printWrappedIndented(PrintWriter pw, int width, int nextLineTabStop, String text) {
        StringBuffer sb = new StringBuffer(text.length());
        renderWrapped(sb, width, nextLineTabStop, text);
        pw.println(sb.toString());
    }
    
    /**
     * Cuts the text at successive break points from findWrapPosition. Each remaining piece is
     * trimmed, prefixed with nextLineTabStop spaces and scanned again, until findWrapPosition
     * reports that the rest fits. Trailing whitespace is stripped from every emitted line.
     */
    private StringBuffer renderWrapped(StringBuffer sb, int width, int nextLineTabStop, String text) {
        int pos = findWrapPosition(text, width, 0);

        if (pos == -1) 
        {
            sb.append(rtrim(text));

            return sb;
        }
        sb.append(rtrim(text.substring(0, pos))).append(this.lineSeparator);

        // If the padding were as wide as the line, every continuation line would be only padding,
        // with no room left for text.
        if (nextLineTabStop >= width) 
        {
            // stops infinite loop happening
            nextLineTabStop = 1; 
        }

        final String padding = spaces(nextLineTabStop);

        while (true) {
            // trim drops the leading spaces left over from the break before the padding is
            // re-added. The final piece is appended without rtrim because trim has already removed
            // its trailing whitespace.
            text = padding + text.substring(pos).trim();
            pos = findWrapPosition(text, width, 0);

            if (pos == -1) {
                sb.append(text);
             
                return sb;
            }

            // When the only space found is the last padding space, the next word is longer than
            // the room after the padding. Breaking there would repeat the same text forever, so
            // the line is cut hard at width instead.
            if (text.length() > width && pos == nextLineTabStop - 1) {
                pos = width;
            }
            sb.append(rtrim(text.substring(0, pos))).append(this.lineSeparator);
        }
    }

    /**
     * Returns the index to cut the text at, or -1 when the text fits in width or has no later
     * whitespace. A newline or tab within width wins and gives the index just after it.
     */
    private int findWrapPosition(String text, int width, int startPos) {
        int pos = -1;
        
        if (((pos = text.indexOf('\n', startPos)) != -1 && pos <= width) || (pos = text.indexOf('\t', startPos)) != -1 && pos <= width) 
        {
            return pos + 1;
        }

        // Text whose length is at most startPos + width fits on one line. For example, 100
        // characters at width 100 return -1.
        if ((startPos + width) >= text.length()) 
        {
            return -1;
        }

        // look for the last whitespace character within the line
        pos = startPos + width;
        char c;

        // Scans backward from index startPos + width, which exists because the text is longer than
        // that, for the last space, newline or carriage return.
        while ((pos >= startPos) && (c = text.charAt(pos)) != ' ' && c != '\n' && c != '\r') {
            --pos;
        }

        // A break at startPos itself, or none at all, falls through to the forward scan, so an
        // empty line is never produced.
        if (pos > startPos) 
        {
            return pos;
        }

        // otherwise break at the first whitespace after startPos+width
        pos = startPos + width;
        // No whitespace before the limit means the first word is too long. The cut goes at the
        // first whitespace after it, or -1 leaves the whole remainder on one overlong line; for
        // example, width 10 and "abcdefghijklmno" give -1.
        while (pos < text.length()) 
        {
            c = text.charAt(pos);
            if (c == ' ' || c == '\n' || c == '\r') {
                break;
            }
            ++pos;
        }	
        return pos == text.length() ? -1 : pos;
    }
    
    private String spaces(int count) {
        StringBuffer sb = new StringBuffer(count);
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        
        return sb.toString();
    }
    

    /**
     * Removes only trailing characters for which Character.isWhitespace is true. Null and empty
     * strings are returned as they are.
     */
    private String rtrim(String s) {
        if (s != null && s.length() != 0) {
            int pos = s.length();
            
            while (pos > 0 && Character.isWhitespace(s.charAt(pos-1))) {
                --pos;
            }
            
            return s.substring(0, pos);
        } else {
            return s;
        }
    }
    
    /**
     * Orders options by display name ignoring case. Because it is a raw Comparator with casts, any
     * item that is not a CommandOption throws ClassCastException during the sort.
     */
    private class ItemComparator implements Comparator {
            @Override
            public int compare(Object obj1, Object obj2) {
                
                CommandOption opt1 = (CommandOption)obj1;
                CommandOption opt2 = (CommandOption)obj2;
                
                return opt1.getDisplayName().compareToIgnoreCase(opt2.getDisplayName());
            }
    }
}
