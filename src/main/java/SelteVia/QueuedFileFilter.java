package SelteVia;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter that accepts all files ending with .queued
 */
class QueuedFileFilter implements FilenameFilter {
  /**
   * Returns true if the name of the file ends with .queued.
   * @param dir The directory to check.
   * @param name The file name to check.
   * @return True if the file is queued, false otherwise.
   */
  public boolean accept(File dir, String name) {
      // Case-sensitive suffix match that ignores dir, so "a.QUEUED" is rejected.
      return name.endsWith(".queued");
  }
}
