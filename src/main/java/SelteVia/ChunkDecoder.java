package SelteVia;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Decodes UTF-8 bytes that arrive in chunks: a character split between two chunks is kept until
 * its last byte has come.
 */
public class ChunkDecoder {
  private final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
      .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
  private ByteBuffer pending = ByteBuffer.allocate(0);
  private final StringBuilder text = new StringBuilder();

  public void append(byte[] chunk) {
    ByteBuffer in = ByteBuffer.allocate(pending.remaining() + chunk.length);
    in.put(pending).put(chunk).flip();
    CharBuffer out = CharBuffer.allocate(in.remaining() + 1);
    decoder.decode(in, out, false);
    text.append(out.flip());
    pending = in;
  }

  /** The text decoded since the last call. */
  public String readText() {
    String result = text.toString();
    text.setLength(0);
    return result;
  }
}
