package SelteVia;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the values under given paths of a JSON text ("/json/error"): each object (or array
 * element) found there becomes one Settings of its values, names flattened as JsonResultWriter
 * does (code, message, errors_reason).
 */
public class JsonPathReader {
  private OperationContext request;
  private ArrayList<String> paths = new ArrayList<String>();
  private ArrayList results = new ArrayList();

  public JsonPathReader(OperationContext request) {
    this.request = request;
  }

  /** Adds a path to read; name and recursive are kept for callers that name their results. */
  public void addPath(String name, String path, boolean recursive) {
    paths.add(path);
  }

  public void parse(String json) throws CacheException {
    results.clear();
    for (String path : paths) {
      java.util.List<Map<String, String>> rows;
      try {
        rows = new JsonResultWriter(request).rows(json, null, path);
      } catch (CacheException e) {
        continue; // not JSON (an error page): nothing under the path
      }
      for (Map<String, String> row : rows) {
        Settings values = new Settings();
        for (Map.Entry<String, String> value : row.entrySet())
          values.add(value.getKey(), value.getValue());
        results.add(values);
      }
    }
  }

  public ArrayList getResults() {
    return results;
  }
}
