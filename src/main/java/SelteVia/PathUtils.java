/*
 * Path helpers: the JVM temp directory, and joining a base path with a relative path using the
 * platform separator.
 */
package SelteVia;

import java.io.File;

class PathUtils
{
  public static String getTempDir()
  {
    return System.getProperty("java.io.tmpdir");
  }

  public static String joinPath(String basePath, String joinPath)
  {
    if ((basePath == null) || (basePath.length() == 0)) {
      return joinPath;
    }

    if ((joinPath != null) && (joinPath.length() != 0))
    {
      // A join path starting with "\" or "/" is treated as absolute and returned unchanged.
      if (joinPath.startsWith("\\"))
      {
        return joinPath;
      }if (!joinPath.startsWith("/"))
      {
        String normalizedBase = basePath.replaceAll("\\\\", "/");
        String normalizedJoin = joinPath.replaceAll("\\\\", "/");
        if (!normalizedBase.endsWith("/"))
          normalizedBase = normalizedBase + "/";
        // The separator is escaped for use as a regex replacement, since a lone backslash there is
        // special. Example: base "C:\data" and "a/b" gives "C:\data\a\b" with "\" as separator,
        // and "C:/data/a/b" with "/".
        return (normalizedBase + normalizedJoin).replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
      }

    }
    else
    {
      return basePath;
    }

    return joinPath;
  }
}
