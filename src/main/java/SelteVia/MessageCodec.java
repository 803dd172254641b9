package SelteVia;

/**
 * Static helpers over two engines: CodecEngine encodes and decodes bytes by numeric format, and
 * MimeMessage builds and parses multipart messages. Each call creates a fresh engine and sets
 * GUIAvailable=false. It applies only the options that are given, runs the engine and copies the
 * results out, so calls share no state. The short overloads delegate to the fullest variant with
 * null or false for the missing options.
 */
public class MessageCodec
{
  /**
   * These codes go straight to setFormat; only HMAC_ENCODING enables the HMAC options, and
   * UUENCODING is rejected by both encode and decode.
   */
  public static final int UUENCODING = 0;
  public static final int ENCODING_1 = 1;
  public static final int ENCODING_2 = 2;
  public static final int ENCODING_3 = 3;
  public static final int ENCODING_4 = 4;
  public static final int ENCODING_5 = 5;
  public static final int ENCODING_6 = 6;
  public static final int ENCODING_7 = 7;
  public static final int ENCODING_8 = 8;
  public static final int ENCODING_9 = 9;
  public static final int HMAC_ENCODING = 10;
  public static final int ENCODING_11 = 11;

  public static byte[] encode(byte[] data, int format)
    throws SqlException
  {
    return encodeWithOptions(data, format, null, null, null, null);
  }

  public static byte[] encodeWithOptions(byte[] data, int format, String hmacKey, String hmacAlgorithm, String hmacSuffix, String fileName)
    throws SqlException
  {
    // Null input is returned as null without creating an engine.
    if (data == null) {
      return data;
    }

    CodecEngine engine = new CodecEngine();
    engine.config("GUIAvailable=false");

    // The HMAC key and algorithm are ignored for every other format.
    if (format == HMAC_ENCODING) {
      if (!StringUtil2.isNullOrEmpty(hmacKey)) {
        engine.config("HMACKey=" + hmacKey);
      }
      if (!StringUtil2.isNullOrEmpty(hmacAlgorithm)) {
        // With algorithm "SHA" and suffix "256" the setting becomes "HMACAlgorithm=SHA-256";
        // without a suffix the algorithm is used as given.
        if (StringUtil2.isNullOrEmpty(hmacSuffix))
          engine.config("HMACAlgorithm=" + hmacAlgorithm);
        else {
          engine.config("HMACAlgorithm=" + hmacAlgorithm + "-" + hmacSuffix);
        }
      }
    }

    // A file name directs the engine to that file and allows it to be overwritten.
    if (!StringUtil2.isNullOrEmpty(fileName)) {
      engine.setFileName(fileName);
      engine.setOverwrite(true);
    }

    // Format 0 is rejected before the engine runs, so no file is written for it.
    if (format == UUENCODING) {
      throw new SqlException("UUdecode", "The UUencoding is not supported.");
    }

    // The data and format must be set before encode, and the result is read back only after it.
    engine.setDecodedData(data);
    engine.setFormat(format);
    engine.encode();

    return engine.getEncodedData();
  }

  public static byte[] decode(byte[] data, int format)
    throws SqlException
  {
    if (data == null) {
      return data;
    }

    CodecEngine engine = new CodecEngine();
    engine.config("GUIAvailable=false");
    // Decoding always allows overwriting, whether or not a file is in use.
    engine.setOverwrite(true);
    engine.setEncodedData(data);
    engine.setFormat(format);
    engine.decode();

    // Format 0 is rejected only after the engine has run, which writes no file here.
    if (format == UUENCODING) {
      throw new SqlException("UUdecode", "The UUencoding is not supported.");
    }

    return engine.getDecodedData();
  }

  public static EncodedMessage buildMessage(MessagePart[] parts)
  {
    return buildMessageFull(parts, false, null, null);
  }

  public static EncodedMessage buildMessageWithHeaders(MessagePart[] parts, String headers)
  {
    return buildMessageFull(parts, false, headers, null);
  }

