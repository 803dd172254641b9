package SelteVia;

/** A file name resolved against a script's directory: the full path, its directory and file part. */
public class FileLocation {
  public String path;
  public String baseDir;
  public String filePath;
}
