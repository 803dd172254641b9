package SelteVia;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/** A class loader over the jar or class directory a key names. */
public class NamedClassLoader extends URLClassLoader {
  private String key;

  public NamedClassLoader(String key, ClassLoader parent) throws IOException {
    super(new URL[] { new File(key).toURI().toURL() }, parent);
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
