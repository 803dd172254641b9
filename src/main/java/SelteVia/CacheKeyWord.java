/*
 * Implements the rsb:cache keyword, which serves a script's output from a cache or captures it for
 * later use. The element constructor checks the attributes of an rsb:cache element whose parent
 * must be a script. execute then picks one of two modes: key mode, where content sits in a store
 * keyed by server URL and key, or file mode, where a cache file's age is checked against the
 * duration, the dependencies and the script's own modification time. A hit replays content and
 * sets cacheHit. A miss in byte-output mode installs a CacheWriter that finishCache closes, while
 * writeCachedOutput stores given columns to the cache file.
 */
package SelteVia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class CacheKeyWord implements Executable {
  /**
   * Format codes stored in format; an element's sqlite format attribute throws, though the second
   * constructor accepts any code.
   */
  private static final int FORMAT_RSS = 0;
  private static final int FORMAT_SQLITE = 1;

  /**
   * Built on each execute in key mode as server URL, '_' and the evaluated key; the same key
   * serves lookup and capture.
   */
  private String        cacheKey            = null;
  /**
   * Resolved cache file path, set only in file mode; writeCachedOutput does nothing while it is
   * null.
   */
  private String        cacheFileName       = null;
  private String        priority            = "default";
  private Expression    fileExpr            = null;
  private Expression    keyExpr             = null;
  /**
   * -1 means no duration attribute was given, which the constructor rejects for a file cache that
   * also has no dependency.
   */
  long                  durationMinutes     = -1;
  /**
   * Set once cached content is replayed; isCached reports it, and writeCachedOutput skips writing
   * while it is true.
   */
  private boolean       cacheHit            = false;
  private RsbElement           element             = null;
  private Expression    dependencyExpr      = null;
  private int           format              = FORMAT_RSS;
  private String        tableName           = null;
  private Expression    updateExpr          = null;
  private String        sourcePath          = null;
  private CacheWriter   cacheWriter         = null;
  /**
   * True means cached records go into the render context's parameters and buffer. execute sets it
   * false for .rst and .aspx sources that have an output stream, so raw bytes are replayed or
   * captured instead.
   */
  public  boolean       writeToOutput       = true;

  public CacheKeyWord(RsbElement el) throws IncludeException {
        element = el;
        sourcePath = element.document.dirName;

        // The parent is validated before its tag name is read; any parent other than script is
        // rejected.
        ElementSupport.validate(element.getParent());
        if (!element.getParent().getTagName().equals("script"))
            throw new IncludeException("rsb:cache", "Only results of a script can be cached, rsb:cache cannot be a child of " +
                    element.getParent().getDescription() + ".", element);

        int attCount = 0;
    // Attributes are matched by exact, case-sensitive name; an unknown name throws, and a repeated
    // name overwrites the earlier value.
    @SuppressWarnings("unchecked") Enumeration<RsbAttribute> atts = element.attributes.elements();
        while (atts.hasMoreElements()) {
      RsbAttribute a = (RsbAttribute)atts.nextElement();
            String attName = a.getName();
      String attValue = a.getValue();
            if (attName.equals("duration")) {
                // the number of minutes the cache should persist
        try {
          // Parsed as an int into a long field, so text such as '5.5' or '10m' fails and is
          // reported as not representing minutes.
          durationMinutes = Integer.parseInt(attValue);
        } catch (Exception e) {
          throw new IncludeException("rsb:cache", "Duration is specifed as number of minutes a feed may be cached before it is refreshed, '" +
            attValue + "' does not represent minutes." , element);
            }
            } else if (attName.equals("file")) {
        fileExpr = new Expression(attValue, element);
      } else if (attName.equals("key")) {
        keyExpr = new Expression(attValue, element);
            } else if (attName.equals("update")) {
        updateExpr = new Expression(attValue, element);
      } else if (attName.equals("priority")) {
        // Any priority attribute ends in an IncludeException: values outside the six accepted
        // names get the list message, and accepted ones fall through to the unsupported-priority
        // message.
        String attSValue = attValue.toLowerCase();
        if (attSValue.equals("low") || attSValue.equals("belownormal") ||
            attSValue.equals("normal") || attSValue.equals("abovenormal") ||
            attSValue.equals("high") || attSValue.equals("notremoveable")) {
          priority = attSValue;
        } else {
                    throw new IncludeException("rsb:cache", "Cache priority must be one of the following: Low, BelowNormal, " +
            "Normal, AboveNormal, High, NotRemovable.", element);
        }
        throw new IncludeException("rsb:cache", "The Java version of the RSSBus engine does not support cache priority.",
          element);
      } else if (attName.equals("dependency")) {
        dependencyExpr = new Expression(attValue, element);
      } else if (attName.equals("format")) {
        String attSValue = attValue.toLowerCase();
        if (attSValue.equals("rss")) {
          format = FORMAT_RSS;
        } else if (attSValue.equals("sqlite")) {
          // Sqlite is recognised but rejected here, so an element can only bring the rss format to
          // execute.
          format = FORMAT_SQLITE;
          throw new IncludeException("rsb:cache", "Java version doesn't support Sqlite cache format.", element);
        } else {
          throw new IncludeException("rsb:cache", "Format must be one of the following: Rss, Sqlite.", element);
        }
      } else if (attName.equals("table")) {
        tableName = attValue;
      } else {
                throw new IncludeException("rsb:cache", "Unknown attribute " + attName + ".", element);
            }
            attCount++;
        }
        // A file cache needs a rule for freshness, either a duration or a dependency list.
        if (durationMinutes == -1 && dependencyExpr == null && fileExpr != null)
            throw new IncludeException("rsb:cache", "The 'duration' (in minutes) or dependency must be specified to use the file cache.", element);
    // Without a file or key there is nothing to address the cached content by.
    if (fileExpr == null && keyExpr == null)
      throw new IncludeException("rsb:cache", "Either a file or a key must be specified to cache contents.", element);
  }

  /**
   * Writes the given columns to the cache file through the table writer or the RSS file writer,
   * chosen by format; it does nothing after a hit or in key mode.
   */
  public void writeCachedOutput(RenderContext vm, Vector baseColumns) {
    if (cacheHit)
      return;
    try {
      if (cacheFileName != null) {
        if (format == FORMAT_SQLITE)
          CacheTableWriter.write(vm, baseColumns, cacheFileName, tableName);
        else
          CacheFileWriter.write(vm, baseColumns, cacheFileName);
      }
    } catch (Exception e) {}
  }

  /**
   * Key-mode lookup. With writeToOutput true, the stored value is read as a Vector whose element 0
   * holds the columns and each later element a record. With it false, the value is read as a byte
   * array copied straight to the output. Example: a Vector of three slots adds the columns, then
   * twice writes '*' and a record. A stored value of the wrong type throws inside the try and
   * leaves cacheHit false.
   */
  private void loadCached(RenderContext vm) throws SqlException {
    Object cached = ServiceFileOutputStream.cachedContent(cacheKey);
    if (cached != null) {
      if (writeToOutput) {
                try {
          Vector records = (Vector)cached;
          if (records.size() > 0) {
            ItemSlot columns = (ItemSlot)records.elementAt(0);
            vm.getParameters().add(columns, false);
            for (int i = 1; i < records.size(); i++) {
              vm.getBuffer().write("*");
              vm.getBuffer().add((ItemSlot)records.elementAt(i), false);
              vm.setWriter(vm.getBuffer());
            }
            cacheHit = true;
          }
        } catch (Exception e) {}
      } else {
                try {
          byte []data = (byte [])cached;
          vm.getOutput().write(data);
          cacheHit = true;
        } catch (Exception e) {}
      }
    } else if (!writeToOutput) {
      try {
        String dependency = null;
        if (dependencyExpr != null)
          dependency = dependencyExpr.evaluate(vm);
        // durationMinutes is narrowed to int here; the -1 of an absent attribute passes through as
        // -1.
        ServiceFileOutputStream content = new ServiceFileOutputStream(cacheKey, (int)durationMinutes, priority, dependency);
        CacheWriter w = new CacheWriter(vm.getOutput(), content, vm);
        cacheWriter = w;
        vm.setWriter(cacheWriter);
      } catch (Exception e) {
        vm.errorLog.log("Could not open the cache file " + cacheFileName + ".", e);
      }
    }
  }

  @Override
  public void execute(RenderContext vm) throws SqlException {
    Object cached = null;
    // The output mode is decided before the branch, so both key mode and file mode use it.
    if (sourcePath != null && (sourcePath.endsWith(".rst") || sourcePath.endsWith(".aspx")) && vm.getOutput() != null)
      writeToOutput = false;

    // Key mode takes precedence: the update, file and dependency-time checks below are skipped.
    if (keyExpr != null) {
      cacheKey = RsbUtils.getServerUrl() + "_" + keyExpr.evaluate(vm);
      loadCached(vm);
      return;
    }

    boolean force = false;
    // update forces a refresh: the timestamp lookup is skipped, cacheFileExists stays false, the
    // freshness test fails and a new capture starts.
    if (updateExpr != null && updateExpr.evaluate(vm).equalsIgnoreCase("true"))
      force = true;

    String fileName = fileExpr.evaluate(vm);
    // The unresolved name is kept in fileName for refreshCache, and only the resolved path is
    // stored.
    cacheFileName = RsbUtils.resolveFileLocation(vm, fileName).path;

    FileServiceHandle fsh = (FileServiceHandle)vm.getService("file.service");
    long fileTime = 0;
    long dependencyTime = 0;
    boolean cacheFileExists = false;
    long cacheTime = 0;
    long diff = 0;

    if (!force) {
      // Any exception from the timestamp lookup leaves cacheFileExists false and cacheTime 0, so
      // the cache counts as absent.
      try {
        cacheTime = fsh.getLastModified(cacheFileName);
        cacheFileExists = true;
      } catch (Exception e) {}
    }

    long expireTime;
    // With dependencies, the cache is fresh while every dependency is older than the cache file.
    // Without them, it is fresh until duration minutes after it was written. Example: duration 5
    // and cacheTime 1,000,000 ms give expireTime 1,300,000, so a request at 1,250,000 hits and one
    // at 1,300,000 misses.
    if (cacheFileExists && dependencyExpr != null) {
      String value = dependencyExpr.evaluate(vm);
      // An empty list is refused; otherwise it would yield a time of 0, which always counts as
      // older than the cache.
      if (value.equals(""))
        throw new SqlException("rsb:cache", "The dependency list should not be empty.");
      fileTime = latestDependencyTime(value, fsh);
      expireTime = cacheTime;
    } else {
      fileTime = System.currentTimeMillis();
      expireTime = cacheTime + ((long)durationMinutes * 60 * 1000);
    }
    
    // The script's own modification time is compared as well, so editing the script makes its
    // cache stale. File.lastModified gives 0 for a missing file, and 0 never blocks a hit.
    File f = new File(sourcePath);
    // the cache is used only while it is fresh and newer than the script itself
    if (cacheFileExists && fileTime < expireTime && f.lastModified() < cacheTime) {
      // refreshCache returns true, so a fresh cache is replayed: through the table writer for
      // sqlite, as base64 chunks fed to a form parser for rss, or as raw bytes in byte-output
      // mode.
      if (refreshCache(vm, fileName, cacheTime)) {
              if (writeToOutput) {
          if (format == FORMAT_SQLITE)
            writeCachedFile(vm);
          else
            streamCachedText(vm, fsh);
        } else {
          streamCachedBytes(vm, fsh);
        }
      } else {
              cacheHit = true;
      }
    } else if (!writeToOutput) {    // !cacheFileExists etc
            try {
        ServiceFileOutputStream content = new ServiceFileOutputStream(cacheFileName, vm);
        CacheWriter w = new CacheWriter(vm.getOutput(), content, vm);
        cacheWriter = w;
        vm.setWriter(cacheWriter);
      } catch (Exception e) {
        vm.errorLog.log("Could not open the cache file " + cacheFileName + ".", e);
      }
    }
  }

  /**
   * Returns the larger of lastTime and the newest timestamp under file. A plain file adds its own
   * time. A directory is scanned only when master is true, and its entries are checked with master
   * false, so nested directories add nothing. Other types leave lastTime unchanged. Example: a dir
   * holding a.txt at 100 and sub/ at 200 gives 100.
   */
  private long latestModified(String file, FileServiceBase fsb, long lastTime, boolean master) throws IOException, SqlException {
    long res = lastTime;
    String type = fsb.getType(file, "");
    if (type.equals("file")) {
      long timestamp = fsb.getLastModified(file);
      if (timestamp > res)
        res = timestamp;
    } else if (type.equals("dir") && master) {
      FileEntry[] entries = fsb.listFiles(file, "*", "");
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          long timestamp = latestModified(entries[i].path, fsb, res, false);
          if (timestamp > res)
            res = timestamp;
        }
      }
    }
    return res;
  }

  /**
   * Splits the list on commas and keeps the newest time, so an empty result gives 0. A
   * FileServiceBase handle can expand directories; other handles read only the entry's own time.
   * Any failure is rethrown as a SqlException naming the entry, so one bad path fails the whole
   * check.
   */
  private long latestDependencyTime(String dependency, FileServiceHandle fsh) throws SqlException {
        long lastTime = 0;
    Vector files = RsbUtils.splitTokens(dependency, ",");
    for (int i= 0; i < files.size(); i++) {
      String file = (String)files.elementAt(i);
      try {
        long fileTime = 0;
        if (fsh instanceof FileServiceBase) {
          fileTime = latestModified(file, (FileServiceBase)fsh, lastTime, true);
        } else {
          fileTime = fsh.getLastModified(file);
        }
        if (fileTime > lastTime)
                    lastTime = fileTime;
      } catch (Exception e) {
        throw new SqlException("rsb:cache", "Could not check the last modified time for the " +
          "dependency: " + file + ". The error was " + ErrorFormatter.format(e));
            }
        }
        return lastTime;
  }

  /**
   * cacheHit is set only if the table writer returns without an exception.
   */
  private void writeCachedFile(RenderContext vm) {
    try {
      CacheTableWriter.writeFromFile(vm, cacheFileName, tableName);
      cacheHit = true;
    } catch (Exception e) {}
  }

  /**
   * Copies the cache file to the output in 2048-byte chunks. cacheHit is also set after the loop,
   * so an empty file still counts as a hit. Failures are logged, and the stream is closed in
   * finally.
   */
  private void streamCachedBytes(RenderContext vm, FileServiceHandle fsh) {
    InputStream inStream = null;
        try {
          byte[] data = new byte[2048];
      inStream = fsh.open(this.cacheFileName, "r", false);
      int count = 0;
      while ((count = inStream.read(data)) != -1) {
        vm.getOutput().write(data, 0, count);
        cacheHit = true;
        }
        cacheHit = true;
            } catch (Exception e) {
        vm.errorLog.log("Could not stream the cache file " + cacheFileName + ".", e);
      } finally {
        if (inStream != null) {
          try {
            inStream.close();
          } catch (Exception e) {}
        }
        }
    }

  /**
   * Reads the RSS cache file in 2048-byte chunks and feeds each chunk, base64-encoded on its own,
   * to a FormBodyParser bound to the render context. cacheHit is set only after the whole file is
   * read without an exception.
   */
  private void streamCachedText(RenderContext vm, FileServiceHandle fsh) {
        InputStream inStream = null;
    FormBodyParser fmp = new FormBodyParser(vm);
        try {
          byte[] data = new byte[2048];
      inStream = fsh.open(this.cacheFileName, "r", false);
      int count = 0;
      while ((count = inStream.read(data)) != -1) {
        fmp.feed(Base64Encoder.encode(data, 0, count));
        }
        cacheHit = true;
            } catch (Exception e) {
      } finally {
        if (inStream != null) {
          try {
            inStream.close();
          } catch (Exception e) {}
        }
        }
    }

  /**
   * Returns true in every case; when ServerHolder has an instance it also calls
   * RsbUtils.getFileHash on the unresolved file name.
   */
  private boolean refreshCache(RenderContext vm, String fileName, long cacheTime) {
    boolean refresh = true;
        if (ServerHolder.getInstance() != null) {
      RsbUtils.getFileHash(vm, fileName);
    }
        return refresh;
    }

    public boolean isCached() {
        return cacheHit;
    }

  /**
   * Closes the capture writer only when the run ended without an exception e; failures while
   * closing are logged, not thrown.
   */
  public void finishCache(RenderContext vm, Exception e) {
    try {
            if (cacheWriter != null && e == null) {
        cacheWriter.close();
            }
        }
        catch (Exception ex) {
            vm.errorLog.log("Could not write to the cache.", ex);
        }
    }

  // constructor to generate CacheKeyWord for RSBRootKeyWord caching
  public CacheKeyWord(int durationMinutes, String fileExpr, String keyExpr, String priority,
      String dependencyExpr, int format, String tableName, String updateExpr, String sourcePath)
          throws IncludeException {
    // Settings arrive as raw expression text and become Expressions without an element. element
    // stays null, so computeKey emits no enter step, and the parent and attribute checks of the
    // element constructor do not run.
    this.durationMinutes = durationMinutes;
    if (fileExpr != null)
      this.fileExpr = new Expression(fileExpr, null);
    if (keyExpr != null)
      this.keyExpr = new Expression(keyExpr, null);
    this.priority = priority;
    if (dependencyExpr != null)
      this.dependencyExpr = new Expression(dependencyExpr, null);
    this.format = format;
    this.tableName = tableName;
    this.sourcePath = sourcePath;
    if (updateExpr != null)
      this.updateExpr = new Expression(updateExpr, null);
  }

  /**
   * Flushes the entered element when there is one, then emits a construction of this keyword from
   * all its settings plus the getFileBeingParsed() call, and returns the value writer.write gives
   * back.
   */
  public String computeKey(CodeWriter writer) throws SqlException {
    if (element != null)
      writer.enter(element).flush();

    String retKey = writer.write("RSBCacheKeyWord", Long.valueOf(durationMinutes), fileExpr, keyExpr,
      priority, dependencyExpr, Integer.valueOf(format), tableName, updateExpr,
      "getFileBeingParsed()");

    writer.finish();
    return retKey;
  }

  @Override
  public void writeCode(CodeWriter writer) throws SqlException {
    throw new SqlException("rsb:compile", "RSBCacheKeyWord only should be compiled via RSBRootKeyWord.");
  }

  public String getSourcePath() {
    return sourcePath;
  }

  /**
   * Changes which script's modification time execute compares, and whether the .rst/.aspx
   * byte-output mode applies.
   */
  public void setSourcePath(String sourcePath) {
    this.sourcePath = sourcePath;
  }

}
