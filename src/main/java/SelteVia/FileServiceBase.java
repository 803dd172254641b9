package SelteVia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

/** The file service over the local file system. Modes: "r" reads, "w"/"wf" write (creating directories). */
public class FileServiceBase implements FileServiceHandle {
  @Override
  public boolean exists(String path, String options) throws IOException {
    return new File(path).exists();
  }

  @Override
  public long getLastModified(String path) throws IOException {
    File f = new File(path);
    if (!f.exists())
      throw new IOException("The file " + path + " does not exist.");
    return f.lastModified();
  }

  @Override
  public InputStream open(String path, String mode, boolean binary) throws IOException {
    return new FileInputStream(path);
  }

  @Override
  public OutputStream openStream(String path, String mode, boolean binary) throws SqlException {
    try {
      File f = new File(path);
      if (f.getParentFile() != null)
        f.getParentFile().mkdirs();
      return new FileOutputStream(f);
    } catch (IOException e) {
      throw new SqlException("file.service", "Unable to open the file " + path + " for writing.", e);
    }
  }

  /** "file", "dir", or "" when the path does not exist. */
  public String getType(String path, String options) {
    File f = new File(path);
    return f.isDirectory() ? "dir" : f.exists() ? "file" : "";
  }

  public FileEntry[] listFiles(String path, String pattern, String options) {
    PathMatcher matcher = pattern == null || pattern.isEmpty() ? null
        : FileSystems.getDefault().getPathMatcher("glob:" + pattern);
    File[] files = matcher == null ? new File(path).listFiles()
        : new File(path).listFiles((dir, name) -> matcher.matches(Paths.get(name)));
    if (files == null)
      return null;
    FileEntry[] entries = new FileEntry[files.length];
    for (int i = 0; i < files.length; i++)
      entries[i] = new FileEntry(files[i].getPath());
    return entries;
  }
}
