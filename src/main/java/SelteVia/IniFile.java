package SelteVia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * The daemon's .ini configuration: [sections] of key=value lines, kept in file order. A line is
 * split at its first '='; ';' and '#' start a comment only at the start of a line, so values such
 * as connection strings keep their ';'. Section names ignore case, keys are kept as written.
 */
public class IniFile {
  private LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

  public static IniFile load(String path) throws IOException {
    IniFile ini = new IniFile();
    LinkedHashMap<String, String> section = null;
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
      String line;
      while ((line = r.readLine()) != null) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
          continue;
        }
        if (line.startsWith("[") && line.endsWith("]")) {
          String name = line.substring(1, line.length() - 1).trim().toLowerCase();
          section = ini.sections.get(name);
          if (section == null) {
            section = new LinkedHashMap<String, String>();
            ini.sections.put(name, section);
          }
          continue;
        }
        int eq = line.indexOf('=');
        if (section != null && eq > 0) {
          section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
      }
    }
    return ini;
  }

  public boolean hasSection(String name) {
    return sections.containsKey(name.toLowerCase());
  }

  /** The value, or null when the section or the key is absent. */
  public String getValue(String section, String key) {
    LinkedHashMap<String, String> s = sections.get(section.toLowerCase());
    return s == null ? null : s.get(key);
  }

  /** The section's keys in file order, or null when the section is absent. */
  public Vector getKeys(String section) {
    LinkedHashMap<String, String> s = sections.get(section.toLowerCase());
    return s == null ? null : new Vector<String>(s.keySet());
  }
}