  /**
   * includeHeaders turns on the engine's IncludeHeaders setting; boundary and headers are applied
   * only when non-empty.
   */
  public static EncodedMessage buildMessageFull(MessagePart[] parts, boolean includeHeaders, String headers, String boundary)
  {
    EncodedMessage message = new EncodedMessage();
    MimeMessage engine = new MimeMessage(null, null);
    engine.config("GUIAvailable=false");
    if (includeHeaders) {
      engine.config("IncludeHeaders=true");
    }

    if (!StringUtil2.isNullOrEmpty(boundary))
    {
      engine.setBoundary(boundary);
    }
    if (!StringUtil2.isNullOrEmpty(headers))
    {
      engine.setMessageHeaders(headers);
    }

    // Each part is created and added first, so index i exists before the per-part setters address
    // it. Content is always set; the content file is set only when non-null, and the string fields
    // only when non-empty.
    for (int i = 0; i < parts.length; i++) {
      engine.addPart(engine.createPart());
      MessagePart part = parts[i];
      engine.setPartContent(i, part.getContent());
      if (part.getContentFile() != null) {
        engine.setPartContentFile(i, part.getContentFile());
      }
      if (!StringUtil2.isNullOrEmpty(part.getContentType())) {
        engine.setPartContentType(i, part.getContentType());
      }
      if (!StringUtil2.isNullOrEmpty(part.getContentDisposition())) {
        engine.setPartDisposition(i, part.getContentDisposition());
      }
      if (!StringUtil2.isNullOrEmpty(part.getEncoding())) {
        engine.setPartEncoding(i, part.getEncoding());
      }
      if (!StringUtil2.isNullOrEmpty(part.getName())) {
        engine.setPartName(i, part.getName());
      }
      if (!StringUtil2.isNullOrEmpty(part.getFileName())) {
        engine.setPartFileName(i, part.getFileName());
      }
      if (!StringUtil2.isNullOrEmpty(part.getHeaders())) {
        engine.setPartHeaders(i, part.getHeaders());
      }
      if (!StringUtil2.isNullOrEmpty(part.getContentId())) {
        engine.setPartContentId(i, part.getContentId());
      }
      if (!StringUtil2.isNullOrEmpty(part.getDescription())) {
        engine.setPartDescription(i, part.getDescription());
      }
    }
    engine.encodeToMemory();

    // The encoded body becomes the message; the engine's MIME type string is stored as its
    // headers.
    message.setMessage(engine.getBody());
    message.setHeaders(engine.getMimeType());

    return message;
  }

  public static DecodedMessage parseMessage(byte[] data)
  {
    return parseMessageWithHeaders(data, null);
  }

  public static DecodedMessage parseMessageWithHeaders(byte[] data, String headers)
  {
    return parseMessageFull(data, headers, null);
  }

  /**
   * The optional headers and character set are applied before the body is set and the engine is
   * run.
   */
  public static DecodedMessage parseMessageFull(byte[] data, String headers, String charset)
  {
    DecodedMessage message = new DecodedMessage();
    MimeMessage engine = new MimeMessage(null, null);
    engine.config("GUIAvailable=false");
    if (!StringUtil2.isNullOrEmpty(headers))
    {
      engine.setMessageHeaders(headers);
    }
    if (!StringUtil2.isNullOrEmpty(charset))
    {
      engine.config("CharSet=" + charset);
    }

    engine.setBody(data);
    engine.perform(2);

    // The array is sized from the engine's parts after parsing, and every field of part i is
    // copied from engine index i; a message with no parts yields an empty array.
    MessagePart[] parts = new MessagePart[engine.getParts().size()];

    for (int i = 0; i < engine.getParts().size(); i++) {
      parts[i] = new MessagePart();
      parts[i]
        .setName(engine.getPartName(i));
      parts[i].setContent(engine.getPartContent(i));
      parts[i].setContentDisposition(engine.getPartContentDisposition(i));
      parts[i].setContentType(engine.getPartContentType(i));
      parts[i].setEncoding(engine.getPartEncoding(i));
      parts[i].setContentBytes(engine.getPartBody(i));
      parts[i].setFileName(engine.getPartFileName(i));
      parts[i]
        .setHeaders(engine.getPartHeaders(i));
      parts[i].setContentFile(engine.getPartContentFile(i));
      parts[i].setSize(engine.getPartSize(i));
    }

    message.setParts(parts);
    // As in building, the headers of the result come from the engine's MIME type.
    message.setHeaders(engine.getMimeType());

    return message;
  }
}
