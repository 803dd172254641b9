package SelteVia;

/**
 * Receives pairs of key/value strings.
 */
interface ParamSink
{
	
	/**
	 * Both methods take a key and value string. How put differs from add is decided by each
	 * implementation.
	 */
	void put(String key, String value);

	void add(String key, String value);
}
