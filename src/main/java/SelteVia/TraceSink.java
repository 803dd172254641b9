/*
 * Declares a sink for indexed trace entries: text, ids, labels, key/value pairs, flag rows, named
 * entries with a size and key, flagged span entries and binary data, with resets for an entry or a
 * slot.
 */
package SelteVia;

public interface TraceSink {

    void writeEntryText(int count, String text);
    void writeNamedEntry(String name, int size, String key);
    void writeEntryId(int idx, String id);
    void resetEntry(int idx);
    void writeEntryLabel(int idx, String label);
    void writeEntryPair(String key, String value);
    void writeEntryFlags(String name, boolean[] flags);
    void writeEntryFlagged(String traceId, String spanId, String parentSpanId, String name, String key, boolean flag);
    void writeEntryNamed(String name, int size, String key);
    void resetSlot(int idx);

    void writeEntryBinary(int idx, long length, int type, byte[] data);

}
