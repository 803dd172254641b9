package SelteVia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Encodes and decodes data in the formats the package names by number: 1 Base64, 6 the MD5 digest,
 * 8 lower-case hex, 10 an HMAC of the HMACAlgorithm (SHA1 when none is set; "name-bits" keeps the
 * leading bits, e.g. "SHA256-96") keyed by the UTF-8 bytes of HMACKey. 6 and 10 are one-way. 0
 * (UUencoding) is not done: the data stays as it is and MessageCodec refuses the format. Every other
 * number is refused, since nothing in the package says which encoding it is.
 */
public class CodecEngine
{
  private int format;
  private byte[] decodedData;
  private byte[] encodedData;
  private String fileName;
  private boolean overwrite;
  private String hmacKey = "";
  private String hmacAlgorithm = "SHA1";

  /** Takes "HMACKey=...", "HMACAlgorithm=..." and "GUIAvailable=..." (no dialogs are ever shown). */
  public void config(String setting) throws SqlException {
    SettingsReader settings = new SettingsReader(setting);
    if (settings.hasOption("HMACKey")) {
      hmacKey = settings.getStringValue();
    } else if (settings.hasOption("HMACAlgorithm")) {
      hmacAlgorithm = settings.getStringValue();
    } else if (!settings.hasOption("GUIAvailable")) {
      throw new SqlException("CodecEngine", "Unknown configuration setting: " + setting);
    }
  }

  public void setFormat(int format) {
    this.format = format;
  }

  /** The output is also written to this file. */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /** Whether an existing output file may be replaced. */
  public void setOverwrite(boolean overwrite) {
    this.overwrite = overwrite;
  }

  public void setDecodedData(byte[] data) {
    decodedData = data;
  }

  public byte[] getDecodedData() {
    return decodedData;
  }

  public void setEncodedData(byte[] data) {
    encodedData = data;
  }

  public byte[] getEncodedData() {
    return encodedData;
  }

  public void encode() throws SqlException {
    encodedData = run(decodedData, true);
  }

  public void decode() throws SqlException {
    if (format == 6 || format == 10) {
      throw new SqlException("CodecEngine", "Format " + format + " is a one-way digest and cannot be decoded.");
    }
    decodedData = run(encodedData, false);
  }

  private byte[] run(byte[] data, boolean encode) throws SqlException {
    byte[] result;
    try {
      switch (format) {
        case 0:
          result = data;
          break;
        case 1:
          result = encode ? Base64.getEncoder().encode(data) : Base64.getMimeDecoder().decode(data);
          break;
        case 6:
          result = Digest.create("MD5").computeHash(data);
          break;
        case 8:
          result = encode ? HexFormat.of().formatHex(data).getBytes(StandardCharsets.ISO_8859_1)
            : HexFormat.of().parseHex(new String(data, StandardCharsets.ISO_8859_1).trim());
          break;
        case 10:
          result = hmac(data);
          break;
        default:
          throw new SqlException("CodecEngine", "Format " + format + " is not supported.");
      }
    } catch (CryptoException | IllegalArgumentException e) {
      throw new SqlException("CodecEngine", "Format " + format + ": " + e.getMessage(), e);
    }
    if (!StringUtil2.isNullOrEmpty(fileName)) {
      write(result);
    }
    return result;
  }

  /** A trailing "-bits" is a length only when the name before it is a known keyed hash. */
  private byte[] hmac(byte[] data) throws CryptoException, SqlException {
    String name = hmacAlgorithm;
    int bits = 0;
    int dash = name.lastIndexOf('-');
    if (dash > 0 && name.substring(dash + 1).matches("\\d+")) {
      try {
        HmacSupport.createMac(name.substring(0, dash));
        bits = Integer.parseInt(name.substring(dash + 1));
        name = name.substring(0, dash);
      } catch (CryptoException e) {
        // "SHA-256": the dash belongs to the name.
      }
    }
    ByteArrayHolder mac = HmacSupport.createMac(name);
    mac.setData(hmacKey.getBytes(StandardCharsets.UTF_8));
    byte[] value = mac.computeHash(data);
    if (bits == 0) {
      return value;
    }
    if (bits % 8 != 0 || bits > value.length * 8) {
      throw new SqlException("CodecEngine", "The HMAC length " + bits + " is not a whole number of bytes up to " + value.length * 8 + ".");
    }
    return Arrays.copyOf(value, bits / 8);
  }

  private void write(byte[] result) throws SqlException {
    File file = new File(fileName);
    if (file.exists() && !overwrite) {
      throw new SqlException("CodecEngine", "The file " + fileName + " already exists.");
    }
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(result);
    } catch (IOException e) {
      throw new SqlException("CodecEngine", "Could not write the file " + fileName + ".", e);
    }
  }
}
