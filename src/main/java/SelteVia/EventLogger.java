/*
 * Interface for log sinks. Its methods each take a message with a different kind of context: a
 * source and line, a severity level, a host and query with optional state, or a tag, node, user,
 * value and elapsed time. setSeverity and setFlag change the sink's settings, and what they do is
 * left to implementations.
 */
package SelteVia;

public interface EventLogger {
	public void logAtLine(String source, int line, String message);
	public void setSeverity(int level);
	public void logSeverity(int level, String message);
	public void logEntry(String host, String query);
	public void logEntryWithDetail(String host, String query, String state);
	public void logFormatted(String host, String tag, String message);
	public void logTimed(String host, String tag, String node, String user, String value, long time);
	public void logTimedDetailed(String host, long time, String operation, String tag, String node, String user, String command, String value, String message);
	public void logLevelOnly(int level, String message);
	public void setFlag(int value);
	public void logCounts(int level, long value, int count, String message);
}
