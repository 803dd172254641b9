package SelteVia;

import java.util.Vector;

/**
 * An attribute value of a script: literal text with embedded references "[item.attr]" and
 * formatter chains "[item.attr | name(arg, 'arg') | name2()]". A reference names an attribute of the
 * current item, or "item.attr" of a named item; "attr#" gives the value count and "attr#2" the
 * second value. "\[" and "\]" stand for literal brackets. A term written as a call with no
 * reference, "[platform(version)]", applies the formatter to an empty value.
 */
public class Expression {
  private String text;
  private RsbElement element;

  /** The text is checked for unbalanced brackets when the script is parsed. */
  public Expression(String text, RsbElement element) throws IncludeException {
    this.text = text == null ? "" : text;
    this.element = element;
    for (int i = this.text.indexOf('['); i != -1; i = this.text.indexOf('[', i + 1)) {
      if (i > 0 && this.text.charAt(i - 1) == '\\')
        continue;
      int end = matchBracket(this.text, i);
      if (end == -1)
        throw new IncludeException("rsb:expression", "Unbalanced '[' in expression: " + this.text + ".", element);
      i = end;
    }
  }

  public boolean isDynamic() {
    return text.indexOf('[') != -1;
  }

  public boolean isWildcard() {
    return text.indexOf('*') != -1;
  }

  public String getText() {
    return text;
  }

  public String toString() {
    return text;
  }

  public String evaluate(RenderContext context) throws SqlException {
    StringBuffer result = new StringBuffer();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']')) {
        result.append(text.charAt(i + 1));
        i += 2;
      } else if (c == '[') {
        int end = matchBracket(text, i);
        if (end == -1)
          throw new IncludeException("rsb:expression", "Unbalanced '[' in expression: " + text + ".", element);
        result.append(evaluateTerm(text.substring(i + 1, end), context));
        i = end + 1;
      } else {
        result.append(c);
        i++;
      }
    }
    return result.toString();
  }

  private static int matchBracket(String s, int open) {
    int depth = 0;
    char quote = 0;
    for (int i = open; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote)
          quote = 0;
      } else if (c == '\\') {
        i++;
      } else if ((c == '\'' || c == '"') && depth > 0 && s.charAt(i - 1) != '\\' && isArgStart(s, i)) {
        quote = c;
      } else if (c == '[') {
        depth++;
      } else if (c == ']') {
        depth--;
        if (depth == 0)
          return i;
      }
    }
    return -1;
  }

  // A quote opens a quoted argument only where an argument begins (at the start of the list, after "(" or ",").
  private static boolean isArgStart(String s, int i) {
    for (int k = i - 1; k >= 0; k--) {
      char p = s.charAt(k);
      if (p == ' ')
        continue;
      return p == '(' || p == ',';
    }
    return true;
  }

  private String evaluateTerm(String term, RenderContext context) throws SqlException {
    Vector parts = splitTop(term, '|');
    String head = ((String)parts.elementAt(0)).trim();
    String[] values;
    int first = 1;
    if (head.indexOf('(') > 0 && head.endsWith(")") && parts.size() >= 1) {
      values = new String[] { "" };
      first = 0;
    } else {
      values = lookup(head, context);
    }
    for (int p = first; p < parts.size(); p++) {
      String call = ((String)parts.elementAt(p)).trim();
      int open = call.indexOf('(');
      String name = open == -1 ? call : call.substring(0, open).trim();
      String[] args = new String[0];
      if (open != -1) {
        if (!call.endsWith(")"))
          throw new IncludeException("rsb:expression", "Missing ')' in formatter call: " + call + ".", element);
        args = parseArgs(call.substring(open + 1, call.length() - 1), context);
      }
      Formatter formatter = context == null ? null : context.getFunction(name);
      if (formatter == null)
        formatter = FormatterRegistry.get(name);
      if (formatter == null)
        throw new IncludeException("rsb:expression", "Unknown formatter '" + name + "'.", element);
      try {
        values = new String[] { formatter.formatValues(values, args) };
      } catch (SqlException e) {
        throw e;
      } catch (CacheException e) {
        throw new SqlException(e.getCode(), e.getMessage(), e);
      }
    }
    return values.length == 0 ? "" : values[0];
  }

  private String[] lookup(String reference, RenderContext context) throws SqlException {
    if (context == null)
      return new String[] { "" };
    ItemSlot item = context.getCurrentItem();
    String attr = reference;
    int dot = reference.indexOf('.');
    if (dot > 0) {
      ItemSlot named = context.findItem(reference.substring(0, dot));
      Object virtual = context.objects.get(reference.substring(0, dot).toLowerCase());
      if (named != null) {
        item = named;
        attr = reference.substring(dot + 1);
      } else if (virtual instanceof Item) {
        // A virtual item ("_rsb") computes its attributes.
        try {
          return new String[] { StringUtil2.nullToEmpty(((Item)virtual).readAttribute(reference.substring(dot + 1), false)) };
        } catch (CacheException e) {
          throw e instanceof SqlException ? (SqlException)e : new SqlException(e.getCode(), e.getMessage(), e);
        }
      }
    }
    if (item == null)
      return new String[] { "" };
    if (attr.endsWith("#"))
      return new String[] { item.getValue(attr) };
    if (attr.equals("*") && FormatterRegistry.getItemFormatter("item.*") != null)
      return new String[] { FormatterRegistry.getItemFormatter("item.*").format(new ResultRow(item), new String[0]) };
    Vector v = item.getValues(attr, true);
    if (v == null || v.size() == 0)
      return new String[] { "" };
    String[] result = new String[v.size()];
    v.copyInto(result);
    return result;
  }

  private String[] parseArgs(String list, RenderContext context) throws SqlException {
    if (list.trim().length() == 0)
      return new String[0];
    Vector parts = splitTop(list, ',');
    String[] args = new String[parts.size()];
    for (int i = 0; i < args.length; i++) {
      String a = ((String)parts.elementAt(i)).trim();
      if (a.length() >= 2 && (a.charAt(0) == '\'' || a.charAt(0) == '"') && a.charAt(a.length() - 1) == a.charAt(0))
        args[i] = a.substring(1, a.length() - 1);
      else
        args[i] = new Expression(a, element).evaluate(context);
    }
    return args;
  }

  // Splits at a separator outside quotes, brackets and parentheses.
  private static Vector splitTop(String s, char sep) {
    Vector parts = new Vector();
    int depth = 0;
    char quote = 0;
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote)
          quote = 0;
      } else if ((c == '\'' || c == '"') && isArgStart(s, i)) {
        quote = c;
      } else if (c == '[' || c == '(') {
        depth++;
      } else if (c == ']' || c == ')') {
        depth--;
      } else if (c == sep && depth == 0) {
        parts.addElement(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.addElement(s.substring(start));
    return parts;
  }
}
