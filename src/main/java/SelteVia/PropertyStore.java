package SelteVia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings file of a script service, "rsb.properties" in its base directory (platform,
 * use_native_java_caller, proxy_*). A missing file gives no settings.
 */
public class PropertyStore {
  private Properties properties = new Properties();

  public PropertyStore(String baseDirectory) {
    File file = new File(baseDirectory, "rsb.properties");
    if (!file.exists())
      return;
    try {
      InputStream in = new FileInputStream(file);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      properties.clear();
    }
  }

  public String getProperty(String name) {
    return properties.getProperty(name);
  }
}
