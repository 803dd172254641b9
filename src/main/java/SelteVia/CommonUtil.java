package SelteVia;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

  /** Encodes text for a header: mode 1 is Base64 of its UTF-8 bytes; other modes leave it as is. */
  public static String encode(int mode, String text) {
    return mode == 1 ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text;
  }
}
