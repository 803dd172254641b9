package SelteVia;

import java.nio.charset.StandardCharsets;

/** Small helpers of the network settings: text normalising, feature checks and header encoding. */
public class CommonUtil {
  /** Null becomes "". */
  public static String normalize(String value) {
    return value == null ? "" : value;
  }

  /** Whether a Features flag is available here: the registry-based proxy detection only on Windows. */
  public static boolean isEnabled(int feature) {
    return feature != Features.PROXY_AUTO_DETECT || System.getProperty("os.name", "").startsWith("Windows");
  }

  /** Encodes the text's UTF-8 bytes in a format of CodecEngine (see ByteUtil.convert); 1 is Base64. */
  public static String encode(int mode, String text) {
    return ByteUtil.convert(mode, ByteUtil.toText(text.getBytes(StandardCharsets.UTF_8)));
  }
}
