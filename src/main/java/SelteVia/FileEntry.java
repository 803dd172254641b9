package SelteVia;

/** An entry of a directory listing of the file service. */
public class FileEntry {
  public String path;

  public FileEntry(String path) {
    this.path = path;
  }
}
