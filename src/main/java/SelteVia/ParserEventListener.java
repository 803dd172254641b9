package SelteVia;

/**
 * Receives the events of a streaming parser (JsonEventParser): an element's start and end (a JSON
 * key, or "{" / "[" for objects and arrays) and its raw text, plus the XML-side events JSON never
 * raises (which do nothing unless a listener overrides them).
 */
public interface ParserEventListener {
  void onStartElement(String name);

  void onText(String text);

  void onEndElement(String name);

  default void onPrefix(int previousPCount, String targetPrefix) {}

  default void onError(String namespacePrefix, int errorId, String message) {}

  default void onCData(int cdataLength, String target) {}

  default void onNamespaceCount(int namespaceDefinitions) {}

  default void onAttributes(int previousPCount, String attributes) {}

  default void onParseTarget(String parseType, String target) {}

  default void onPathMatch(String xpath, boolean[] flags) {}

  default void onPathEnd(String xpath) {}

  default void onNamespace(String targetPrefix, String namespaceName, String prefix, String uri, String localTypeName, boolean debug) {}

  default void onLevel(int previousPCount) {}

  default void onTagAttributes(String tag, int pgraph, String attributes) {}

  default void onSkippedText(String depth) {}
}
