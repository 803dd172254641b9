/*
 * Contract for a string-to-string store that can list its keys, read values and write values.
 */
package SelteVia;

public interface KeyValueStore 
{

	String[] getKeys();
	String get(String key);
	void put(String key, String value);

}
