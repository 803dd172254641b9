package SelteVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Access to the files scripts read and the caches they write ("file.service" of a context). */
public interface FileService {
  boolean exists(String path, String options) throws IOException;

  long getLastModified(String path) throws IOException;

  InputStream open(String path, String mode, boolean binary) throws IOException;

  OutputStream openStream(String path, String mode, boolean binary) throws SqlException;
}
