/*
 * A Pair of two Object values, passed straight to the Pair constructor.
 */
package SelteVia;

public class ObjectPair extends Pair
{
	public ObjectPair(Object first, Object second)
	{
		super(first, second);
	}
}
