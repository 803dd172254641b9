/*
 * Declares a sink that takes text tagged with an index, or an index alone.
 */
package SelteVia;

public interface IndexedMessageSink {

    void writeIndexedText(int index, String text);

    void writeIndex(int indexValue);

}
