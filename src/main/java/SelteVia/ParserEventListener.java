package SelteVia;

/**
 * Receives the events of a streaming parser (JsonEventParser): an element's start and end (a JSON
 * key, or "{" / "[" for objects and arrays) and its raw text, plus the XML-side events JSON never
 * raises.
 */
public interface ParserEventListener {
  void onStartElement(String name);

  void onText(String text);

  void onEndElement(String name);

  void onPrefix(int previousPCount, String targetPrefix);

  void onError(String namespacePrefix, int errorId, String message);

  void onCData(int cdataLength, String target);

  void onNamespaceCount(int namespaceDefinitions);

  void onAttributes(int previousPCount, String attributes);

  void onParseTarget(String parseType, String target);

  void onPathMatch(String xpath, boolean[] flags);

  void onPathEnd(String xpath);

  void onNamespace(String targetPrefix, String namespaceName, String prefix, String uri, String localTypeName, boolean debug);

  void onLevel(int previousPCount);

  void onTagAttributes(String tag, int pgraph, String attributes);

  void onSkippedText(String depth);
}
