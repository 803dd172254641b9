/*
 * Declares six logging callbacks, through which an implementer receives each kind of event as
 * plain ints, longs and strings.
 */
package SelteVia;

public interface EventSink2 {
	void logEntry(String id, int parentId, String name );	
	void logStatus( int addressCount, String path);	
	void logWarning( int warning, String message);
	void logCode( int code);
	void logValue( int value, long pos, int line);
	void logFlag( int flags);
}
