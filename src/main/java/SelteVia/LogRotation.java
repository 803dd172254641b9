package SelteVia;

/**
 * How often the daemon's log file is rotated (the .ini logformat 0-3).
 */
public enum LogRotation {
  None, Daily, Weekly, Monthly
}
