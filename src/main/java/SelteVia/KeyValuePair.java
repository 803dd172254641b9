/*
 * A Pair subtype that passes its key and value straight to the Pair constructor.
 */
package SelteVia;

public class KeyValuePair extends Pair
{
	public KeyValuePair(Object key, Object value)
	{
		super(key, value);
	}

}
