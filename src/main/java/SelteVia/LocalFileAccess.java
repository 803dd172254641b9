/*
 * Gives access to the local disk: it lists the filesystem roots and opens a file for reading and
 * writing, creating it if needed and sizing it to exactly initFileSize bytes, with the file
 * pointer left at the end.
 */
package SelteVia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileAccess extends BaseFileAccess implements FileSystemAccess {
  @Override
  public java.io.File[] listRoots() {
    return File.listRoots();
  }

  @Override
  public RandomAccessFile openFile(String fileName, long initFileSize) throws IOException {
    RandomAccessFile fd = new RandomAccessFile(fileName, "rw");

    fd.seek(initFileSize);
    fd.setLength(initFileSize);

    return fd;
  }
}
