/*
 * Declares a sink for text in several shapes: byte arrays, and plain, escaped, raw and line text.
 * It also takes tagged text with a prefix and tag, plain or namespaced, plus numbered, listed,
 * named and key/value text and attributes.
 */
package SelteVia;

public interface StringSink {

    void writeByteArray(byte[] encodedText);

    void writeText(String text);

    void writeTagged(String text, String prefix, String tag, boolean hasState);

    void writeLine(String encodedText);

    void writeNumbered(int text, String escaped);

    void writeList(String text, String[] prefix);

    void writeRaw(String encodedText);

    void writeEscaped(String text);

    void writeAttribute(String text);

    void writeNamed(String encodedText, String escaped);

    void writeTaggedNs(String text, String prefix, String tag, boolean hasState);

    void writeKeyValue(String text, String prefix);

}
