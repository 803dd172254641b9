package SelteVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Splits SQL text into tokens: words (keywords come back in upper case), quoted identifiers
 * ([x], "x", `x`; the text without quotes), strings ('x'), numbers, parameters (?, @name) and
 * symbols. Whitespace and comments are skipped. The position is the index of the next token; the
 * current token is the one last read.
 */
public class SqlTokenizer {
  public static final int WORD = 0;
  public static final int QUOTED = 1;
  public static final int STRING = 2;
  public static final int NUMBER = 3;
  public static final int PARAMETER = 4;
  public static final int SYMBOL = 5;

  private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("SELECT FROM WHERE AND OR NOT IN IS NULL "
    + "LIKE BETWEEN EXISTS JOIN INNER LEFT RIGHT FULL OUTER CROSS NATURAL ON AS GROUP BY HAVING ORDER ASC DESC "
    + "NULLS FIRST LAST COLLATE TOP LIMIT OFFSET UNION ALL ANY SOME EXCEPT INTERSECT DISTINCT INSERT INTO VALUES "
    + "UPDATE SET DELETE USE CREATE TABLE IF PRIMARY KEY IDENTITY UPSERT TRUE FALSE DROP ALTER").split(" ")));

  private final String text;
  private final List<String> texts = new ArrayList<String>();
  private final List<Integer> types = new ArrayList<Integer>();
  private int position;

  public SqlTokenizer(String text) throws SqlException {
    this.text = text == null ? "" : text;
    scan();
  }

  private void scan() throws SqlException {
    String s = text;
    int i = 0;
    while (i < s.length()) {
      char c = s.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (s.startsWith("--", i)) {
        int end = s.indexOf('\n', i);
        i = end < 0 ? s.length() : end;
      } else if (s.startsWith("/*", i)) {
        int end = s.indexOf("*/", i + 2);
        i = end < 0 ? s.length() : end + 2;
      } else if (c == '[' || c == '"' || c == '`') {
        i = readQuoted(s, i, c == '[' ? ']' : c, QUOTED);
      } else if (c == '\'' || ((c == 'N' || c == 'n') && i + 1 < s.length() && s.charAt(i + 1) == '\'')) {
        i = readQuoted(s, c == '\'' ? i : i + 1, '\'', STRING);
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
        int start = i;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
          i++;
        if (i < s.length() && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
          i++;
          if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-'))
            i++;
          while (i < s.length() && Character.isDigit(s.charAt(i)))
            i++;
        }
        add(s.substring(start, i), NUMBER);
      } else if (c == '?' || (c == '@' && i + 1 < s.length() && s.charAt(i + 1) != '@')) {
        int start = i++;
        while (c == '@' && i < s.length() && isWordChar(s.charAt(i)))
          i++;
        add(s.substring(start, i), PARAMETER);
      } else if (isWordChar(c) || c == '@') {
        int start = i;
        while (i < s.length() && (isWordChar(s.charAt(i)) || s.charAt(i) == '@'))
          i++;
        String word = s.substring(start, i);
        add(KEYWORDS.contains(word.toUpperCase()) ? word.toUpperCase() : word, WORD);
      } else {
        String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
        if (Arrays.asList("<=", ">=", "<>", "!=", "!<", "!>", "||").contains(two)) {
          add(two, SYMBOL);
          i += 2;
        } else {
          add(String.valueOf(c), SYMBOL);
          i++;
        }
      }
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }

  private int readQuoted(String s, int start, char close, int type) throws SqlException {
    StringBuilder sb = new StringBuilder();
    int i = start + 1;
    while (true) {
      if (i >= s.length())
        throw new SqlException("sqlSyntaxException", ErrorFactory.localize("Unterminated quoted text at position {0}.", start));
      char c = s.charAt(i++);
      if (c == close) {
        if (i < s.length() && s.charAt(i) == close) {
          sb.append(c);
          i++;
          continue;
        }
        break;
      }
      sb.append(c);
    }
    add(sb.toString(), type);
    return i;
  }

  private void add(String token, int type) {
    texts.add(token);
    types.add(type);
  }

  public String getSql() {
    return text;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /** True when no token but a closing ; is left. */
  public boolean atEnd() {
    return position >= texts.size() || (position == texts.size() - 1 && ";".equals(texts.get(position)) && types.get(position) == SYMBOL);
  }

  public boolean isAtEnd() {
    return atEnd();
  }

  public void next() {
    position++;
  }

  /** Reads the next token and returns its text, or null at the end. */
  public String nextToken() {
    if (position >= texts.size()) {
      position++;
      return null;
    }
    next();
    return getText();
  }

  /** The text of the token last read. */
  public String getText() {
    return position > 0 && position <= texts.size() ? texts.get(position - 1) : null;
  }

  /** The kind of the token last read. */
  public int getType() {
    return position > 0 && position <= texts.size() ? types.get(position - 1) : -1;
  }

  /** The text of the next token without reading it, or null at the end. */
  public String peek() {
    return peek(0);
  }

  public String peek(int ahead) {
    return position + ahead < texts.size() ? texts.get(position + ahead) : null;
  }

  public int peekType() {
    return position < types.size() ? types.get(position) : -1;
  }

  /** True when the next token is the given keyword or symbol (a word, not a quoted name). */
  public boolean isNext(String token) {
    return peekType() != QUOTED && peekType() != STRING && token.equalsIgnoreCase(peek());
  }

  public boolean skipOptional(String token) {
    if (!isNext(token))
      return false;
    next();
    return true;
  }

  public void expect(String token) throws SqlException {
    if (!isNext(token))
      throw createError(ErrorFactory.localize("Expected {0} but found {1}.", token, peek() == null ? "the end of the statement" : peek()));
    next();
  }

  public SqlException createError(String message) {
    return new SqlException("sqlSyntaxException", ErrorFactory.localize("Syntax error: {0} Statement: {1}", message, text));
  }
}
