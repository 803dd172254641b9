package SelteVia;

/**
 * The parsed form of an rsb:if "exp" expression, after its references were filled in: numbers,
 * quoted strings, true/false, parentheses, arithmetic (+ - * / %), comparisons (== != < > <= >=,
 * also "=" and "<>") and logic (&& || !, also and/or/not). Evaluation gives a string: "true" or
 * "false" for comparisons and logic, the number or text otherwise.
 */
public class ExpressionNode {
  private String op;
  private ExpressionNode left;
  private ExpressionNode right;
  private String value;
  private boolean quoted;

  private ExpressionNode(String value, boolean quoted) {
    this.value = value;
    this.quoted = quoted;
  }

  private ExpressionNode(String op, ExpressionNode left, ExpressionNode right) {
    this.op = op;
    this.left = left;
    this.right = right;
  }

  /** Parses the text; the version selects the grammar (1 is the only one). */
  public static ExpressionNode parse(String text, int version) throws ExpressionException {
    Parser p = new Parser(text);
    ExpressionNode node = p.or();
    p.skip();
    if (p.pos < text.length())
      throw new ExpressionException("Unexpected '" + text.substring(p.pos) + "' at position " + p.pos + ".");
    return node;
  }

  public String evaluate(Object context) throws ExpressionException {
    if (op == null)
      return value;
    if (op.equals("!"))
      return String.valueOf(!truth(left.evaluate(context)));
    if (op.equals("neg"))
      return number(-toNumber(left.evaluate(context)));
    String l = left.evaluate(context);
    if (op.equals("&&"))
      return String.valueOf(truth(l) && truth(right.evaluate(context)));
    if (op.equals("||"))
      return String.valueOf(truth(l) || truth(right.evaluate(context)));
    String r = right.evaluate(context);
    boolean numeric = isNumber(l) && isNumber(r);
    if (op.equals("+"))
      return numeric ? number(toNumber(l) + toNumber(r)) : l + r;
    if ("-*/%".indexOf(op) != -1 && op.length() == 1) {
      double a = toNumber(l), b = toNumber(r);
      if ((op.equals("/") || op.equals("%")) && b == 0)
        throw new ExpressionException("Division by zero.");
      return number(op.equals("-") ? a - b : op.equals("*") ? a * b : op.equals("/") ? a / b : a % b);
    }
    int cmp = numeric ? Double.compare(toNumber(l), toNumber(r)) : l.compareTo(r);
    if (op.equals("=="))
      return String.valueOf(cmp == 0);
    if (op.equals("!="))
      return String.valueOf(cmp != 0);
    if (op.equals("<"))
      return String.valueOf(cmp < 0);
    if (op.equals(">"))
      return String.valueOf(cmp > 0);
    if (op.equals("<="))
      return String.valueOf(cmp <= 0);
    return String.valueOf(cmp >= 0);
  }

  private static boolean truth(String s) throws ExpressionException {
    if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("yes"))
      return true;
    if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("no") || s.equals(""))
      return false;
    throw new ExpressionException("The value '" + s + "' is not a boolean.");
  }

  private static boolean isNumber(String s) {
    try {
      Double.parseDouble(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  private static double toNumber(String s) throws ExpressionException {
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      throw new ExpressionException("The value '" + s + "' is not a number.");
    }
  }

  private static String number(double d) {
    return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long)d) : String.valueOf(d);
  }

  /** Recursive descent over the expression text. */
  private static class Parser {
    String text;
    int pos;

    Parser(String text) {
      this.text = text;
    }

    void skip() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        pos++;
    }

    boolean take(String token) {
      skip();
      if (text.startsWith(token, pos)) {
        boolean word = Character.isLetter(token.charAt(0));
        if (word && pos + token.length() < text.length() && Character.isLetterOrDigit(text.charAt(pos + token.length())))
          return false;
        pos += token.length();
        return true;
      }
      return false;
    }

    ExpressionNode or() throws ExpressionException {
      ExpressionNode n = and();
      while (take("||") || take("or"))
        n = new ExpressionNode("||", n, and());
      return n;
    }

    ExpressionNode and() throws ExpressionException {
      ExpressionNode n = compare();
      while (take("&&") || take("and"))
        n = new ExpressionNode("&&", n, compare());
      return n;
    }

    ExpressionNode compare() throws ExpressionException {
      ExpressionNode n = sum();
      String[] ops = { "==", "!=", "<>", "<=", ">=", "<", ">", "=" };
      for (int i = 0; i < ops.length; i++) {
        if (take(ops[i])) {
          String op = ops[i].equals("<>") ? "!=" : ops[i].equals("=") ? "==" : ops[i];
          return new ExpressionNode(op, n, sum());
        }
      }
      return n;
    }

    ExpressionNode sum() throws ExpressionException {
      ExpressionNode n = product();
      while (true) {
        if (take("+"))
          n = new ExpressionNode("+", n, product());
        else if (take("-"))
          n = new ExpressionNode("-", n, product());
        else
          return n;
      }
    }

    ExpressionNode product() throws ExpressionException {
      ExpressionNode n = unary();
      while (true) {
        if (take("*"))
          n = new ExpressionNode("*", n, unary());
        else if (take("/"))
          n = new ExpressionNode("/", n, unary());
        else if (take("%"))
          n = new ExpressionNode("%", n, unary());
        else
          return n;
      }
    }

    ExpressionNode unary() throws ExpressionException {
      if (take("!") || take("not"))
        return new ExpressionNode("!", unary(), null);
      if (take("-"))
        return new ExpressionNode("neg", unary(), null);
      return primary();
    }

    ExpressionNode primary() throws ExpressionException {
      skip();
      if (pos >= text.length())
        throw new ExpressionException("Unexpected end of expression.");
      char c = text.charAt(pos);
      if (c == '(') {
        pos++;
        ExpressionNode n = or();
        if (!take(")"))
          throw new ExpressionException("Missing ')' at position " + pos + ".");
        return n;
      }
      if (c == '\'' || c == '"') {
        int end = text.indexOf(c, pos + 1);
        if (end == -1)
          throw new ExpressionException("Unterminated string at position " + pos + ".");
        String s = text.substring(pos + 1, end);
        pos = end + 1;
        return new ExpressionNode(s, true);
      }
      int start = pos;
      while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == '_'))
        pos++;
      if (start == pos)
        throw new ExpressionException("Unexpected '" + c + "' at position " + pos + ".");
      return new ExpressionNode(text.substring(start, pos), false);
    }
  }
}
