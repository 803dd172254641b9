package SelteVia;

/**
 * A JSON document read into PathNodes and queried by paths such as "/json/a/[0]/b": "json" is the
 * document, a name selects an object member and "[i]" an array element (from 0). With relative
 * paths a path is read from the selected node rather than the document.
 */
public class JsonQuery {
  private boolean strict;
  private boolean relativePaths;
  private PathNode document;
  private PathNode selected;
  private String json;
  private int pos;

  /** The owner and lock of an event-driven parse; reading into nodes uses neither. */
  public JsonQuery(Object owner, Object lock) {
  }

  /** Strict reading refuses text after the document. */
  public void setStrict(boolean strict) {
    this.strict = strict;
  }

  public void setRelativePaths(boolean relativePaths) {
    this.relativePaths = relativePaths;
  }

  public void load(String json) throws SqlException {
    this.json = json;
    pos = 0;
    selected = null;
    document = read("json");
    skipSpace();
    if (strict && pos < json.length())
      throw error();
  }

  /** The node at the path, or null when there is none. */
  public PathNode getNode(String path) {
    String[] steps = path.split("/");
    PathNode node = relativePaths && selected != null ? selected : document;
    for (int i = 0; i < steps.length && node != null; i++) {
      if (steps[i].length() == 0 || (i == 1 && steps[i].equals("json") && node == document))
        continue;
      PathNode next = null;
      for (PathNode child : node.children)
        if (child.name.equals(steps[i]))
          next = child;
      node = next;
    }
    return node;
  }

  public void select(String path) {
    selected = getNode(path);
  }

  public String getSelectedText() {
    return selected == null ? null : selected.text;
  }

  private PathNode read(String name) throws SqlException {
    PathNode node = new PathNode(name);
    skipSpace();
    if (pos >= json.length())
      throw error();
    int start = pos;
    char c = json.charAt(pos);
    if (c == '{' || c == '[') {
      pos++;
      skipSpace();
      char end = c == '{' ? '}' : ']';
      while (pos < json.length() && json.charAt(pos) != end) {
        String childName = "[" + node.children.size() + "]";
        if (c == '{') {
          int keyStart = pos;
          readString();
          childName = json.substring(keyStart + 1, pos - 1);
          skipSpace();
          expect(':');
        }
        node.children.add(read(childName));
        skipSpace();
        if (pos < json.length() && json.charAt(pos) == ',') {
          pos++;
          skipSpace();
          if (pos < json.length() && json.charAt(pos) == end)
            throw error();
        } else if (pos >= json.length() || json.charAt(pos) != end) {
          throw error();
        }
      }
      expect(end);
    } else if (c == '"') {
      readString();
    } else {
      while (pos < json.length() && "-+.eE0123456789truefalsn".indexOf(json.charAt(pos)) != -1)
        pos++;
      if (!json.substring(start, pos).matches("true|false|null|-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?"))
        throw error();
    }
    node.text = json.substring(start, pos);
    return node;
  }

  private void readString() throws SqlException {
    expect('"');
    while (pos < json.length() && json.charAt(pos) != '"')
      pos += json.charAt(pos) == '\\' ? 2 : 1;
    expect('"');
  }

  private void expect(char c) throws SqlException {
    if (pos >= json.length() || json.charAt(pos) != c)
      throw error();
    pos++;
  }

  private void skipSpace() {
    while (pos < json.length() && Character.isWhitespace(json.charAt(pos)))
      pos++;
  }

  private SqlException error() {
    return ErrorFactory.create("JsonQuery", ErrorFactory.localize("The JSON text is not valid at position {0}.", pos), null);
  }
}
