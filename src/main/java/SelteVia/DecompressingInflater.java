package SelteVia;

import java.util.ArrayDeque;

/**
 * Incremental reader of a CMS compressed-data structure (RFC 3274) in BER: it walks the nested
 * tag-length headers as bytes arrive and hands the contents of its OCTET STRINGs (the compressed
 * content) to the sink. parse returns the bytes it consumed; an incomplete header is left for the
 * next call. complete is set once the outermost element has ended.
 */
class DecompressingInflater {
  public boolean complete = false;
  private final ChunkSink sink;
  /** End position of each open constructed element; -1 for indefinite length. */
  private final ArrayDeque<Long> open = new ArrayDeque<Long>();
  private long consumed = 0;
  private long primitiveLeft = 0;
  private boolean emitting = false;

  DecompressingInflater(ChunkSink sink) {
    this.sink = sink;
  }

  public int parse(byte[] data, int offset) {
    int pos = offset;
    while (pos < data.length && !complete) {
      if (primitiveLeft > 0) {
        int n = (int) Math.min(primitiveLeft, data.length - pos);
        if (emitting) sink.write(data, pos, n);
        pos += n;
        consumed += n;
        primitiveLeft -= n;
        if (primitiveLeft == 0) closeEnded();
        continue;
      }
      int p = pos;
      int tag = data[p++] & 0xFF;
      if ((tag & 0x1F) == 0x1F) {
        while (p < data.length && (data[p] & 0x80) != 0) p++;
        p++;
      }
      if (p >= data.length) break;
      int first = data[p++] & 0xFF;
      long length = first;
      if (first > 0x80) {
        int count = first & 0x7F;
        if (p + count > data.length) break;
        length = 0;
        for (int i = 0; i < count; i++) length = (length << 8) | (data[p++] & 0xFF);
      }
      consumed += p - pos;
      pos = p;
      if (tag == 0 && first == 0) {
        open.pop();
        closeEnded();
      } else if ((tag & 0x20) != 0) {
        open.push(first == 0x80 ? -1L : consumed + length);
        closeEnded();
      } else {
        emitting = tag == 0x04;
        primitiveLeft = length;
        if (length == 0) closeEnded();
      }
    }
    return pos - offset;
  }

  /** Closes the definite-length elements that end here; with none left open, the structure is complete. */
  private void closeEnded() {
    while (!open.isEmpty() && open.peek() == consumed) open.pop();
    if (open.isEmpty()) complete = true;
  }
}
