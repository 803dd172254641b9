package SelteVia;

/**
 * Receives the body of an HTTP response as it arrives: segment 1 is the response body, handed on
 * in chunks of segmentLength bytes (totalLength is -1 when unknown).
 */
public interface ParserDataListener {
  void onSegment(int segmentNumber, long totalLength, int segmentLength, byte[] chunk);

  void onChunk(byte[] chunk, String encoding, String tag, String segmentName, boolean[] flags);
}
