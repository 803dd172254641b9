/*
 * Receiver for numbered reports, warnings and failures, plus reports that carry a string code
 * alongside an error number.
 */
package SelteVia;

public interface MessageSink {
	public void report(int errorCode, String message); 

	public void reportWithSource(String errorCode, int errNumber, String message); 

	public void warn(int errorCode, String message); 

	public void fail(int errorCode, String message); 
}
