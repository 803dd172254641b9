package SelteVia;

/**
 * The callbacks ScriptParser makes while it reads a script. endElement comes when a start tag is
 * complete (the element's attributes are known, its children not yet), finishElement at its end tag.
 * appendText is text to emit at once; appendRaw is whitespace between tags, emitted at the next
 * element boundary without the indentation after its last line break.
 */
public interface ScriptEventHandler {
  void appendText(String text);

  void appendRaw(String text);

  void onSkipped(String name);

  void endElement(String prefix, String namespace, String name, boolean emptyTag);

  void finishElement(String prefix, String namespace, String name, boolean emptyTag);

  void onComment(String text);

  void onEvent(int type, String name);

  void onValues(String name, String[] values);

  void addDeclaration(String text);

  void addProcessingInstruction(String text);

  void onAttribute(String name, String value);

  void onPair(String name, String value);
}
