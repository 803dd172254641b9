package SelteVia;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The log files of the process, by id (Logfile): lines up to a verbosity, each with time, level
 * and text; a file over MaxLogFileSize is moved aside with the date and time in its name.
 */
public class Logger2 {
  private static final Hashtable<String, Logger2> logs = new Hashtable<String, Logger2>();

  private final String id;
  private final int verbosity;
  private final long maxSize;
  private final List<LogListener> listeners = new ArrayList<LogListener>();

  private Logger2(String id, int verbosity, long maxSize) {
    this.id = id;
    this.verbosity = verbosity;
    this.maxSize = maxSize;
  }

  /** Opens the log of a file (or a sinkevent:// name), or returns the one already open. */
  public static synchronized Logger2 open(String file, int verbosity, String maxLogFileSize) {
    Logger2 log = logs.get(file);
    if (log == null) {
      log = new Logger2(file, verbosity, parseSize(maxLogFileSize));
      logs.put(file, log);
    }
    return log;
  }

  public static Logger2 get(String id) {
    Logger2 log = logs.get(id);
    return log == null ? new Logger2(id, -1, 0) : log;
  }

  public static Logger2 getLogger(String file) {
    return Utils.isNullOrEmpty(file) ? new Logger2("", -1, 0) : get(file);
  }

  public static synchronized void close(String id) {
    if (id != null)
      logs.remove(id);
  }

  public String getId() {
    return id;
  }

  public void addListener(LogListener listener) {
    listeners.add(listener);
  }

  public void log(int level, String pattern, String[] args) {
    log(level, MessageFormat.format(pattern.replace("'", "''"), (Object[]) args));
  }

  public synchronized void log(int level, String message) {
    if (level > verbosity && level != GoogleBigQueryConnectionBase.LOG_ALWAYS)
      return;
    String line = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + message;
    for (LogListener listener : listeners)
      listener.log(line);
    if (id.length() == 0 || id.startsWith("sinkevent://"))
      return;
    try {
      File file = new File(id);
      if (maxSize > 0 && file.length() > maxSize) {
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        file.renameTo(new File(id + "." + stamp));
      }
      try (FileWriter writer = new FileWriter(file, true)) {
        writer.write(line + System.lineSeparator());
      }
    } catch (Exception e) {
    }
  }

  /** Sizes such as "10MB", "500KB" or a plain number of bytes; empty or wrong gives no limit. */
  static long parseSize(String size) {
    if (Utils.isNullOrEmpty(size))
      return 0;
    String s = size.trim().toUpperCase();
    long factor = 1;
    if (s.endsWith("KB")) factor = 1024;
    else if (s.endsWith("MB")) factor = 1024 * 1024;
    else if (s.endsWith("GB")) factor = 1024L * 1024 * 1024;
    try {
      return Long.parseLong(factor == 1 ? s : s.substring(0, s.length() - 2).trim()) * factor;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
