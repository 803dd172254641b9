package SelteVia;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares a database's connection string for the daemon: never null, and the file settings
 * (Location, CacheLocation, OAuthSettingsLocation, Logfile) made absolute against the working
 * directory, since the daemon's clients connect from elsewhere.
 */
public class ConnectionStrings {
  private static final Pattern PATH_SETTING = Pattern.compile("(?i)(^|;)(\\s*(?:Location|CacheLocation|OAuthSettingsLocation|Logfile)\\s*=\\s*)([^;\"']+)");

  public static String normalize(String connection) {
    if (connection == null) {
      return "";
    }
    Matcher m = PATH_SETTING.matcher(connection);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String path = m.group(3).trim();
      if (!StringUtil2.isAbsolutePath(path) && !StringUtil2.isUrl(path)) {
        path = new File(path).getAbsolutePath();
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2) + path));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
