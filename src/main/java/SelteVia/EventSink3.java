/*
 * Declares a sink for id-keyed and name-keyed events: ids with text, a value or a label; named ids
 * with data; span entries keyed by trace, span and parent span ids with a text or boolean value;
 * key/value pairs; flag rows and binary chunks.
 */
package SelteVia;

public interface EventSink3 {

    void writeIdText(int parentId, String childId);

    void writeNamedId(String name, int id, String data);

    void writeEntry(String traceId, String spanId, String parentSpanId, String name, String key, String value);

    void writeIdValue(int parentId, String childId);

    void writeId(int parentId);

    void writeIdLabel(int parentId, String childId);

    void writeKeyText(String key, String value);

    void writeFlagsNamed(String name, boolean[] rows);

    void writeNameValue(String name, String data);

    void writeEntryFlag(String traceId, String spanId, String parentSpanId, String name, String key, boolean value);

    void writeIdOnly(int parentId);

    void writeNamedIdTail(String text, int id, String data);

    void writeBinary(int offset, long length, int pos, byte[] data);

}
