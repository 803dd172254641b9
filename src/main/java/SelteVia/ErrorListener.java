/*
 * Callback that receives an integer error code with its message.
 */
package SelteVia;

public interface ErrorListener 
{
	void onError(int code, String message);
}
