package SelteVia;

import java.util.Hashtable;

/**
 * The {@link #evaluate(String[])} function selects a value in json according to the JSONPath
 * expression. The JSONPath must be a string constant. Returns the value in JSON string format.
 */
public class JsonExtract
    extends SqlFunctionBase
    implements Formatter {
  // Object to lock the token cache with.
  private static final String lock = ""; //$NON-NLS-1$;

  // Pre-parsed paths.
  private static Hashtable<String, String> pathCache = new Hashtable<String, String>();

  /**
   * Returns a description of the JSON_EXTRACT function.
   */
  @Override
  public String getDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append("<rsb:info title='JSON_EXTRACT(json, jsonpath)'"); //$NON-NLS-1$
    sb.append(" desc='Selects a value in json according to the JSONPath expression."); //$NON-NLS-1$
    sb.append(" The JSONPath must be a string constant. Returns the value in JSON"); //$NON-NLS-1$
    sb.append(" string format.'>"); //$NON-NLS-1$
    sb.append("<ns prefix=SqlString"); //$NON-NLS-1$
    sb.append("         name=http://www.vendor.example/formatters/string />"); //$NON-NLS-1$
    sb.append("<input name='json'"); //$NON-NLS-1$
    sb.append(" desc='The JSON document to extract.'"); //$NON-NLS-1$
    sb.append(" required='true'/>"); //$NON-NLS-1$
    sb.append("<input name='jsonpath'"); //$NON-NLS-1$
    sb.append(" desc='The JSONPath used to select the nodes. The value of the nodes selected"); //$NON-NLS-1$
    sb.append(" will be returned in a token-separated list.'"); //$NON-NLS-1$
    sb.append(" required='true'/>"); //$NON-NLS-1$
    sb.append("<output desc='Selects a value in JSON according to the JSONPath"); //$NON-NLS-1$
    sb.append(" expression. The jsonpath parameter must be a string constant. Returns the value"); //$NON-NLS-1$
    sb.append(" in JSON string format.' xsi:type='string'/>"); //$NON-NLS-1$
    sb.append("</rsb:info>"); //$NON-NLS-1$
    return sb.toString();
  }

  /**
   * Select the json according to the JSONPath.
   * @param parameterArray the parameters: 1. the json, 2. the jsonpath.
   *
   * @return the extract values.
   */
  @Override
  public String evaluate(String[] parameterArray) throws SqlException {
    // Make sure there are 2 parameters.
    if (parameterArray.length < 2) {
      throw FunctionErrors.create("JSON_EXTRACT", "You must set at least two parameters.", new Object[0]);
    }

    // Check if json is null.
    if (parameterArray[0] == null)
      return null;

    // Grab the json from the first parameter.
    String json = parameterArray[0];

    // Grab the jsonpath from the second parameter.
    String jsonPath = parameterArray[1];

    // Check if jsonPath is relative.
    boolean isRelativePath = false;
    if (!jsonPath.startsWith("/")) {
      isRelativePath = true;
    }

    // Check if the path is cached.
    if (!pathCache.containsKey(jsonPath)) {

      // Lock the table.
      synchronized (lock) {

        // Recheck if path should be cached.
        if (!pathCache.containsKey(jsonPath)) {

          String newPath = jsonPath;

          // If the json path starts with '$' or "x." remove first character.
          if (newPath.startsWith("$")) {
            newPath = jsonPath.substring(1);
          } else if (newPath.startsWith("x.")) {
            newPath = jsonPath.substring(1);
          }

          // Drop the leading '.' before a bracket.
          if (newPath.startsWith(".[")) {
            newPath = newPath.substring(1);
          }

          // Replace "." with "/" and "[" with "/["
          newPath = newPath.replace('.', '/').replace("[", "/[");

          // Add "/json"
          newPath = "/json" + newPath;

          // Add this path to a table to skip this processing in the future.
          pathCache.put(jsonPath, newPath);
        }
      }
    }

    // Grab the newly pre parsed path from the cache.
    String parsedPath = pathCache.get(jsonPath);
    
    // Create a new JSON parser.
    JsonQuery x = new JsonQuery(null, new Object());
    
    // Import the json into the parser.
    x.setStrict(true);
    x.load(json);
    x.setRelativePaths(isRelativePath);
    
    // Get the node that was requested be the path.
    PathNode constNode = x.getNode(parsedPath);

    // If there is no node, then return null.
    if (constNode == null) {
      return null;
    }

    // Check if the node has children.
    if (constNode.getChildCount() > 0) {

      // Select the node and return its text.
      x.select(parsedPath);
      return x.getSelectedText();
    } else {

      // Otherwise it is a value node so
      String nodeValue = constNode.getValue();

      // If json const value is a string value, we need to remove the beginning and
      // ending double qoutes.
      if (nodeValue != null && nodeValue.startsWith("\"") && nodeValue.endsWith("\"")) {

        // Get the substring of the the 2nd character to the second to last character.
        nodeValue = nodeValue.substring(1, nodeValue.length() - 1);

        return StringUtil2.encodeValue(nodeValue);
      } else {
        return StringUtil2.encodeValue(nodeValue);
      }
    }
  }
}
