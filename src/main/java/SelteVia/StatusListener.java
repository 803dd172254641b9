/*
 * Receives status messages with a numeric code and progress counts from code that reports on long
 * operations.
 */
package SelteVia;

public interface StatusListener {
    
    public void reportStatus(int code, String text);
    
    public void reportProgress(long current, int total);
    
}
