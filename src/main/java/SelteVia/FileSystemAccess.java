package SelteVia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Access to a file system: its roots, and files opened for random access at a given size. */
public interface FileSystemAccess {
  File[] listRoots();

  RandomAccessFile openFile(String fileName, long initFileSize) throws IOException;
}
