package SelteVia;

/** URL path helpers of the response writers. */
public class UrlPaths {
  /** A path with each segment URL-encoded; null gives "". */
  public static String encode(String path) {
    if (path == null)
      return "";
    String[] segments = path.split("/", -1);
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < segments.length; i++)
      result.append(i > 0 ? "/" : "").append(RsbUtils.encodeUrlSegment(segments[i]));
    return result.toString();
  }
}
