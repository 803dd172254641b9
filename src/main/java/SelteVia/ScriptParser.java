package SelteVia;

import java.util.Vector;

/**
 * Reads script text fed piecewise through appendSource and builds the RsbElement tree. Elements
 * with the script prefix ("rsb:") become nodes, and so do the elements inside rsb:info; any other
 * markup is passed on as text. Each event goes to the ScriptEventHandler; currentNode is the open
 * node while events are made. A syntax error throws ErrorFormatter.
 */
public class ScriptParser {
  public RsbElement currentNode;
  public int lineNumber = 1;
  public int column = 0;
  public int startLine;
  public int startColumn;
  public String dirName = "";
  public String fileName = "";
  private ScriptEventHandler handler;
  private RichTemplate template;
  private Vector topNodes = new Vector();
  private StringBuffer pending = new StringBuffer();
  private String prefix = "rsb:";
  private boolean strict;
  private boolean namespaces;

  public ScriptParser(ScriptEventHandler handler, RichTemplate template) {
    this.handler = handler;
    this.template = template;
    this.currentNode = null;
  }

  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void setNamespaces(boolean namespaces) {
    this.namespaces = namespaces;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /** The directory of the script file being parsed, where relative names are resolved. */
  public String getWorkingDirectory() {
    int slash = Math.max(dirName.lastIndexOf('/'), dirName.lastIndexOf('\\'));
    return slash == -1 ? "" : dirName.substring(0, slash + 1);
  }

  /** "/" selects the top node of the parsed tree. */
  public void navigate(String path) {
    if (path.equals("/"))
      currentNode = topNodes.size() > 0 ? (RsbElement)topNodes.elementAt(0) : null;
  }

  public void appendSource(String source) {
    pending.append(source);
    String s = pending.toString();
    int pos = 0;
    while (pos < s.length()) {
      int lt = s.indexOf('<', pos);
      if (lt == -1)
        break;
      if (lt > pos) {
        text(s.substring(pos, lt));
        pos = lt;
      }
      int end = markupEnd(s, lt);
      if (end == -1)
        break;
      markup(s.substring(lt, end), s, end);
      pos = end;
    }
    pending.setLength(0);
    pending.append(s.substring(pos));
  }

  private void text(String t) {
    count(t);
    if (t.trim().length() == 0)
      handler.appendRaw(t);
    else
      handler.appendText(t);
  }

  private void count(String t) {
    for (int i = 0; i < t.length(); i++) {
      if (t.charAt(i) == '\n') {
        lineNumber++;
        column = 0;
      } else {
        column++;
      }
    }
  }

  // The index after the markup that starts at lt, or -1 when it is not complete yet.
  private static int markupEnd(String s, int lt) {
    if (s.startsWith("<!--", lt)) {
      int e = s.indexOf("-->", lt + 4);
      return e == -1 ? -1 : e + 3;
    }
    if (s.startsWith("<![CDATA[", lt)) {
      int e = s.indexOf("]]>", lt);
      return e == -1 ? -1 : e + 3;
    }
    if (s.startsWith("<?", lt)) {
      int e = s.indexOf("?>", lt);
      return e == -1 ? -1 : e + 2;
    }
    char quote = 0;
    for (int i = lt + 1; i < s.length(); i++) {
      char c = s.charAt(i);
      if (quote != 0) {
        if (c == quote)
          quote = 0;
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '>') {
        return i + 1;
      }
    }
    return -1;
  }

  private boolean isNode(String qname) {
    if (qname.toLowerCase().startsWith(prefix.toLowerCase()))
      return true;
    return currentNode != null && currentNode.getName().equalsIgnoreCase(prefix + "info");
  }

  /**
   * Whether the element whose start tag ends at "from" has content (non-blank text or elements)
   * before its end tag. Unknown (the end tag not read yet) counts as content.
   */
  private static boolean hasContent(String s, int from, String qname) {
    int depth = 0;
    int i = from;
    while (true) {
      int open = s.indexOf("<" + qname, i);
      int close = s.indexOf("</" + qname, i);
      if (close == -1)
        return true;
      if (open != -1 && open < close) {
        depth++;
        i = open + 1;
        continue;
      }
      if (depth == 0)
        return s.substring(from, close).trim().length() > 0;
      depth--;
      i = close + 1;
    }
  }

  private void markup(String m, String source, int after) {
    int line = lineNumber;
    count(m);
    if (m.startsWith("<!--")) {
      handler.onComment(m.substring(4, m.length() - 3));
    } else if (m.startsWith("<![CDATA[")) {
      handler.appendText(m.substring(9, m.length() - 3));
    } else if (m.startsWith("<?")) {
      handler.addProcessingInstruction(m.substring(2, m.length() - 2));
    } else if (m.startsWith("<!")) {
      handler.addDeclaration(m.substring(2, m.length() - 1));
    } else if (m.startsWith("</")) {
      String qname = m.substring(2, m.length() - 1).trim();
      boolean node = qname.toLowerCase().startsWith(prefix.toLowerCase()) || (currentNode != null && currentNode.getName().equals(qname)
          && currentNode.getParent() != null && currentNode.getParent().getName().equalsIgnoreCase(prefix + "info"));
      if (!node) {
        handler.appendText(m);
        return;
      }
      if (currentNode == null || !currentNode.getName().equals(qname))
        throw new ErrorFormatter(1, "Unexpected end tag </" + qname + "> at line " + line + " of " + dirName
            + (currentNode == null ? "." : "; <" + currentNode.getName() + "> is open."));
      handler.finishElement(prefixOf(qname), currentNode.getNamespace(), qname, false);
      currentNode = currentNode.getParent();
    } else {
      boolean empty = m.endsWith("/>");
      String body = m.substring(1, m.length() - (empty ? 2 : 1));
      int sp = 0;
      while (sp < body.length() && !Character.isWhitespace(body.charAt(sp)))
        sp++;
      String qname = body.substring(0, sp);
      if (!isNode(qname)) {
        handler.appendText(m);
        return;
      }
      Vector attributes = new Vector();
      Vector declarations = new Vector();
      parseAttributes(body.substring(sp), attributes, declarations, line);
      String pfx = prefixOf(qname);
      String local = qname.substring(qname.indexOf(':') + 1);
      RsbElement node = new RsbElement(currentNode, "", qname, pfx, local, attributes, declarations, -1, -1, this, line);
      if (currentNode == null)
        topNodes.addElement(node);
      else
        currentNode.addChild(node);
      currentNode = node;
      // A keyword reads at construction whether its element has a body: the children are not
      // parsed yet, so a body is shown by a placeholder child while the keyword is built.
      RsbElement placeholder = null;
      if (!empty && hasContent(source, after, qname)) {
        placeholder = new RsbElement(node, "", prefix + "print", pfx, "print", new Vector(), new Vector(), -1, -1, this, line);
        node.addChild(placeholder);
      }
      handler.endElement(pfx, "", qname, empty);
      if (placeholder != null)
        node.removeChild(placeholder);
      if (empty) {
        handler.finishElement(pfx, "", qname, true);
        currentNode = node.getParent();
      }
    }
  }

  private static String prefixOf(String qname) {
    int colon = qname.indexOf(':');
    return colon == -1 ? "" : qname.substring(0, colon);
  }

  private void parseAttributes(String s, Vector attributes, Vector declarations, int line) {
    int i = 0;
    while (true) {
      while (i < s.length() && Character.isWhitespace(s.charAt(i)))
        i++;
      if (i >= s.length())
        return;
      int eq = s.indexOf('=', i);
      if (eq == -1)
        throw new ErrorFormatter(1, "Attribute without value at line " + line + " of " + dirName + ": " + s.substring(i).trim());
      String name = s.substring(i, eq).trim();
      int v = eq + 1;
      while (v < s.length() && Character.isWhitespace(s.charAt(v)))
        v++;
      String value;
      if (v < s.length() && (s.charAt(v) == '"' || s.charAt(v) == '\'')) {
        int close = s.indexOf(s.charAt(v), v + 1);
        if (close == -1)
          throw new ErrorFormatter(1, "Unterminated attribute value at line " + line + " of " + dirName + ".");
        value = s.substring(v + 1, close);
        i = close + 1;
      } else {
        int e = v;
        while (e < s.length() && !Character.isWhitespace(s.charAt(e)))
          e++;
        value = s.substring(v, e);
        i = e;
      }
      value = value.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
      if (name.startsWith("xmlns"))
        declarations.addElement(new RsbAttribute(name, value));
      else
        attributes.addElement(new RsbAttribute(name, value));
    }
  }
}
