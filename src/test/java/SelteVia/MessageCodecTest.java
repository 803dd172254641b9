package SelteVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageCodecTest {
  @Test
  void encodesLikeTheJdkAndRefusesUnnamedFormats() throws Exception {
    byte[] data = "Grüße \u0000\u00ff over the wire".getBytes(StandardCharsets.UTF_8);
    assertArrayEquals(Base64.getEncoder().encode(data), MessageCodec.encode(data, 1));
    assertArrayEquals(data, MessageCodec.decode(MessageCodec.encode(data, 1), 1));
    assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), MessageCodec.encode(data, 6));
    assertEquals(HexFormat.of().formatHex(data), new String(MessageCodec.encode(data, 8), StandardCharsets.ISO_8859_1));
    assertArrayEquals(data, MessageCodec.decode(MessageCodec.encode(data, 8), 8));
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec("k3y".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
    byte[] expected = mac.doFinal(data);
    assertArrayEquals(expected, MessageCodec.encodeWithOptions(data, 10, "k3y", "SHA256", null, null));
    assertArrayEquals(Arrays.copyOf(expected, 12), MessageCodec.encodeWithOptions(data, 10, "k3y", "SHA256", "96", null));

    assertTrue(assertThrows(SqlException.class, () -> MessageCodec.encode(data, 2)).getMessage().contains("Format 2"));
    assertEquals("UUdecode", assertThrows(SqlException.class, () -> MessageCodec.decode(data, 0)).getCode());
    assertThrows(SqlException.class, () -> MessageCodec.decode(data, 6));
  }

  @Test
  void refusedUuencodingLeavesTheOutputFileAlone(@TempDir File dir) throws Exception {
    File out = new File(dir, "out.txt");
    Files.write(out.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
    assertEquals("UUdecode", assertThrows(SqlException.class,
        () -> MessageCodec.encodeWithOptions("new".getBytes(StandardCharsets.UTF_8), 0, null, null, null, out.getPath())).getCode());
    assertEquals("kept", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  void builtMessageParsesBack() {
    MessagePart text = new MessagePart();
    text.setContent("Grüße = hello\r\nsecond line");
    text.setContentType("text/plain; charset=ISO-8859-1");
    text.setEncoding("quoted-printable");
    MessagePart file = new MessagePart();
    file.setContent("\u0001binary\u00ff");
    file.setEncoding("base64");
    file.setFileName("data file.bin");
    EncodedMessage built = MessageCodec.buildMessageFull(new MessagePart[] {text, file}, true, "Subject: hi", null);

    DecodedMessage parsed = MessageCodec.parseMessage(built.getMessage());
    assertTrue(parsed.getHeaders().contains("Subject: hi"), parsed.getHeaders());
    MessagePart[] parts = parsed.getParts();
    assertEquals(2, parts.length);
    assertEquals("Grüße = hello\r\nsecond line", parts[0].getContent());
    assertEquals("text/plain", parts[0].getContentType());
    assertArrayEquals("\u0001binary\u00ff".getBytes(StandardCharsets.ISO_8859_1), parts[1].getContentBytes());
    assertEquals("data file.bin", parts[1].getFileName());

    EncodedMessage body = MessageCodec.buildMessage(new MessagePart[] {text});
    assertEquals("Grüße = hello\r\nsecond line",
        MessageCodec.parseMessageWithHeaders(body.getMessage(), body.getHeaders()).getParts()[0].getContent());
  }
}
