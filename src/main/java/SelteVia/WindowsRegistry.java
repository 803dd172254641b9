package SelteVia;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a value under HKEY_CURRENT_USER of the Windows registry through reg.exe; elsewhere it fails. */
public class WindowsRegistry {
  public static String readValue(String keyPath, String valueName) throws Exception {
    Process reg = new ProcessBuilder("reg", "query", "HKCU\\" + keyPath, "/v", valueName).redirectErrorStream(true).start();
    String output;
    try (InputStream in = reg.getInputStream()) {
      output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    for (String line : output.split("\r?\n")) {
      String[] parts = line.trim().split("\\s+", 3);
      if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName))
        return parts[1].equals("REG_DWORD") ? String.valueOf(Long.decode(parts[2])) : parts[2];
    }
    return null;
  }
}
