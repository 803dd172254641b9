/*
 * Declares a receiver for text values and counts stored by integer index; note that putCount takes
 * the count before the index.
 */
package SelteVia;

public interface ValueWriter {
  public void putText(int index, String text);
  
  public void putCount(long count, int index);
}
