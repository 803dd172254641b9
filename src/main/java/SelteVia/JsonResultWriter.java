package SelteVia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a buffered JSON response as output rows of an operation (also named ResponseHandler and
 * ResponseTableWriter). The node at rootPath ("/json/tables"; "/" is the whole document) gives
 * one row per array element, or one row for an object. A row holds the element's values under
 * their key path joined with "_" (jobReference_jobId); the k-th element (k > 0) of an inner array
 * adds "_k" (fields_type, fields_1_type). A column map (full path to name) renames values, and
 * the top-level map adds values from outside the root to every row.
 */
public class JsonResultWriter implements ParserEventListener {
  protected OperationContext request;
  protected Hashtable columnMap = null;
  /** Containers being built while parsing, and the key each value goes under. */
  private ArrayList<Object> open = new ArrayList<Object>();
  private ArrayList<String> keys = new ArrayList<String>();
  private Object document;

  public JsonResultWriter(OperationContext request) {
    this.request = request;
  }

  public void setColumnMap(Hashtable columnMap) {
    this.columnMap = columnMap;
  }

  public void writeResults(String json, Hashtable topLevel, String rootPath, boolean pushRows) throws CacheException {
    for (Map<String, String> row : rows(json, topLevel, rootPath)) {
      for (Map.Entry<String, String> value : row.entrySet())
        request.setOutput(value.getKey(), value.getValue());
      if (pushRows)
        request.commitRow();
    }
  }

  public void parse(String json, Hashtable topLevel, String rootPath, boolean pushRows) throws CacheException {
    writeResults(json, topLevel, rootPath, pushRows);
  }

  public void write(String json, Hashtable topLevel, String rootPath, boolean pushRows) throws CacheException {
    writeResults(json, topLevel, rootPath, pushRows);
  }

  /** The rows of a response without writing them. */
  public List<Map<String, String>> rows(String json, Hashtable topLevel, String rootPath) throws CacheException {
    document = null;
    open.clear();
    keys.clear();
    JsonEventParser parser = new JsonEventParser(this, this);
    parser.feed(StringUtil2.nullToDefault(json, "") + " ");
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    Object root = find(rootPath);
    List<?> elements = root instanceof List ? (List<?>) root : root == null ? new ArrayList<Object>() : java.util.Collections.singletonList(root);
    String path = rootPath.equals("/") ? "/json" : rootPath;
    for (Object element : elements) {
      Map<String, String> row = new LinkedHashMap<String, String>();
      flatten(element, path, "", row);
      if (topLevel != null) {
        for (Object top : topLevel.keySet()) {
          Object value = find((String) top);
          if (value instanceof String)
            row.put((String) topLevel.get(top), (String) value);
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /** The node at a path such as "/json/status/state" (matched ignoring case), or null. */
  private Object find(String path) {
    Object node = document;
    for (String part : path.split("/")) {
      if (part.length() == 0 || part.equals("json"))
        continue;
      Object next = null;
      if (node instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
          if (((String) entry.getKey()).equalsIgnoreCase(part))
            next = entry.getValue();
      }
      node = next;
    }
    return node;
  }

  private void flatten(Object node, String path, String name, Map<String, String> row) {
    if (node instanceof Map) {
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
        flatten(entry.getValue(), path + "/" + entry.getKey(), (name.length() == 0 ? "" : name + "_") + entry.getKey(), row);
    } else if (node instanceof List) {
      List<?> list = (List<?>) node;
      for (int k = 0; k < list.size(); k++)
        flatten(list.get(k), path, k == 0 ? name : name + "_" + k, row);
    } else if (node != null) {
      String mapped = columnMap == null ? null : (String) columnMap.get(path);
      if (mapped == null)
        row.put(name, (String) node);
      else if (!row.containsKey(mapped))
        row.put(mapped, (String) node);
    }
  }

  private void add(Object value) {
    if (open.isEmpty()) {
      document = value;
    } else if (open.get(open.size() - 1) instanceof Map) {
      ((Map<String, Object>) open.get(open.size() - 1)).put(keys.get(keys.size() - 1), value);
    } else {
      ((List<Object>) open.get(open.size() - 1)).add(value);
    }
  }

  @Override
  public void onStartElement(String name) {
    if (name.equals("{") || name.equals("[")) {
      Object container = name.equals("{") ? new LinkedHashMap<String, Object>() : new ArrayList<Object>();
      add(container);
      open.add(container);
    } else {
      keys.add(name);
    }
  }

  @Override
  public void onText(String text) {
    add(JsonEventParser.valueOf(text));
  }

  @Override
  public void onEndElement(String name) {
    if (name.equals("}") || name.equals("]"))
      open.remove(open.size() - 1);
    else
      keys.remove(keys.size() - 1);
  }
}
