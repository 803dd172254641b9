package SelteVia;

import java.util.Hashtable;

/**
 * The keywords that run an operation: tag (the local name, "sleep" for rsb:sleep) to the operation
 * it calls. An rsb tag with no keyword class of its own is looked up here.
 */
public class RuntimeConfig {
  private static final Hashtable keywords = new Hashtable();

  public static Hashtable getKeywordMap() {
    return keywords;
  }

  public static void registerKeyword(String tag, String operation) {
    keywords.put(tag, operation);
  }
}
